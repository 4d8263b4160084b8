package com.belvofen.binco

import com.belvofen.binco.DecodeUtils.Counter
import com.belvofen.binco.DecodeUtils.binToBool
import com.belvofen.binco.DecodeUtils.binToFloat
import com.belvofen.binco.DecodeUtils.binToInt
import com.belvofen.binco.DecodeUtils.binToString
import com.belvofen.pzoprotocol.CrashReportRequestBin
import com.belvofen.pzoprotocol.ErrorResponseBin
import com.belvofen.pzoprotocol.ReportPingRequestBin
import com.belvofen.pzoprotocol.UdpSessionTokenResponseBin
import com.belvofen.pzoprotocol.items.AnomalyBrewPulseResponseBin
import com.belvofen.pzoprotocol.items.ArtifactChargeRequestBin
import com.belvofen.pzoprotocol.items.ArtifactChargeResponseBin
import com.belvofen.pzoprotocol.items.ArtifactScanPulseResponseBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisRequestBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisResponseBin
import com.belvofen.pzoprotocol.items.BonfireCookRequestBin
import com.belvofen.pzoprotocol.items.BonfireCookResponseBin
import com.belvofen.pzoprotocol.items.BuyItemRequestBin
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeRequestBin
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactResponseBin
import com.belvofen.pzoprotocol.items.ExchangeOldPartsRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressResponseBin
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.JunkDismantleRequestBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.items.ScanDetectorRequestBin
import com.belvofen.pzoprotocol.items.ScanDetectorResponseBin
import com.belvofen.pzoprotocol.items.SplitItemRequestBin
import com.belvofen.pzoprotocol.items.TakeOffItemRequestBin
import com.belvofen.pzoprotocol.items.TerminalCodeResponseBin
import com.belvofen.pzoprotocol.items.UpItemRequestBin
import com.belvofen.pzoprotocol.items.UseItemToHimselfRequestBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftRequestBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftResponseBin
import com.belvofen.pzoprotocol.items.WeaponModifyRequestBin
import com.belvofen.pzoprotocol.items.WearItemRequestBin
import com.belvofen.pzoprotocol.items.WorkbenchRestoreRequestBin

// Private converters that read item, inventory and response types from a byte buffer.
// Enum responses are stored as a single byte that is only consumed once it is recognised.
class BincoDecoder {

/**
 * The token is a single length-delimited string, and binToString advances the shared cursor past
 * it.
 */
private fun fromBinComBelvofenPzoprotocolUdpSessionTokenResponse(arr: ByteArray, offset: Counter): UdpSessionTokenResponseBin {
val token = binToString(arr, offset)
return UdpSessionTokenResponseBin(token)
}

private fun fromBinComBelvofenPzoprotocolCrashReportRequest(arr: ByteArray, offset: Counter): CrashReportRequestBin {
val body = binToString(arr, offset)
return CrashReportRequestBin(body)
}

private fun fromBinComBelvofenPzoprotocolReportPingRequest(arr: ByteArray, offset: Counter): ReportPingRequestBin {
// The ping is one int, and reading it moves the cursor by the int encoding's width.
val ping = binToInt(arr, offset)
return ReportPingRequestBin(ping)
}

/**
 * No bytes are read, so the cursor is left exactly where it was.
 */
private fun fromBinComBelvofenPzoprotocolErrorResponse(arr: ByteArray, offset: Counter): ErrorResponseBin {
return ErrorResponseBin()
}

private fun fromBinComBelvofenPzoprotocolItemsSplitItemRequest(arr: ByteArray, offset: Counter): SplitItemRequestBin {
val ContainerId = binToInt(arr, offset)
val ItemId = binToInt(arr, offset)
return SplitItemRequestBin(ContainerId, ItemId)
}

private fun fromBinComBelvofenPzoprotocolItemsArtifactChargeRequest(arr: ByteArray, offset: Counter): ArtifactChargeRequestBin {
val SyntherId = binToInt(arr, offset)
val ArtifactId = binToInt(arr, offset)
return ArtifactChargeRequestBin(SyntherId, ArtifactId)
}

private fun fromBinComBelvofenPzoprotocolItemsBuyItemResponse(arr: ByteArray, offset: Counter): BuyItemResponseBin {
// The byte is peeked without moving the cursor, so an unknown value throws before the offset
// changes and leaves the cursor on the bad byte. Codes start at 1; a zero byte is not a valid
// value and throws.
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> BuyItemResponseBin.SUCCESS
2 -> BuyItemResponseBin.NO_MONEY
3 -> BuyItemResponseBin.NO_SPACE
4 -> BuyItemResponseBin.INVALID
else -> throw Exception("Not found enum value")
}
// The single enum byte is consumed only after it has matched one of the known codes.
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsWorkbenchRestoreRequest(arr: ByteArray, offset: Counter): WorkbenchRestoreRequestBin {
val ItemId = binToInt(arr, offset)
return WorkbenchRestoreRequestBin(ItemId)
}

private fun fromBinComBelvofenPzoprotocolItemsWearItemRequest(arr: ByteArray, offset: Counter): WearItemRequestBin {
val ItemId = binToInt(arr, offset)
return WearItemRequestBin(ItemId)
}

private fun fromBinComBelvofenPzoprotocolItemsJunkDismantleResponse(arr: ByteArray, offset: Counter): JunkDismantleResponseBin {
val item = arr[offset.get()]
// The codes run from 1 to 6 and must keep the same numbering as the writer. Any other byte,
// including 0 or a negative value from a signed byte, throws.
val enumvalue = when (item.toInt()) {
1 -> JunkDismantleResponseBin.SUCCESS
2 -> JunkDismantleResponseBin.FAIL
3 -> JunkDismantleResponseBin.NOT_AT_STANOK
4 -> JunkDismantleResponseBin.INVALID
5 -> JunkDismantleResponseBin.NOT_ENOUGH
6 -> JunkDismantleResponseBin.NO_SPACE
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsBonfireCookRequest(arr: ByteArray, offset: Counter): BonfireCookRequestBin {
val ItemId = binToInt(arr, offset)
val ContainerId = binToInt(arr, offset)
return BonfireCookRequestBin(ItemId, ContainerId)
}

private fun fromBinComBelvofenPzoprotocolItemsJunkDismantleRequest(arr: ByteArray, offset: Counter): JunkDismantleRequestBin {
val DismantleId = binToInt(arr, offset)
return JunkDismantleRequestBin(DismantleId)
}

private fun fromBinComBelvofenPzoprotocolItemsRefreshBulletsResponse(arr: ByteArray, offset: Counter): RefreshBulletsResponseBin {
// The three ints come before the string, so the string's position depends on all three being read
// first.
val prevBulletsCount = binToInt(arr, offset)
val newBulletsCount = binToInt(arr, offset)
val newId = binToInt(arr, offset)
val prevBulletsGuid = binToString(arr, offset)
return RefreshBulletsResponseBin(prevBulletsCount, newBulletsCount, newId, prevBulletsGuid)
}

private fun fromBinComBelvofenPzoprotocolItemsExchangeOldPartsRequest(arr: ByteArray, offset: Counter): ExchangeOldPartsRequestBin {
// The string sits between two ints, so its encoded length decides where the part id is read from.
val TerminalId = binToInt(arr, offset)
val ModGuid = binToString(arr, offset)
val PartId = binToInt(arr, offset)
return ExchangeOldPartsRequestBin(TerminalId, ModGuid, PartId)
}

private fun fromBinComBelvofenPzoprotocolItemsWeaponModifyRequest(arr: ByteArray, offset: Counter): WeaponModifyRequestBin {
val ModId = binToInt(arr, offset)
val ModifyGuid = binToString(arr, offset)
return WeaponModifyRequestBin(ModId, ModifyGuid)
}

private fun fromBinComBelvofenPzoprotocolItemsBonfireCookResponse(arr: ByteArray, offset: Counter): BonfireCookResponseBin {
val item = arr[offset.get()]
// Only 1 and 2 are accepted here; every other byte throws without advancing the cursor.
val enumvalue = when (item.toInt()) {
1 -> BonfireCookResponseBin.SUCCESS
2 -> BonfireCookResponseBin.FAIL
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsInjectorCraftResponse(arr: ByteArray, offset: Counter): InjectorCraftResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> InjectorCraftResponseBin.SUCCESS
2 -> InjectorCraftResponseBin.FAIL
3 -> InjectorCraftResponseBin.NOT_AT_WORKBENCH
4 -> InjectorCraftResponseBin.INVALID
5 -> InjectorCraftResponseBin.NOT_ENOUGH
6 -> InjectorCraftResponseBin.NO_SPACE
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsBuyWeaponExchangeRequest(arr: ByteArray, offset: Counter): BuyWeaponExchangeRequestBin {
val ExchangeOfferId = binToInt(arr, offset)
val ConditionGuid = binToString(arr, offset)
return BuyWeaponExchangeRequestBin(ExchangeOfferId, ConditionGuid)
}

private fun fromBinComBelvofenPzoprotocolItemsArtifactChargeResponse(arr: ByteArray, offset: Counter): ArtifactChargeResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> ArtifactChargeResponseBin.SUCCESS
2 -> ArtifactChargeResponseBin.FAIL
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

/**
 * Fields are read strictly in this order from one shared cursor, so the field order here must
 * match the writer exactly; moving one decode call shifts every later field. Each nested value
 * goes through decode, while list elements go through the item converter directly.
 */
private fun fromBinComBelvofenPzoprotocolItemsInventory(arr: ByteArray, offset: Counter): InventoryBin {
val inventory = decode(arr, offset)
val safe = decode(arr, offset)
val magazine = decode(arr, offset)
val bulletContainer1 = decode(arr, offset)
val bulletContainer2 = decode(arr, offset)
val tinyKomplectContainer = decode(arr, offset)
val leftHand = decode(arr, offset)
val rightHand = decode(arr, offset)
val activeWeapon = decode(arr, offset)
// A count of zero yields an empty list and reads nothing more. A negative count also gives an
// empty range, so no elements are read and the cursor moves on to the next field.
val weaponsArrayLen = binToInt(arr, offset)
val weapons = ArrayList<ItemBin>()
// Each element advances the shared cursor by its own encoded length, so the loop cannot skip ahead
// by a fixed stride; items must be decoded one after another.
for (k in 0 until weaponsArrayLen) {
	weapons.add(fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
}
val detectorsArrayLen = binToInt(arr, offset)
val detectors = ArrayList<ItemBin>()
for (k in 0 until detectorsArrayLen) {
	detectors.add(fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
}
// The backpack follows both length-prefixed lists, so it is only reachable after every weapon and
// detector has been consumed.
val backpack = decode(arr, offset)
val detectorActiveSlot = binToInt(arr, offset)
val activeDetector = decode(arr, offset)
return InventoryBin(inventory, safe, magazine, bulletContainer1, bulletContainer2, tinyKomplectContainer, leftHand, rightHand, activeWeapon, weapons, detectors, backpack, detectorActiveSlot, activeDetector)
}

private fun fromBinComBelvofenPzoprotocolItemsAnomalyBrewPulseResponse(arr: ByteArray, offset: Counter): AnomalyBrewPulseResponseBin {
// The anomaly id is read as a float, not an int, so it takes the float encoding's width and must
// be written the same way by the sender.
val anomalyId = binToFloat(arr, offset)
val pauseSeconds = binToFloat(arr, offset)
// The boolean comes last, after the two floats, and this order must match the encoding.
val success = binToBool(arr, offset)
return AnomalyBrewPulseResponseBin(anomalyId, pauseSeconds, success)
}

private fun fromBinComBelvofenPzoprotocolItemsBuyItemRequest(arr: ByteArray, offset: Counter): BuyItemRequestBin {
// The slot id, the shop string and the count must be read in this order; swapping them would
// misread the string's bytes as ints.
val SlotId = binToInt(arr, offset)
val ShopGuid = binToString(arr, offset)
val Count = binToInt(arr, offset)
return BuyItemRequestBin(SlotId, ShopGuid, Count)
}

private fun fromBinComBelvofenPzoprotocolItemsTerminalCodeResponse(arr: ByteArray, offset: Counter): TerminalCodeResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> TerminalCodeResponseBin.SUCCESS
2 -> TerminalCodeResponseBin.FAIL
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsScanDetectorRequest(arr: ByteArray, offset: Counter): ScanDetectorRequestBin {
// This message carries no fields, so decoding consumes nothing from the buffer.
return ScanDetectorRequestBin()
}

private fun fromBinComBelvofenPzoprotocolItemsArtifactSynthesisResponse(arr: ByteArray, offset: Counter): ArtifactSynthesisResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> ArtifactSynthesisResponseBin.SUCCESS
2 -> ArtifactSynthesisResponseBin.FAIL
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsVssBlueprintCraftRequest(arr: ByteArray, offset: Counter): VssBlueprintCraftRequestBin {
val ItemId = binToInt(arr, offset)
return VssBlueprintCraftRequestBin(ItemId)
}

private fun fromBinComBelvofenPzoprotocolItemsTakeOffItemRequest(arr: ByteArray, offset: Counter): TakeOffItemRequestBin {
val ItemId = binToInt(arr, offset)
return TakeOffItemRequestBin(ItemId)
}

private fun fromBinComBelvofenPzoprotocolItemsArtifactSynthesisRequest(arr: ByteArray, offset: Counter): ArtifactSynthesisRequestBin {
// The synther id is followed by exactly four detector ints, read in a fixed order with no length
// prefix.
val SyntherId = binToInt(arr, offset)
val Detector1 = binToInt(arr, offset)
val Detector2 = binToInt(arr, offset)
val Detector3 = binToInt(arr, offset)
val Detector4 = binToInt(arr, offset)
return ArtifactSynthesisRequestBin(SyntherId, Detector1, Detector2, Detector3, Detector4)
}

private fun fromBinComBelvofenPzoprotocolItemsGearExchangeProgressResponse(arr: ByteArray, offset: Counter): GearExchangeProgressResponseBin {
// Five length-prefixed int lists are read back to back, each as a count followed by that many
// ints. For example, a count of 2 followed by 10 and 20 gives the list [10, 20] and moves the
// cursor past three ints in total.
val exchanged_parts_counts_length = binToInt(arr, offset)
val exchanged_parts_counts = ArrayList<Int>()
for (k in 0 until exchanged_parts_counts_length) {
	exchanged_parts_counts.add(binToInt(arr, offset))
}
val required_parts_counts_length = binToInt(arr, offset)
val required_parts_counts = ArrayList<Int>()
for (k in 0 until required_parts_counts_length) {
	required_parts_counts.add(binToInt(arr, offset))
}
val full_artifacts_ids_length = binToInt(arr, offset)
val full_artifacts_ids = ArrayList<Int>()
for (k in 0 until full_artifacts_ids_length) {
	full_artifacts_ids.add(binToInt(arr, offset))
}
val weapon_classes_ids_length = binToInt(arr, offset)
val weapon_classes_ids = ArrayList<Int>()
for (k in 0 until weapon_classes_ids_length) {
	weapon_classes_ids.add(binToInt(arr, offset))
}
val artifacts_ids_length = binToInt(arr, offset)
val artifacts_ids = ArrayList<Int>()
for (k in 0 until artifacts_ids_length) {
	artifacts_ids.add(binToInt(arr, offset))
}
return GearExchangeProgressResponseBin(exchanged_parts_counts, required_parts_counts, full_artifacts_ids, weapon_classes_ids, artifacts_ids)
}

private fun fromBinComBelvofenPzoprotocolItemsContainerTakeArtifactResponse(arr: ByteArray, offset: Counter): ContainerTakeArtifactResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> ContainerTakeArtifactResponseBin.SUCCESS
2 -> ContainerTakeArtifactResponseBin.FAIL
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsUseItemToHimselfRequest(arr: ByteArray, offset: Counter): UseItemToHimselfRequestBin {
val ItemId = binToInt(arr, offset)
return UseItemToHimselfRequestBin(ItemId)
}

private fun fromBinComBelvofenPzoprotocolItemsScanDetectorResponse(arr: ByteArray, offset: Counter): ScanDetectorResponseBin {
val item = arr[offset.get()]
// The codes run from 1 to 5; any byte outside that range throws before the offset is advanced.
val enumvalue = when (item.toInt()) {
1 -> ScanDetectorResponseBin.SUCCESS
2 -> ScanDetectorResponseBin.NO_DETECTOR
3 -> ScanDetectorResponseBin.NO_CHARGE
4 -> ScanDetectorResponseBin.ON_COOLDOWN
5 -> ScanDetectorResponseBin.INVALID
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsVssBlueprintCraftResponse(arr: ByteArray, offset: Counter): VssBlueprintCraftResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> VssBlueprintCraftResponseBin.SUCCESS
2 -> VssBlueprintCraftResponseBin.FAIL
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

private fun fromBinComBelvofenPzoprotocolItemsArtifactScanPulseResponse(arr: ByteArray, offset: Counter): ArtifactScanPulseResponseBin {
val seconds = binToFloat(arr, offset)
return ArtifactScanPulseResponseBin(seconds)
}

private fun fromBinComBelvofenPzoprotocolItemsUpItemRequest(arr: ByteArray, offset: Counter): UpItemRequestBin {
val ItemId = binToInt(arr, offset)
return UpItemRequestBin(ItemId)
}

}
