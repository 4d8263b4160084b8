package com.belvofen.binco

import com.belvofen.binco.DecodeUtils.Counter
import com.belvofen.binco.DecodeUtils.binToBool
import com.belvofen.binco.DecodeUtils.binToFloat
import com.belvofen.binco.DecodeUtils.binToInt
import com.belvofen.binco.DecodeUtils.binToString
import com.belvofen.pzoprotocol.events.EmissionStateResponseBin
import com.belvofen.pzoprotocol.events.PlayerRemoveItemsResponseBin
import com.belvofen.pzoprotocol.events.VibrosInfoResponseBin
import com.belvofen.pzoprotocol.items.BuyArmorExchangeRequestBin
import com.belvofen.pzoprotocol.items.BuyArmorExchangeResponseBin
import com.belvofen.pzoprotocol.items.BuyRepaItemRequestBin
import com.belvofen.pzoprotocol.items.BuyRepaItemResponseBin
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeResponseBin
import com.belvofen.pzoprotocol.items.ContainerPourRequestBin
import com.belvofen.pzoprotocol.items.ContainerPourResponseBin
import com.belvofen.pzoprotocol.items.ContainerPutArtifactRequestBin
import com.belvofen.pzoprotocol.items.ContainerPutArtifactResponseBin
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactRequestBin
import com.belvofen.pzoprotocol.items.DestroyItemRequestBin
import com.belvofen.pzoprotocol.items.DropItemRequestBin
import com.belvofen.pzoprotocol.items.DropItemResponseBin
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.ExchangeOldPartsResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeResponseBin
import com.belvofen.pzoprotocol.items.InjectorCraftRequestBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.RefreshArmorDurResponseBin
import com.belvofen.pzoprotocol.items.RefreshMoneyResponseBin
import com.belvofen.pzoprotocol.items.SellItemRequestBin
import com.belvofen.pzoprotocol.items.SplitItemResponseBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoprotocol.items.TerminalCodeRequestBin
import com.belvofen.pzoprotocol.items.UpItemResponseBin
import com.belvofen.pzoprotocol.items.UseItemToAnotherRequestBin
import com.belvofen.pzoprotocol.items.WeaponModifyResponseBin
import com.belvofen.pzoprotocol.items.WorkbenchRestoreResponseBin

/**
 * Reads protocol messages from a byte array. Every reader takes the shared Counter as a cursor and
 * leaves it just past the bytes it consumed, so the next reader starts where this one stopped.
 * Fields are read in declaration order; swapping two reads changes which bytes land in which
 * field.
 */
class BincoDecoder {
    private fun fromBinComBelvofenPzoprotocolItemsContainerPutArtifactRequest(arr: ByteArray, offset: Counter) : ContainerPutArtifactRequestBin {
        var customMessageScopeIndex = binToInt(arr, offset)
        var resultSlotIndex = binToInt(arr, offset)
        return ContainerPutArtifactRequestBin(customMessageScopeIndex, resultSlotIndex)
    }
    private fun fromBinComBelvofenPzoprotocolItemsContainerPutArtifactResponse(arr: ByteArray, offset: Counter) : ContainerPutArtifactResponseBin {
        // An enum is one byte holding a 1-based code. The byte is peeked first and the cursor
        // moves by 1 only on a match, so an unknown code throws with the cursor still pointing at
        // the bad byte.
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                ContainerPutArtifactResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                ContainerPutArtifactResponseBin.FAIL
            }
            else -> {
                // Codes outside 1..2 throw rather than map to a default, so a response from a side
                // with more values than this decoder knows stops decoding here.
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsUseItemToAnotherRequest(arr: ByteArray, offset: Counter) : UseItemToAnotherRequestBin {
        var inventorySlot = binToInt(arr, offset)
        var targetItemId = binToInt(arr, offset)
        return UseItemToAnotherRequestBin(inventorySlot, targetItemId)
    }
    private fun fromBinComBelvofenPzoprotocolItemsSellItemRequest(arr: ByteArray, offset: Counter) : SellItemRequestBin {
        var itemId = binToInt(arr, offset)
        var count = binToInt(arr, offset)
        return SellItemRequestBin(itemId, count)
    }
    private fun fromBinComBelvofenPzoprotocolItemsTerminalCodeRequest(arr: ByteArray, offset: Counter) : TerminalCodeRequestBin {
        var terminalId = binToInt(arr, offset)
        var code = binToString(arr, offset)
        return TerminalCodeRequestBin(terminalId, code)
    }
    private fun fromBinComBelvofenPzoprotocolItemsContainerPourRequest(arr: ByteArray, offset: Counter) : ContainerPourRequestBin {
        var customMessageScopeIndex = binToInt(arr, offset)
        var resultSlotIndex = binToInt(arr, offset)
        return ContainerPourRequestBin(customMessageScopeIndex, resultSlotIndex)
    }
    private fun fromBinComBelvofenPzoprotocolItemsSyncInventoryResponse(arr: ByteArray, offset: Counter) : SyncInventoryResponseBin {
        // The inventory is read by a nested reader that advances the same cursor, so this response
        // takes up exactly as many bytes as the inventory does.
        var inventoryData = fromBinComBelvofenPzoprotocolItemsInventory(arr, offset)
        return SyncInventoryResponseBin(inventoryData)
    }
    private fun fromBinComBelvofenPzoprotocolItemsGearExchangeRequest(arr: ByteArray, offset: Counter) : GearExchangeRequestBin {
        // Here terminalId is a string, unlike the int terminalId in the terminal code request.
        var terminalId = binToString(arr, offset)
        var variantIndex = binToInt(arr, offset)
        return GearExchangeRequestBin(terminalId, variantIndex)
    }
    private fun fromBinComBelvofenPzoprotocolItemsBuyRepaItemResponse(arr: ByteArray, offset: Counter) : BuyRepaItemResponseBin {
        // Codes 1..4 map to SUCCESS, NO_REPA, NO_SPACE, INVALID in that order; byte 0 is not a
        // valid value and throws.
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                BuyRepaItemResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                BuyRepaItemResponseBin.NO_REPA
            }
            (3).toByte() -> {
                offset.add(1)
                BuyRepaItemResponseBin.NO_SPACE
            }
            (4).toByte() -> {
                offset.add(1)
                BuyRepaItemResponseBin.INVALID
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsBuyRepaItemRequest(arr: ByteArray, offset: Counter) : BuyRepaItemRequestBin {
        var repaNumber = binToInt(arr, offset)
        var clientIdentifier = binToString(arr, offset)
        var stableId = binToInt(arr, offset)
        return BuyRepaItemRequestBin(repaNumber, clientIdentifier, stableId)
    }
    private fun fromBinComBelvofenPzoprotocolItemsWorkbenchRestoreResponse(arr: ByteArray, offset: Counter) : WorkbenchRestoreResponseBin {
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                WorkbenchRestoreResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                WorkbenchRestoreResponseBin.FAIL
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsDestroyItemRequest(arr: ByteArray, offset: Counter) : DestroyItemRequestBin {
        var itemId = binToInt(arr, offset)
        return DestroyItemRequestBin(itemId)
    }
    private fun fromBinComBelvofenPzoprotocolItemsContainerTakeArtifactRequest(arr: ByteArray, offset: Counter) : ContainerTakeArtifactRequestBin {
        var resultSlotIndex = binToInt(arr, offset)
        return ContainerTakeArtifactRequestBin(resultSlotIndex)
    }
    private fun fromBinComBelvofenPzoprotocolItemsBuyArmorExchangeResponse(arr: ByteArray, offset: Counter) : BuyArmorExchangeResponseBin {
        // Codes 1..8 map in order from SUCCESS to INVALID. For example, byte 6 yields
        // NO_PREV_ARMOR and advances the cursor by exactly one.
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.NO_LEVEL
            }
            (3).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.NO_MONEY
            }
            (4).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.NO_REPA
            }
            (5).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.NO_RESOURCES
            }
            (6).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.NO_PREV_ARMOR
            }
            (7).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.NO_SPACE
            }
            (8).toByte() -> {
                offset.add(1)
                BuyArmorExchangeResponseBin.INVALID
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsWeaponModifyResponse(arr: ByteArray, offset: Counter) : WeaponModifyResponseBin {
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                WeaponModifyResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                WeaponModifyResponseBin.FAIL
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsContainerPourResponse(arr: ByteArray, offset: Counter) : ContainerPourResponseBin {
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                ContainerPourResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                ContainerPourResponseBin.FAIL
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsBuyArmorExchangeRequest(arr: ByteArray, offset: Counter) : BuyArmorExchangeRequestBin {
        var repaNumber = binToInt(arr, offset)
        var clientIdentifier = binToString(arr, offset)
        return BuyArmorExchangeRequestBin(repaNumber, clientIdentifier)
    }
    private fun fromBinComBelvofenPzoprotocolItemsBuyWeaponExchangeResponse(arr: ByteArray, offset: Counter) : BuyWeaponExchangeResponseBin {
        // Same 1..8 layout as the armor exchange response, with NO_PREV_WEAPON at code 6.
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.NO_LEVEL
            }
            (3).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.NO_MONEY
            }
            (4).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.NO_REPA
            }
            (5).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.NO_RESOURCES
            }
            (6).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.NO_PREV_WEAPON
            }
            (7).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.NO_SPACE
            }
            (8).toByte() -> {
                offset.add(1)
                BuyWeaponExchangeResponseBin.INVALID
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    /**
     * This message has no fields, so the cursor does not move and no bytes are consumed.
     */
    private fun fromBinComBelvofenPzoprotocolItemsGearExchangeProgressRequest(arr: ByteArray, offset: Counter) : GearExchangeProgressRequestBin {
        return GearExchangeProgressRequestBin()
    }
    private fun fromBinComBelvofenPzoprotocolItemsSplitItemResponse(arr: ByteArray, offset: Counter) : SplitItemResponseBin {
        // Codes 1..4 map to SUCCESS, NO_ITEM, INVALID_COUNT, NO_SPACE.
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                SplitItemResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                SplitItemResponseBin.NO_ITEM
            }
            (3).toByte() -> {
                offset.add(1)
                SplitItemResponseBin.INVALID_COUNT
            }
            (4).toByte() -> {
                offset.add(1)
                SplitItemResponseBin.NO_SPACE
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsUpItemResponse(arr: ByteArray, offset: Counter) : UpItemResponseBin {
        var upResultCode = binToInt(arr, offset)
        // The string sits between ints, so the following ints are only aligned if binToString
        // consumes exactly its encoded length.
        var upResultMessage = binToString(arr, offset)
        // The name suggests this may be zero; no special case applies here, and the value is read
        // as a plain int.
        var updatedItemOrZero = binToInt(arr, offset)
        var upItemId = binToInt(arr, offset)
        return UpItemResponseBin(upResultCode, upResultMessage, updatedItemOrZero, upItemId)
    }
    private fun fromBinComBelvofenPzoprotocolItemsInjectorCraftRequest(arr: ByteArray, offset: Counter) : InjectorCraftRequestBin {
        var injectorUniqueId = binToInt(arr, offset)
        return InjectorCraftRequestBin(injectorUniqueId)
    }
    private fun fromBinComBelvofenPzoprotocolItemsExchangeOldPartsResponse(arr: ByteArray, offset: Counter) : ExchangeOldPartsResponseBin {
        // Codes 1..4 map to SUCCESS, NOT_ENOUGH, NO_SPACE, INVALID.
        return when(arr[offset.get()]) {
            (1).toByte() -> {
                offset.add(1)
                ExchangeOldPartsResponseBin.SUCCESS
            }
            (2).toByte() -> {
                offset.add(1)
                ExchangeOldPartsResponseBin.NOT_ENOUGH
            }
            (3).toByte() -> {
                offset.add(1)
                ExchangeOldPartsResponseBin.NO_SPACE
            }
            (4).toByte() -> {
                offset.add(1)
                ExchangeOldPartsResponseBin.INVALID
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }
    }
    private fun fromBinComBelvofenPzoprotocolItemsRefreshMoneyResponse(arr: ByteArray, offset: Counter) : RefreshMoneyResponseBin {
        var playerCash = binToInt(arr, offset)
        return RefreshMoneyResponseBin(playerCash)
    }
    private fun fromBinComBelvofenPzoprotocolItemsDropItemRequest(arr: ByteArray, offset: Counter) : DropItemRequestBin {
        var itemId = binToInt(arr, offset)
        return DropItemRequestBin(itemId)
    }
    /**
     * No fields, so no bytes are read and the cursor stays put.
     */
    private fun fromBinComBelvofenPzoprotocolItemsEmptyField(arr: ByteArray, offset: Counter) : EmptyFieldBin {
        return EmptyFieldBin()
    }
    private fun fromBinComBelvofenPzoprotocolItemsRefreshArmorDurResponse(arr: ByteArray, offset: Counter) : RefreshArmorDurResponseBin {
        var slot = binToInt(arr, offset)
        var itemId = binToInt(arr, offset)
        var currentDurability = binToInt(arr, offset)
        return RefreshArmorDurResponseBin(slot, itemId, currentDurability)
    }
    /**
     * The item id comes first, then five lists. Each list is an int count followed by that many
     * ints, and the lists must be read in this exact order. For example, a count of 2 followed by
     * two ints takes up three int slots.
     */
    private fun fromBinComBelvofenPzoprotocolItemsGearExchangeResponse(arr: ByteArray, offset: Counter) : GearExchangeResponseBin {
        var itemId = binToInt(arr, offset)
        val lengthOldItems = binToInt(arr, offset)
        var oldItems = mutableListOf<Int>()
        // A count of zero or less yields an empty list, because 0 until n is empty for n <= 0, and
        // nothing further is read for that list.
        for(i in 0 until lengthOldItems) {
            oldItems.add(binToInt(arr, offset))
        }
        val lengthNewSellItems = binToInt(arr, offset)
        var newSellItems = mutableListOf<Int>()
        for(i in 0 until lengthNewSellItems) {
            newSellItems.add(binToInt(arr, offset))
        }
        val lengthNewResourcesItems = binToInt(arr, offset)
        var newResourcesItems = mutableListOf<Int>()
        for(i in 0 until lengthNewResourcesItems) {
            newResourcesItems.add(binToInt(arr, offset))
        }
        val lengthDelResourcesItems = binToInt(arr, offset)
        var delResourcesItems = mutableListOf<Int>()
        for(i in 0 until lengthDelResourcesItems) {
            delResourcesItems.add(binToInt(arr, offset))
        }
        val lengthDelItems = binToInt(arr, offset)
        var delItems = mutableListOf<Int>()
        for(i in 0 until lengthDelItems) {
            delItems.add(binToInt(arr, offset))
        }
        return GearExchangeResponseBin(itemId, oldItems, newSellItems, newResourcesItems, delResourcesItems, delItems)
    }
    /**
     * Eight fields: id, prefab name, quality, price, weight, slot, name, description. Ints and
     * strings alternate as shown, so any reorder misreads the string length prefixes.
     */
    private fun fromBinComBelvofenPzoprotocolItemsItem(arr: ByteArray, offset: Counter) : ItemBin {
        var id = binToInt(arr, offset)
        var prefabName = binToString(arr, offset)
        var quality = binToInt(arr, offset)
        var price = binToInt(arr, offset)
        var weight = binToInt(arr, offset)
        var slot = binToInt(arr, offset)
        var name = binToString(arr, offset)
        var description = binToString(arr, offset)
        return ItemBin(id, prefabName, quality, price, weight, slot, name, description)
    }
    private fun fromBinComBelvofenPzoprotocolItemsDropItemResponse(arr: ByteArray, offset: Counter) : DropItemResponseBin {
        // A length prefix, then that many item ids. A zero length gives an empty list.
        val lengthRemoveItems = binToInt(arr, offset)
        var removeItems = mutableListOf<Int>()
        for(i in 0 until lengthRemoveItems) {
            removeItems.add(binToInt(arr, offset))
        }
        return DropItemResponseBin(removeItems)
    }
    private fun fromBinComBelvofenPzoprotocolEventsVibrosInfoResponse(arr: ByteArray, offset: Counter) : VibrosInfoResponseBin {
        var vibros = binToInt(arr, offset)
        var vibrosOck = binToInt(arr, offset)
        // Floats and ints are read in this order; a float swapped with an int would still decode
        // but hold the wrong value.
        var vibrosReloadMultitplier = binToFloat(arr, offset)
        var activeBerserkCellsMask = binToInt(arr, offset)
        return VibrosInfoResponseBin(vibros, vibrosOck, vibrosReloadMultitplier, activeBerserkCellsMask)
    }
    private fun fromBinComBelvofenPzoprotocolEventsEmissionStateResponse(arr: ByteArray, offset: Counter) : EmissionStateResponseBin {
        // Fields mix int, float and bool widths in a fixed order. The cursor after each one
        // depends on the width binToFloat and binToBool consume.
        var sceneIndex = binToInt(arr, offset)
        var reactorFieldSize = binToFloat(arr, offset)
        var emissionDanger = binToBool(arr, offset)
        var ventValve1 = binToFloat(arr, offset)
        var ventValve1Open = binToBool(arr, offset)
        var ventValve2 = binToFloat(arr, offset)
        var ventValve3 = binToFloat(arr, offset)
        return EmissionStateResponseBin(sceneIndex, reactorFieldSize, emissionDanger, ventValve1, ventValve1Open, ventValve2, ventValve3)
    }
    private fun fromBinComBelvofenPzoprotocolEventsPlayerRemoveItemsResponse(arr: ByteArray, offset: Counter) : PlayerRemoveItemsResponseBin {
        // Same count-prefixed int list as the drop item response.
        val lengthRemoveItems = binToInt(arr, offset)
        var removeItems = mutableListOf<Int>()
        for(i in 0 until lengthRemoveItems) {
            removeItems.add(binToInt(arr, offset))
        }
        return PlayerRemoveItemsResponseBin(removeItems)
    }
}
