package com.belvofen.binco

import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.ConnectResponseBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardResponseBin
import com.belvofen.pzoprotocol.DonateLimitedItemStockSyncResponseBin
import com.belvofen.pzoprotocol.GetPlayerInfoRequestBin
import com.belvofen.pzoprotocol.UdpBindRequestBin
import com.belvofen.pzoprotocol.UdpSessionTokenRequestBin
import com.belvofen.pzoprotocol.WeatherStateResponseBin
import com.belvofen.pzoprotocol.auth.LoginRequestBin
import com.belvofen.pzoprotocol.auth.LoginResponseBin
import com.belvofen.pzoprotocol.auth.NickColorRequestBin
import com.belvofen.pzoprotocol.auth.NickColorResponseBin
import com.belvofen.pzoprotocol.auth.RegistrationRequestBin
import com.belvofen.pzoprotocol.auth.RegistrationResponseBin
import com.belvofen.pzoprotocol.auth.RenameRequestBin
import com.belvofen.pzoprotocol.auth.RenameResponseBin
import com.belvofen.pzoprotocol.auth.TwinIpWarningResponseBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.faction.FactionChangeMemberRankRequestBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateResponseBin
import com.belvofen.pzoprotocol.faction.FactionDeclareWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsResponseBin
import com.belvofen.pzoprotocol.rewards.BlessingPickRequestBin
import com.belvofen.pzoprotocol.rewards.BlessingPickResponseBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionRequestBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionResponseBin
import com.belvofen.pzoprotocol.rewards.LevelRewardClaimRequestBin
import com.belvofen.pzoprotocol.rewards.LevelRewardClaimResponseBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardRequestBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin
import com.belvofen.pzoprotocol.rewards.RevivePlayerRequestBin
import com.belvofen.pzoprotocol.rewards.RevivePlayerResponseBin
import com.belvofen.pzoprotocol.rewards.TechRepairRequestBin
import com.belvofen.pzoprotocol.rewards.TechRepairResponseBin
import com.belvofen.pzoprotocol.tournament.TournamentStateRequestBin
import com.belvofen.pzoprotocol.tournament.TournamentStateResponseBin

// Private helpers that read individual messages and enum values from a byte array,
// advancing a shared read offset as they go.
class BincoDecoder {

    private fun fromBinComBelvofenPzoprotocolChatBesideChatMessageResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): BesideChatMessageResponseBin {
        // Fields are read strictly in declaration order, each call advancing the shared offset by
        // its own width. Swapping two reads misaligns every field after them.
        val playerId = DecodeUtils.binToInt(arr, offset)
        val text = DecodeUtils.binToString(arr, offset)
        return BesideChatMessageResponseBin(playerId, text)
    }
    private fun fromBinComBelvofenPzoprotocolWeatherStateResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): WeatherStateResponseBin {
        val clear = DecodeUtils.binToBool(arr, offset)
        val fogDensity = DecodeUtils.binToFloat(arr, offset)
        return WeatherStateResponseBin(clear, fogDensity)
    }
    private fun fromBinComBelvofenPzoprotocolUdpBindRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): UdpBindRequestBin {
        val credential = DecodeUtils.binToString(arr, offset)
        return UdpBindRequestBin(credential)
    }
    private fun fromBinComBelvofenPzoprotocolAuthRenameResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RenameResponseBin {
        // The status flag comes first, then the reason text, then the id and the nick. The encoder
        // must write them in this same order.
        val ok = DecodeUtils.binToBool(arr, offset)
        val reason = DecodeUtils.binToString(arr, offset)
        val playerId = DecodeUtils.binToInt(arr, offset)
        val newDisplayNick = DecodeUtils.binToString(arr, offset)
        return RenameResponseBin(ok, reason, playerId, newDisplayNick)
    }
    private fun fromBinComBelvofenPzoprotocolAuthRegistrationRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RegistrationRequestBin {
        val username = DecodeUtils.binToString(arr, offset)
        val password = DecodeUtils.binToString(arr, offset)
        return RegistrationRequestBin(username, password)
    }
    private fun fromBinComBelvofenPzoprotocolAuthTwinIpWarningResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TwinIpWarningResponseBin {
        val text = DecodeUtils.binToString(arr, offset)
        return TwinIpWarningResponseBin(text)
    }
    private fun fromBinComBelvofenPzoprotocolAuthRenameRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RenameRequestBin {
        val newDisplayNick = DecodeUtils.binToString(arr, offset)
        return RenameRequestBin(newDisplayNick)
    }
    private fun fromBinComBelvofenPzoprotocolAuthNickColorResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): NickColorResponseBin {
        // Five fields in a fixed order: flag, reason, id, colour text, nick. Both string reads
        // consume their own length-prefixed bytes, so their order matters just as much as the
        // order of the fixed-width fields.
        val ok = DecodeUtils.binToBool(arr, offset)
        val reason = DecodeUtils.binToString(arr, offset)
        val playerId = DecodeUtils.binToInt(arr, offset)
        val nickColorHex = DecodeUtils.binToString(arr, offset)
        val savedDisplayNick = DecodeUtils.binToString(arr, offset)
        return NickColorResponseBin(ok, reason, playerId, nickColorHex, savedDisplayNick)
    }
    private fun fromBinComBelvofenPzoprotocolAuthNickColorRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): NickColorRequestBin {
        val nickColorHex = DecodeUtils.binToString(arr, offset)
        return NickColorRequestBin(nickColorHex)
    }
    private fun fromBinComBelvofenPzoprotocolAuthLoginRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): LoginRequestBin {
        val username = DecodeUtils.binToString(arr, offset)
        val password = DecodeUtils.binToString(arr, offset)
        return LoginRequestBin(username, password)
    }
    private fun fromBinComBelvofenPzoprotocolAuthLoginResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):LoginResponseBin {
        val bin: LoginResponseBin

// Reads the enum tag byte at the current offset without advancing it. The offset moves past the
// byte only after a known tag matched, so an unknown tag throws and leaves the offset on the bad
// byte.
when(arr[offset.get()]){
1.toByte()->{
bin = LoginResponseBin.SUCCESS
}
2.toByte()->{
bin = LoginResponseBin.LOGIN_BAD_SYMBOLS
}
3.toByte()->{
bin = LoginResponseBin.PASSWORD_BAD_SYMBOLS
}
4.toByte()->{
bin = LoginResponseBin.SHORT_LOGIN
}
5.toByte()->{
bin = LoginResponseBin.SHORT_PASSWORD
}
6.toByte()->{
bin = LoginResponseBin.USER_ALREADY_AUTHORIZED
}
7.toByte()->{
bin = LoginResponseBin.USER_NOT_FOUND
}
else ->{
// Tag 0 and any byte above 7 have no mapping and abort the whole decode. Adding a constant to the
// enum means adding a branch here with the same byte the encoder writes.
throw Exception("Not found enum value")
}
}
// Enum values take exactly one byte on the wire. Advancing here, after the match, keeps the next
// field aligned. For example, a tag at offset 10 leaves the offset at 11.
offset.add(1)
return bin}
    private fun fromBinComBelvofenPzoprotocolAuthRegistrationResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):RegistrationResponseBin {
        val bin: RegistrationResponseBin

// Same one-byte tag layout as the login result. Tags 1 to 5 line up with the login codes, but 6
// and 7 mean different things here, so the two tables must not be merged.
when(arr[offset.get()]){
1.toByte()->{
bin = RegistrationResponseBin.SUCCESS
}
2.toByte()->{
bin = RegistrationResponseBin.LOGIN_BAD_SYMBOLS
}
3.toByte()->{
bin = RegistrationResponseBin.PASSWORD_BAD_SYMBOLS
}
4.toByte()->{
bin = RegistrationResponseBin.SHORT_LOGIN
}
5.toByte()->{
bin = RegistrationResponseBin.SHORT_PASSWORD
}
6.toByte()->{
bin = RegistrationResponseBin.USER_ALREADY_REGISTERED
}
7.toByte()->{
bin = RegistrationResponseBin.LOGIN_FORBIDDEN
}
else ->{
throw Exception("Not found enum value")
}
}
offset.add(1)
return bin}
    private fun fromBinComBelvofenPzoprotocolConnectResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):ConnectResponseBin {
        val bin: ConnectResponseBin

// Only tags 1 and 2 are valid. Any other byte throws before the offset moves.
when(arr[offset.get()]){
1.toByte()->{
bin = ConnectResponseBin.SUCCESS
}
2.toByte()->{
bin = ConnectResponseBin.BAD_VERSION
}
else ->{
throw Exception("Not found enum value")
}
}
offset.add(1)
return bin}
    private fun fromBinComBelvofenPzoprotocolGetPlayerInfoRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): GetPlayerInfoRequestBin {
        val targetPlayerId = DecodeUtils.binToInt(arr, offset)
        return GetPlayerInfoRequestBin(targetPlayerId)
    }
    private fun fromBinComBelvofenPzoprotocolDonateLimitedItemStockSyncResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): DonateLimitedItemStockSyncResponseBin {
        // The category id is a string and the item id is an int. Their order on the wire is string
        // first, then int.
        val categoryId = DecodeUtils.binToString(arr, offset)
        val itemId = DecodeUtils.binToInt(arr, offset)
        return DonateLimitedItemStockSyncResponseBin(categoryId, itemId)
    }
    private fun fromBinComBelvofenPzoprotocolAdminPanelResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): AdminPanelResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        val question = DecodeUtils.binToString(arr, offset)
        return AdminPanelResponseBin(ok, question)
    }
    private fun fromBinComBelvofenPzoprotocolDonateCaseApplyRewardResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): DonateCaseApplyRewardResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        val text = DecodeUtils.binToString(arr, offset)
        val rouletteSlotIndex = DecodeUtils.binToInt(arr, offset)
        return DonateCaseApplyRewardResponseBin(ok, text, rouletteSlotIndex)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsDeadDecisionResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):DeadDecisionResponseBin {
        val bin: DeadDecisionResponseBin

// One-byte tag with values 1 to 3. The offset advances only after a match.
when(arr[offset.get()]){
1.toByte()->{
bin = DeadDecisionResponseBin.SUCCESS
}
2.toByte()->{
bin = DeadDecisionResponseBin.TOO_EARLY
}
3.toByte()->{
bin = DeadDecisionResponseBin.INVALID_STATE
}
else ->{
throw Exception("Not found enum value")
}
}
offset.add(1)
return bin}
    private fun fromBinComBelvofenPzoprotocolRewardsRevivePlayerResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):RevivePlayerResponseBin {
        val bin: RevivePlayerResponseBin

// One-byte tag with values 1 to 6. The offset advances only after a match.
when(arr[offset.get()]){
1.toByte()->{
bin = RevivePlayerResponseBin.SUCCESS
}
2.toByte()->{
bin = RevivePlayerResponseBin.INVALID_TARGET
}
3.toByte()->{
bin = RevivePlayerResponseBin.TARGET_NOT_WAITING
}
4.toByte()->{
bin = RevivePlayerResponseBin.NO_MEDKITS
}
5.toByte()->{
bin = RevivePlayerResponseBin.TOO_FAR
}
6.toByte()->{
bin = RevivePlayerResponseBin.INVALID_STATE
}
else ->{
throw Exception("Not found enum value")
}
}
offset.add(1)
return bin}
    private fun fromBinComBelvofenPzoprotocolRewardsLevelRewardClaimRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): LevelRewardClaimRequestBin {
        val rewardIndex = DecodeUtils.binToInt(arr, offset)
        return LevelRewardClaimRequestBin(rewardIndex)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsBlessingPickRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): BlessingPickRequestBin {
        val selectionId = DecodeUtils.binToInt(arr, offset)
        val cardIndex = DecodeUtils.binToInt(arr, offset)
        return BlessingPickRequestBin(selectionId, cardIndex)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsLevelRewardClaimResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): LevelRewardClaimResponseBin {
        val rewardIndex = DecodeUtils.binToInt(arr, offset)
        // A count precedes the list elements. A count of 0 yields an empty list and reads nothing
        // more. A negative count also reads nothing, because the range is empty. Each element is
        // one int read, so a count of 3 consumes three further ints.
        val arrAmmoAddSize = DecodeUtils.binToInt(arr, offset)
        val arrAmmoAdd=ArrayList<Int>()
        // The loop index is unused. It only repeats the read the given number of times.
        for(i in 0 until arrAmmoAddSize){
            arrAmmoAdd.add(DecodeUtils.binToInt(arr, offset))
        }
        return LevelRewardClaimResponseBin(rewardIndex, arrAmmoAdd)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsTechRepairRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TechRepairRequestBin {
        val techToRepairPlayerId = DecodeUtils.binToInt(arr, offset)
        return TechRepairRequestBin(techToRepairPlayerId)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsPickAmmoRewardResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): PickAmmoRewardResponseBin {
        val ammoIndex = DecodeUtils.binToInt(arr, offset)
        return PickAmmoRewardResponseBin(ammoIndex)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsPickAmmoRewardRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): PickAmmoRewardRequestBin {
        val ammoIndex = DecodeUtils.binToInt(arr, offset)
        return PickAmmoRewardRequestBin(ammoIndex)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsBlessingPickResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): BlessingPickResponseBin {
        val selectionId = DecodeUtils.binToInt(arr, offset)
        val cardId = DecodeUtils.binToInt(arr, offset)
        // The element count is read after the two scalar ids and before the list. The list is
        // therefore always the last part of this message.
        val arrOfferedCardIdsSize = DecodeUtils.binToInt(arr, offset)
        val arrOfferedCardIds=ArrayList<Int>()
        for(i in 0 until arrOfferedCardIdsSize){
            arrOfferedCardIds.add(DecodeUtils.binToInt(arr, offset))
        }
        return BlessingPickResponseBin(selectionId, cardId, arrOfferedCardIds)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsRevivePlayerRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RevivePlayerRequestBin {
        val deadPlayerId = DecodeUtils.binToInt(arr, offset)
        val targetPosTowerId = DecodeUtils.binToInt(arr, offset)
        return RevivePlayerRequestBin(deadPlayerId, targetPosTowerId)
    }
    private fun fromBinComBelvofenPzoprotocolRewardsTechRepairResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):TechRepairResponseBin {
        val bin: TechRepairResponseBin

// One-byte tag with values 1 to 4. The offset advances only after a match.
when(arr[offset.get()]){
1.toByte()->{
bin = TechRepairResponseBin.SUCCESS
}
2.toByte()->{
bin = TechRepairResponseBin.NO_MONEY
}
3.toByte()->{
bin = TechRepairResponseBin.NO_TARGET
}
4.toByte()->{
bin = TechRepairResponseBin.NOT_NEEDED
}
else ->{
throw Exception("Not found enum value")
}
}
offset.add(1)
return bin}
    private fun fromBinComBelvofenPzoprotocolRewardsDeadDecisionRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): DeadDecisionRequestBin {
        val deadId = DecodeUtils.binToInt(arr, offset)
        return DeadDecisionRequestBin(deadId)
    }
    private fun fromBinComBelvofenPzoprotocolUdpSessionTokenRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): UdpSessionTokenRequestBin {

        // The argument list is kept uniform with the other readers, even though this reader uses
        // neither argument.
        return UdpSessionTokenRequestBin()
    }
    private fun fromBinComBelvofenPzoprotocolTournamentTournamentStateResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TournamentStateResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        // Despite the name, this value is decoded as an int, not a long.
        val openUntilUsec = DecodeUtils.binToInt(arr, offset)
        val text = DecodeUtils.binToString(arr, offset)
        val errorReason = DecodeUtils.binToString(arr, offset)
        val players = DecodeUtils.binToInt(arr, offset)
        val maxPlayers = DecodeUtils.binToInt(arr, offset)
        val userrole = DecodeUtils.binToString(arr, offset)
        // The charge is read as a long, unlike the int fields before it, so its byte width
        // differs. The encoder must use the matching long form.
        val admissionCharge = DecodeUtils.binToLong(arr, offset)
        return TournamentStateResponseBin(
            ok,
            openUntilUsec,
            text,
            errorReason,
            players,
            maxPlayers,
            userrole,
            admissionCharge
        )
    }
    private fun fromBinComBelvofenPzoprotocolTournamentTournamentStateRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TournamentStateRequestBin {
        val tournamentId = DecodeUtils.binToInt(arr, offset)
        return TournamentStateRequestBin(tournamentId)
    }
    private fun fromBinComBelvofenPzoprotocolFactionFactionChangeMemberRankRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionChangeMemberRankRequestBin {
        // The string key is read before the int delta.
        val targetNickLoginKey = DecodeUtils.binToString(arr, offset)
        val delta = DecodeUtils.binToInt(arr, offset)
        return FactionChangeMemberRankRequestBin(targetNickLoginKey, delta)
    }
    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestStateResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionClanQuestStateResponseBin {
        // The season id is the only long in this message. The remaining seven fields are ints read
        // in sequence.
        val seasonId = DecodeUtils.binToLong(arr, offset)
        val weekIndex = DecodeUtils.binToInt(arr, offset)
        val stage = DecodeUtils.binToInt(arr, offset)
        val progressPoints = DecodeUtils.binToInt(arr, offset)
        val progressMax = DecodeUtils.binToInt(arr, offset)
        val rewardsRemaining = DecodeUtils.binToInt(arr, offset)
        val weeksRemaining = DecodeUtils.binToInt(arr, offset)
        // The completed field is decoded as an int, not a bool, so it occupies int width.
        val completed = DecodeUtils.binToInt(arr, offset)
        return FactionClanQuestStateResponseBin(
            seasonId,
            weekIndex,
            stage,
            progressPoints,
            progressMax,
            rewardsRemaining,
            weeksRemaining,
            completed
        )
    }
    private fun fromBinComBelvofenPzoprotocolFactionFactionDeclareWarRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionDeclareWarRequestBin {
        val targetFactionId = DecodeUtils.binToInt(arr, offset)
        return FactionDeclareWarRequestBin(targetFactionId)
    }
    private fun fromBinComBelvofenPzoprotocolFactionFactionListRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionListRequestBin {

        return FactionListRequestBin()
    }
    private fun fromBinComBelvofenPzoprotocolFactionFactionMyDetailsResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionMyDetailsResponseBin {
        val factionId = DecodeUtils.binToInt(arr, offset)
        // The bool comes right after the id. Its width must match the encoder's bool form, or
        // every later field shifts.
        val leaderCanInvite =DecodeUtils.binToBool( arr, offset)
        val slogan = DecodeUtils.binToString(arr, offset)
        val officerLoginKey = DecodeUtils.binToString(arr, offset)
        val vigilRoleLoginKey = DecodeUtils.binToString(arr, offset)
        val factionMoneyPool = DecodeUtils.binToInt(arr, offset)
        val warAutoRejectRevision = DecodeUtils.binToInt(arr, offset)
        val warAutoRejectRaw = DecodeUtils.binToString(arr, offset)
        val buildingTokensPool = DecodeUtils.binToInt(arr, offset)
        // The trailing bool is the last field, so the offset ends just past it.
        val warTaxEnabled = DecodeUtils.binToBool(arr, offset)
        return FactionMyDetailsResponseBin(
            factionId,
            leaderCanInvite,
            slogan,
            officerLoginKey,
            vigilRoleLoginKey,
            factionMoneyPool,
            warAutoRejectRevision,
            warAutoRejectRaw,
            buildingTokensPool,
            warTaxEnabled
        )
    }


}
