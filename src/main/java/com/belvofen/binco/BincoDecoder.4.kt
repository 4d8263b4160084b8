package com.belvofen.binco

import com.belvofen.binco.DecodeUtils.Counter
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.LoginBannedResponseBin
import com.belvofen.pzoprotocol.UdpBindResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsResponseBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryResponseBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionRequestBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateRequestBin
import com.belvofen.pzoprotocol.faction.FactionEndWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionErrorResponseBin
import com.belvofen.pzoprotocol.faction.FactionInviteAcceptRequestBin
import com.belvofen.pzoprotocol.faction.FactionInviteDeclineRequestBin
import com.belvofen.pzoprotocol.faction.FactionInvitePlayerRequestBin
import com.belvofen.pzoprotocol.faction.FactionInviteResponseBin
import com.belvofen.pzoprotocol.faction.FactionKickMemberRequestBin
import com.belvofen.pzoprotocol.faction.FactionLeaveRequestBin
import com.belvofen.pzoprotocol.faction.FactionListResponseBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import com.belvofen.pzoprotocol.faction.FactionTagColorsResponseBin
import com.belvofen.pzoprotocol.fort.FactoryBaseStateResponseBin
import com.belvofen.pzoprotocol.fort.SwampFortStateResponseBin
import com.belvofen.pzoprotocol.stash.BarStashUpgradeRequestBin
import com.belvofen.pzoprotocol.stash.OpenStashRequestBin
import com.belvofen.pzoprotocol.stash.OpenWorldStashRequestBin
import com.belvofen.pzoprotocol.stash.SyncStashResponseBin
import com.belvofen.pzoprotocol.stash.TakeFromWorldStashRequestBin

/*
 * Private helpers that each read one binary message and build the matching
 * protocol object for factions, battle passes, forts, stash and a few single messages.
 */
object BincoDecoder {

    private fun fromBinComBelvofenPzoprotocolFactionFactionInviteAcceptRequest(arr: ByteArray, offset: Counter): FactionInviteAcceptRequestBin {
        return FactionInviteAcceptRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionErrorResponse(arr: ByteArray, offset: Counter): FactionErrorResponseBin {
        return FactionErrorResponseBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionEndWarRequest(arr: ByteArray, offset: Counter): FactionEndWarRequestBin {
        return FactionEndWarRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionInvitePlayerRequest(arr: ByteArray, offset: Counter): FactionInvitePlayerRequestBin {
        return FactionInvitePlayerRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionLeaveRequest(arr: ByteArray, offset: Counter): FactionLeaveRequestBin {
        // This message has no fields, so no bytes are consumed and the counter is left untouched.
        // The same holds for the other empty constructors in this file.
        return FactionLeaveRequestBin(
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionChatHistoryRequest(arr: ByteArray, offset: Counter): FactionChatHistoryRequestBin {
        return FactionChatHistoryRequestBin(
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestActionRequest(arr: ByteArray, offset: Counter): FactionClanQuestActionRequestBin {
        return FactionClanQuestActionRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestStateRequest(arr: ByteArray, offset: Counter): FactionClanQuestStateRequestBin {
        return FactionClanQuestStateRequestBin(
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionChatMessageResponse(arr: ByteArray, offset: Counter): FactionChatMessageResponseBin {
        // Fields are read in order as an int, two strings, then a long, all from one advancing
        // counter.
        return FactionChatMessageResponseBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToLong(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionInviteDeclineRequest(arr: ByteArray, offset: Counter): FactionInviteDeclineRequestBin {
        return FactionInviteDeclineRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionInviteResponse(arr: ByteArray, offset: Counter): FactionInviteResponseBin {
        // The order is string, int, int, string. Each string is read with its own length handling,
        // so this order must match the encoder exactly.
        return FactionInviteResponseBin(
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestActionResponse(arr: ByteArray, offset: Counter): FactionClanQuestActionResponseBin {
        // The bool comes before the string. Reversing them would read the string's length bytes as
        // the bool.
        return FactionClanQuestActionResponseBin(
            (DecodeUtils.binToBool(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionListResponse(arr: ByteArray, offset: Counter): FactionListResponseBin {
        // Twenty ints are read back to back with no prefix or tag. The wire layout depends on this
        // exact count and order, so adding or removing one shifts every following field.
        return FactionListResponseBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionChatHistoryResponse(arr: ByteArray, offset: Counter): FactionChatHistoryResponseBin {
        return FactionChatHistoryResponseBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionChatMessageRequest(arr: ByteArray, offset: Counter): FactionChatMessageRequestBin {
        return FactionChatMessageRequestBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionTagColorsResponse(arr: ByteArray, offset: Counter): FactionTagColorsResponseBin {
        return FactionTagColorsResponseBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionKickMemberRequest(arr: ByteArray, offset: Counter): FactionKickMemberRequestBin {
        return FactionKickMemberRequestBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFactionFactionMyDetailsRequest(arr: ByteArray, offset: Counter): FactionMyDetailsRequestBin {
        return FactionMyDetailsRequestBin(
        )
    }

    private fun fromBinComBelvofenPzoprotocolGetHeroDataRequest(arr: ByteArray, offset: Counter): GetHeroDataRequestBin {
        return GetHeroDataRequestBin(
        )
    }

    private fun fromBinComBelvofenPzoprotocolUdpBindResponse(arr: ByteArray, offset: Counter): UdpBindResponseBin {
        // The enum tag is peeked without advancing the counter. The counter moves past the single
        // tag byte only when the value matches, so an unknown tag leaves the counter where it was.
        return when (arr[offset.get()]) {
            (1.toByte()) -> {
                // The tag is exactly one byte wide, so the counter advances by 1 once the value is
                // known.
                offset.add(1); UdpBindResponseBin.SUCCESS
            }

            (2.toByte()) -> {
                offset.add(1); UdpBindResponseBin.INVALID
            }

            else -> {
                // Any tag other than 1 or 2 is rejected rather than mapped to a default. This
                // includes a zero byte, so decoding fails instead of guessing.
                throw Exception("Not found enum value")
            }
        }
    }

    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassQuestsRequest(arr: ByteArray, offset: Counter): BattlePassQuestsRequestBin {
        return BattlePassQuestsRequestBin(
        )
    }

    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassClaimRewardRequest(arr: ByteArray, offset: Counter): BattlePassClaimRewardRequestBin {
        // The int is read before the bool. Both advance the shared counter in that order.
        return BattlePassClaimRewardRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToBool(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassPremiumBuyRequest(arr: ByteArray, offset: Counter): BattlePassPremiumBuyRequestBin {
        return BattlePassPremiumBuyRequestBin(
        )
    }

    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassClaimRewardResponse(arr: ByteArray, offset: Counter): BattlePassClaimRewardResponseBin {
        // Fields are read strictly in constructor argument order, because each read advances the
        // shared counter. Swapping two arguments here would shift every later field in the
        // message.
        return BattlePassClaimRewardResponseBin(
            (DecodeUtils.binToBool(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToInt(arr, offset))
            }),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToInt(arr, offset))
            }),
        )
    }

    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassPremiumBuyResponse(arr: ByteArray, offset: Counter): BattlePassPremiumBuyResponseBin {
        // The order is bool, string, int, bool. The two bools are separate reads at different
        // positions, not a packed pair.
        return BattlePassPremiumBuyResponseBin(
            (DecodeUtils.binToBool(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToBool(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassQuestsResponse(arr: ByteArray, offset: Counter): BattlePassQuestsResponseBin {
        // Two longs lead, then six prefixed lists: three of ints, two of bools, and one more of
        // ints. Two trailing ints follow. All of them share one counter, so this order is the wire
        // order.
        return BattlePassQuestsResponseBin(
            (DecodeUtils.binToLong(arr, offset)),
            (DecodeUtils.binToLong(arr, offset)),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToInt(arr, offset))
            }),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToInt(arr, offset))
            }),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToInt(arr, offset))
            }),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToBool(arr, offset))
            }),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToBool(arr, offset))
            }),
            (List(binToListSize(arr, offset)) {
                (DecodeUtils.binToInt(arr, offset))
            }),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolLoginBannedResponse(arr: ByteArray, offset: Counter): LoginBannedResponseBin {
        return LoginBannedResponseBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFortSwampFortStateResponse(arr: ByteArray, offset: Counter): SwampFortStateResponseBin {
        // The two longs sit third and fourth, between pairs of ints. Moving a long changes the
        // byte width at that position and misaligns every later read.
        return SwampFortStateResponseBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToLong(arr, offset)),
            (DecodeUtils.binToLong(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolFortFactoryBaseStateResponse(arr: ByteArray, offset: Counter): FactoryBaseStateResponseBin {
        // This message has the same leading shape as the swamp fort state: two ints, two longs,
        // then ints. It carries ten trailing ints instead of four.
        return FactoryBaseStateResponseBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToLong(arr, offset)),
            (DecodeUtils.binToLong(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolStashSyncStashResponse(arr: ByteArray, offset: Counter): SyncStashResponseBin {
        return SyncStashResponseBin(
            (List(binToListSize(arr, offset)) {
                (fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
            }),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolStashOpenWorldStashRequest(arr: ByteArray, offset: Counter): OpenWorldStashRequestBin {
        return OpenWorldStashRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolStashOpenStashRequest(arr: ByteArray, offset: Counter): OpenStashRequestBin {
        return OpenStashRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolStashTakeFromWorldStashRequest(arr: ByteArray, offset: Counter): TakeFromWorldStashRequestBin {
        // Two ints are read in sequence. Their meaning is given only by position in the
        // constructor.
        return TakeFromWorldStashRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    private fun fromBinComBelvofenPzoprotocolStashBarStashUpgradeRequest(arr: ByteArray, offset: Counter): BarStashUpgradeRequestBin {
        return BarStashUpgradeRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * Reads a list length prefix and rejects it unless it lies between zero and the number of
     * bytes left after the prefix. Every element takes at least one byte, so a larger count could
     * never be satisfied; failing here keeps a corrupt or hostile length from sizing a huge list
     * before any element is read. Example: with a 100-byte array and the counter at 40 after the
     * prefix, any size above 60 throws.
     */
    private fun binToListSize(arr: ByteArray, offset: Counter): Int {
        val size = DecodeUtils.binToInt(arr, offset)
        // The bound is checked against the counter after the prefix has been consumed, so the
        // prefix's own bytes are not counted as room for elements. A negative count would
        // otherwise make List() throw a less specific error.
        if (size < 0 || size > arr.size - offset.get()) {
            throw Exception("Invalid list size")
        }
        return size
    }

}
