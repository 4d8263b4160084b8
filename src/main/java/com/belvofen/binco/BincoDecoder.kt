package com.belvofen.binco

import com.belvofen.binco.DecodeUtils.Counter
import com.belvofen.binco.DecodeUtils.binToBool
import com.belvofen.binco.DecodeUtils.binToFloat
import com.belvofen.binco.DecodeUtils.binToInt
import com.belvofen.binco.DecodeUtils.binToString
import com.belvofen.pzoprotocol.DonateLimitedStockSyncResponseBin
import com.belvofen.pzoprotocol.clans.AcceptRequestToClanRequestBin
import com.belvofen.pzoprotocol.clans.AcceptRequestToClanResponseBin
import com.belvofen.pzoprotocol.clans.BeginControlPointWarResponseBin
import com.belvofen.pzoprotocol.clans.ControlMapRequestBin
import com.belvofen.pzoprotocol.clans.ControlMapResponseBin
import com.belvofen.pzoprotocol.clans.CreateNewClanRequestBin
import com.belvofen.pzoprotocol.clans.CreateNewClanResponseBin
import com.belvofen.pzoprotocol.clans.EndControlPointWarResponseBin
import com.belvofen.pzoprotocol.clans.GetClanInfoRequestBin
import com.belvofen.pzoprotocol.clans.GetClanInfoResponseBin
import com.belvofen.pzoprotocol.clans.GetClanNamesRequestBin
import com.belvofen.pzoprotocol.clans.GetClanNamesResponseBin
import com.belvofen.pzoprotocol.clans.KickFromClanRequestBin
import com.belvofen.pzoprotocol.clans.KickFromClanResponseBin
import com.belvofen.pzoprotocol.clans.LeaveClanRequestBin
import com.belvofen.pzoprotocol.clans.LeaveClanResponseBin
import com.belvofen.pzoprotocol.clans.RejectRequestToClanRequestBin
import com.belvofen.pzoprotocol.clans.RequestToJoinClanRequestBin
import com.belvofen.pzoprotocol.moves.DropBoltEndRequestBin
import com.belvofen.pzoprotocol.moves.GoToMapRequestBin
import com.belvofen.pzoprotocol.moves.IdleRequestBin
import com.belvofen.pzoprotocol.moves.MoveRequestBin
import com.belvofen.pzoprotocol.moves.PlayGestureRequestBin
import com.belvofen.pzoprotocol.moves.ReloadRequestBin
import com.belvofen.pzoprotocol.moves.SwitchWeaponSlotRequestBin
import com.belvofen.pzoprotocol.quests.AbandonQuestRequestBin
import com.belvofen.pzoprotocol.quests.AbandonQuestResponseBin
import com.belvofen.pzoprotocol.quests.EndQuestRequestBin
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.EnterPodvalRequestBin
import com.belvofen.pzoprotocol.quests.EnterPodvalResponseBin
import com.belvofen.pzoprotocol.quests.May9StoryProgressRequestBin
import com.belvofen.pzoprotocol.quests.May9StoryProgressResponseBin
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseRequestBin
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseResponseBin
import com.belvofen.pzoprotocol.quests.ShustriyLootRequestBin
import com.belvofen.pzoprotocol.quests.ShustriyLootResponseBin
import com.belvofen.pzoprotocol.quests.StartQuestRequestBin
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin

/**
 * Decodes each message type from a byte array, advancing a shared Counter as fields are read. Each
 * reader consumes exactly its own bytes, so readers can be chained over one buffer; a reader that
 * consumes too few or too many bytes shifts every later field.
 */
object BincoDecoder {
	/**
	 * Carries no fields: nothing is read and the offset is left unchanged.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsShustriyLootRequest(arr: ByteArray, offset: Counter): ShustriyLootRequestBin {
		
		return ShustriyLootRequestBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsEndQuestRequest(arr: ByteArray, offset: Counter): EndQuestRequestBin {
		val questId = binToInt(arr, offset)
		
		return EndQuestRequestBin(questId = questId)
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsEnterPodvalRequest(arr: ByteArray, offset: Counter): EnterPodvalRequestBin {
		
		return EnterPodvalRequestBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsShustriyLootResponse(arr: ByteArray, offset: Counter): ShustriyLootResponseBin {
		// The status is one byte at the current position. The index is read before the match and
		// the counter advances only after a known value, so an unknown byte throws and leaves the
		// offset where it was.
		val binVal = arr[offset.get()]
		// Codes start at 0x01, so a zero byte is rejected like any other unlisted value rather
		// than mapped to the first constant.
		val enum = when (binVal) {
			0x01.toByte() -> ShustriyLootResponseBin.SUCCESS
			0x02.toByte() -> ShustriyLootResponseBin.NO_QUEST
			0x03.toByte() -> ShustriyLootResponseBin.TOO_FAR
			0x04.toByte() -> ShustriyLootResponseBin.ALREADY
			0x05.toByte() -> ShustriyLootResponseBin.NO_STASH
			else -> throw Exception("Not found enum value")
		}
		// Advances past the status byte; without this the next reader would decode the same byte
		// again.
		offset.add(1)
		return enum
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsRangerInspectCorpseRequest(arr: ByteArray, offset: Counter): RangerInspectCorpseRequestBin {
		
		return RangerInspectCorpseRequestBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsStartQuestResponse(arr: ByteArray, offset: Counter): StartQuestResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> StartQuestResponseBin.SUCCESS
			0x02.toByte() -> StartQuestResponseBin.QUEST_ALREADY_EXIST
			0x03.toByte() -> StartQuestResponseBin.CANT_TAKE
			0x04.toByte() -> StartQuestResponseBin.ON_COOLDOWN
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsRangerInspectCorpseResponse(arr: ByteArray, offset: Counter): RangerInspectCorpseResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> RangerInspectCorpseResponseBin.SUCCESS
			0x02.toByte() -> RangerInspectCorpseResponseBin.NO_QUEST
			0x03.toByte() -> RangerInspectCorpseResponseBin.TOO_FAR
			0x04.toByte() -> RangerInspectCorpseResponseBin.ALREADY
			0x05.toByte() -> RangerInspectCorpseResponseBin.ALL_DONE
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	/**
	 * Two-value status; any byte other than 0x01 or 0x02 throws.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsMay9StoryProgressResponse(arr: ByteArray, offset: Counter): May9StoryProgressResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> May9StoryProgressResponseBin.SUCCESS
			0x02.toByte() -> May9StoryProgressResponseBin.FAIL
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsAbandonQuestRequest(arr: ByteArray, offset: Counter): AbandonQuestRequestBin {
		val questId = binToInt(arr, offset)
		
		return AbandonQuestRequestBin(questId = questId)
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsAbandonQuestResponse(arr: ByteArray, offset: Counter): AbandonQuestResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> AbandonQuestResponseBin.SUCCESS
			0x02.toByte() -> AbandonQuestResponseBin.NOT_ACTIVE
			0x03.toByte() -> AbandonQuestResponseBin.CANNOT_ABANDON
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsEndQuestResponse(arr: ByteArray, offset: Counter): EndQuestResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> EndQuestResponseBin.SUCCESS
			0x02.toByte() -> EndQuestResponseBin.NO_NEEDED_ITEMS
			0x03.toByte() -> EndQuestResponseBin.NO_STASH_SLOTS
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsStartQuestRequest(arr: ByteArray, offset: Counter): StartQuestRequestBin {
		val questId = binToInt(arr, offset)
		
		return StartQuestRequestBin(questId = questId)
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsMay9StoryProgressRequest(arr: ByteArray, offset: Counter): May9StoryProgressRequestBin {
		val index = binToInt(arr, offset)
		
		return May9StoryProgressRequestBin(index = index)
	}
	
	private fun fromBinComBelvofenPzoprotocolQuestsEnterPodvalResponse(arr: ByteArray, offset: Counter): EnterPodvalResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> EnterPodvalResponseBin.SUCCESS
			0x02.toByte() -> EnterPodvalResponseBin.NO_KEY
			0x03.toByte() -> EnterPodvalResponseBin.TOO_FAR
			0x04.toByte() -> EnterPodvalResponseBin.LOCKED
			0x05.toByte() -> EnterPodvalResponseBin.LOW_LEVEL
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	private fun fromBinComBelvofenPzoprotocolClansGetClanInfoRequest(arr: ByteArray, offset: Counter): GetClanInfoRequestBin {
		val clanName = binToString(arr, offset)
		
		return GetClanInfoRequestBin(clanName = clanName)
	}
	
	private fun fromBinComBelvofenPzoprotocolClansGetClanNamesRequest(arr: ByteArray, offset: Counter): GetClanNamesRequestBin {
		
		return GetClanNamesRequestBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolClansCreateNewClanRequest(arr: ByteArray, offset: Counter): CreateNewClanRequestBin {
		val clanName = binToString(arr, offset)
		
		return CreateNewClanRequestBin(clanName = clanName)
	}
	
	private fun fromBinComBelvofenPzoprotocolClansAcceptRequestToClanRequest(arr: ByteArray, offset: Counter): AcceptRequestToClanRequestBin {
		// Two strings in sequence, fromId before fromName; both share the one counter, so the
		// second read starts where the first ended.
		val fromId = binToString(arr, offset)
		val fromName = binToString(arr, offset)
		
		return AcceptRequestToClanRequestBin(fromId = fromId, fromName = fromName)
	}
	
	/**
	 * Carries no fields, so the counter is not advanced.
	 */
	private fun fromBinComBelvofenPzoprotocolClansLeaveClanResponse(arr: ByteArray, offset: Counter): LeaveClanResponseBin {
		
		return LeaveClanResponseBin()
	}
	
	/**
	 * pointId is read as an int before warId as a string; the wire order follows this sequence.
	 */
	private fun fromBinComBelvofenPzoprotocolClansEndControlPointWarResponse(arr: ByteArray, offset: Counter): EndControlPointWarResponseBin {
		val pointId = binToInt(arr, offset)
		val warId = binToString(arr, offset)
		
		return EndControlPointWarResponseBin(pointId = pointId, warId = warId)
	}
	
	private fun fromBinComBelvofenPzoprotocolClansLeaveClanRequest(arr: ByteArray, offset: Counter): LeaveClanRequestBin {
		val clanName = binToString(arr, offset)
		
		return LeaveClanRequestBin(clanName = clanName)
	}
	
	private fun fromBinComBelvofenPzoprotocolClansBeginControlPointWarResponse(arr: ByteArray, offset: Counter): BeginControlPointWarResponseBin {
		val pointId = binToInt(arr, offset)
		
		return BeginControlPointWarResponseBin(pointId = pointId)
	}
	
	private fun fromBinComBelvofenPzoprotocolClansKickFromClanResponse(arr: ByteArray, offset: Counter): KickFromClanResponseBin {
		
		return KickFromClanResponseBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolClansKickFromClanRequest(arr: ByteArray, offset: Counter): KickFromClanRequestBin {
		val fromId = binToString(arr, offset)
		
		return KickFromClanRequestBin(fromId = fromId)
	}
	
	/**
	 * fromId precedes clanName on the wire.
	 */
	private fun fromBinComBelvofenPzoprotocolClansRejectRequestToClanRequest(arr: ByteArray, offset: Counter): RejectRequestToClanRequestBin {
		val fromId = binToString(arr, offset)
		val clanName = binToString(arr, offset)
		
		return RejectRequestToClanRequestBin(fromId = fromId, clanName = clanName)
	}
	
	private fun fromBinComBelvofenPzoprotocolClansRequestToJoinClanRequest(arr: ByteArray, offset: Counter): RequestToJoinClanRequestBin {
		val clanName = binToString(arr, offset)
		
		return RequestToJoinClanRequestBin(clanName = clanName)
	}
	
	/**
	 * Field order is level (int) then clan (string); swapping these reads would misalign
	 * everything after this point.
	 */
	private fun fromBinComBelvofenPzoprotocolClansControlMapResponsePointInfo(arr: ByteArray, offset: Counter): ControlMapResponseBin.PointInfoBin {
		val level = binToInt(arr, offset)
		val clan = binToString(arr, offset)
		
		return ControlMapResponseBin.PointInfoBin(level = level, clan = clan)
		
	}
	
	
	private fun fromBinComBelvofenPzoprotocolClansControlMapResponse(arr: ByteArray, offset: Counter): ControlMapResponseBin {
		// The element count comes first as an int, then that many PointInfo records follow back to
		// back. A zero or negative count gives an empty list, because "0 until n" is empty for n
		// <= 0.
		val arrSize = binToInt(arr, offset)
		val pointsInfo = mutableListOf<ControlMapResponseBin.PointInfoBin>()
		for (i in 0 until arrSize) {
			pointsInfo.add(fromBinComBelvofenPzoprotocolClansControlMapResponsePointInfo(arr, offset))
		}
		
		return ControlMapResponseBin(pointsInfo = pointsInfo)
	}
	
	private fun fromBinComBelvofenPzoprotocolClansGetClanNamesResponse(arr: ByteArray, offset: Counter): GetClanNamesResponseBin {
		// Count-prefixed list of strings, e.g. count 2 followed by two encoded strings. A count
		// larger than the remaining data fails inside binToString, not here.
		val arrSize = binToInt(arr, offset)
		val names = mutableListOf<String>()
		for (i in 0 until arrSize) {
			names.add(binToString(arr, offset))
		}
		
		return GetClanNamesResponseBin(names = names)
	}
	
	/**
	 * Only codes 0x01 and 0x02 are accepted; any other byte throws.
	 */
	private fun fromBinComBelvofenPzoprotocolClansAcceptRequestToClanResponse(arr: ByteArray, offset: Counter): AcceptRequestToClanResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> AcceptRequestToClanResponseBin.SUCCESS
			0x02.toByte() -> AcceptRequestToClanResponseBin.CLAN_ALREADY_EXIST
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	private fun fromBinComBelvofenPzoprotocolClansControlMapRequest(arr: ByteArray, offset: Counter): ControlMapRequestBin {
		
		return ControlMapRequestBin()
	}
	
	/**
	 * Codes 0x01 to 0x05 map in order; any other byte throws without advancing the offset.
	 */
	private fun fromBinComBelvofenPzoprotocolClansCreateNewClanResponse(arr: ByteArray, offset: Counter): CreateNewClanResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> CreateNewClanResponseBin.SUCCESS
			0x02.toByte() -> CreateNewClanResponseBin.CLAN_ALREADY_EXIST
			0x03.toByte() -> CreateNewClanResponseBin.SO_LONG_CLAN_NAME
			0x04.toByte() -> CreateNewClanResponseBin.PLAYER_HAS_CLAN
			0x05.toByte() -> CreateNewClanResponseBin.NO_MONEY
			else -> throw Exception("Not found enum value")
		}
		offset.add(1)
		return enum
	}
	
	/**
	 * Layout: id string, name string, then an int count and that many player strings. The count is
	 * read only after both strings, so the order of these reads must match the writer.
	 */
	private fun fromBinComBelvofenPzoprotocolClansGetClanInfoResponse(arr: ByteArray, offset: Counter): GetClanInfoResponseBin {
		val id = binToString(arr, offset)
		val name = binToString(arr, offset)
		val arrSize = binToInt(arr, offset)
		val players = mutableListOf<String>()
		for (i in 0 until arrSize) {
			players.add(binToString(arr, offset))
		}
		
		return GetClanInfoResponseBin(id = id, name = name, players = players)
	}
	
	private fun fromBinComBelvofenPzoprotocolDonateLimitedStockSyncResponse(arr: ByteArray, offset: Counter): DonateLimitedStockSyncResponseBin {
		val stops = binToInt(arr, offset)
		
		return DonateLimitedStockSyncResponseBin(stops = stops)
	}
	
	/**
	 * Reads two floats then an int; the order must match the encoder exactly.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesIdleRequest(arr: ByteArray, offset: Counter): IdleRequestBin {
		val spX = binToFloat(arr, offset)
		val spY = binToFloat(arr, offset)
		val ignoreTime = binToInt(arr, offset)
		
		return IdleRequestBin(spX = spX, spY = spY, ignoreTime = ignoreTime)
	}
	
	/**
	 * Fixed field order: three floats, two booleans, then an int. The byte sizes come from the
	 * DecodeUtils readers, so changing their widths changes this whole layout.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesMoveRequest(arr: ByteArray, offset: Counter): MoveRequestBin {
		val spX = binToFloat(arr, offset)
		val spY = binToFloat(arr, offset)
		val direction = binToFloat(arr, offset)
		val gore = binToBool(arr, offset)
		val gate = binToBool(arr, offset)
		val ignoreTime = binToInt(arr, offset)
		
		return MoveRequestBin(spX = spX, spY = spY, direction = direction, gore = gore, gate = gate, ignoreTime = ignoreTime)
	}
	
	private fun fromBinComBelvofenPzoprotocolMovesGoToMapRequest(arr: ByteArray, offset: Counter): GoToMapRequestBin {
		
		return GoToMapRequestBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolMovesPlayGestureRequest(arr: ByteArray, offset: Counter): PlayGestureRequestBin {
		
		return PlayGestureRequestBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolMovesDropBoltEndRequest(arr: ByteArray, offset: Counter): DropBoltEndRequestBin {
		
		return DropBoltEndRequestBin()
	}
	
	private fun fromBinComBelvofenPzoprotocolMovesSwitchWeaponSlotRequest(arr: ByteArray, offset: Counter): SwitchWeaponSlotRequestBin {
		
		return SwitchWeaponSlotRequestBin()
	}
	
	/**
	 * The int is read only to step past its bytes and keep the offset aligned, even if the value
	 * itself goes unused.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesReloadRequest(arr: ByteArray, offset: Counter): ReloadRequestBin {
		val ignore = binToInt(arr, offset)
		
		return ReloadRequestBin(ignore = ignore)
	}
	
}
