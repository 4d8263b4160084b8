package com.belvofen.binco

import com.belvofen.binco.DecodeUtils.Counter
import com.belvofen.binco.DecodeUtils.binToBool
import com.belvofen.binco.DecodeUtils.binToFloat
import com.belvofen.binco.DecodeUtils.binToInt
import com.belvofen.binco.DecodeUtils.binToLong
import com.belvofen.binco.DecodeUtils.binToString
import com.belvofen.pzoprotocol.DisconnectRequestBin
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryResponseBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageResponseBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageResponseBin
import com.belvofen.pzoprotocol.exchange.DiscardExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.DiscardExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.DismissExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.DismissExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeReadyRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeReadyResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyResponseBin
import com.belvofen.pzoprotocol.exchange.NewExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.NewExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeResponseBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.moves.AttackBeginRequestBin
import com.belvofen.pzoprotocol.moves.AttackEndRequestBin
import com.belvofen.pzoprotocol.moves.DropBoltBeginRequestBin
import com.belvofen.pzoprotocol.moves.ShootAtTargetRequestBin
import com.belvofen.pzoprotocol.moves.ShootResponseBin
import com.belvofen.pzoprotocol.moves.SitRequestBin
import com.belvofen.pzoprotocol.postal.ClaimMailRequestBin
import com.belvofen.pzoprotocol.postal.ClaimMailResponseBin
import com.belvofen.pzoprotocol.postal.DeleteMailRequestBin
import com.belvofen.pzoprotocol.postal.DeleteMailResponseBin
import com.belvofen.pzoprotocol.postal.GetMailboxRequestBin
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin
import com.belvofen.pzoprotocol.postal.MarkMailReadRequestBin
import com.belvofen.pzoprotocol.postal.MarkMailReadResponseBin
import com.belvofen.pzoprotocol.postal.MessageToPlayerRequestBin
import com.belvofen.pzoprotocol.postal.MessageToPlayerResponseBin
import com.belvofen.pzoprotocol.postal.NewMessageResponseBin
import com.belvofen.pzoprotocol.postal.PrivateMessageResponseBin

class BincoDecoder {

    private fun fromBinComBelvofenPzoprotocolMovesShootResponse(arr: ByteArray, offset: Counter): ShootResponseBin {
        val shotId = binToInt(arr, offset)
        val hitX = binToFloat(arr, offset)
        val hitY = binToFloat(arr, offset)
        val hitZ = binToFloat(arr, offset)
        val exitAngle = binToFloat(arr, offset)
        val targetName = binToString(arr, offset)
        val damage = binToInt(arr, offset)
        val runeName = binToString(arr, offset)
        return ShootResponseBin(shotId, hitX, hitY, hitZ, exitAngle, targetName, damage, runeName)
    }

    private fun fromBinComBelvofenPzoprotocolMovesAttackBeginRequest(arr: ByteArray, offset: Counter): AttackBeginRequestBin {
        return AttackBeginRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolMovesShootAtTargetRequest(arr: ByteArray, offset: Counter): ShootAtTargetRequestBin {
        val targetId = binToInt(arr, offset)
        val radius = binToFloat(arr, offset)
        val count = binToInt(arr, offset)
        return ShootAtTargetRequestBin(targetId, radius, count)
    }

    private fun fromBinComBelvofenPzoprotocolMovesDropBoltBeginRequest(arr: ByteArray, offset: Counter): DropBoltBeginRequestBin {
        return DropBoltBeginRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolMovesAttackEndRequest(arr: ByteArray, offset: Counter): AttackEndRequestBin {
        return AttackEndRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolMovesSitRequest(arr: ByteArray, offset: Counter): SitRequestBin {
        return SitRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolPostalMarkMailReadRequest(arr: ByteArray, offset: Counter): MarkMailReadRequestBin {
        val id = binToInt(arr, offset)
        return MarkMailReadRequestBin(id)
    }

    private fun fromBinComBelvofenPzoprotocolPostalGetMailboxResponseEntry(arr: ByteArray, offset: Counter): GetMailboxResponseBin.EntryBin {
        val id = binToInt(arr, offset)
        val sender = binToString(arr, offset)
        val subject = binToString(arr, offset)
        val senderType = binToInt(arr, offset)
        val content = binToString(arr, offset)
        val coins = binToInt(arr, offset)
        val isRead = binToBool(arr, offset)
        val isClaimed = binToBool(arr, offset)
        val sent = binToLong(arr, offset)
        val isSystem = binToBool(arr, offset)
        return GetMailboxResponseBin.EntryBin(id, sender, subject, senderType, content, coins, isRead, isClaimed, sent, isSystem)
    }

    private fun fromBinComBelvofenPzoprotocolPostalGetMailboxResponse(arr: ByteArray, offset: Counter): GetMailboxResponseBin {
        val countPostalList = binToInt(arr, offset)
        val postals = ArrayList<GetMailboxResponseBin.EntryBin>()
        for (i in 0 until countPostalList) {
            postals.add(fromBinComBelvofenPzoprotocolPostalGetMailboxResponseEntry(arr, offset))
        }
        return GetMailboxResponseBin(postals)
    }

    private fun fromBinComBelvofenPzoprotocolPostalNewMessageResponse(arr: ByteArray, offset: Counter): NewMessageResponseBin {
        return NewMessageResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolPostalDeleteMailRequest(arr: ByteArray, offset: Counter): DeleteMailRequestBin {
        val id = binToInt(arr, offset)
        return DeleteMailRequestBin(id)
    }

    private fun fromBinComBelvofenPzoprotocolPostalDeleteMailResponse(arr: ByteArray, offset: Counter): DeleteMailResponseBin {
        return when (arr[offset.get()].toInt()) {
            0x01 -> {
                offset.add(1)
                DeleteMailResponseBin.SUCCESS
            }
            0x02 -> {
                offset.add(1)
                DeleteMailResponseBin.NOT_FOUND
            }
            else -> throw Exception("Not found enum value")
        }
    }

    private fun fromBinComBelvofenPzoprotocolPostalClaimMailRequest(arr: ByteArray, offset: Counter): ClaimMailRequestBin {
        val id = binToInt(arr, offset)
        return ClaimMailRequestBin(id)
    }

    private fun fromBinComBelvofenPzoprotocolPostalMessageToPlayerResponse(arr: ByteArray, offset: Counter): MessageToPlayerResponseBin {
        return when (arr[offset.get()].toInt()) {
            0x01 -> {
                offset.add(1)
                MessageToPlayerResponseBin.SUCCESS
            }
            0x02 -> {
                offset.add(1)
                MessageToPlayerResponseBin.USER_NOT_FOUND
            }
            else -> throw Exception("Not found enum value")
        }
    }

    private fun fromBinComBelvofenPzoprotocolPostalClaimMailResponse(arr: ByteArray, offset: Counter): ClaimMailResponseBin {
        return when (arr[offset.get()].toInt()) {
            0x01 -> {
                offset.add(1)
                ClaimMailResponseBin.SUCCESS
            }
            0x02 -> {
                offset.add(1)
                ClaimMailResponseBin.NOT_FOUND
            }
            0x03 -> {
                offset.add(1)
                ClaimMailResponseBin.NO_SPACE
            }
            0x04 -> {
                offset.add(1)
                ClaimMailResponseBin.ALREADY_CLAIMED
            }
            0x05 -> {
                offset.add(1)
                ClaimMailResponseBin.NOTHING_TO_CLAIM
            }
            else -> throw Exception("Not found enum value")
        }
    }

    private fun fromBinComBelvofenPzoprotocolPostalGetMailboxRequest(arr: ByteArray, offset: Counter): GetMailboxRequestBin {
        return GetMailboxRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolPostalMessageToPlayerRequest(arr: ByteArray, offset: Counter): MessageToPlayerRequestBin {
        val recipient = binToString(arr, offset)
        val text = binToString(arr, offset)
        return MessageToPlayerRequestBin(recipient, text)
    }

    private fun fromBinComBelvofenPzoprotocolPostalMarkMailReadResponse(arr: ByteArray, offset: Counter): MarkMailReadResponseBin {
        return when (arr[offset.get()].toInt()) {
            0x01 -> {
                offset.add(1)
                MarkMailReadResponseBin.SUCCESS
            }
            0x02 -> {
                offset.add(1)
                MarkMailReadResponseBin.NOT_FOUND
            }
            else -> throw Exception("Not found enum value")
        }
    }

    private fun fromBinComBelvofenPzoprotocolPostalPrivateMessageResponseMessage(arr: ByteArray, offset: Counter): PrivateMessageResponseBin.MessageBin {
        val partner = binToString(arr, offset)
        val countMessage = binToInt(arr, offset)
        val buffer = ArrayList<String>()
        for (i in 0 until countMessage) {
            buffer.add(binToString(arr, offset))
        }
        return PrivateMessageResponseBin.MessageBin(partner, buffer)
    }

    private fun fromBinComBelvofenPzoprotocolPostalPrivateMessageResponse(arr: ByteArray, offset: Counter): PrivateMessageResponseBin {
        val countMessages = binToInt(arr, offset)
        val messages = ArrayList<PrivateMessageResponseBin.MessageBin>()
        for (i in 0 until countMessages) {
            messages.add(fromBinComBelvofenPzoprotocolPostalPrivateMessageResponseMessage(arr, offset))
        }
        return PrivateMessageResponseBin(messages)
    }

    private fun fromBinComBelvofenPzoprotocolDisconnectRequest(arr: ByteArray, offset: Counter): DisconnectRequestBin {
        return DisconnectRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeExchangeReadyRequest(arr: ByteArray, offset: Counter): ExchangeReadyRequestBin {
        return ExchangeReadyRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeExchangeUnreadyRequest(arr: ByteArray, offset: Counter): ExchangeUnreadyRequestBin {
        return ExchangeUnreadyRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeNewExchangeResponse(arr: ByteArray, offset: Counter): NewExchangeResponseBin {
        val requestId = binToInt(arr, offset)
        val initializator = binToString(arr, offset)
        return NewExchangeResponseBin(requestId, initializator)
    }

    private fun fromBinComBelvofenPzoprotocolExchangeDiscardExchangeResponse(arr: ByteArray, offset: Counter): DiscardExchangeResponseBin {
        return DiscardExchangeResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeSubmitExchangeRequestResponse(arr: ByteArray, offset: Counter): SubmitExchangeRequestResponseBin {
        return SubmitExchangeRequestResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeSubmitExchangeResponse(arr: ByteArray, offset: Counter): SubmitExchangeResponseBin {
        val incomingCountItems = binToInt(arr, offset)
        val incomingItems = ArrayList<ItemBin>()
        for (i in 0 until incomingCountItems) {
            incomingItems.add(fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
        }
        val incomingGold = binToInt(arr, offset)
        val incomingSilver = binToInt(arr, offset)
        return SubmitExchangeResponseBin(incomingItems, incomingGold, incomingSilver)
    }

    private fun fromBinComBelvofenPzoprotocolExchangeDiscardExchangeRequest(arr: ByteArray, offset: Counter): DiscardExchangeRequestBin {
        val requestId = binToInt(arr, offset)
        return DiscardExchangeRequestBin(requestId)
    }

    private fun fromBinComBelvofenPzoprotocolExchangeExchangeUnreadyResponse(arr: ByteArray, offset: Counter): ExchangeUnreadyResponseBin {
        return ExchangeUnreadyResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeExchangeItemsUpdateResponse(arr: ByteArray, offset: Counter): ExchangeItemsUpdateResponseBin {
        val countItems = binToInt(arr, offset)
        val items = ArrayList<Int>()
        for (i in 0 until countItems) {
            items.add(binToInt(arr, offset))
        }
        val gold = binToInt(arr, offset)
        val countItems2 = binToInt(arr, offset)
        val items2 = ArrayList<ItemBin>()
        for (i in 0 until countItems2) {
            items2.add(fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
        }
        val silver = binToInt(arr, offset)
        return ExchangeItemsUpdateResponseBin(items, gold, items2, silver)
    }

    private fun fromBinComBelvofenPzoprotocolExchangeExchangeReadyResponse(arr: ByteArray, offset: Counter): ExchangeReadyResponseBin {
        return ExchangeReadyResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeDismissExchangeResponse(arr: ByteArray, offset: Counter): DismissExchangeResponseBin {
        return DismissExchangeResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeDismissExchangeRequest(arr: ByteArray, offset: Counter): DismissExchangeRequestBin {
        return DismissExchangeRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolExchangeNewExchangeRequest(arr: ByteArray, offset: Counter): NewExchangeRequestBin {
        val id = binToInt(arr, offset)
        return NewExchangeRequestBin(id)
    }

    private fun fromBinComBelvofenPzoprotocolExchangeExchangeItemsUpdateRequest(arr: ByteArray, offset: Counter): ExchangeItemsUpdateRequestBin {
        val countItems = binToInt(arr, offset)
        val items = ArrayList<Int>()
        for (i in 0 until countItems) {
            items.add(binToInt(arr, offset))
        }
        val gold = binToInt(arr, offset)
        val silver = binToInt(arr, offset)
        return ExchangeItemsUpdateRequestBin(items, gold, silver)
    }

    private fun fromBinComBelvofenPzoprotocolExchangeSubmitExchangeRequest(arr: ByteArray, offset: Counter): SubmitExchangeRequestBin {
        val id = binToInt(arr, offset)
        return SubmitExchangeRequestBin(id)
    }

    private fun fromBinComBelvofenPzoprotocolRequestWithID(arr: ByteArray, offset: Counter): RequestWithIDBin {
        val id = binToInt(arr, offset)
        val value = decode(arr, offset)
        return RequestWithIDBin(id, value)
    }

    private fun fromBinComBelvofenPzoprotocolChatGlobalChatHistoryResponse(arr: ByteArray, offset: Counter): GlobalChatHistoryResponseBin {
        val history = binToString(arr, offset)
        return GlobalChatHistoryResponseBin(history)
    }

    private fun fromBinComBelvofenPzoprotocolChatOnWriteChatMessageResponse(arr: ByteArray, offset: Counter): OnWriteChatMessageResponseBin {
        val id = binToInt(arr, offset)
        return OnWriteChatMessageResponseBin(id)
    }

    private fun fromBinComBelvofenPzoprotocolChatGlobalChatMessageRequest(arr: ByteArray, offset: Counter): GlobalChatMessageRequestBin {
        val message = binToString(arr, offset)
        return GlobalChatMessageRequestBin(message)
    }

    private fun fromBinComBelvofenPzoprotocolChatGlobalChatMessageResponse(arr: ByteArray, offset: Counter): GlobalChatMessageResponseBin {
        val sender = binToString(arr, offset)
        val message = binToString(arr, offset)
        return GlobalChatMessageResponseBin(sender, message)
    }

    private fun fromBinComBelvofenPzoprotocolChatBesideChatMessageRequest(arr: ByteArray, offset: Counter): BesideChatMessageRequestBin {
        val message = binToString(arr, offset)
        return BesideChatMessageRequestBin(message)
    }

    private fun fromBinComBelvofenPzoprotocolChatGlobalChatHistoryRequest(arr: ByteArray, offset: Counter): GlobalChatHistoryRequestBin {
        return GlobalChatHistoryRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolChatOnWriteChatMessageRequest(arr: ByteArray, offset: Counter): OnWriteChatMessageRequestBin {
        return OnWriteChatMessageRequestBin()
    }


}
