package com.belvofen.binco

import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.ConnectRequestBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardRequestBin
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.PongResponseBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.TimeResponseBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.skills.LearnSkillRequestBin
import com.belvofen.pzoprotocol.skills.LearnSkillResponseBin
import com.belvofen.pzoprotocol.skills.ResetPerksRequestBin
import com.belvofen.pzoprotocol.skills.ResetPerksResponseBin
import com.belvofen.pzoprotocol.squad.SquadChatHistoryRequestBin
import com.belvofen.pzoprotocol.squad.SquadChatHistoryResponseBin
import com.belvofen.pzoprotocol.squad.SquadChatMessageRequestBin
import com.belvofen.pzoprotocol.squad.SquadChatMessageResponseBin
import com.belvofen.pzoprotocol.squad.SquadErrorResponseBin
import com.belvofen.pzoprotocol.squad.SquadInviteAcceptRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteDeclineRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteResponseBin
import com.belvofen.pzoprotocol.squad.SquadKickRequestBin
import com.belvofen.pzoprotocol.squad.SquadLeaveRequestBin
import com.belvofen.pzoprotocol.squad.SquadStateResponseBin
import com.belvofen.pzoprotocol.stash.BarStashUpgradeResponseBin
import com.belvofen.pzoprotocol.stash.PutToStashRequestBin
import com.belvofen.pzoprotocol.stash.SyncWorldStashResponseBin
import com.belvofen.pzoprotocol.stash.TakeFromStashRequestBin
import com.belvofen.pzoprotocol.states.DoubleFieldBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SwitchMapResponseBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import com.belvofen.pzoprotocol.states.TeleportStateResponseBin

class BincoDecoder {

    private fun fromBinComBelvofenPzoprotocolItemsItem(arr: ByteArray, count: DecodeUtils.Counter): ItemBin
    {
        val array = ArrayList<ItemBin>()
        val is_array_length = DecodeUtils.binToInt(arr, count)
        for (i in 0 until is_array_length) {
            array.add(ItemBin())
        }

        return ItemBin(array)
    }

    // The first byte selects the message type
    fun decode(arr: ByteArray, count: DecodeUtils.Counter): BincoInterface {
        return when (arr[count.get()+0]) {
                0.toByte() -> { fromBinComBelvofenPzoprotocolStashPutToStashRequest(arr, count.add(1)) }
                1.toByte() -> { fromBinComBelvofenPzoprotocolStashBarStashUpgradeResponse(arr, count.add(1)) }
                2.toByte() -> { fromBinComBelvofenPzoprotocolStashSyncWorldStashResponse(arr, count.add(1)) }
                3.toByte() -> { fromBinComBelvofenPzoprotocolStashTakeFromStashRequest(arr, count.add(1)) }
                4.toByte() -> { fromBinComBelvofenPzoprotocolConnectRequest(arr, count.add(1)) }
                5.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadInviteDeclineRequest(arr, count.add(1)) }
                6.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadInviteAcceptRequest(arr, count.add(1)) }
                7.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadKickRequest(arr, count.add(1)) }
                8.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadStateResponse(arr, count.add(1)) }
                9.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadChatMessageRequest(arr, count.add(1)) }
                10.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadChatMessageResponse(arr, count.add(1)) }
                11.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadErrorResponse(arr, count.add(1)) }
                12.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadInviteRequest(arr, count.add(1)) }
                13.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadLeaveRequest(arr, count.add(1)) }
                14.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadInviteResponse(arr, count.add(1)) }
                15.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadChatHistoryResponse(arr, count.add(1)) }
                16.toByte() -> { fromBinComBelvofenPzoprotocolSquadSquadChatHistoryRequest(arr, count.add(1)) }
                17.toByte() -> { fromBinComBelvofenPzoprotocolPingRequest(arr, count.add(1)) }
                18.toByte() -> { fromBinComBelvofenPzoprotocolDonateCaseApplyRewardRequest(arr, count.add(1)) }
                19.toByte() -> { fromBinComBelvofenPzoprotocolTimeResponse(arr, count.add(1)) }
                20.toByte() -> { fromBinComBelvofenPzoprotocolStatesSwitchMapResponse(arr, count.add(1)) }
                21.toByte() -> { fromBinComBelvofenPzoprotocolStatesFloatField(arr, count.add(1)) }
                22.toByte() -> { fromBinComBelvofenPzoprotocolStatesDoubleField(arr, count.add(1)) }
                23.toByte() -> { fromBinComBelvofenPzoprotocolStatesStringField(arr, count.add(1)) }
                24.toByte() -> { fromBinComBelvofenPzoprotocolStatesSyncFieldsResponse(arr, count.add(1)) }
                25.toByte() -> { fromBinComBelvofenPzoprotocolStatesRemoveObjectFromMapResponse(arr, count.add(1)) }
                26.toByte() -> { fromBinComBelvofenPzoprotocolStatesNewObjectResponse(arr, count.add(1)) }
                27.toByte() -> { fromBinComBelvofenPzoprotocolStatesIntField(arr, count.add(1)) }
                28.toByte() -> { fromBinComBelvofenPzoprotocolStatesTeleportStateResponse(arr, count.add(1)) }
                29.toByte() -> { fromBinComBelvofenPzoprotocolResponseWithID(arr, count.add(1)) }
                30.toByte() -> { fromBinComBelvofenPzoprotocolAdminPanelRequest(arr, count.add(1)) }
                31.toByte() -> { fromBinComBelvofenPzoprotocolPongResponse(arr, count.add(1)) }
                32.toByte() -> { fromBinComBelvofenPzoprotocolSkillsLearnSkillResponse(arr, count.add(1)) }
                33.toByte() -> { fromBinComBelvofenPzoprotocolSkillsResetPerksResponse(arr, count.add(1)) }
                34.toByte() -> { fromBinComBelvofenPzoprotocolSkillsResetPerksRequest(arr, count.add(1)) }
                35.toByte() -> { fromBinComBelvofenPzoprotocolSkillsLearnSkillRequest(arr, count.add(1)) }
                36.toByte() -> { fromBinComBelvofenPzoprotocolGetPlayerInfoResponse(arr, count.add(1)) }

            else -> { throw Exception("Unknow ${arr[count.get()-1]} ${arr[count.get()-0]} ${arr[count.get()+1]}") }
        }
    }

    private fun fromBinComBelvofenPzoprotocolStashPutToStashRequest(arr: ByteArray, count: DecodeUtils.Counter): PutToStashRequestBin {
        return PutToStashRequestBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStashBarStashUpgradeResponse(arr: ByteArray, count: DecodeUtils.Counter): BarStashUpgradeResponseBin {
        return BarStashUpgradeResponseBin(DecodeUtils.binToBool(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStashSyncWorldStashResponse(arr: ByteArray, count: DecodeUtils.Counter): SyncWorldStashResponseBin {
        return SyncWorldStashResponseBin(DecodeUtils.binToInt(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { fromBinComBelvofenPzoprotocolItemsItem(arr, count) } })
    }

    private fun fromBinComBelvofenPzoprotocolStashTakeFromStashRequest(arr: ByteArray, count: DecodeUtils.Counter): TakeFromStashRequestBin {
        return TakeFromStashRequestBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolConnectRequest(arr: ByteArray, count: DecodeUtils.Counter): ConnectRequestBin {
        return ConnectRequestBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteDeclineRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteDeclineRequestBin {
        return SquadInviteDeclineRequestBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteAcceptRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteAcceptRequestBin {
        return SquadInviteAcceptRequestBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadKickRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadKickRequestBin {
        return SquadKickRequestBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadStateResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadStateResponseBin {
        return SquadStateResponseBin(DecodeUtils.binToInt(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { DecodeUtils.binToInt(arr, count) } })
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadChatMessageRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadChatMessageRequestBin {
        return SquadChatMessageRequestBin(DecodeUtils.binToString(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadChatMessageResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadChatMessageResponseBin {
        return SquadChatMessageResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToLong(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadErrorResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadErrorResponseBin {
        return SquadErrorResponseBin(DecodeUtils.binToString(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteRequestBin {
        return SquadInviteRequestBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadLeaveRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadLeaveRequestBin {
        return SquadLeaveRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteResponseBin {
        return SquadInviteResponseBin(DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadChatHistoryResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadChatHistoryResponseBin {
        return SquadChatHistoryResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolSquadSquadChatHistoryRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadChatHistoryRequestBin {
        return SquadChatHistoryRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolPingRequest(arr: ByteArray, count: DecodeUtils.Counter): PingRequestBin {
        return PingRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolDonateCaseApplyRewardRequest(arr: ByteArray, count: DecodeUtils.Counter): DonateCaseApplyRewardRequestBin {
        return DonateCaseApplyRewardRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolTimeResponse(arr: ByteArray, count: DecodeUtils.Counter): TimeResponseBin {
        return TimeResponseBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStatesSwitchMapResponse(arr: ByteArray, count: DecodeUtils.Counter): SwitchMapResponseBin {
        return SwitchMapResponseBin(DecodeUtils.binToString(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStatesFloatField(arr: ByteArray, count: DecodeUtils.Counter): FloatFieldBin {
        return FloatFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStatesDoubleField(arr: ByteArray, count: DecodeUtils.Counter): DoubleFieldBin {
        return DoubleFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToDouble(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStatesStringField(arr: ByteArray, count: DecodeUtils.Counter): StringFieldBin {
        return StringFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStatesSyncFieldsResponse(arr: ByteArray, count: DecodeUtils.Counter): SyncFieldsResponseBin {
        return SyncFieldsResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { decode(arr, count) } })
    }

    private fun fromBinComBelvofenPzoprotocolStatesRemoveObjectFromMapResponse(arr: ByteArray, count: DecodeUtils.Counter): RemoveObjectFromMapResponseBin {
        return RemoveObjectFromMapResponseBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStatesNewObjectResponse(arr: ByteArray, count: DecodeUtils.Counter): NewObjectResponseBin {
        return NewObjectResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { decode(arr, count) } })
    }

    private fun fromBinComBelvofenPzoprotocolStatesIntField(arr: ByteArray, count: DecodeUtils.Counter): IntFieldBin {
        return IntFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolStatesTeleportStateResponse(arr: ByteArray, count: DecodeUtils.Counter): TeleportStateResponseBin {
        return TeleportStateResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToBool(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolResponseWithID(arr: ByteArray, count: DecodeUtils.Counter): ResponseWithIDBin {
        return ResponseWithIDBin(DecodeUtils.binToInt(arr, count), decode(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolAdminPanelRequest(arr: ByteArray, count: DecodeUtils.Counter): AdminPanelRequestBin {
        return AdminPanelRequestBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolPongResponse(arr: ByteArray, count: DecodeUtils.Counter): PongResponseBin {
        return PongResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolSkillsLearnSkillResponse(arr: ByteArray, count: DecodeUtils.Counter): LearnSkillResponseBin {
        val enum_v: LearnSkillResponseBin = when (arr[count.get()]) {
            1.toByte() -> { LearnSkillResponseBin.SUCCESS }
            2.toByte() -> { LearnSkillResponseBin.NOT_ENOUGH_EXP }
            3.toByte() -> { LearnSkillResponseBin.ALREADY_LEARNED }
            else -> { throw Exception("Not found enum value") }
        }
        count.add(1)
        return enum_v
    }

    private fun fromBinComBelvofenPzoprotocolSkillsResetPerksResponse(arr: ByteArray, count: DecodeUtils.Counter): ResetPerksResponseBin {
        val enum_v: ResetPerksResponseBin = when (arr[count.get()]) {
            1.toByte() -> { ResetPerksResponseBin.SUCCESS }
            2.toByte() -> { ResetPerksResponseBin.COOLDOWN }
            3.toByte() -> { ResetPerksResponseBin.NOTHING_TO_RESET }
            else -> { throw Exception("Not found enum value") }
        }
        count.add(1)
        return enum_v
    }

    private fun fromBinComBelvofenPzoprotocolSkillsResetPerksRequest(arr: ByteArray, count: DecodeUtils.Counter): ResetPerksRequestBin {
        return ResetPerksRequestBin()
    }

    private fun fromBinComBelvofenPzoprotocolSkillsLearnSkillRequest(arr: ByteArray, count: DecodeUtils.Counter): LearnSkillRequestBin {
        return LearnSkillRequestBin(DecodeUtils.binToInt(arr, count))
    }

    private fun fromBinComBelvofenPzoprotocolGetPlayerInfoResponse(arr: ByteArray, count: DecodeUtils.Counter): GetPlayerInfoResponseBin {
        return GetPlayerInfoResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToBool(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToBool(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count))
    }
}
