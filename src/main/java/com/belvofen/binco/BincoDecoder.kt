/*
 * Turns a byte array into one protocol message object. `decode` reads a Short type id, picks the
 * matching reader, and that reader pulls the message's fields in a fixed order through the
 * DecodeUtils helpers. All readers share one Counter holding the read position, and every helper
 * or enum lookup moves it forward, so the order of reads in each reader must match the order the
 * fields were written. Lists are an Int count followed by that many elements, and enum-style
 * replies are one byte mapped to a constant. Nested values either call a reader directly, with no
 * type id in the bytes, or call `decode` again, where a type id comes first. An unknown type id or
 * code byte stops decoding with an Exception.
 */
package com.belvofen.binco

import com.belvofen.binco.DecodeUtils.Counter
import com.belvofen.binco.DecodeUtils.binToBool
import com.belvofen.binco.DecodeUtils.binToFloat
import com.belvofen.binco.DecodeUtils.binToInt
import com.belvofen.binco.DecodeUtils.binToLong
import com.belvofen.binco.DecodeUtils.binToString
import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.ConnectRequestBin
import com.belvofen.pzoprotocol.ConnectResponseBin
import com.belvofen.pzoprotocol.ConnectVersionMismatchBin
import com.belvofen.pzoprotocol.CrashReportRequestBin
import com.belvofen.pzoprotocol.DisconnectRequestBin
import com.belvofen.pzoprotocol.DonateBuyRequestBin
import com.belvofen.pzoprotocol.DonateBuyResponseBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardRequestBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardResponseBin
import com.belvofen.pzoprotocol.DonateLimitedItemStockSyncResponseBin
import com.belvofen.pzoprotocol.DonateLimitedStockSyncResponseBin
import com.belvofen.pzoprotocol.ErrorResponseBin
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.GetPlayerInfoRequestBin
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.LoginBannedResponseBin
import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.PongResponseBin
import com.belvofen.pzoprotocol.ReportPingRequestBin
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.TimeResponseBin
import com.belvofen.pzoprotocol.UdpBindRequestBin
import com.belvofen.pzoprotocol.UdpBindResponseBin
import com.belvofen.pzoprotocol.UdpSessionTokenRequestBin
import com.belvofen.pzoprotocol.UdpSessionTokenResponseBin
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
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsResponseBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryResponseBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageResponseBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageResponseBin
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
import com.belvofen.pzoprotocol.events.AnomalyMoveSlowResponseBin
import com.belvofen.pzoprotocol.events.ArenaMatchStateResponseBin
import com.belvofen.pzoprotocol.events.EmissionStateResponseBin
import com.belvofen.pzoprotocol.events.HudToastNotificationResponseBin
import com.belvofen.pzoprotocol.events.MapObjectDamagedResponseBin
import com.belvofen.pzoprotocol.events.PlayerRemoveItemsResponseBin
import com.belvofen.pzoprotocol.events.QuestPointerResponseBin
import com.belvofen.pzoprotocol.events.ShootMissResponseBin
import com.belvofen.pzoprotocol.events.ShootObstacleHitResponseBin
import com.belvofen.pzoprotocol.events.SoonVibrosResponseBin
import com.belvofen.pzoprotocol.events.SoonVibrosSkillResponseBin
import com.belvofen.pzoprotocol.events.VibrosInfoResponseBin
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
import com.belvofen.pzoprotocol.faction.FactionChangeMemberRankRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryResponseBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionRequestBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateRequestBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateResponseBin
import com.belvofen.pzoprotocol.faction.FactionDeclareWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionEndWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionErrorResponseBin
import com.belvofen.pzoprotocol.faction.FactionInviteAcceptRequestBin
import com.belvofen.pzoprotocol.faction.FactionInviteDeclineRequestBin
import com.belvofen.pzoprotocol.faction.FactionInvitePlayerRequestBin
import com.belvofen.pzoprotocol.faction.FactionInviteResponseBin
import com.belvofen.pzoprotocol.faction.FactionKickMemberRequestBin
import com.belvofen.pzoprotocol.faction.FactionLeaveRequestBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionListResponseBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsResponseBin
import com.belvofen.pzoprotocol.faction.FactionTagColorsResponseBin
import com.belvofen.pzoprotocol.fort.FactoryBaseStateResponseBin
import com.belvofen.pzoprotocol.fort.SwampFortStateResponseBin
import com.belvofen.pzoprotocol.items.AnomalyBrewPulseResponseBin
import com.belvofen.pzoprotocol.items.ArtifactChargeRequestBin
import com.belvofen.pzoprotocol.items.ArtifactChargeResponseBin
import com.belvofen.pzoprotocol.items.ArtifactScanPulseResponseBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisRequestBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisResponseBin
import com.belvofen.pzoprotocol.items.BonfireCookRequestBin
import com.belvofen.pzoprotocol.items.BonfireCookResponseBin
import com.belvofen.pzoprotocol.items.BuyArmorExchangeRequestBin
import com.belvofen.pzoprotocol.items.BuyArmorExchangeResponseBin
import com.belvofen.pzoprotocol.items.BuyItemRequestBin
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoprotocol.items.BuyRepaItemRequestBin
import com.belvofen.pzoprotocol.items.BuyRepaItemResponseBin
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeRequestBin
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeResponseBin
import com.belvofen.pzoprotocol.items.ContainerPourRequestBin
import com.belvofen.pzoprotocol.items.ContainerPourResponseBin
import com.belvofen.pzoprotocol.items.ContainerPutArtifactRequestBin
import com.belvofen.pzoprotocol.items.ContainerPutArtifactResponseBin
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactRequestBin
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactResponseBin
import com.belvofen.pzoprotocol.items.DestroyItemRequestBin
import com.belvofen.pzoprotocol.items.DropItemRequestBin
import com.belvofen.pzoprotocol.items.DropItemResponseBin
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.ExchangeOldPartsRequestBin
import com.belvofen.pzoprotocol.items.ExchangeOldPartsResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeResponseBin
import com.belvofen.pzoprotocol.items.InjectorCraftRequestBin
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.JunkDismantleRequestBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.items.RefreshArmorDurResponseBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.items.RefreshMoneyResponseBin
import com.belvofen.pzoprotocol.items.ScanDetectorRequestBin
import com.belvofen.pzoprotocol.items.ScanDetectorResponseBin
import com.belvofen.pzoprotocol.items.SellItemRequestBin
import com.belvofen.pzoprotocol.items.SplitItemRequestBin
import com.belvofen.pzoprotocol.items.SplitItemResponseBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoprotocol.items.TakeOffItemRequestBin
import com.belvofen.pzoprotocol.items.TerminalCodeRequestBin
import com.belvofen.pzoprotocol.items.TerminalCodeResponseBin
import com.belvofen.pzoprotocol.items.UpItemRequestBin
import com.belvofen.pzoprotocol.items.UpItemResponseBin
import com.belvofen.pzoprotocol.items.UseItemToAnotherRequestBin
import com.belvofen.pzoprotocol.items.UseItemToHimselfRequestBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftRequestBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftResponseBin
import com.belvofen.pzoprotocol.items.WeaponModifyRequestBin
import com.belvofen.pzoprotocol.items.WeaponModifyResponseBin
import com.belvofen.pzoprotocol.items.WearItemRequestBin
import com.belvofen.pzoprotocol.items.WorkbenchRestoreRequestBin
import com.belvofen.pzoprotocol.items.WorkbenchRestoreResponseBin
import com.belvofen.pzoprotocol.moves.AttackBeginRequestBin
import com.belvofen.pzoprotocol.moves.AttackEndRequestBin
import com.belvofen.pzoprotocol.moves.DropBoltBeginRequestBin
import com.belvofen.pzoprotocol.moves.DropBoltEndRequestBin
import com.belvofen.pzoprotocol.moves.GoToMapRequestBin
import com.belvofen.pzoprotocol.moves.IdleRequestBin
import com.belvofen.pzoprotocol.moves.MoveRequestBin
import com.belvofen.pzoprotocol.moves.PlayGestureRequestBin
import com.belvofen.pzoprotocol.moves.ReloadRequestBin
import com.belvofen.pzoprotocol.moves.ShootAtTargetRequestBin
import com.belvofen.pzoprotocol.moves.ShootResponseBin
import com.belvofen.pzoprotocol.moves.SitRequestBin
import com.belvofen.pzoprotocol.moves.SwitchWeaponSlotRequestBin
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
import com.belvofen.pzoprotocol.stash.BarStashUpgradeRequestBin
import com.belvofen.pzoprotocol.stash.BarStashUpgradeResponseBin
import com.belvofen.pzoprotocol.stash.OpenStashRequestBin
import com.belvofen.pzoprotocol.stash.OpenWorldStashRequestBin
import com.belvofen.pzoprotocol.stash.PutToStashRequestBin
import com.belvofen.pzoprotocol.stash.SyncStashResponseBin
import com.belvofen.pzoprotocol.stash.SyncWorldStashResponseBin
import com.belvofen.pzoprotocol.stash.TakeFromStashRequestBin
import com.belvofen.pzoprotocol.stash.TakeFromWorldStashRequestBin
import com.belvofen.pzoprotocol.states.DoubleFieldBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SwitchMapResponseBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import com.belvofen.pzoprotocol.states.TeleportStateResponseBin
import com.belvofen.pzoprotocol.tournament.TournamentStateRequestBin
import com.belvofen.pzoprotocol.tournament.TournamentStateResponseBin

/**
 * The object declares no fields of its own. The whole read position lives in the Counter handed
 * down through each call, so separate decodes that use separate Counters do not touch each other's
 * position.
 */
object BincoDecoder {
	/**
	 * Convenience entry point for a buffer that starts with a top-level message. It creates a
	 * fresh Counter and delegates to the two-argument `decode`. Bytes after that message are left
	 * unread, and nothing reports how many were consumed, because the Counter is not returned.
	 */
	fun decode(raw: ByteArray): BincoInterface = decode(raw, Counter())

	/**
	 * No payload. The message is only its type id (706), so this reader leaves the counter exactly
	 * where `decode` put it after reading the id.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsShustriyLootRequest(arr: ByteArray, offset: Counter): ShustriyLootRequestBin {
		
		return ShustriyLootRequestBin()
	}
	
	/**
	 * The payload is one Int. `binToInt` moves the shared counter past it, so whatever follows in
	 * the buffer starts right after the quest id.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsEndQuestRequest(arr: ByteArray, offset: Counter): EndQuestRequestBin {
		val questId = binToInt(arr, offset)
		
		return EndQuestRequestBin(questId = questId)
	}
	
	/**
	 * Empty request under id 704. It carries nothing beyond its type id, in contrast to the reply,
	 * which carries a one-byte result code.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsEnterPodvalRequest(arr: ByteArray, offset: Counter): EnterPodvalRequestBin {
		
		return EnterPodvalRequestBin()
	}
	
	/**
	 * Enum-style reply. The byte at the counter is peeked without moving the counter, mapped to a
	 * constant, and only then is the counter advanced by one. With the counter at 10 and the byte
	 * 0x03, the result is TOO_FAR and the counter ends at 11. A 0x00 or 0x06 byte throws and
	 * leaves the counter at 10.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsShustriyLootResponse(arr: ByteArray, offset: Counter): ShustriyLootResponseBin {
		val binVal = arr[offset.get()]
		val enum = when (binVal) {
			0x01.toByte() -> ShustriyLootResponseBin.SUCCESS
			0x02.toByte() -> ShustriyLootResponseBin.NO_QUEST
			0x03.toByte() -> ShustriyLootResponseBin.TOO_FAR
			0x04.toByte() -> ShustriyLootResponseBin.ALREADY
			0x05.toByte() -> ShustriyLootResponseBin.NO_STASH
			else -> throw Exception("Not found enum value")
		}
		// This must run after the lookup. The `when` indexes `arr[offset.get()]`, so advancing
		// first would map the following byte instead of this one.
		offset.add(1)
		return enum
	}
	
	/**
	 * Request with no fields. Only the type id 702 identifies it on the wire.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsRangerInspectCorpseRequest(arr: ByteArray, offset: Counter): RangerInspectCorpseRequestBin {
		
		return RangerInspectCorpseRequestBin()
	}
	
	/**
	 * Four valid codes, 1 through 4. Any other byte reaches the else branch, including 0 and the
	 * negative values Kotlin's signed Byte gives for raw values 0x80 and above.
	 */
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
	
	/**
	 * Same one-byte layout as the ShustriyLoot reply, but with ALL_DONE at 5 where that reply has
	 * NO_STASH. Codes are defined per message, so the same byte means different things under
	 * different type ids.
	 */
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
	 * Only two valid codes. A byte of 3, which other replies in this file accept, throws here.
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
	
	/**
	 * Reads the quest id as one Int, the same layout as the start and end quest requests.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsAbandonQuestRequest(arr: ByteArray, offset: Counter): AbandonQuestRequestBin {
		val questId = binToInt(arr, offset)
		
		return AbandonQuestRequestBin(questId = questId)
	}
	
	/**
	 * Three valid codes (1 to 3). The counter moves by one only after a code matched.
	 */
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
	
	/**
	 * Codes 1 to 3. Every other byte throws before the counter advances.
	 */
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
	
	/**
	 * The quest id is the only field, so the message is the type id 362 followed by one Int.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsStartQuestRequest(arr: ByteArray, offset: Counter): StartQuestRequestBin {
		val questId = binToInt(arr, offset)
		
		return StartQuestRequestBin(questId = questId)
	}
	
	/**
	 * Passes the Int positionally rather than by name, so the first constructor parameter receives
	 * the index.
	 */
	private fun fromBinComBelvofenPzoprotocolQuestsMay9StoryProgressRequest(arr: ByteArray, offset: Counter): May9StoryProgressRequestBin {
		val index = binToInt(arr, offset)
		
		return May9StoryProgressRequestBin(index)
	}
	
	/**
	 * Five codes (1 to 5). None of the code tables in this file use 0, so a zero byte is always
	 * rejected.
	 */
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
	
	/**
	 * A single String. `binToString` decides how its length is stored and moves the counter past
	 * the whole string.
	 */
	private fun fromBinComBelvofenPzoprotocolClansGetClanInfoRequest(arr: ByteArray, offset: Counter): GetClanInfoRequestBin {
		val clanName = binToString(arr, offset)
		
		return GetClanInfoRequestBin(clanName = clanName)
	}
	
	/**
	 * Request with no fields. The reply under id 112 carries the list of names.
	 */
	private fun fromBinComBelvofenPzoprotocolClansGetClanNamesRequest(arr: ByteArray, offset: Counter): GetClanNamesRequestBin {
		
		return GetClanNamesRequestBin()
	}
	
	/**
	 * One String with the requested clan name. The reader does not enforce a length; the reply has
	 * a separate SO_LONG_CLAN_NAME code.
	 */
	private fun fromBinComBelvofenPzoprotocolClansCreateNewClanRequest(arr: ByteArray, offset: Counter): CreateNewClanRequestBin {
		val clanName = binToString(arr, offset)
		
		return CreateNewClanRequestBin(clanName = clanName)
	}
	
	/**
	 * Two Strings back to back. Because both have the same type, swapping these two reads would
	 * silently swap id and name instead of failing.
	 */
	private fun fromBinComBelvofenPzoprotocolClansAcceptRequestToClanRequest(arr: ByteArray, offset: Counter): AcceptRequestToClanRequestBin {
		val fromId = binToString(arr, offset)
		val fromName = binToString(arr, offset)
		
		return AcceptRequestToClanRequestBin(fromId, fromName)
	}
	
	/**
	 * Carries no bytes, unlike the request with the same clan prefix, which carries the clan name.
	 */
	private fun fromBinComBelvofenPzoprotocolClansLeaveClanResponse(arr: ByteArray, offset: Counter): LeaveClanResponseBin {
		
		return LeaveClanResponseBin()
	}
	
	/**
	 * An Int point id is followed by a String war id. The reader depends on that exact
	 * Int-then-String order.
	 */
	private fun fromBinComBelvofenPzoprotocolClansEndControlPointWarResponse(arr: ByteArray, offset: Counter): EndControlPointWarResponseBin {
		val pointId = binToInt(arr, offset)
		val warId = binToString(arr, offset)
		
		return EndControlPointWarResponseBin(pointId, warId)
	}
	
	/**
	 * One String naming the clan. This is the only field the leave request carries.
	 */
	private fun fromBinComBelvofenPzoprotocolClansLeaveClanRequest(arr: ByteArray, offset: Counter): LeaveClanRequestBin {
		val clanName = binToString(arr, offset)
		
		return LeaveClanRequestBin(clanName = clanName)
	}
	
	/**
	 * Only the point id. The matching end message under id 108 also carries a String war id.
	 */
	private fun fromBinComBelvofenPzoprotocolClansBeginControlPointWarResponse(arr: ByteArray, offset: Counter): BeginControlPointWarResponseBin {
		val pointId = binToInt(arr, offset)
		
		return BeginControlPointWarResponseBin(pointId)
	}
	
	/**
	 * Empty reply. The message is only its type id 114.
	 */
	private fun fromBinComBelvofenPzoprotocolClansKickFromClanResponse(arr: ByteArray, offset: Counter): KickFromClanResponseBin {
		
		return KickFromClanResponseBin()
	}
	
	/**
	 * Reads the target as a String, unlike the Int player ids used by the squad kick request under
	 * id 327.
	 */
	private fun fromBinComBelvofenPzoprotocolClansKickFromClanRequest(arr: ByteArray, offset: Counter): KickFromClanRequestBin {
		val fromId = binToString(arr, offset)
		
		return KickFromClanRequestBin(fromId)
	}
	
	/**
	 * A String id followed by a String clan name. The reader relies on that order to tell the two
	 * same-typed fields apart.
	 */
	private fun fromBinComBelvofenPzoprotocolClansRejectRequestToClanRequest(arr: ByteArray, offset: Counter): RejectRequestToClanRequestBin {
		val fromId = binToString(arr, offset)
		val clanName = binToString(arr, offset)
		
		return RejectRequestToClanRequestBin(fromId, clanName)
	}
	
	/**
	 * One String, the clan the sender asks to join.
	 */
	private fun fromBinComBelvofenPzoprotocolClansRequestToJoinClanRequest(arr: ByteArray, offset: Counter): RequestToJoinClanRequestBin {
		val clanName = binToString(arr, offset)
		
		return RequestToJoinClanRequestBin(clanName = clanName)
	}
	
	/**
	 * Element reader for control map lists, also reachable alone under type id 105. When the list
	 * loop calls it, no type id precedes each element; the record is just an Int level and a
	 * String clan.
	 */
	private fun fromBinComBelvofenPzoprotocolClansControlMapResponsePointInfo(arr: ByteArray, offset: Counter): ControlMapResponseBin.PointInfoBin {
		val level = binToInt(arr, offset)
		val clan = binToString(arr, offset)
		
		return ControlMapResponseBin.PointInfoBin(level, clan)
		
	}
	
	
	/**
	 * Count-prefixed list: an Int count, then that many point records without per-element type
	 * ids. With a count of 2 the loop calls the element reader twice, each time reading an Int
	 * then a String. A count of 0 gives an empty list, and so does a negative count, because `0
	 * until` a negative number is an empty range.
	 */
	private fun fromBinComBelvofenPzoprotocolClansControlMapResponse(arr: ByteArray, offset: Counter): ControlMapResponseBin {
		val arrSize = binToInt(arr, offset)
		val pointsInfo = mutableListOf<ControlMapResponseBin.PointInfoBin>()
		for (i in 0 until arrSize) {
			pointsInfo.add(fromBinComBelvofenPzoprotocolClansControlMapResponsePointInfo(arr, offset))
		}
		
		return ControlMapResponseBin(pointsInfo)
	}
	
	/**
	 * Same count-then-elements layout as the control map, but the elements are plain Strings read
	 * one after another.
	 */
	private fun fromBinComBelvofenPzoprotocolClansGetClanNamesResponse(arr: ByteArray, offset: Counter): GetClanNamesResponseBin {
		val arrSize = binToInt(arr, offset)
		val names = mutableListOf<String>()
		for (i in 0 until arrSize) {
			names.add(binToString(arr, offset))
		}
		
		return GetClanNamesResponseBin(names = names)
	}
	
	/**
	 * Two valid codes. CLAN_ALREADY_EXIST at 2 shares its name with a code in the create-clan
	 * reply, but the two tables are looked up separately.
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
	
	/**
	 * Request with no payload. The reply under id 104 carries the point list.
	 */
	private fun fromBinComBelvofenPzoprotocolClansControlMapRequest(arr: ByteArray, offset: Counter): ControlMapRequestBin {
		
		return ControlMapRequestBin()
	}
	
	/**
	 * Five codes, 1 to 5. A byte outside that range throws and consumes nothing.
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
	 * Two Strings, then a count and that many player Strings. The count comes after the name, so
	 * it can only be read once both Strings have been consumed.
	 */
	private fun fromBinComBelvofenPzoprotocolClansGetClanInfoResponse(arr: ByteArray, offset: Counter): GetClanInfoResponseBin {
		val id = binToString(arr, offset)
		val name = binToString(arr, offset)
		val arrSize = binToInt(arr, offset)
		val players = mutableListOf<String>()
		for (i in 0 until arrSize) {
			players.add(binToString(arr, offset))
		}
		
		return GetClanInfoResponseBin(id, name, players)
	}
	
	/**
	 * One Int and nothing else. The item-level stock sync under id 635 adds a String category in
	 * front of its Int.
	 */
	private fun fromBinComBelvofenPzoprotocolDonateLimitedStockSyncResponse(arr: ByteArray, offset: Counter): DonateLimitedStockSyncResponseBin {
		val stops = binToInt(arr, offset)
		
		return DonateLimitedStockSyncResponseBin(stops)
	}
	
	/**
	 * Two Floats then an Int. The sequence number comes last, so reaching it means stepping over x
	 * and y first.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesIdleRequest(arr: ByteArray, offset: Counter): IdleRequestBin {
		val x = binToFloat(arr, offset)
		val y = binToFloat(arr, offset)
		val seq = binToInt(arr, offset)
		
		return IdleRequestBin(x, y, seq)
	}
	
	/**
	 * Six fields in the order direction, x, y, run flag, aiming flag, seq. The two Bool reads sit
	 * between the Floats and the Int, so whatever width `binToBool` consumes decides where seq is
	 * read from.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesMoveRequest(arr: ByteArray, offset: Counter): MoveRequestBin {
		val direction = binToFloat(arr, offset)
		val x = binToFloat(arr, offset)
		val y = binToFloat(arr, offset)
		val run = binToBool(arr, offset)
		val moveWhileAiming = binToBool(arr, offset)
		val seq = binToInt(arr, offset)
		
		return MoveRequestBin(direction, x, y, run, moveWhileAiming, seq)
	}
	
	/**
	 * No fields. The type id 304 alone triggers this reader.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesGoToMapRequest(arr: ByteArray, offset: Counter): GoToMapRequestBin {
		
		return GoToMapRequestBin()
	}
	
	/**
	 * Empty request under id 718.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesPlayGestureRequest(arr: ByteArray, offset: Counter): PlayGestureRequestBin {
		
		return PlayGestureRequestBin()
	}
	
	/**
	 * Empty request. Together with the begin request under id 302, it forms a pair of field-less
	 * markers.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesDropBoltEndRequest(arr: ByteArray, offset: Counter): DropBoltEndRequestBin {
		
		return DropBoltEndRequestBin()
	}
	
	/**
	 * Request with no payload, dispatched from id 717.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesSwitchWeaponSlotRequest(arr: ByteArray, offset: Counter): SwitchWeaponSlotRequestBin {
		
		return SwitchWeaponSlotRequestBin()
	}
	
	/**
	 * The Int is read even though it is named ignore. Skipping the read would leave the counter
	 * short, so the next message in the same buffer would be read from the wrong position.
	 */
	private fun fromBinComBelvofenPzoprotocolMovesReloadRequest(arr: ByteArray, offset: Counter): ReloadRequestBin {
		val ignore = binToInt(arr, offset)
		
		return ReloadRequestBin(ignore)
	}
	


    /**
     * Eight fields read strictly in order: Int shot id, three Float hit coordinates, Float exit
     * angle, String target, Int damage, String rune name. Moving one line would shift every later
     * field.
     */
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

    /**
     * Empty request, id 300.
     */
    private fun fromBinComBelvofenPzoprotocolMovesAttackBeginRequest(arr: ByteArray, offset: Counter): AttackBeginRequestBin {
        return AttackBeginRequestBin()
    }

    /**
     * An Int target, a Float radius, an Int count. The Float in the middle means the two Ints are
     * not adjacent on the wire.
     */
    private fun fromBinComBelvofenPzoprotocolMovesShootAtTargetRequest(arr: ByteArray, offset: Counter): ShootAtTargetRequestBin {
        val targetId = binToInt(arr, offset)
        val radius = binToFloat(arr, offset)
        val count = binToInt(arr, offset)
        return ShootAtTargetRequestBin(targetId, radius, count)
    }

    /**
     * No payload. Paired with the end request under id 303.
     */
    private fun fromBinComBelvofenPzoprotocolMovesDropBoltBeginRequest(arr: ByteArray, offset: Counter): DropBoltBeginRequestBin {
        return DropBoltBeginRequestBin()
    }

    /**
     * Empty request under id 301.
     */
    private fun fromBinComBelvofenPzoprotocolMovesAttackEndRequest(arr: ByteArray, offset: Counter): AttackEndRequestBin {
        return AttackEndRequestBin()
    }

    /**
     * Empty request under id 309.
     */
    private fun fromBinComBelvofenPzoprotocolMovesSitRequest(arr: ByteArray, offset: Counter): SitRequestBin {
        return SitRequestBin()
    }

    /**
     * The only field is the Int mail id. The reply under id 374 returns SUCCESS or NOT_FOUND for
     * it.
     */
    private fun fromBinComBelvofenPzoprotocolPostalMarkMailReadRequest(arr: ByteArray, offset: Counter): MarkMailReadRequestBin {
        val id = binToInt(arr, offset)
        return MarkMailReadRequestBin(id)
    }

    /**
     * One mailbox entry: Int id, String sender, String subject, Int sender type, String content,
     * Int coins, two flags, a Long send time, then a third flag. The mailbox reader uses it per
     * element, and it is also reachable alone under type id 368.
     */
    private fun fromBinComBelvofenPzoprotocolPostalGetMailboxResponseEntry(arr: ByteArray, offset: Counter): GetMailboxResponseBin.EntryBin {
        val id = binToInt(arr, offset)
        val sender = binToString(arr, offset)
        val subject = binToString(arr, offset)
        val senderType = binToInt(arr, offset)
        val content = binToString(arr, offset)
        val coins = binToInt(arr, offset)
        val isRead = binToBool(arr, offset)
        val isClaimed = binToBool(arr, offset)
        // The Long sits between Bools, so reading it as an Int would misplace isSystem and every
        // entry after this one.
        val sent = binToLong(arr, offset)
        val isSystem = binToBool(arr, offset)
        return GetMailboxResponseBin.EntryBin(id, sender, subject, senderType, content, coins, isRead, isClaimed, sent, isSystem)
    }

    /**
     * Count of entries, then that many entry records read through the element reader with no type
     * id before each. The list keeps wire order because the loop appends index by index.
     */
    private fun fromBinComBelvofenPzoprotocolPostalGetMailboxResponse(arr: ByteArray, offset: Counter): GetMailboxResponseBin {
        val countPostalList = binToInt(arr, offset)
        val postals = ArrayList<GetMailboxResponseBin.EntryBin>()
        for (i in 0 until countPostalList) {
            postals.add(fromBinComBelvofenPzoprotocolPostalGetMailboxResponseEntry(arr, offset))
        }
        return GetMailboxResponseBin(postals)
    }

    /**
     * Empty notification. Only the type id 352 arrives.
     */
    private fun fromBinComBelvofenPzoprotocolPostalNewMessageResponse(arr: ByteArray, offset: Counter): NewMessageResponseBin {
        return NewMessageResponseBin()
    }

    /**
     * The Int mail id is the whole payload.
     */
    private fun fromBinComBelvofenPzoprotocolPostalDeleteMailRequest(arr: ByteArray, offset: Counter): DeleteMailRequestBin {
        val id = binToInt(arr, offset)
        return DeleteMailRequestBin(id)
    }

    /**
     * The byte is widened with `toInt`, so `0x01` compares against an Int. Each matching branch
     * advances the counter itself, and the else branch throws before any advance.
     */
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

    /**
     * One Int mail id. The reply under id 370 reports the result.
     */
    private fun fromBinComBelvofenPzoprotocolPostalClaimMailRequest(arr: ByteArray, offset: Counter): ClaimMailRequestBin {
        val id = binToInt(arr, offset)
        return ClaimMailRequestBin(id)
    }

    /**
     * Two codes. As in the other readers, the counter moves only inside a branch that matched.
     */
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

    /**
     * Five codes, 1 to 5, each branch advancing by one. With the byte 0x04 the result is
     * ALREADY_CLAIMED and the counter moves past that single byte.
     */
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

    /**
     * Empty request. The mailbox contents come back under id 367.
     */
    private fun fromBinComBelvofenPzoprotocolPostalGetMailboxRequest(arr: ByteArray, offset: Counter): GetMailboxRequestBin {
        return GetMailboxRequestBin()
    }

    /**
     * Recipient String then text String. Both are Strings, so their order alone tells them apart.
     */
    private fun fromBinComBelvofenPzoprotocolPostalMessageToPlayerRequest(arr: ByteArray, offset: Counter): MessageToPlayerRequestBin {
        val recipient = binToString(arr, offset)
        val text = binToString(arr, offset)
        return MessageToPlayerRequestBin(recipient, text)
    }

    /**
     * Two codes, same shape as the delete-mail reply.
     */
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

    /**
     * A partner String followed by its own count-prefixed list of message Strings. The reader
     * below uses it per conversation, and it is also reachable alone under type id 354.
     */
    private fun fromBinComBelvofenPzoprotocolPostalPrivateMessageResponseMessage(arr: ByteArray, offset: Counter): PrivateMessageResponseBin.MessageBin {
        val partner = binToString(arr, offset)
        val countMessage = binToInt(arr, offset)
        val buffer = ArrayList<String>()
        for (i in 0 until countMessage) {
            buffer.add(binToString(arr, offset))
        }
        return PrivateMessageResponseBin.MessageBin(partner, buffer)
    }

    /**
     * Two-level list. The outer count gives the number of conversations, each with its own inner
     * count. With an outer count of 2, where the first inner count is 3 and the second is 0, the
     * reads are partner, 3, three Strings, partner, 0.
     */
    private fun fromBinComBelvofenPzoprotocolPostalPrivateMessageResponse(arr: ByteArray, offset: Counter): PrivateMessageResponseBin {
        val countMessages = binToInt(arr, offset)
        val messages = ArrayList<PrivateMessageResponseBin.MessageBin>()
        for (i in 0 until countMessages) {
            messages.add(fromBinComBelvofenPzoprotocolPostalPrivateMessageResponseMessage(arr, offset))
        }
        return PrivateMessageResponseBin(messages)
    }

    /**
     * No payload. The id 503 alone carries the request.
     */
    private fun fromBinComBelvofenPzoprotocolDisconnectRequest(arr: ByteArray, offset: Counter): DisconnectRequestBin {
        return DisconnectRequestBin()
    }

    /**
     * Empty request, id 206.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeExchangeReadyRequest(arr: ByteArray, offset: Counter): ExchangeReadyRequestBin {
        return ExchangeReadyRequestBin()
    }

    /**
     * Empty request, id 213.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeExchangeUnreadyRequest(arr: ByteArray, offset: Counter): ExchangeUnreadyRequestBin {
        return ExchangeUnreadyRequestBin()
    }

    /**
     * An Int request id followed by a String naming the initiator.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeNewExchangeResponse(arr: ByteArray, offset: Counter): NewExchangeResponseBin {
        val requestId = binToInt(arr, offset)
        val initializator = binToString(arr, offset)
        return NewExchangeResponseBin(requestId, initializator)
    }

    /**
     * Empty reply, id 201.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeDiscardExchangeResponse(arr: ByteArray, offset: Counter): DiscardExchangeResponseBin {
        return DiscardExchangeResponseBin()
    }

    /**
     * Empty reply under id 211. It is distinct from the item-carrying reply under id 212.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeSubmitExchangeRequestResponse(arr: ByteArray, offset: Counter): SubmitExchangeRequestResponseBin {
        return SubmitExchangeRequestResponseBin()
    }

    /**
     * Items are read with the item reader directly, so each element is a bare item record without
     * a type id. Gold and silver follow the list and can only be read after every item has been
     * consumed.
     */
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

    /**
     * The Int request id is the only field.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeDiscardExchangeRequest(arr: ByteArray, offset: Counter): DiscardExchangeRequestBin {
        val requestId = binToInt(arr, offset)
        return DiscardExchangeRequestBin(requestId)
    }

    /**
     * Empty reply, id 214.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeExchangeUnreadyResponse(arr: ByteArray, offset: Counter): ExchangeUnreadyResponseBin {
        return ExchangeUnreadyResponseBin()
    }

    /**
     * Two lists in one message. First comes a count with that many Int ids, then gold, then a
     * second count with full item records, then silver. With counts 2 and 1 the reads are count,
     * Int, Int, gold, count, one item, silver.
     */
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

    /**
     * Empty reply, id 207.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeExchangeReadyResponse(arr: ByteArray, offset: Counter): ExchangeReadyResponseBin {
        return ExchangeReadyResponseBin()
    }

    /**
     * Empty reply, id 203.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeDismissExchangeResponse(arr: ByteArray, offset: Counter): DismissExchangeResponseBin {
        return DismissExchangeResponseBin()
    }

    /**
     * Empty request, id 202.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeDismissExchangeRequest(arr: ByteArray, offset: Counter): DismissExchangeRequestBin {
        return DismissExchangeRequestBin()
    }

    /**
     * One Int, the id of the other party in the exchange.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeNewExchangeRequest(arr: ByteArray, offset: Counter): NewExchangeRequestBin {
        val id = binToInt(arr, offset)
        return NewExchangeRequestBin(id)
    }

    /**
     * The request sends only Int item ids, then gold and silver. The matching response adds a
     * second list of full item records between gold and silver.
     */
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

    /**
     * One Int request id.
     */
    private fun fromBinComBelvofenPzoprotocolExchangeSubmitExchangeRequest(arr: ByteArray, offset: Counter): SubmitExchangeRequestBin {
        val id = binToInt(arr, offset)
        return SubmitExchangeRequestBin(id)
    }

    /**
     * Wraps another message. It reads an Int id, then a complete tagged message by calling
     * `decode` again on the same Counter. Ids 600, 7, 510 yield a RequestWithIDBin holding 7 and a
     * PingRequestBin. Because `decode` recurses, the wrapped message may itself be a wrapper.
     */
    private fun fromBinComBelvofenPzoprotocolRequestWithID(arr: ByteArray, offset: Counter): RequestWithIDBin {
        val id = binToInt(arr, offset)
        val value = decode(arr, offset)
        return RequestWithIDBin(id, value)
    }

    /**
     * The whole history arrives as one String rather than as a list.
     */
    private fun fromBinComBelvofenPzoprotocolChatGlobalChatHistoryResponse(arr: ByteArray, offset: Counter): GlobalChatHistoryResponseBin {
        val history = binToString(arr, offset)
        return GlobalChatHistoryResponseBin(history)
    }

    /**
     * One Int. The request under id 55 has no fields.
     */
    private fun fromBinComBelvofenPzoprotocolChatOnWriteChatMessageResponse(arr: ByteArray, offset: Counter): OnWriteChatMessageResponseBin {
        val id = binToInt(arr, offset)
        return OnWriteChatMessageResponseBin(id)
    }

    /**
     * One String message.
     */
    private fun fromBinComBelvofenPzoprotocolChatGlobalChatMessageRequest(arr: ByteArray, offset: Counter): GlobalChatMessageRequestBin {
        val message = binToString(arr, offset)
        return GlobalChatMessageRequestBin(message)
    }

    /**
     * Sender String then message String.
     */
    private fun fromBinComBelvofenPzoprotocolChatGlobalChatMessageResponse(arr: ByteArray, offset: Counter): GlobalChatMessageResponseBin {
        val sender = binToString(arr, offset)
        val message = binToString(arr, offset)
        return GlobalChatMessageResponseBin(sender, message)
    }

    /**
     * One String. The reply under id 51 adds an Int player id in front of the text.
     */
    private fun fromBinComBelvofenPzoprotocolChatBesideChatMessageRequest(arr: ByteArray, offset: Counter): BesideChatMessageRequestBin {
        val message = binToString(arr, offset)
        return BesideChatMessageRequestBin(message)
    }

    /**
     * Empty request, id 727.
     */
    private fun fromBinComBelvofenPzoprotocolChatGlobalChatHistoryRequest(arr: ByteArray, offset: Counter): GlobalChatHistoryRequestBin {
        return GlobalChatHistoryRequestBin()
    }

    /**
     * Empty request, id 55.
     */
    private fun fromBinComBelvofenPzoprotocolChatOnWriteChatMessageRequest(arr: ByteArray, offset: Counter): OnWriteChatMessageRequestBin {
        return OnWriteChatMessageRequestBin()
    }




    /**
     * Calls the helpers through the DecodeUtils qualifier. They are the same helpers the imports
     * bring in, so the two call styles in this file read the same bytes.
     */
    private fun fromBinComBelvofenPzoprotocolChatBesideChatMessageResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): BesideChatMessageResponseBin {
        val playerId = DecodeUtils.binToInt(arr, offset)
        val text = DecodeUtils.binToString(arr, offset)
        return BesideChatMessageResponseBin(playerId, text)
    }
    /**
     * A Bool then a Float. The fog density is read whether or not the clear flag is set, since the
     * reader does not branch on it.
     */
    private fun fromBinComBelvofenPzoprotocolWeatherStateResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): WeatherStateResponseBin {
        val clear = DecodeUtils.binToBool(arr, offset)
        val fogDensity = DecodeUtils.binToFloat(arr, offset)
        return WeatherStateResponseBin(clear, fogDensity)
    }
    /**
     * One String credential. The reply under id 524 is a one-byte code.
     */
    private fun fromBinComBelvofenPzoprotocolUdpBindRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): UdpBindRequestBin {
        val credential = DecodeUtils.binToString(arr, offset)
        return UdpBindRequestBin(credential)
    }
    /**
     * Bool ok, String reason, Int player id, String new nick. All four are read regardless of ok,
     * so a failure reply still carries the id and nick fields on the wire.
     */
    private fun fromBinComBelvofenPzoprotocolAuthRenameResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RenameResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        val reason = DecodeUtils.binToString(arr, offset)
        val playerId = DecodeUtils.binToInt(arr, offset)
        val newDisplayNick = DecodeUtils.binToString(arr, offset)
        return RenameResponseBin(ok, reason, playerId, newDisplayNick)
    }
    /**
     * Username String then password String, the same layout as the login request under id 1.
     */
    private fun fromBinComBelvofenPzoprotocolAuthRegistrationRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RegistrationRequestBin {
        val username = DecodeUtils.binToString(arr, offset)
        val password = DecodeUtils.binToString(arr, offset)
        return RegistrationRequestBin(username, password)
    }
    /**
     * One String of text.
     */
    private fun fromBinComBelvofenPzoprotocolAuthTwinIpWarningResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TwinIpWarningResponseBin {
        val text = DecodeUtils.binToString(arr, offset)
        return TwinIpWarningResponseBin(text)
    }
    /**
     * One String, the requested display nick.
     */
    private fun fromBinComBelvofenPzoprotocolAuthRenameRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RenameRequestBin {
        val newDisplayNick = DecodeUtils.binToString(arr, offset)
        return RenameRequestBin(newDisplayNick)
    }
    /**
     * Bool ok, String reason, Int player id, String color, String saved nick. Like the rename
     * reply, no field is skipped when ok is false.
     */
    private fun fromBinComBelvofenPzoprotocolAuthNickColorResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): NickColorResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        val reason = DecodeUtils.binToString(arr, offset)
        val playerId = DecodeUtils.binToInt(arr, offset)
        val nickColorHex = DecodeUtils.binToString(arr, offset)
        val savedDisplayNick = DecodeUtils.binToString(arr, offset)
        return NickColorResponseBin(ok, reason, playerId, nickColorHex, savedDisplayNick)
    }
    /**
     * One String holding the color value.
     */
    private fun fromBinComBelvofenPzoprotocolAuthNickColorRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): NickColorRequestBin {
        val nickColorHex = DecodeUtils.binToString(arr, offset)
        return NickColorRequestBin(nickColorHex)
    }
    /**
     * Two Strings, username first. Swapping the reads would swap the two values without any error.
     */
    private fun fromBinComBelvofenPzoprotocolAuthLoginRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): LoginRequestBin {
        val username = DecodeUtils.binToString(arr, offset)
        val password = DecodeUtils.binToString(arr, offset)
        return LoginRequestBin(username, password)
    }
    /**
     * The val is declared without a value and assigned in exactly one branch. Kotlin's
     * definite-assignment check accepts this because the else branch throws instead of falling
     * through.
     */
    private fun fromBinComBelvofenPzoprotocolAuthLoginResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):LoginResponseBin {
        val bin: LoginResponseBin

// Compares the raw signed Byte against 1 through 7. Zero, anything above 7 and negative bytes go
// to the else branch.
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
// Throwing here leaves the counter on the unmatched byte, so a caller that catches the exception
// sees the position of the bad code.
throw Exception("Not found enum value")
}
}
// Reached only after a successful branch, so the byte is consumed only when it mapped to a
// constant.
offset.add(1)
return bin}
    /**
     * Same seven-code layout as the login reply, but codes 6 and 7 differ: here they are
     * USER_ALREADY_REGISTERED and LOGIN_FORBIDDEN.
     */
    private fun fromBinComBelvofenPzoprotocolAuthRegistrationResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):RegistrationResponseBin {
        val bin: RegistrationResponseBin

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
    /**
     * Two codes, 1 and 2. Any other byte throws with the counter still on that byte.
     */
    private fun fromBinComBelvofenPzoprotocolConnectResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):ConnectResponseBin {
        val bin: ConnectResponseBin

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
    /**
     * One Int, the player being asked about.
     */
    private fun fromBinComBelvofenPzoprotocolGetPlayerInfoRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): GetPlayerInfoRequestBin {
        val targetPlayerId = DecodeUtils.binToInt(arr, offset)
        return GetPlayerInfoRequestBin(targetPlayerId)
    }
    /**
     * A String category followed by an Int item id.
     */
    private fun fromBinComBelvofenPzoprotocolDonateLimitedItemStockSyncResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): DonateLimitedItemStockSyncResponseBin {
        val categoryId = DecodeUtils.binToString(arr, offset)
        val itemId = DecodeUtils.binToInt(arr, offset)
        return DonateLimitedItemStockSyncResponseBin(categoryId, itemId)
    }
    /**
     * A Bool followed by a String.
     */
    private fun fromBinComBelvofenPzoprotocolAdminPanelResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): AdminPanelResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        val question = DecodeUtils.binToString(arr, offset)
        return AdminPanelResponseBin(ok, question)
    }
    /**
     * Bool ok, String text, Int slot index, in that order.
     */
    private fun fromBinComBelvofenPzoprotocolDonateCaseApplyRewardResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): DonateCaseApplyRewardResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        val text = DecodeUtils.binToString(arr, offset)
        val rouletteSlotIndex = DecodeUtils.binToInt(arr, offset)
        return DonateCaseApplyRewardResponseBin(ok, text, rouletteSlotIndex)
    }
    /**
     * Three codes. With the byte 2 the result is TOO_EARLY and the counter advances by one.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsDeadDecisionResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):DeadDecisionResponseBin {
        val bin: DeadDecisionResponseBin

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
    /**
     * Six codes, 1 to 6. INVALID_STATE is 6 here but 3 in the dead-decision reply, so codes cannot
     * be shared across message types.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsRevivePlayerResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):RevivePlayerResponseBin {
        val bin: RevivePlayerResponseBin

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
    /**
     * One Int reward index.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsLevelRewardClaimRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): LevelRewardClaimRequestBin {
        val rewardIndex = DecodeUtils.binToInt(arr, offset)
        return LevelRewardClaimRequestBin(rewardIndex)
    }
    /**
     * Two Ints, selection id then card index.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsBlessingPickRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): BlessingPickRequestBin {
        val selectionId = DecodeUtils.binToInt(arr, offset)
        val cardIndex = DecodeUtils.binToInt(arr, offset)
        return BlessingPickRequestBin(selectionId, cardIndex)
    }
    /**
     * An Int reward index, then an Int count and that many Int ammo values. A count of 0 gives an
     * empty list, and a negative count also gives an empty list.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsLevelRewardClaimResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): LevelRewardClaimResponseBin {
        val rewardIndex = DecodeUtils.binToInt(arr, offset)
        val arrAmmoAddSize = DecodeUtils.binToInt(arr, offset)
        val arrAmmoAdd=ArrayList<Int>()
        for(i in 0 until arrAmmoAddSize){
            arrAmmoAdd.add(DecodeUtils.binToInt(arr, offset))
        }
        return LevelRewardClaimResponseBin(rewardIndex, arrAmmoAdd)
    }
    /**
     * One Int player id.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsTechRepairRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TechRepairRequestBin {
        val techToRepairPlayerId = DecodeUtils.binToInt(arr, offset)
        return TechRepairRequestBin(techToRepairPlayerId)
    }
    /**
     * One Int, the same layout as the request under id 715.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsPickAmmoRewardResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): PickAmmoRewardResponseBin {
        val ammoIndex = DecodeUtils.binToInt(arr, offset)
        return PickAmmoRewardResponseBin(ammoIndex)
    }
    /**
     * One Int ammo index.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsPickAmmoRewardRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): PickAmmoRewardRequestBin {
        val ammoIndex = DecodeUtils.binToInt(arr, offset)
        return PickAmmoRewardRequestBin(ammoIndex)
    }
    /**
     * Two Ints, then a count-prefixed Int list of offered card ids. The list is last, so both Ints
     * have to be read before its count.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsBlessingPickResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): BlessingPickResponseBin {
        val selectionId = DecodeUtils.binToInt(arr, offset)
        val cardId = DecodeUtils.binToInt(arr, offset)
        val arrOfferedCardIdsSize = DecodeUtils.binToInt(arr, offset)
        val arrOfferedCardIds=ArrayList<Int>()
        for(i in 0 until arrOfferedCardIdsSize){
            arrOfferedCardIds.add(DecodeUtils.binToInt(arr, offset))
        }
        return BlessingPickResponseBin(selectionId, cardId, arrOfferedCardIds)
    }
    /**
     * Two Ints, dead player id then tower id.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsRevivePlayerRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): RevivePlayerRequestBin {
        val deadPlayerId = DecodeUtils.binToInt(arr, offset)
        val targetPosTowerId = DecodeUtils.binToInt(arr, offset)
        return RevivePlayerRequestBin(deadPlayerId, targetPosTowerId)
    }
    /**
     * Four codes, 1 to 4.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsTechRepairResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ):TechRepairResponseBin {
        val bin: TechRepairResponseBin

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
    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolRewardsDeadDecisionRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): DeadDecisionRequestBin {
        val deadId = DecodeUtils.binToInt(arr, offset)
        return DeadDecisionRequestBin(deadId)
    }
    /**
     * Empty request. The token comes back as a String in the reply under id 518.
     */
    private fun fromBinComBelvofenPzoprotocolUdpSessionTokenRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): UdpSessionTokenRequestBin {

        return UdpSessionTokenRequestBin()
    }
    /**
     * Eight fields: Bool, Int, two Strings, two Ints, a String, and a Long last. Reading the Long
     * as an Int would leave the counter short at the end of the message.
     */
    private fun fromBinComBelvofenPzoprotocolTournamentTournamentStateResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TournamentStateResponseBin {
        val ok = DecodeUtils.binToBool(arr, offset)
        val openUntilUsec = DecodeUtils.binToInt(arr, offset)
        val text = DecodeUtils.binToString(arr, offset)
        val errorReason = DecodeUtils.binToString(arr, offset)
        val players = DecodeUtils.binToInt(arr, offset)
        val maxPlayers = DecodeUtils.binToInt(arr, offset)
        val userrole = DecodeUtils.binToString(arr, offset)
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
    /**
     * One Int tournament id.
     */
    private fun fromBinComBelvofenPzoprotocolTournamentTournamentStateRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): TournamentStateRequestBin {
        val tournamentId = DecodeUtils.binToInt(arr, offset)
        return TournamentStateRequestBin(tournamentId)
    }
    /**
     * A String key followed by an Int delta.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionChangeMemberRankRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionChangeMemberRankRequestBin {
        val targetNickLoginKey = DecodeUtils.binToString(arr, offset)
        val delta = DecodeUtils.binToInt(arr, offset)
        return FactionChangeMemberRankRequestBin(targetNickLoginKey, delta)
    }
    /**
     * One Long season id followed by seven Ints. Only the first field is a Long.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestStateResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionClanQuestStateResponseBin {
        val seasonId = DecodeUtils.binToLong(arr, offset)
        val weekIndex = DecodeUtils.binToInt(arr, offset)
        val stage = DecodeUtils.binToInt(arr, offset)
        val progressPoints = DecodeUtils.binToInt(arr, offset)
        val progressMax = DecodeUtils.binToInt(arr, offset)
        val rewardsRemaining = DecodeUtils.binToInt(arr, offset)
        val weeksRemaining = DecodeUtils.binToInt(arr, offset)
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
    /**
     * One Int faction id.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionDeclareWarRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionDeclareWarRequestBin {
        val targetFactionId = DecodeUtils.binToInt(arr, offset)
        return FactionDeclareWarRequestBin(targetFactionId)
    }
    /**
     * Empty request, id 606.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionListRequest(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionListRequestBin {

        return FactionListRequestBin()
    }
    /**
     * Ten fields of mixed types: Int, Bool, three Strings, two Ints, a String, an Int, a Bool.
     * They are read one per line and passed positionally, so the line order is the wire order.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionMyDetailsResponse(
        arr: ByteArray,
        offset: DecodeUtils.Counter
    ): FactionMyDetailsResponseBin {
        val factionId = DecodeUtils.binToInt(arr, offset)
        val leaderCanInvite =DecodeUtils.binToBool( arr, offset)
        val slogan = DecodeUtils.binToString(arr, offset)
        val officerLoginKey = DecodeUtils.binToString(arr, offset)
        val vigilRoleLoginKey = DecodeUtils.binToString(arr, offset)
        val factionMoneyPool = DecodeUtils.binToInt(arr, offset)
        val warAutoRejectRevision = DecodeUtils.binToInt(arr, offset)
        val warAutoRejectRaw = DecodeUtils.binToString(arr, offset)
        val buildingTokensPool = DecodeUtils.binToInt(arr, offset)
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




    /**
     * Builds the object straight from the read. A single argument has no ordering concern, but the
     * multi-argument readers below rely on Kotlin evaluating arguments left to right.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionInviteAcceptRequest(arr: ByteArray, offset: Counter): FactionInviteAcceptRequestBin {
        return FactionInviteAcceptRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * One String.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionErrorResponse(arr: ByteArray, offset: Counter): FactionErrorResponseBin {
        return FactionErrorResponseBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * One Int faction id.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionEndWarRequest(arr: ByteArray, offset: Counter): FactionEndWarRequestBin {
        return FactionEndWarRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * One Int player id. The faction kick request under id 618 identifies its target with a String
     * instead.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionInvitePlayerRequest(arr: ByteArray, offset: Counter): FactionInvitePlayerRequestBin {
        return FactionInvitePlayerRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * Empty request, id 616.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionLeaveRequest(arr: ByteArray, offset: Counter): FactionLeaveRequestBin {
        return FactionLeaveRequestBin(
        )
    }

    /**
     * Empty request, id 648.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionChatHistoryRequest(arr: ByteArray, offset: Counter): FactionChatHistoryRequestBin {
        return FactionChatHistoryRequestBin(
        )
    }

    /**
     * One Int action.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestActionRequest(arr: ByteArray, offset: Counter): FactionClanQuestActionRequestBin {
        return FactionClanQuestActionRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * Empty request, id 630.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestStateRequest(arr: ByteArray, offset: Counter): FactionClanQuestStateRequestBin {
        return FactionClanQuestStateRequestBin(
        )
    }

    /**
     * The reads happen inside the argument list. Kotlin evaluates arguments left to right, so the
     * wire order is Int, String, String, Long exactly as written, the same order as the squad chat
     * reply under id 730.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionChatMessageResponse(arr: ByteArray, offset: Counter): FactionChatMessageResponseBin {
        return FactionChatMessageResponseBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToLong(arr, offset)),
        )
    }

    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionInviteDeclineRequest(arr: ByteArray, offset: Counter): FactionInviteDeclineRequestBin {
        return FactionInviteDeclineRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * String, Int, Int, String, evaluated left to right in the argument list.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionInviteResponse(arr: ByteArray, offset: Counter): FactionInviteResponseBin {
        return FactionInviteResponseBin(
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * A Bool then a String.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionClanQuestActionResponse(arr: ByteArray, offset: Counter): FactionClanQuestActionResponseBin {
        return FactionClanQuestActionResponseBin(
            (DecodeUtils.binToBool(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * A fixed run of Int fields with no count prefix. Inserting or removing one read changes which
     * constructor parameter every later value lands in.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionListResponse(arr: ByteArray, offset: Counter): FactionListResponseBin {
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

    /**
     * An Int followed by one String. The history is not a list of messages.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionChatHistoryResponse(arr: ByteArray, offset: Counter): FactionChatHistoryResponseBin {
        return FactionChatHistoryResponseBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * One String message.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionChatMessageRequest(arr: ByteArray, offset: Counter): FactionChatMessageRequestBin {
        return FactionChatMessageRequestBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * One String.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionTagColorsResponse(arr: ByteArray, offset: Counter): FactionTagColorsResponseBin {
        return FactionTagColorsResponseBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * One String identifying the member to remove.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionKickMemberRequest(arr: ByteArray, offset: Counter): FactionKickMemberRequestBin {
        return FactionKickMemberRequestBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * Empty request, id 608.
     */
    private fun fromBinComBelvofenPzoprotocolFactionFactionMyDetailsRequest(arr: ByteArray, offset: Counter): FactionMyDetailsRequestBin {
        return FactionMyDetailsRequestBin(
        )
    }

    /**
     * Empty request. The id 505 alone asks for the hero data that comes back under id 506.
     */
    private fun fromBinComBelvofenPzoprotocolGetHeroDataRequest(arr: ByteArray, offset: Counter): GetHeroDataRequestBin {
        return GetHeroDataRequestBin(
        )
    }

    /**
     * Two codes. Each branch advances the counter before yielding its constant, and the else
     * branch throws without advancing.
     */
    private fun fromBinComBelvofenPzoprotocolUdpBindResponse(arr: ByteArray, offset: Counter): UdpBindResponseBin {
        return when (arr[offset.get()]) {
            (1.toByte()) -> {
                offset.add(1); UdpBindResponseBin.SUCCESS
            }

            (2.toByte()) -> {
                offset.add(1); UdpBindResponseBin.INVALID
            }

            else -> {
                throw Exception("Not found enum value")
            }
        }
    }

    /**
     * Empty request, id 710.
     */
    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassQuestsRequest(arr: ByteArray, offset: Counter): BattlePassQuestsRequestBin {
        return BattlePassQuestsRequestBin(
        )
    }

    /**
     * An Int then a Bool.
     */
    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassClaimRewardRequest(arr: ByteArray, offset: Counter): BattlePassClaimRewardRequestBin {
        return BattlePassClaimRewardRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToBool(arr, offset)),
        )
    }

    /**
     * Empty request, id 708.
     */
    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassPremiumBuyRequest(arr: ByteArray, offset: Counter): BattlePassPremiumBuyRequestBin {
        return BattlePassPremiumBuyRequestBin(
        )
    }

    /**
     * Two lists built with `List(size) { }`, each size coming from `binToListSize`. The size is
     * read first, then the lambda runs once per index in ascending order, each call consuming one
     * Int. A size of 0 reads nothing more for that list.
     */
    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassClaimRewardResponse(arr: ByteArray, offset: Counter): BattlePassClaimRewardResponseBin {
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

    /**
     * Bool, String, Int, Bool, in that order.
     */
    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassPremiumBuyResponse(arr: ByteArray, offset: Counter): BattlePassPremiumBuyResponseBin {
        return BattlePassPremiumBuyResponseBin(
            (DecodeUtils.binToBool(arr, offset)),
            (DecodeUtils.binToString(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToBool(arr, offset)),
        )
    }

    /**
     * Two Longs, six checked lists (Int, Int, Int, Bool, Bool, Int) and two trailing Ints. Each
     * list's size is checked against the bytes left at the moment it is read, so later lists are
     * bounded by a smaller remainder.
     */
    private fun fromBinComBelvofenPzoprotocolBattlepassBattlePassQuestsResponse(arr: ByteArray, offset: Counter): BattlePassQuestsResponseBin {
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

    /**
     * One String.
     */
    private fun fromBinComBelvofenPzoprotocolLoginBannedResponse(arr: ByteArray, offset: Counter): LoginBannedResponseBin {
        return LoginBannedResponseBin(
            (DecodeUtils.binToString(arr, offset)),
        )
    }

    /**
     * Two Ints, two Longs, then four Ints. The Long pair sits in the middle, so the trailing Ints
     * depend on those reads consuming the right width.
     */
    private fun fromBinComBelvofenPzoprotocolFortSwampFortStateResponse(arr: ByteArray, offset: Counter): SwampFortStateResponseBin {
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

    /**
     * Opens like the swamp fort state (two Ints, two Longs) and then has a longer run of Ints. The
     * two readers are not interchangeable because the Int counts differ.
     */
    private fun fromBinComBelvofenPzoprotocolFortFactoryBaseStateResponse(arr: ByteArray, offset: Counter): FactoryBaseStateResponseBin {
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

    /**
     * The item list size goes through `binToListSize`, then each element is a bare item record.
     * The trailing Int is read after the whole list.
     */
    private fun fromBinComBelvofenPzoprotocolStashSyncStashResponse(arr: ByteArray, offset: Counter): SyncStashResponseBin {
        return SyncStashResponseBin(
            (List(binToListSize(arr, offset)) {
                (fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
            }),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolStashOpenWorldStashRequest(arr: ByteArray, offset: Counter): OpenWorldStashRequestBin {
        return OpenWorldStashRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * One Int, the same layout as the world stash request under id 274.
     */
    private fun fromBinComBelvofenPzoprotocolStashOpenStashRequest(arr: ByteArray, offset: Counter): OpenStashRequestBin {
        return OpenStashRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * Two Ints passed positionally.
     */
    private fun fromBinComBelvofenPzoprotocolStashTakeFromWorldStashRequest(arr: ByteArray, offset: Counter): TakeFromWorldStashRequestBin {
        return TakeFromWorldStashRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolStashBarStashUpgradeRequest(arr: ByteArray, offset: Counter): BarStashUpgradeRequestBin {
        return BarStashUpgradeRequestBin(
            (DecodeUtils.binToInt(arr, offset)),
        )
    }

    /**
     * Reads an Int count and rejects it when it is negative or larger than the number of bytes
     * left after the count. With a 20-byte array and the counter at 12 after the count, 8 is
     * accepted and 9 throws. It does not know the element width, so it caps a list at one element
     * per remaining byte.
     */
    private fun binToListSize(arr: ByteArray, offset: Counter): Int {
        val size = DecodeUtils.binToInt(arr, offset)
        if (size < 0 || size > arr.size - offset.get()) {
            throw Exception("Invalid list size")
        }
        return size
    }



    /**
     * This group names the Counter parameter count, but it is the same shared read position called
     * offset elsewhere. Both Int arguments are read left to right.
     */
    private fun fromBinComBelvofenPzoprotocolStashPutToStashRequest(arr: ByteArray, count: DecodeUtils.Counter): PutToStashRequestBin {
        return PutToStashRequestBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    /**
     * A Bool then five Ints, read left to right in one argument list.
     */
    private fun fromBinComBelvofenPzoprotocolStashBarStashUpgradeResponse(arr: ByteArray, count: DecodeUtils.Counter): BarStashUpgradeResponseBin {
        return BarStashUpgradeResponseBin(DecodeUtils.binToBool(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    /**
     * An Int, then a count read inline in `run` and mapped over `0 until` that count. Mapping over
     * an IntRange runs in ascending order, so items come out in wire order. A negative count
     * yields an empty list.
     */
    private fun fromBinComBelvofenPzoprotocolStashSyncWorldStashResponse(arr: ByteArray, count: DecodeUtils.Counter): SyncWorldStashResponseBin {
        return SyncWorldStashResponseBin(DecodeUtils.binToInt(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { fromBinComBelvofenPzoprotocolItemsItem(arr, count) } })
    }

    /**
     * Two Ints, the same layout as the put-to-stash request.
     */
    private fun fromBinComBelvofenPzoprotocolStashTakeFromStashRequest(arr: ByteArray, count: DecodeUtils.Counter): TakeFromStashRequestBin {
        return TakeFromStashRequestBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    /**
     * One Int. When it does not match, the server-side replies are ConnectResponse code 2 or the
     * separate message under id 528.
     */
    private fun fromBinComBelvofenPzoprotocolConnectRequest(arr: ByteArray, count: DecodeUtils.Counter): ConnectRequestBin {
        return ConnectRequestBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteDeclineRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteDeclineRequestBin {
        return SquadInviteDeclineRequestBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * One Int, the same shape as the decline request.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteAcceptRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteAcceptRequestBin {
        return SquadInviteAcceptRequestBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * One Int player id.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadKickRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadKickRequestBin {
        return SquadKickRequestBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * An Int, then an inline count and that many Ints, mapped in ascending order.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadStateResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadStateResponseBin {
        return SquadStateResponseBin(DecodeUtils.binToInt(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { DecodeUtils.binToInt(arr, count) } })
    }

    /**
     * One String message.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadChatMessageRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadChatMessageRequestBin {
        return SquadChatMessageRequestBin(DecodeUtils.binToString(arr, count))
    }

    /**
     * Int, String, String, Long, the same order as the faction chat reply.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadChatMessageResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadChatMessageResponseBin {
        return SquadChatMessageResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToLong(arr, count))
    }

    /**
     * One String.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadErrorResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadErrorResponseBin {
        return SquadErrorResponseBin(DecodeUtils.binToString(arr, count))
    }

    /**
     * One Int target.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteRequestBin {
        return SquadInviteRequestBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * Empty request, id 324.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadLeaveRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadLeaveRequestBin {
        return SquadLeaveRequestBin()
    }

    /**
     * A String then an Int.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadInviteResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadInviteResponseBin {
        return SquadInviteResponseBin(DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count))
    }

    /**
     * An Int then one String, the same shape as the faction chat history reply.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadChatHistoryResponse(arr: ByteArray, count: DecodeUtils.Counter): SquadChatHistoryResponseBin {
        return SquadChatHistoryResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count))
    }

    /**
     * Empty request, id 731.
     */
    private fun fromBinComBelvofenPzoprotocolSquadSquadChatHistoryRequest(arr: ByteArray, count: DecodeUtils.Counter): SquadChatHistoryRequestBin {
        return SquadChatHistoryRequestBin()
    }

    /**
     * Empty request. Its counterpart under id 511 is empty too, so a ping round trip carries only
     * the two type ids.
     */
    private fun fromBinComBelvofenPzoprotocolPingRequest(arr: ByteArray, count: DecodeUtils.Counter): PingRequestBin {
        return PingRequestBin()
    }

    /**
     * Empty request. The reply under id 523 carries the result.
     */
    private fun fromBinComBelvofenPzoprotocolDonateCaseApplyRewardRequest(arr: ByteArray, count: DecodeUtils.Counter): DonateCaseApplyRewardRequestBin {
        return DonateCaseApplyRewardRequestBin()
    }

    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolTimeResponse(arr: ByteArray, count: DecodeUtils.Counter): TimeResponseBin {
        return TimeResponseBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * One String.
     */
    private fun fromBinComBelvofenPzoprotocolStatesSwitchMapResponse(arr: ByteArray, count: DecodeUtils.Counter): SwitchMapResponseBin {
        return SwitchMapResponseBin(DecodeUtils.binToString(arr, count))
    }

    /**
     * An Int key followed by a Float value.
     */
    private fun fromBinComBelvofenPzoprotocolStatesFloatField(arr: ByteArray, count: DecodeUtils.Counter): FloatFieldBin {
        return FloatFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count))
    }

    /**
     * An Int key followed by a Double read with `binToDouble`.
     */
    private fun fromBinComBelvofenPzoprotocolStatesDoubleField(arr: ByteArray, count: DecodeUtils.Counter): DoubleFieldBin {
        return DoubleFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToDouble(arr, count))
    }

    /**
     * An Int key followed by a String value.
     */
    private fun fromBinComBelvofenPzoprotocolStatesStringField(arr: ByteArray, count: DecodeUtils.Counter): StringFieldBin {
        return StringFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count))
    }

    /**
     * Two Ints, then a count of nested tagged messages, each read through `decode`. Every element
     * therefore starts with its own Short type id. With a count of 2, each element is read as a
     * type id followed by the fields of the reader that id selects, for example 452 then an
     * IntField's two Ints.
     */
    private fun fromBinComBelvofenPzoprotocolStatesSyncFieldsResponse(arr: ByteArray, count: DecodeUtils.Counter): SyncFieldsResponseBin {
        return SyncFieldsResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { decode(arr, count) } })
    }

    /**
     * One Int object id.
     */
    private fun fromBinComBelvofenPzoprotocolStatesRemoveObjectFromMapResponse(arr: ByteArray, count: DecodeUtils.Counter): RemoveObjectFromMapResponseBin {
        return RemoveObjectFromMapResponseBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * An Int, a String, then a count of tagged messages read through `decode`, the same element
     * layout as the sync-fields reply.
     */
    private fun fromBinComBelvofenPzoprotocolStatesNewObjectResponse(arr: ByteArray, count: DecodeUtils.Counter): NewObjectResponseBin {
        return NewObjectResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), run { val is_array_length = DecodeUtils.binToInt(arr, count); (0 until is_array_length).map { decode(arr, count) } })
    }

    /**
     * Two Ints, key first.
     */
    private fun fromBinComBelvofenPzoprotocolStatesIntField(arr: ByteArray, count: DecodeUtils.Counter): IntFieldBin {
        return IntFieldBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    /**
     * Int, Float, Bool, Float, Float, evaluated left to right.
     */
    private fun fromBinComBelvofenPzoprotocolStatesTeleportStateResponse(arr: ByteArray, count: DecodeUtils.Counter): TeleportStateResponseBin {
        return TeleportStateResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToBool(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count))
    }

    /**
     * An Int id, then a full tagged message read by calling `decode` again. The response
     * counterpart of the request wrapper under id 600.
     */
    private fun fromBinComBelvofenPzoprotocolResponseWithID(arr: ByteArray, count: DecodeUtils.Counter): ResponseWithIDBin {
        return ResponseWithIDBin(DecodeUtils.binToInt(arr, count), decode(arr, count))
    }

    /**
     * Int, String, String, Int, Int.
     */
    private fun fromBinComBelvofenPzoprotocolAdminPanelRequest(arr: ByteArray, count: DecodeUtils.Counter): AdminPanelRequestBin {
        return AdminPanelRequestBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count))
    }

    /**
     * Empty reply, id 511.
     */
    private fun fromBinComBelvofenPzoprotocolPongResponse(arr: ByteArray, count: DecodeUtils.Counter): PongResponseBin {
        return PongResponseBin()
    }

    /**
     * The constant is chosen by the `when` expression first and the counter is advanced only
     * afterwards, so an unmatched byte throws without being consumed.
     */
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

    /**
     * Three codes. With the byte 3 the result is NOTHING_TO_RESET and the counter moves by one.
     */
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

    /**
     * Empty request, id 625.
     */
    private fun fromBinComBelvofenPzoprotocolSkillsResetPerksRequest(arr: ByteArray, count: DecodeUtils.Counter): ResetPerksRequestBin {
        return ResetPerksRequestBin()
    }

    /**
     * One Int skill id.
     */
    private fun fromBinComBelvofenPzoprotocolSkillsLearnSkillRequest(arr: ByteArray, count: DecodeUtils.Counter): LearnSkillRequestBin {
        return LearnSkillRequestBin(DecodeUtils.binToInt(arr, count))
    }

    /**
     * Every field is read inline in one long argument list. Kotlin evaluates arguments left to
     * right, so each call's position is its wire position. A new field has to be inserted at the
     * matching index, and a wrong type at any position shifts every later field.
     */
    private fun fromBinComBelvofenPzoprotocolGetPlayerInfoResponse(arr: ByteArray, count: DecodeUtils.Counter): GetPlayerInfoResponseBin {
        return GetPlayerInfoResponseBin(DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToBool(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToBool(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToFloat(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToInt(arr, count), DecodeUtils.binToString(arr, count), DecodeUtils.binToString(arr, count))
    }


/**
 * One String token.
 */
private fun fromBinComBelvofenPzoprotocolUdpSessionTokenResponse(arr: ByteArray, offset: Counter): UdpSessionTokenResponseBin {
val token = binToString(arr, offset)
return UdpSessionTokenResponseBin(token)
}

/**
 * One String body.
 */
private fun fromBinComBelvofenPzoprotocolCrashReportRequest(arr: ByteArray, offset: Counter): CrashReportRequestBin {
val body = binToString(arr, offset)
return CrashReportRequestBin(body)
}

/**
 * One Int value.
 */
private fun fromBinComBelvofenPzoprotocolReportPingRequest(arr: ByteArray, offset: Counter): ReportPingRequestBin {
val ping = binToInt(arr, offset)
return ReportPingRequestBin(ping)
}

/**
 * Empty reply. The id 504 alone signals it.
 */
private fun fromBinComBelvofenPzoprotocolErrorResponse(arr: ByteArray, offset: Counter): ErrorResponseBin {
return ErrorResponseBin()
}

/**
 * Container id first, then item id. The bonfire request under id 628 reads the same two Ints in
 * the opposite order.
 */
private fun fromBinComBelvofenPzoprotocolItemsSplitItemRequest(arr: ByteArray, offset: Counter): SplitItemRequestBin {
val ContainerId = binToInt(arr, offset)
val ItemId = binToInt(arr, offset)
return SplitItemRequestBin(ContainerId, ItemId)
}

/**
 * Two Ints, the device id then the artifact id.
 */
private fun fromBinComBelvofenPzoprotocolItemsArtifactChargeRequest(arr: ByteArray, offset: Counter): ArtifactChargeRequestBin {
val SyntherId = binToInt(arr, offset)
val ArtifactId = binToInt(arr, offset)
return ArtifactChargeRequestBin(SyntherId, ArtifactId)
}

/**
 * Four codes, 1 to 4, compared after widening the byte with `toInt`.
 */
private fun fromBinComBelvofenPzoprotocolItemsBuyItemResponse(arr: ByteArray, offset: Counter): BuyItemResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> BuyItemResponseBin.SUCCESS
2 -> BuyItemResponseBin.NO_MONEY
3 -> BuyItemResponseBin.NO_SPACE
4 -> BuyItemResponseBin.INVALID
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

/**
 * One Int.
 */
private fun fromBinComBelvofenPzoprotocolItemsWorkbenchRestoreRequest(arr: ByteArray, offset: Counter): WorkbenchRestoreRequestBin {
val ItemId = binToInt(arr, offset)
return WorkbenchRestoreRequestBin(ItemId)
}

/**
 * One Int item id.
 */
private fun fromBinComBelvofenPzoprotocolItemsWearItemRequest(arr: ByteArray, offset: Counter): WearItemRequestBin {
val ItemId = binToInt(arr, offset)
return WearItemRequestBin(ItemId)
}

/**
 * Six codes, 1 to 6. FAIL at 2 is a separate outcome from INVALID at 4.
 */
private fun fromBinComBelvofenPzoprotocolItemsJunkDismantleResponse(arr: ByteArray, offset: Counter): JunkDismantleResponseBin {
val item = arr[offset.get()]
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

/**
 * Item id first, then container id, the reverse of the split-item request.
 */
private fun fromBinComBelvofenPzoprotocolItemsBonfireCookRequest(arr: ByteArray, offset: Counter): BonfireCookRequestBin {
val ItemId = binToInt(arr, offset)
val ContainerId = binToInt(arr, offset)
return BonfireCookRequestBin(ItemId, ContainerId)
}

/**
 * One Int.
 */
private fun fromBinComBelvofenPzoprotocolItemsJunkDismantleRequest(arr: ByteArray, offset: Counter): JunkDismantleRequestBin {
val DismantleId = binToInt(arr, offset)
return JunkDismantleRequestBin(DismantleId)
}

/**
 * Three Ints then a String. The String is last, so its length does not affect where the Ints are
 * read from.
 */
private fun fromBinComBelvofenPzoprotocolItemsRefreshBulletsResponse(arr: ByteArray, offset: Counter): RefreshBulletsResponseBin {
val prevBulletsCount = binToInt(arr, offset)
val newBulletsCount = binToInt(arr, offset)
val newId = binToInt(arr, offset)
val prevBulletsGuid = binToString(arr, offset)
return RefreshBulletsResponseBin(prevBulletsCount, newBulletsCount, newId, prevBulletsGuid)
}

/**
 * Int, String, Int.
 */
private fun fromBinComBelvofenPzoprotocolItemsExchangeOldPartsRequest(arr: ByteArray, offset: Counter): ExchangeOldPartsRequestBin {
val TerminalId = binToInt(arr, offset)
val ModGuid = binToString(arr, offset)
val PartId = binToInt(arr, offset)
return ExchangeOldPartsRequestBin(TerminalId, ModGuid, PartId)
}

/**
 * An Int then a String.
 */
private fun fromBinComBelvofenPzoprotocolItemsWeaponModifyRequest(arr: ByteArray, offset: Counter): WeaponModifyRequestBin {
val ModId = binToInt(arr, offset)
val ModifyGuid = binToString(arr, offset)
return WeaponModifyRequestBin(ModId, ModifyGuid)
}

/**
 * Two codes.
 */
private fun fromBinComBelvofenPzoprotocolItemsBonfireCookResponse(arr: ByteArray, offset: Counter): BonfireCookResponseBin {
val item = arr[offset.get()]
val enumvalue = when (item.toInt()) {
1 -> BonfireCookResponseBin.SUCCESS
2 -> BonfireCookResponseBin.FAIL
else -> throw Exception("Not found enum value")
}
offset.add(1)
return enumvalue
}

/**
 * Six codes, with the same numbering pattern as the junk dismantle reply except code 3.
 */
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

/**
 * An Int offer id then a String.
 */
private fun fromBinComBelvofenPzoprotocolItemsBuyWeaponExchangeRequest(arr: ByteArray, offset: Counter): BuyWeaponExchangeRequestBin {
val ExchangeOfferId = binToInt(arr, offset)
val ConditionGuid = binToString(arr, offset)
return BuyWeaponExchangeRequestBin(ExchangeOfferId, ConditionGuid)
}

/**
 * Two codes.
 */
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
 * Mixes two nesting styles. Slot fields go through `decode` and so each carries a type id, while
 * weapons and detectors are count-prefixed lists of bare item records. Reading order is inventory,
 * safe, magazine, two bullet containers, the kit container, both hands, active weapon, weapons,
 * detectors, backpack, an Int active detector slot, active detector.
 */
private fun fromBinComBelvofenPzoprotocolItemsInventory(arr: ByteArray, offset: Counter): InventoryBin {
// Each `decode` result is typed only as BincoInterface, so `decode` accepts any known id here, for
// example 254 for an EmptyField or 256 for an Item.
val inventory = decode(arr, offset)
val safe = decode(arr, offset)
val magazine = decode(arr, offset)
val bulletContainer1 = decode(arr, offset)
val bulletContainer2 = decode(arr, offset)
val tinyKomplectContainer = decode(arr, offset)
val leftHand = decode(arr, offset)
val rightHand = decode(arr, offset)
val activeWeapon = decode(arr, offset)
// From here the layout switches to a count followed by item records with no type id. Using
// `decode` for these elements would read an item's first Int as part of a type id.
val weaponsArrayLen = binToInt(arr, offset)
val weapons = ArrayList<ItemBin>()
for (k in 0 until weaponsArrayLen) {
	weapons.add(fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
}
val detectorsArrayLen = binToInt(arr, offset)
val detectors = ArrayList<ItemBin>()
for (k in 0 until detectorsArrayLen) {
	detectors.add(fromBinComBelvofenPzoprotocolItemsItem(arr, offset))
}
// Back to a tagged read after both lists.
val backpack = decode(arr, offset)
// A plain Int sits between two tagged reads, so it must be read here and not grouped with the
// other slots.
val detectorActiveSlot = binToInt(arr, offset)
val activeDetector = decode(arr, offset)
return InventoryBin(inventory, safe, magazine, bulletContainer1, bulletContainer2, tinyKomplectContainer, leftHand, rightHand, activeWeapon, weapons, detectors, backpack, detectorActiveSlot, activeDetector)
}

/**
 * A Float, another Float, then a Bool.
 */
private fun fromBinComBelvofenPzoprotocolItemsAnomalyBrewPulseResponse(arr: ByteArray, offset: Counter): AnomalyBrewPulseResponseBin {
val anomalyId = binToFloat(arr, offset)
val pauseSeconds = binToFloat(arr, offset)
val success = binToBool(arr, offset)
return AnomalyBrewPulseResponseBin(anomalyId, pauseSeconds, success)
}

/**
 * Int slot, String shop id, Int count.
 */
private fun fromBinComBelvofenPzoprotocolItemsBuyItemRequest(arr: ByteArray, offset: Counter): BuyItemRequestBin {
val SlotId = binToInt(arr, offset)
val ShopGuid = binToString(arr, offset)
val Count = binToInt(arr, offset)
return BuyItemRequestBin(SlotId, ShopGuid, Count)
}

/**
 * Two codes.
 */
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

/**
 * Empty request. The reply under id 722 reports one of five outcomes.
 */
private fun fromBinComBelvofenPzoprotocolItemsScanDetectorRequest(arr: ByteArray, offset: Counter): ScanDetectorRequestBin {
return ScanDetectorRequestBin()
}

/**
 * Two codes.
 */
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

/**
 * One Int.
 */
private fun fromBinComBelvofenPzoprotocolItemsVssBlueprintCraftRequest(arr: ByteArray, offset: Counter): VssBlueprintCraftRequestBin {
val ItemId = binToInt(arr, offset)
return VssBlueprintCraftRequestBin(ItemId)
}

/**
 * One Int item id.
 */
private fun fromBinComBelvofenPzoprotocolItemsTakeOffItemRequest(arr: ByteArray, offset: Counter): TakeOffItemRequestBin {
val ItemId = binToInt(arr, offset)
return TakeOffItemRequestBin(ItemId)
}

/**
 * Five Ints, the device id followed by four detector ids.
 */
private fun fromBinComBelvofenPzoprotocolItemsArtifactSynthesisRequest(arr: ByteArray, offset: Counter): ArtifactSynthesisRequestBin {
val SyntherId = binToInt(arr, offset)
val Detector1 = binToInt(arr, offset)
val Detector2 = binToInt(arr, offset)
val Detector3 = binToInt(arr, offset)
val Detector4 = binToInt(arr, offset)
return ArtifactSynthesisRequestBin(SyntherId, Detector1, Detector2, Detector3, Detector4)
}

/**
 * Five count-prefixed Int lists read one after another. Each count sits right before its own
 * elements, so with counts 2, 0, 1, 0, 0 the reads are 2, Int, Int, 0, 1, Int, 0, 0.
 */
private fun fromBinComBelvofenPzoprotocolItemsGearExchangeProgressResponse(arr: ByteArray, offset: Counter): GearExchangeProgressResponseBin {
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

/**
 * Two codes.
 */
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

/**
 * One Int.
 */
private fun fromBinComBelvofenPzoprotocolItemsUseItemToHimselfRequest(arr: ByteArray, offset: Counter): UseItemToHimselfRequestBin {
val ItemId = binToInt(arr, offset)
return UseItemToHimselfRequestBin(ItemId)
}

/**
 * Five codes, 1 to 5.
 */
private fun fromBinComBelvofenPzoprotocolItemsScanDetectorResponse(arr: ByteArray, offset: Counter): ScanDetectorResponseBin {
val item = arr[offset.get()]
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

/**
 * Two codes.
 */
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

/**
 * One Float.
 */
private fun fromBinComBelvofenPzoprotocolItemsArtifactScanPulseResponse(arr: ByteArray, offset: Counter): ArtifactScanPulseResponseBin {
val seconds = binToFloat(arr, offset)
return ArtifactScanPulseResponseBin(seconds)
}

/**
 * One Int.
 */
private fun fromBinComBelvofenPzoprotocolItemsUpItemRequest(arr: ByteArray, offset: Counter): UpItemRequestBin {
val ItemId = binToInt(arr, offset)
return UpItemRequestBin(ItemId)
}


    /**
     * Two Ints. The same layout as the pour request under id 750.
     */
    private fun fromBinComBelvofenPzoprotocolItemsContainerPutArtifactRequest(arr: ByteArray, offset: Counter) : ContainerPutArtifactRequestBin {
        var customMessageScopeIndex = binToInt(arr, offset)
        var resultSlotIndex = binToInt(arr, offset)
        return ContainerPutArtifactRequestBin(customMessageScopeIndex, resultSlotIndex)
    }
    /**
     * Matches the raw Byte against `(1).toByte()` and `(2).toByte()`. Each branch advances before
     * yielding, and other bytes throw unconsumed.
     */
    private fun fromBinComBelvofenPzoprotocolItemsContainerPutArtifactResponse(arr: ByteArray, offset: Counter) : ContainerPutArtifactResponseBin {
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
                throw Exception("Not found enum value")
            }
        }
    }
    /**
     * Two Ints, slot first.
     */
    private fun fromBinComBelvofenPzoprotocolItemsUseItemToAnotherRequest(arr: ByteArray, offset: Counter) : UseItemToAnotherRequestBin {
        var inventorySlot = binToInt(arr, offset)
        var targetItemId = binToInt(arr, offset)
        return UseItemToAnotherRequestBin(inventorySlot, targetItemId)
    }
    /**
     * Item id then count, both Ints.
     */
    private fun fromBinComBelvofenPzoprotocolItemsSellItemRequest(arr: ByteArray, offset: Counter) : SellItemRequestBin {
        var itemId = binToInt(arr, offset)
        var count = binToInt(arr, offset)
        return SellItemRequestBin(itemId, count)
    }
    /**
     * An Int terminal id then a String code.
     */
    private fun fromBinComBelvofenPzoprotocolItemsTerminalCodeRequest(arr: ByteArray, offset: Counter) : TerminalCodeRequestBin {
        var terminalId = binToInt(arr, offset)
        var code = binToString(arr, offset)
        return TerminalCodeRequestBin(terminalId, code)
    }
    /**
     * Two Ints, read in the same order as the put-artifact request.
     */
    private fun fromBinComBelvofenPzoprotocolItemsContainerPourRequest(arr: ByteArray, offset: Counter) : ContainerPourRequestBin {
        var customMessageScopeIndex = binToInt(arr, offset)
        var resultSlotIndex = binToInt(arr, offset)
        return ContainerPourRequestBin(customMessageScopeIndex, resultSlotIndex)
    }
    /**
     * Calls the inventory reader directly, so no type id sits between this message's own id 260
     * and the inventory. The next bytes are the first slot's type id, which the inventory reader
     * passes to `decode`.
     */
    private fun fromBinComBelvofenPzoprotocolItemsSyncInventoryResponse(arr: ByteArray, offset: Counter) : SyncInventoryResponseBin {
        var inventoryData = fromBinComBelvofenPzoprotocolItemsInventory(arr, offset)
        return SyncInventoryResponseBin(inventoryData)
    }
    /**
     * The terminal id is read as a String here, while the terminal-code and old-parts requests
     * read theirs as an Int.
     */
    private fun fromBinComBelvofenPzoprotocolItemsGearExchangeRequest(arr: ByteArray, offset: Counter) : GearExchangeRequestBin {
        var terminalId = binToString(arr, offset)
        var variantIndex = binToInt(arr, offset)
        return GearExchangeRequestBin(terminalId, variantIndex)
    }
    /**
     * Four codes, 1 to 4.
     */
    private fun fromBinComBelvofenPzoprotocolItemsBuyRepaItemResponse(arr: ByteArray, offset: Counter) : BuyRepaItemResponseBin {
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
    /**
     * Int, String, Int.
     */
    private fun fromBinComBelvofenPzoprotocolItemsBuyRepaItemRequest(arr: ByteArray, offset: Counter) : BuyRepaItemRequestBin {
        var repaNumber = binToInt(arr, offset)
        var clientIdentifier = binToString(arr, offset)
        var stableId = binToInt(arr, offset)
        return BuyRepaItemRequestBin(repaNumber, clientIdentifier, stableId)
    }
    /**
     * Two codes.
     */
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
    /**
     * One Int item id.
     */
    private fun fromBinComBelvofenPzoprotocolItemsDestroyItemRequest(arr: ByteArray, offset: Counter) : DestroyItemRequestBin {
        var itemId = binToInt(arr, offset)
        return DestroyItemRequestBin(itemId)
    }
    /**
     * One Int slot index.
     */
    private fun fromBinComBelvofenPzoprotocolItemsContainerTakeArtifactRequest(arr: ByteArray, offset: Counter) : ContainerTakeArtifactRequestBin {
        var resultSlotIndex = binToInt(arr, offset)
        return ContainerTakeArtifactRequestBin(resultSlotIndex)
    }
    /**
     * Eight codes, 1 to 8. A byte of 9 or more throws.
     */
    private fun fromBinComBelvofenPzoprotocolItemsBuyArmorExchangeResponse(arr: ByteArray, offset: Counter) : BuyArmorExchangeResponseBin {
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
    /**
     * Two codes.
     */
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
    /**
     * Two codes.
     */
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
    /**
     * An Int then a String, the first two fields of the repa item request without its trailing
     * Int.
     */
    private fun fromBinComBelvofenPzoprotocolItemsBuyArmorExchangeRequest(arr: ByteArray, offset: Counter) : BuyArmorExchangeRequestBin {
        var repaNumber = binToInt(arr, offset)
        var clientIdentifier = binToString(arr, offset)
        return BuyArmorExchangeRequestBin(repaNumber, clientIdentifier)
    }
    /**
     * Eight codes in the same positions as the armor exchange reply, with NO_PREV_WEAPON at 6
     * where that reply has NO_PREV_ARMOR.
     */
    private fun fromBinComBelvofenPzoprotocolItemsBuyWeaponExchangeResponse(arr: ByteArray, offset: Counter) : BuyWeaponExchangeResponseBin {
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
     * Empty request. The progress lists come back under id 641.
     */
    private fun fromBinComBelvofenPzoprotocolItemsGearExchangeProgressRequest(arr: ByteArray, offset: Counter) : GearExchangeProgressRequestBin {
        return GearExchangeProgressRequestBin()
    }
    /**
     * Four codes, 1 to 4.
     */
    private fun fromBinComBelvofenPzoprotocolItemsSplitItemResponse(arr: ByteArray, offset: Counter) : SplitItemResponseBin {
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
    /**
     * Int code, String message, then two Ints.
     */
    private fun fromBinComBelvofenPzoprotocolItemsUpItemResponse(arr: ByteArray, offset: Counter) : UpItemResponseBin {
        var upResultCode = binToInt(arr, offset)
        var upResultMessage = binToString(arr, offset)
        var updatedItemOrZero = binToInt(arr, offset)
        var upItemId = binToInt(arr, offset)
        return UpItemResponseBin(upResultCode, upResultMessage, updatedItemOrZero, upItemId)
    }
    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolItemsInjectorCraftRequest(arr: ByteArray, offset: Counter) : InjectorCraftRequestBin {
        var injectorUniqueId = binToInt(arr, offset)
        return InjectorCraftRequestBin(injectorUniqueId)
    }
    /**
     * Four codes, 1 to 4.
     */
    private fun fromBinComBelvofenPzoprotocolItemsExchangeOldPartsResponse(arr: ByteArray, offset: Counter) : ExchangeOldPartsResponseBin {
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
    /**
     * One Int cash value.
     */
    private fun fromBinComBelvofenPzoprotocolItemsRefreshMoneyResponse(arr: ByteArray, offset: Counter) : RefreshMoneyResponseBin {
        var playerCash = binToInt(arr, offset)
        return RefreshMoneyResponseBin(playerCash)
    }
    /**
     * One Int item id.
     */
    private fun fromBinComBelvofenPzoprotocolItemsDropItemRequest(arr: ByteArray, offset: Counter) : DropItemRequestBin {
        var itemId = binToInt(arr, offset)
        return DropItemRequestBin(itemId)
    }
    /**
     * Reads nothing. In an inventory slot it occupies only its type id 254.
     */
    private fun fromBinComBelvofenPzoprotocolItemsEmptyField(arr: ByteArray, offset: Counter) : EmptyFieldBin {
        return EmptyFieldBin()
    }
    /**
     * Three Ints: slot, item id, durability.
     */
    private fun fromBinComBelvofenPzoprotocolItemsRefreshArmorDurResponse(arr: ByteArray, offset: Counter) : RefreshArmorDurResponseBin {
        var slot = binToInt(arr, offset)
        var itemId = binToInt(arr, offset)
        var currentDurability = binToInt(arr, offset)
        return RefreshArmorDurResponseBin(slot, itemId, currentDurability)
    }
    /**
     * An Int item id followed by five count-prefixed Int lists. Each list's count is read
     * immediately before its elements, so the counts cannot be read ahead of time.
     */
    private fun fromBinComBelvofenPzoprotocolItemsGearExchangeResponse(arr: ByteArray, offset: Counter) : GearExchangeResponseBin {
        var itemId = binToInt(arr, offset)
        val lengthOldItems = binToInt(arr, offset)
        var oldItems = mutableListOf<Int>()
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
     * Bare item record used by each item list in this file: Int id, String prefab name, four Ints
     * (quality, price, weight, slot), then String name and description. It reads no type id
     * itself; only the dispatch entry 256 puts one in front.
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
    /**
     * A count-prefixed list of Int ids, the same layout as the remove-items event under id 151.
     */
    private fun fromBinComBelvofenPzoprotocolItemsDropItemResponse(arr: ByteArray, offset: Counter) : DropItemResponseBin {
        val lengthRemoveItems = binToInt(arr, offset)
        var removeItems = mutableListOf<Int>()
        for(i in 0 until lengthRemoveItems) {
            removeItems.add(binToInt(arr, offset))
        }
        return DropItemResponseBin(removeItems)
    }
    /**
     * Int, Int, Float, Int.
     */
    private fun fromBinComBelvofenPzoprotocolEventsVibrosInfoResponse(arr: ByteArray, offset: Counter) : VibrosInfoResponseBin {
        var vibros = binToInt(arr, offset)
        var vibrosOck = binToInt(arr, offset)
        var vibrosReloadMultitplier = binToFloat(arr, offset)
        var activeBerserkCellsMask = binToInt(arr, offset)
        return VibrosInfoResponseBin(vibros, vibrosOck, vibrosReloadMultitplier, activeBerserkCellsMask)
    }
    /**
     * Int, Float, Bool, Float, Bool, Float, Float. The two Bools break up the Floats, so each read
     * has to stay in its place.
     */
    private fun fromBinComBelvofenPzoprotocolEventsEmissionStateResponse(arr: ByteArray, offset: Counter) : EmissionStateResponseBin {
        var sceneIndex = binToInt(arr, offset)
        var reactorFieldSize = binToFloat(arr, offset)
        var emissionDanger = binToBool(arr, offset)
        var ventValve1 = binToFloat(arr, offset)
        var ventValve1Open = binToBool(arr, offset)
        var ventValve2 = binToFloat(arr, offset)
        var ventValve3 = binToFloat(arr, offset)
        return EmissionStateResponseBin(sceneIndex, reactorFieldSize, emissionDanger, ventValve1, ventValve1Open, ventValve2, ventValve3)
    }
    /**
     * A count then that many Int ids.
     */
    private fun fromBinComBelvofenPzoprotocolEventsPlayerRemoveItemsResponse(arr: ByteArray, offset: Counter) : PlayerRemoveItemsResponseBin {
        val lengthRemoveItems = binToInt(arr, offset)
        var removeItems = mutableListOf<Int>()
        for(i in 0 until lengthRemoveItems) {
            removeItems.add(binToInt(arr, offset))
        }
        return PlayerRemoveItemsResponseBin(removeItems)
    }


    /**
     * An Int id then two Floats.
     */
    private fun fromBinComBelvofenPzoprotocolEventsMapObjectDamagedResponse(arr: ByteArray, offset: DecodeUtils.Counter): MapObjectDamagedResponseBin {
        val objectId = DecodeUtils.binToInt(arr, offset)
        val hp = DecodeUtils.binToFloat(arr, offset)
        val maxHp = DecodeUtils.binToFloat(arr, offset)
        return MapObjectDamagedResponseBin(objectId, hp, maxHp)
    }

    /**
     * A Bool, two Floats, then a String. The coordinates are read even when the flag is false.
     */
    private fun fromBinComBelvofenPzoprotocolEventsQuestPointerResponse(arr: ByteArray, offset: DecodeUtils.Counter): QuestPointerResponseBin {
        val isActive = DecodeUtils.binToBool(arr, offset)
        val targetX = DecodeUtils.binToFloat(arr, offset)
        val targetY = DecodeUtils.binToFloat(arr, offset)
        val questTitle = DecodeUtils.binToString(arr, offset)
        return QuestPointerResponseBin(isActive, targetX, targetY, questTitle)
    }

    /**
     * Empty notification, id 153.
     */
    private fun fromBinComBelvofenPzoprotocolEventsSoonVibrosSkillResponse(arr: ByteArray, offset: DecodeUtils.Counter): SoonVibrosSkillResponseBin {
        return SoonVibrosSkillResponseBin()
    }

    /**
     * A Bool then a Float.
     */
    private fun fromBinComBelvofenPzoprotocolEventsArenaMatchStateResponse(arr: ByteArray, offset: DecodeUtils.Counter): ArenaMatchStateResponseBin {
        val isActive = DecodeUtils.binToBool(arr, offset)
        val timeLeft = DecodeUtils.binToFloat(arr, offset)
        return ArenaMatchStateResponseBin(isActive, timeLeft)
    }

    /**
     * An Int then two Floats.
     */
    private fun fromBinComBelvofenPzoprotocolEventsShootMissResponse(arr: ByteArray, offset: DecodeUtils.Counter): ShootMissResponseBin {
        val targetId = DecodeUtils.binToInt(arr, offset)
        val x = DecodeUtils.binToFloat(arr, offset)
        val y = DecodeUtils.binToFloat(arr, offset)
        return ShootMissResponseBin(targetId, x, y)
    }

    /**
     * Two Floats.
     */
    private fun fromBinComBelvofenPzoprotocolEventsShootObstacleHitResponse(arr: ByteArray, offset: DecodeUtils.Counter): ShootObstacleHitResponseBin {
        val x = DecodeUtils.binToFloat(arr, offset)
        val y = DecodeUtils.binToFloat(arr, offset)
        return ShootObstacleHitResponseBin(x, y)
    }

    /**
     * Empty notification, id 152.
     */
    private fun fromBinComBelvofenPzoprotocolEventsSoonVibrosResponse(arr: ByteArray, offset: DecodeUtils.Counter): SoonVibrosResponseBin {
        return SoonVibrosResponseBin()
    }

    /**
     * One Int.
     */
    private fun fromBinComBelvofenPzoprotocolEventsAnomalyMoveSlowResponse(arr: ByteArray, offset: DecodeUtils.Counter): AnomalyMoveSlowResponseBin {
        val targetId = DecodeUtils.binToInt(arr, offset)
        return AnomalyMoveSlowResponseBin(targetId)
    }

    /**
     * Int, String, String, Int.
     */
    private fun fromBinComBelvofenPzoprotocolEventsHudToastNotificationResponse(arr: ByteArray, offset: DecodeUtils.Counter): HudToastNotificationResponseBin {
        val toastType = DecodeUtils.binToInt(arr, offset)
        val title = DecodeUtils.binToString(arr, offset)
        val message = DecodeUtils.binToString(arr, offset)
        val durationMs = DecodeUtils.binToInt(arr, offset)
        return HudToastNotificationResponseBin(toastType, title, message, durationMs)
    }

    /**
     * Two Strings, product id first.
     */
    private fun fromBinComBelvofenPzoprotocolDonateBuyRequest(arr: ByteArray, offset: DecodeUtils.Counter): DonateBuyRequestBin {
        val productId = DecodeUtils.binToString(arr, offset)
        val platform = DecodeUtils.binToString(arr, offset)
        return DonateBuyRequestBin(productId, platform)
    }

    /**
     * Bool, Int, two Strings, then four Ints.
     */
    private fun fromBinComBelvofenPzoprotocolDonateBuyResponse(arr: ByteArray, offset: DecodeUtils.Counter): DonateBuyResponseBin {
        val success = DecodeUtils.binToBool(arr, offset)
        val errorCode = DecodeUtils.binToInt(arr, offset)
        val productId = DecodeUtils.binToString(arr, offset)
        val transactionId = DecodeUtils.binToString(arr, offset)
        val crystals = DecodeUtils.binToInt(arr, offset)
        val vbucks = DecodeUtils.binToInt(arr, offset)
        val lives = DecodeUtils.binToInt(arr, offset)
        val ap = DecodeUtils.binToInt(arr, offset)
        return DonateBuyResponseBin(success, errorCode, productId, transactionId, crystals, vbucks, lives, ap)
    }

    /**
     * An Int followed by a String.
     */
    private fun fromBinComBelvofenPzoprotocolConnectVersionMismatch(arr: ByteArray, offset: DecodeUtils.Counter): ConnectVersionMismatchBin {
        val requiredVersion = DecodeUtils.binToInt(arr, offset)
        val storeUrl = DecodeUtils.binToString(arr, offset)
        return ConnectVersionMismatchBin(requiredVersion, storeUrl)
    }

    /**
     * One Int state. The hero-data reader uses it per quest element, and it is also reachable
     * alone under id 509.
     */
    private fun fromBinComBelvofenPzoprotocolGetHeroDataResponseQuest(arr: ByteArray, offset: DecodeUtils.Counter): GetHeroDataResponseBin.QuestBin {
        val state = DecodeUtils.binToInt(arr, offset)
        return GetHeroDataResponseBin.QuestBin(state)
    }

    /**
     * Reads a long fixed sequence of fields, lists and one nested inventory. Every read depends on
     * all earlier reads having consumed exactly the right bytes, so any change must keep the order
     * here, the wire order, and the constructor's parameter order in step.
     */
    private fun fromBinComBelvofenPzoprotocolGetHeroDataResponse(arr: ByteArray, offset: DecodeUtils.Counter): GetHeroDataResponseBin {
        val id = DecodeUtils.binToInt(arr, offset)
        val questsCount = DecodeUtils.binToInt(arr, offset)
        // Mapping over `0 until questsCount` runs the element reader once per index in ascending
        // order. `toMutableList` then gives the constructor a mutable list.
        val quests = (0 until questsCount).map { fromBinComBelvofenPzoprotocolGetHeroDataResponseQuest(arr, offset) }.toMutableList()
        val combatExp = DecodeUtils.binToInt(arr, offset)
        val skillsCount = DecodeUtils.binToInt(arr, offset)
        val skills = (0 until skillsCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val money = DecodeUtils.binToInt(arr, offset)
        // The inventory is read through its reader directly, so no type id precedes it. Its slots
        // still carry their own ids.
        val inventory = fromBinComBelvofenPzoprotocolItemsInventory(arr, offset)
        val survivalExp = DecodeUtils.binToInt(arr, offset)
        val supportExp = DecodeUtils.binToInt(arr, offset)
        val repaBar = DecodeUtils.binToInt(arr, offset)
        val donatMoney = DecodeUtils.binToInt(arr, offset)
        val stamina = DecodeUtils.binToInt(arr, offset)
        val pdaBg = DecodeUtils.binToString(arr, offset)
        val mzaBg = DecodeUtils.binToString(arr, offset)
        val killsKaban = DecodeUtils.binToInt(arr, offset)
        val killsZombie = DecodeUtils.binToInt(arr, offset)
        val killsDog = DecodeUtils.binToInt(arr, offset)
        val totalKills = DecodeUtils.binToInt(arr, offset)
        val level = DecodeUtils.binToInt(arr, offset)
        // A Long among Ints. Reading it with `binToInt` would shift every later field.
        val premiumUntilMs = DecodeUtils.binToLong(arr, offset)
        val premiumActive = DecodeUtils.binToBool(arr, offset)
        val combatExpSpent = DecodeUtils.binToInt(arr, offset)
        val survivalExpSpent = DecodeUtils.binToInt(arr, offset)
        val supportExpSpent = DecodeUtils.binToInt(arr, offset)
        val oneTimeQuestsDoneCount = DecodeUtils.binToInt(arr, offset)
        // Count-prefixed Int lists follow the same pattern as the quest list. A negative count
        // gives an empty list.
        val oneTimeQuestsDone = (0 until oneTimeQuestsDoneCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val levelRewardsClaimedCount = DecodeUtils.binToInt(arr, offset)
        val levelRewardsClaimed = (0 until levelRewardsClaimedCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val barmanDogsKillsStart = DecodeUtils.binToInt(arr, offset)
        val popKabanKillsStart = DecodeUtils.binToInt(arr, offset)
        val popDogKillsStart = DecodeUtils.binToInt(arr, offset)
        val tutorialDogKillsStart = DecodeUtils.binToInt(arr, offset)
        val tutorialKabanKillsStart = DecodeUtils.binToInt(arr, offset)
        val killsBandit = DecodeUtils.binToInt(arr, offset)
        // The JSON text is kept as a plain String. No parsing happens here.
        val barBountyJson = DecodeUtils.binToString(arr, offset)
        val factionId = DecodeUtils.binToInt(arr, offset)
        val factionIsLeader = DecodeUtils.binToBool(arr, offset)
        val combatWeaponDamage = DecodeUtils.binToFloat(arr, offset)
        val combatReloadSec = DecodeUtils.binToFloat(arr, offset)
        val combatWeaponRange = DecodeUtils.binToInt(arr, offset)
        val combatFireRateSec = DecodeUtils.binToFloat(arr, offset)
        val combatAccuracy = DecodeUtils.binToFloat(arr, offset)
        val combatCritChance = DecodeUtils.binToFloat(arr, offset)
        val combatCritMultiplier = DecodeUtils.binToFloat(arr, offset)
        val combatThickSkin = DecodeUtils.binToBool(arr, offset)
        val combatWalkSpeed = DecodeUtils.binToFloat(arr, offset)
        val combatRunSpeed = DecodeUtils.binToFloat(arr, offset)
        val donateLimitedMaskhalatRemaining = DecodeUtils.binToInt(arr, offset)
        val donateLimitedMosinka9mayRemaining = DecodeUtils.binToInt(arr, offset)
        val achievementsCount = DecodeUtils.binToInt(arr, offset)
        // A count-prefixed list of Strings, each read with `binToString`.
        val achievements = (0 until achievementsCount).map { DecodeUtils.binToString(arr, offset) }.toMutableList()
        val harvestSpawnerHerbs = DecodeUtils.binToInt(arr, offset)
        val barStashUpgradeRes = DecodeUtils.binToInt(arr, offset)
        val barStashUpgradeDonat = DecodeUtils.binToInt(arr, offset)
        val egerInspectMask = DecodeUtils.binToInt(arr, offset)
        val bolotnikHerbNeed = DecodeUtils.binToInt(arr, offset)
        val yusufMontanaKillDone = DecodeUtils.binToBool(arr, offset)
        val atpRaidBanditKillsStart = DecodeUtils.binToInt(arr, offset)
        val synthesisSuccessTotal = DecodeUtils.binToInt(arr, offset)
        val killsPlayer = DecodeUtils.binToInt(arr, offset)
        val playTimeSec = DecodeUtils.binToInt(arr, offset)
        val artifactT1SeriesJson = DecodeUtils.binToString(arr, offset)
        val mainSynthesisSuccessTotal = DecodeUtils.binToInt(arr, offset)
        val bonfireCookSuccessTotal = DecodeUtils.binToInt(arr, offset)
        val bonfireChertovkaSuccessTotal = DecodeUtils.binToInt(arr, offset)
        val bonfireDailyClaimedGameDay = DecodeUtils.binToInt(arr, offset)
        val battlePassExp = DecodeUtils.binToInt(arr, offset)
        val battlePassLevel = DecodeUtils.binToInt(arr, offset)
        val battlePassPremiumActive = DecodeUtils.binToBool(arr, offset)
        val battlePassFreeClaimedCount = DecodeUtils.binToInt(arr, offset)
        // Two count-prefixed lists, free then premium, each with its own count.
        val battlePassFreeClaimed = (0 until battlePassFreeClaimedCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val battlePassPremiumClaimedCount = DecodeUtils.binToInt(arr, offset)
        val battlePassPremiumClaimed = (0 until battlePassPremiumClaimedCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val mutantWaveKabanKillsStart = DecodeUtils.binToInt(arr, offset)
        val podvalEntryLockedUntilMs = DecodeUtils.binToLong(arr, offset)
        val yusufMontanaKeyDone = DecodeUtils.binToBool(arr, offset)
        val repaKordon = DecodeUtils.binToInt(arr, offset)
        val repaSvalka = DecodeUtils.binToInt(arr, offset)
        val repaLyubech = DecodeUtils.binToInt(arr, offset)
        // Two Longs with a Float between them.
        val artifactScanBoostUntilMs = DecodeUtils.binToLong(arr, offset)
        val artifactScanBoostRadius = DecodeUtils.binToFloat(arr, offset)
        val artifactScanCooldownUntilMs = DecodeUtils.binToLong(arr, offset)
        val killsKrovosos = DecodeUtils.binToInt(arr, offset)
        val egerKrovososKillsStart = DecodeUtils.binToInt(arr, offset)
        // Arguments are passed positionally, so their order must match the constructor's
        // parameters. The order of the reads above is what matches the wire.
        return GetHeroDataResponseBin(id, quests, combatExp, skills, money, inventory, survivalExp, supportExp, repaBar, donatMoney, stamina, pdaBg, mzaBg, killsKaban, killsZombie, killsDog, totalKills, level, premiumUntilMs, premiumActive, combatExpSpent, survivalExpSpent, supportExpSpent, oneTimeQuestsDone, levelRewardsClaimed, barmanDogsKillsStart, popKabanKillsStart, popDogKillsStart, tutorialDogKillsStart, tutorialKabanKillsStart, killsBandit, barBountyJson, factionId, factionIsLeader, combatWeaponDamage, combatReloadSec, combatWeaponRange, combatFireRateSec, combatAccuracy, combatCritChance, combatCritMultiplier, combatThickSkin, combatWalkSpeed, combatRunSpeed, donateLimitedMaskhalatRemaining, donateLimitedMosinka9mayRemaining, achievements, harvestSpawnerHerbs, barStashUpgradeRes, barStashUpgradeDonat, egerInspectMask, bolotnikHerbNeed, yusufMontanaKillDone, atpRaidBanditKillsStart, synthesisSuccessTotal, killsPlayer, playTimeSec, artifactT1SeriesJson, mainSynthesisSuccessTotal, bonfireCookSuccessTotal, bonfireChertovkaSuccessTotal, bonfireDailyClaimedGameDay, battlePassExp, battlePassLevel, battlePassPremiumActive, battlePassFreeClaimed, battlePassPremiumClaimed, mutantWaveKabanKillsStart, podvalEntryLockedUntilMs, yusufMontanaKeyDone, repaKordon, repaSvalka, repaLyubech, artifactScanBoostUntilMs, artifactScanBoostRadius, artifactScanCooldownUntilMs, killsKrovosos, egerKrovososKillsStart)
    }



    // Reads the message type id from the array and decodes the message that belongs to it.
    @Throws(Exception::class)
    fun decode(arr: ByteArray, offset: DecodeUtils.Counter): BincoInterface {
        // The type id is read as a Short and matched against literal ids. The cases are not in
        // numeric order, so a new id can go anywhere as long as it is not already listed, because
        // `when` takes the first matching branch.
        when(DecodeUtils.binToShort(arr, offset)) {
            // Ids 1 to 4 are the login and registration pairs. Each branch returns immediately, so
            // only one top-level reader runs per call. The `as` cast is checked at runtime.
            1.toShort() -> return fromBinComBelvofenPzoprotocolAuthLoginRequest(arr, offset) as BincoInterface
            2.toShort() -> return fromBinComBelvofenPzoprotocolAuthLoginResponse(arr, offset) as BincoInterface
            3.toShort() -> return fromBinComBelvofenPzoprotocolAuthRegistrationRequest(arr, offset) as BincoInterface
            4.toShort() -> return fromBinComBelvofenPzoprotocolAuthRegistrationResponse(arr, offset) as BincoInterface
            // Chat uses the 50s. The branch order here does not follow the numbers.
            55.toShort() -> return fromBinComBelvofenPzoprotocolChatOnWriteChatMessageRequest(arr, offset) as BincoInterface
            56.toShort() -> return fromBinComBelvofenPzoprotocolChatOnWriteChatMessageResponse(arr, offset) as BincoInterface
            50.toShort() -> return fromBinComBelvofenPzoprotocolChatBesideChatMessageRequest(arr, offset) as BincoInterface
            51.toShort() -> return fromBinComBelvofenPzoprotocolChatBesideChatMessageResponse(arr, offset) as BincoInterface
            52.toShort() -> return fromBinComBelvofenPzoprotocolChatGlobalChatMessageRequest(arr, offset) as BincoInterface
            53.toShort() -> return fromBinComBelvofenPzoprotocolChatGlobalChatMessageResponse(arr, offset) as BincoInterface
            // Clan messages occupy 100 to 118.
            100.toShort() -> return fromBinComBelvofenPzoprotocolClansAcceptRequestToClanRequest(arr, offset) as BincoInterface
            101.toShort() -> return fromBinComBelvofenPzoprotocolClansAcceptRequestToClanResponse(arr, offset) as BincoInterface
            102.toShort() -> return fromBinComBelvofenPzoprotocolClansBeginControlPointWarResponse(arr, offset) as BincoInterface
            103.toShort() -> return fromBinComBelvofenPzoprotocolClansControlMapRequest(arr, offset) as BincoInterface
            104.toShort() -> return fromBinComBelvofenPzoprotocolClansControlMapResponse(arr, offset) as BincoInterface
            // Id 105 reads a single point record directly. Inside the control map list, the same
            // reader runs without an id.
            105.toShort() -> return fromBinComBelvofenPzoprotocolClansControlMapResponsePointInfo(arr, offset) as BincoInterface
            106.toShort() -> return fromBinComBelvofenPzoprotocolClansCreateNewClanRequest(arr, offset) as BincoInterface
            107.toShort() -> return fromBinComBelvofenPzoprotocolClansCreateNewClanResponse(arr, offset) as BincoInterface
            108.toShort() -> return fromBinComBelvofenPzoprotocolClansEndControlPointWarResponse(arr, offset) as BincoInterface
            109.toShort() -> return fromBinComBelvofenPzoprotocolClansGetClanInfoRequest(arr, offset) as BincoInterface
            110.toShort() -> return fromBinComBelvofenPzoprotocolClansGetClanInfoResponse(arr, offset) as BincoInterface
            111.toShort() -> return fromBinComBelvofenPzoprotocolClansGetClanNamesRequest(arr, offset) as BincoInterface
            112.toShort() -> return fromBinComBelvofenPzoprotocolClansGetClanNamesResponse(arr, offset) as BincoInterface
            113.toShort() -> return fromBinComBelvofenPzoprotocolClansKickFromClanRequest(arr, offset) as BincoInterface
            114.toShort() -> return fromBinComBelvofenPzoprotocolClansKickFromClanResponse(arr, offset) as BincoInterface
            115.toShort() -> return fromBinComBelvofenPzoprotocolClansLeaveClanRequest(arr, offset) as BincoInterface
            116.toShort() -> return fromBinComBelvofenPzoprotocolClansLeaveClanResponse(arr, offset) as BincoInterface
            117.toShort() -> return fromBinComBelvofenPzoprotocolClansRejectRequestToClanRequest(arr, offset) as BincoInterface
            118.toShort() -> return fromBinComBelvofenPzoprotocolClansRequestToJoinClanRequest(arr, offset) as BincoInterface
            // Events occupy 150 to 158.
            150.toShort() -> return fromBinComBelvofenPzoprotocolEventsMapObjectDamagedResponse(arr, offset) as BincoInterface
            151.toShort() -> return fromBinComBelvofenPzoprotocolEventsPlayerRemoveItemsResponse(arr, offset) as BincoInterface
            152.toShort() -> return fromBinComBelvofenPzoprotocolEventsSoonVibrosResponse(arr, offset) as BincoInterface
            153.toShort() -> return fromBinComBelvofenPzoprotocolEventsSoonVibrosSkillResponse(arr, offset) as BincoInterface
            154.toShort() -> return fromBinComBelvofenPzoprotocolEventsVibrosInfoResponse(arr, offset) as BincoInterface
            155.toShort() -> return fromBinComBelvofenPzoprotocolEventsEmissionStateResponse(arr, offset) as BincoInterface
            156.toShort() -> return fromBinComBelvofenPzoprotocolEventsShootObstacleHitResponse(arr, offset) as BincoInterface
            157.toShort() -> return fromBinComBelvofenPzoprotocolEventsShootMissResponse(arr, offset) as BincoInterface
            158.toShort() -> return fromBinComBelvofenPzoprotocolEventsAnomalyMoveSlowResponse(arr, offset) as BincoInterface
            // Exchange messages occupy 200 to 214.
            200.toShort() -> return fromBinComBelvofenPzoprotocolExchangeDiscardExchangeRequest(arr, offset) as BincoInterface
            201.toShort() -> return fromBinComBelvofenPzoprotocolExchangeDiscardExchangeResponse(arr, offset) as BincoInterface
            202.toShort() -> return fromBinComBelvofenPzoprotocolExchangeDismissExchangeRequest(arr, offset) as BincoInterface
            203.toShort() -> return fromBinComBelvofenPzoprotocolExchangeDismissExchangeResponse(arr, offset) as BincoInterface
            204.toShort() -> return fromBinComBelvofenPzoprotocolExchangeExchangeItemsUpdateRequest(arr, offset) as BincoInterface
            205.toShort() -> return fromBinComBelvofenPzoprotocolExchangeExchangeItemsUpdateResponse(arr, offset) as BincoInterface
            206.toShort() -> return fromBinComBelvofenPzoprotocolExchangeExchangeReadyRequest(arr, offset) as BincoInterface
            207.toShort() -> return fromBinComBelvofenPzoprotocolExchangeExchangeReadyResponse(arr, offset) as BincoInterface
            208.toShort() -> return fromBinComBelvofenPzoprotocolExchangeNewExchangeRequest(arr, offset) as BincoInterface
            209.toShort() -> return fromBinComBelvofenPzoprotocolExchangeNewExchangeResponse(arr, offset) as BincoInterface
            210.toShort() -> return fromBinComBelvofenPzoprotocolExchangeSubmitExchangeRequest(arr, offset) as BincoInterface
            211.toShort() -> return fromBinComBelvofenPzoprotocolExchangeSubmitExchangeRequestResponse(arr, offset) as BincoInterface
            212.toShort() -> return fromBinComBelvofenPzoprotocolExchangeSubmitExchangeResponse(arr, offset) as BincoInterface
            213.toShort() -> return fromBinComBelvofenPzoprotocolExchangeExchangeUnreadyRequest(arr, offset) as BincoInterface
            214.toShort() -> return fromBinComBelvofenPzoprotocolExchangeExchangeUnreadyResponse(arr, offset) as BincoInterface
            // Item messages start at 250.
            250.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyItemRequest(arr, offset) as BincoInterface
            251.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyItemResponse(arr, offset) as BincoInterface
            252.toShort() -> return fromBinComBelvofenPzoprotocolItemsDropItemRequest(arr, offset) as BincoInterface
            253.toShort() -> return fromBinComBelvofenPzoprotocolItemsDropItemResponse(arr, offset) as BincoInterface
            // Empty slot marker, used where the inventory reader calls `decode`.
            254.toShort() -> return fromBinComBelvofenPzoprotocolItemsEmptyField(arr, offset) as BincoInterface
            255.toShort() -> return fromBinComBelvofenPzoprotocolItemsInventory(arr, offset) as BincoInterface
            // Tags a bare item record with id 256. Item lists inside other messages skip this id.
            256.toShort() -> return fromBinComBelvofenPzoprotocolItemsItem(arr, offset) as BincoInterface
            257.toShort() -> return fromBinComBelvofenPzoprotocolItemsRefreshBulletsResponse(arr, offset) as BincoInterface
            258.toShort() -> return fromBinComBelvofenPzoprotocolItemsRefreshMoneyResponse(arr, offset) as BincoInterface
            259.toShort() -> return fromBinComBelvofenPzoprotocolItemsSellItemRequest(arr, offset) as BincoInterface
            260.toShort() -> return fromBinComBelvofenPzoprotocolItemsSyncInventoryResponse(arr, offset) as BincoInterface
            261.toShort() -> return fromBinComBelvofenPzoprotocolItemsTakeOffItemRequest(arr, offset) as BincoInterface
            262.toShort() -> return fromBinComBelvofenPzoprotocolItemsUpItemRequest(arr, offset) as BincoInterface
            263.toShort() -> return fromBinComBelvofenPzoprotocolItemsUpItemResponse(arr, offset) as BincoInterface
            264.toShort() -> return fromBinComBelvofenPzoprotocolItemsUseItemToAnotherRequest(arr, offset) as BincoInterface
            265.toShort() -> return fromBinComBelvofenPzoprotocolItemsUseItemToHimselfRequest(arr, offset) as BincoInterface
            266.toShort() -> return fromBinComBelvofenPzoprotocolItemsWearItemRequest(arr, offset) as BincoInterface
            267.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyRepaItemRequest(arr, offset) as BincoInterface
            268.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyRepaItemResponse(arr, offset) as BincoInterface
            269.toShort() -> return fromBinComBelvofenPzoprotocolItemsArtifactSynthesisRequest(arr, offset) as BincoInterface
            // Stash messages 270 to 276 sit inside the item range.
            270.toShort() -> return fromBinComBelvofenPzoprotocolStashOpenStashRequest(arr, offset) as BincoInterface
            271.toShort() -> return fromBinComBelvofenPzoprotocolStashPutToStashRequest(arr, offset) as BincoInterface
            272.toShort() -> return fromBinComBelvofenPzoprotocolStashTakeFromStashRequest(arr, offset) as BincoInterface
            273.toShort() -> return fromBinComBelvofenPzoprotocolStashSyncStashResponse(arr, offset) as BincoInterface
            274.toShort() -> return fromBinComBelvofenPzoprotocolStashOpenWorldStashRequest(arr, offset) as BincoInterface
            275.toShort() -> return fromBinComBelvofenPzoprotocolStashTakeFromWorldStashRequest(arr, offset) as BincoInterface
            276.toShort() -> return fromBinComBelvofenPzoprotocolStashSyncWorldStashResponse(arr, offset) as BincoInterface
            277.toShort() -> return fromBinComBelvofenPzoprotocolItemsArtifactSynthesisResponse(arr, offset) as BincoInterface
            278.toShort() -> return fromBinComBelvofenPzoprotocolItemsArtifactChargeRequest(arr, offset) as BincoInterface
            279.toShort() -> return fromBinComBelvofenPzoprotocolItemsArtifactChargeResponse(arr, offset) as BincoInterface
            280.toShort() -> return fromBinComBelvofenPzoprotocolItemsSplitItemRequest(arr, offset) as BincoInterface
            281.toShort() -> return fromBinComBelvofenPzoprotocolItemsSplitItemResponse(arr, offset) as BincoInterface
            282.toShort() -> return fromBinComBelvofenPzoprotocolItemsRefreshArmorDurResponse(arr, offset) as BincoInterface
            // 311 is listed here, apart from the 300 to 309 moves near the end.
            311.toShort() -> return fromBinComBelvofenPzoprotocolMovesShootAtTargetRequest(arr, offset) as BincoInterface
            // Quest messages occupy 360 to 365.
            360.toShort() -> return fromBinComBelvofenPzoprotocolQuestsEndQuestRequest(arr, offset) as BincoInterface
            361.toShort() -> return fromBinComBelvofenPzoprotocolQuestsEndQuestResponse(arr, offset) as BincoInterface
            362.toShort() -> return fromBinComBelvofenPzoprotocolQuestsStartQuestRequest(arr, offset) as BincoInterface
            363.toShort() -> return fromBinComBelvofenPzoprotocolQuestsStartQuestResponse(arr, offset) as BincoInterface
            364.toShort() -> return fromBinComBelvofenPzoprotocolQuestsAbandonQuestRequest(arr, offset) as BincoInterface
            365.toShort() -> return fromBinComBelvofenPzoprotocolQuestsAbandonQuestResponse(arr, offset) as BincoInterface
            // Mailbox messages occupy 366 to 374. 368 reaches the entry reader on its own.
            366.toShort() -> return fromBinComBelvofenPzoprotocolPostalGetMailboxRequest(arr, offset) as BincoInterface
            367.toShort() -> return fromBinComBelvofenPzoprotocolPostalGetMailboxResponse(arr, offset) as BincoInterface
            368.toShort() -> return fromBinComBelvofenPzoprotocolPostalGetMailboxResponseEntry(arr, offset) as BincoInterface
            369.toShort() -> return fromBinComBelvofenPzoprotocolPostalClaimMailRequest(arr, offset) as BincoInterface
            370.toShort() -> return fromBinComBelvofenPzoprotocolPostalClaimMailResponse(arr, offset) as BincoInterface
            371.toShort() -> return fromBinComBelvofenPzoprotocolPostalDeleteMailRequest(arr, offset) as BincoInterface
            372.toShort() -> return fromBinComBelvofenPzoprotocolPostalDeleteMailResponse(arr, offset) as BincoInterface
            373.toShort() -> return fromBinComBelvofenPzoprotocolPostalMarkMailReadRequest(arr, offset) as BincoInterface
            374.toShort() -> return fromBinComBelvofenPzoprotocolPostalMarkMailReadResponse(arr, offset) as BincoInterface
            // Skills use 400 and 401. The reset pair sits at 625 and 626.
            400.toShort() -> return fromBinComBelvofenPzoprotocolSkillsLearnSkillRequest(arr, offset) as BincoInterface
            401.toShort() -> return fromBinComBelvofenPzoprotocolSkillsLearnSkillResponse(arr, offset) as BincoInterface
            // State and field messages occupy 450 to 458. These are the ids the nested lists of
            // 453 and 457 decode through recursion.
            450.toShort() -> return fromBinComBelvofenPzoprotocolStatesDoubleField(arr, offset) as BincoInterface
            451.toShort() -> return fromBinComBelvofenPzoprotocolStatesFloatField(arr, offset) as BincoInterface
            452.toShort() -> return fromBinComBelvofenPzoprotocolStatesIntField(arr, offset) as BincoInterface
            453.toShort() -> return fromBinComBelvofenPzoprotocolStatesNewObjectResponse(arr, offset) as BincoInterface
            454.toShort() -> return fromBinComBelvofenPzoprotocolStatesRemoveObjectFromMapResponse(arr, offset) as BincoInterface
            455.toShort() -> return fromBinComBelvofenPzoprotocolStatesStringField(arr, offset) as BincoInterface
            456.toShort() -> return fromBinComBelvofenPzoprotocolStatesSwitchMapResponse(arr, offset) as BincoInterface
            457.toShort() -> return fromBinComBelvofenPzoprotocolStatesSyncFieldsResponse(arr, offset) as BincoInterface
            458.toShort() -> return fromBinComBelvofenPzoprotocolStatesTeleportStateResponse(arr, offset) as BincoInterface
            // Connection and account messages occupy the 500s.
            500.toShort() -> return fromBinComBelvofenPzoprotocolConnectRequest(arr, offset) as BincoInterface
            501.toShort() -> return fromBinComBelvofenPzoprotocolConnectResponse(arr, offset) as BincoInterface
            502.toShort() -> return fromBinComBelvofenPzoprotocolCrashReportRequest(arr, offset) as BincoInterface
            503.toShort() -> return fromBinComBelvofenPzoprotocolDisconnectRequest(arr, offset) as BincoInterface
            504.toShort() -> return fromBinComBelvofenPzoprotocolErrorResponse(arr, offset) as BincoInterface
            505.toShort() -> return fromBinComBelvofenPzoprotocolGetHeroDataRequest(arr, offset) as BincoInterface
            506.toShort() -> return fromBinComBelvofenPzoprotocolGetHeroDataResponse(arr, offset) as BincoInterface
            507.toShort() -> return fromBinComBelvofenPzoprotocolTimeResponse(arr, offset) as BincoInterface
            508.toShort() -> return fromBinComBelvofenPzoprotocolWeatherStateResponse(arr, offset) as BincoInterface
            509.toShort() -> return fromBinComBelvofenPzoprotocolGetHeroDataResponseQuest(arr, offset) as BincoInterface
            510.toShort() -> return fromBinComBelvofenPzoprotocolPingRequest(arr, offset) as BincoInterface
            511.toShort() -> return fromBinComBelvofenPzoprotocolPongResponse(arr, offset) as BincoInterface
            512.toShort() -> return fromBinComBelvofenPzoprotocolGetPlayerInfoRequest(arr, offset) as BincoInterface
            513.toShort() -> return fromBinComBelvofenPzoprotocolGetPlayerInfoResponse(arr, offset) as BincoInterface
            514.toShort() -> return fromBinComBelvofenPzoprotocolLoginBannedResponse(arr, offset) as BincoInterface
            515.toShort() -> return fromBinComBelvofenPzoprotocolAdminPanelRequest(arr, offset) as BincoInterface
            516.toShort() -> return fromBinComBelvofenPzoprotocolAdminPanelResponse(arr, offset) as BincoInterface
            517.toShort() -> return fromBinComBelvofenPzoprotocolUdpSessionTokenRequest(arr, offset) as BincoInterface
            518.toShort() -> return fromBinComBelvofenPzoprotocolUdpSessionTokenResponse(arr, offset) as BincoInterface
            519.toShort() -> return fromBinComBelvofenPzoprotocolUdpBindRequest(arr, offset) as BincoInterface
            520.toShort() -> return fromBinComBelvofenPzoprotocolDonateBuyRequest(arr, offset) as BincoInterface
            521.toShort() -> return fromBinComBelvofenPzoprotocolDonateBuyResponse(arr, offset) as BincoInterface
            522.toShort() -> return fromBinComBelvofenPzoprotocolDonateCaseApplyRewardRequest(arr, offset) as BincoInterface
            523.toShort() -> return fromBinComBelvofenPzoprotocolDonateCaseApplyRewardResponse(arr, offset) as BincoInterface
            524.toShort() -> return fromBinComBelvofenPzoprotocolUdpBindResponse(arr, offset) as BincoInterface
            525.toShort() -> return fromBinComBelvofenPzoprotocolReportPingRequest(arr, offset) as BincoInterface
            // 526 and 527 are not listed, so those ids fall through to the else branch.
            528.toShort() -> return fromBinComBelvofenPzoprotocolConnectVersionMismatch(arr, offset) as BincoInterface
            // 529 is not listed either; the rewards run resumes at 530.
            530.toShort() -> return fromBinComBelvofenPzoprotocolRewardsBlessingPickRequest(arr, offset) as BincoInterface
            531.toShort() -> return fromBinComBelvofenPzoprotocolRewardsBlessingPickResponse(arr, offset) as BincoInterface
            532.toShort() -> return fromBinComBelvofenPzoprotocolRewardsLevelRewardClaimRequest(arr, offset) as BincoInterface
            533.toShort() -> return fromBinComBelvofenPzoprotocolRewardsLevelRewardClaimResponse(arr, offset) as BincoInterface
            534.toShort() -> return fromBinComBelvofenPzoprotocolRewardsTechRepairRequest(arr, offset) as BincoInterface
            535.toShort() -> return fromBinComBelvofenPzoprotocolRewardsTechRepairResponse(arr, offset) as BincoInterface
            536.toShort() -> return fromBinComBelvofenPzoprotocolRewardsDeadDecisionRequest(arr, offset) as BincoInterface
            537.toShort() -> return fromBinComBelvofenPzoprotocolRewardsDeadDecisionResponse(arr, offset) as BincoInterface
            538.toShort() -> return fromBinComBelvofenPzoprotocolRewardsRevivePlayerRequest(arr, offset) as BincoInterface
            539.toShort() -> return fromBinComBelvofenPzoprotocolRewardsRevivePlayerResponse(arr, offset) as BincoInterface
            // The two wrappers call `decode` again for their payload.
            600.toShort() -> return fromBinComBelvofenPzoprotocolRequestWithID(arr, offset) as BincoInterface
            601.toShort() -> return fromBinComBelvofenPzoprotocolResponseWithID(arr, offset) as BincoInterface
            602.toShort() -> return fromBinComBelvofenPzoprotocolItemsWeaponModifyRequest(arr, offset) as BincoInterface
            603.toShort() -> return fromBinComBelvofenPzoprotocolItemsWeaponModifyResponse(arr, offset) as BincoInterface
            604.toShort() -> return fromBinComBelvofenPzoprotocolItemsWorkbenchRestoreRequest(arr, offset) as BincoInterface
            605.toShort() -> return fromBinComBelvofenPzoprotocolItemsWorkbenchRestoreResponse(arr, offset) as BincoInterface
            // Faction messages start at 606, mixed with item and fort ids.
            606.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionListRequest(arr, offset) as BincoInterface
            607.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionListResponse(arr, offset) as BincoInterface
            608.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionMyDetailsRequest(arr, offset) as BincoInterface
            609.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionMyDetailsResponse(arr, offset) as BincoInterface
            610.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionInvitePlayerRequest(arr, offset) as BincoInterface
            611.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionInviteResponse(arr, offset) as BincoInterface
            612.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionInviteAcceptRequest(arr, offset) as BincoInterface
            613.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionInviteDeclineRequest(arr, offset) as BincoInterface
            614.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionDeclareWarRequest(arr, offset) as BincoInterface
            615.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionEndWarRequest(arr, offset) as BincoInterface
            616.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionLeaveRequest(arr, offset) as BincoInterface
            617.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionErrorResponse(arr, offset) as BincoInterface
            618.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionKickMemberRequest(arr, offset) as BincoInterface
            619.toShort() -> return fromBinComBelvofenPzoprotocolEventsHudToastNotificationResponse(arr, offset) as BincoInterface
            620.toShort() -> return fromBinComBelvofenPzoprotocolItemsVssBlueprintCraftRequest(arr, offset) as BincoInterface
            621.toShort() -> return fromBinComBelvofenPzoprotocolItemsVssBlueprintCraftResponse(arr, offset) as BincoInterface
            622.toShort() -> return fromBinComBelvofenPzoprotocolFortSwampFortStateResponse(arr, offset) as BincoInterface
            623.toShort() -> return fromBinComBelvofenPzoprotocolFortFactoryBaseStateResponse(arr, offset) as BincoInterface
            624.toShort() -> return fromBinComBelvofenPzoprotocolItemsDestroyItemRequest(arr, offset) as BincoInterface
            625.toShort() -> return fromBinComBelvofenPzoprotocolSkillsResetPerksRequest(arr, offset) as BincoInterface
            626.toShort() -> return fromBinComBelvofenPzoprotocolSkillsResetPerksResponse(arr, offset) as BincoInterface
            627.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionChangeMemberRankRequest(arr, offset) as BincoInterface
            628.toShort() -> return fromBinComBelvofenPzoprotocolItemsBonfireCookRequest(arr, offset) as BincoInterface
            629.toShort() -> return fromBinComBelvofenPzoprotocolItemsBonfireCookResponse(arr, offset) as BincoInterface
            630.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionClanQuestStateRequest(arr, offset) as BincoInterface
            631.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionClanQuestStateResponse(arr, offset) as BincoInterface
            632.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionClanQuestActionRequest(arr, offset) as BincoInterface
            633.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionClanQuestActionResponse(arr, offset) as BincoInterface
            634.toShort() -> return fromBinComBelvofenPzoprotocolDonateLimitedStockSyncResponse(arr, offset) as BincoInterface
            635.toShort() -> return fromBinComBelvofenPzoprotocolDonateLimitedItemStockSyncResponse(arr, offset) as BincoInterface
            636.toShort() -> return fromBinComBelvofenPzoprotocolQuestsMay9StoryProgressRequest(arr, offset) as BincoInterface
            637.toShort() -> return fromBinComBelvofenPzoprotocolQuestsMay9StoryProgressResponse(arr, offset) as BincoInterface
            638.toShort() -> return fromBinComBelvofenPzoprotocolItemsGearExchangeRequest(arr, offset) as BincoInterface
            639.toShort() -> return fromBinComBelvofenPzoprotocolItemsGearExchangeResponse(arr, offset) as BincoInterface
            640.toShort() -> return fromBinComBelvofenPzoprotocolItemsGearExchangeProgressRequest(arr, offset) as BincoInterface
            641.toShort() -> return fromBinComBelvofenPzoprotocolItemsGearExchangeProgressResponse(arr, offset) as BincoInterface
            642.toShort() -> return fromBinComBelvofenPzoprotocolItemsJunkDismantleRequest(arr, offset) as BincoInterface
            643.toShort() -> return fromBinComBelvofenPzoprotocolItemsJunkDismantleResponse(arr, offset) as BincoInterface
            644.toShort() -> return fromBinComBelvofenPzoprotocolStashBarStashUpgradeRequest(arr, offset) as BincoInterface
            645.toShort() -> return fromBinComBelvofenPzoprotocolStashBarStashUpgradeResponse(arr, offset) as BincoInterface
            646.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionChatMessageRequest(arr, offset) as BincoInterface
            647.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionChatMessageResponse(arr, offset) as BincoInterface
            648.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionChatHistoryRequest(arr, offset) as BincoInterface
            649.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionChatHistoryResponse(arr, offset) as BincoInterface
            650.toShort() -> return fromBinComBelvofenPzoprotocolFactionFactionTagColorsResponse(arr, offset) as BincoInterface
            // Tournament, quest and battle pass messages occupy the 700s.
            700.toShort() -> return fromBinComBelvofenPzoprotocolTournamentTournamentStateRequest(arr, offset) as BincoInterface
            701.toShort() -> return fromBinComBelvofenPzoprotocolTournamentTournamentStateResponse(arr, offset) as BincoInterface
            702.toShort() -> return fromBinComBelvofenPzoprotocolQuestsRangerInspectCorpseRequest(arr, offset) as BincoInterface
            703.toShort() -> return fromBinComBelvofenPzoprotocolQuestsRangerInspectCorpseResponse(arr, offset) as BincoInterface
            704.toShort() -> return fromBinComBelvofenPzoprotocolQuestsEnterPodvalRequest(arr, offset) as BincoInterface
            705.toShort() -> return fromBinComBelvofenPzoprotocolQuestsEnterPodvalResponse(arr, offset) as BincoInterface
            706.toShort() -> return fromBinComBelvofenPzoprotocolQuestsShustriyLootRequest(arr, offset) as BincoInterface
            707.toShort() -> return fromBinComBelvofenPzoprotocolQuestsShustriyLootResponse(arr, offset) as BincoInterface
            708.toShort() -> return fromBinComBelvofenPzoprotocolBattlepassBattlePassPremiumBuyRequest(arr, offset) as BincoInterface
            709.toShort() -> return fromBinComBelvofenPzoprotocolBattlepassBattlePassPremiumBuyResponse(arr, offset) as BincoInterface
            710.toShort() -> return fromBinComBelvofenPzoprotocolBattlepassBattlePassQuestsRequest(arr, offset) as BincoInterface
            711.toShort() -> return fromBinComBelvofenPzoprotocolBattlepassBattlePassQuestsResponse(arr, offset) as BincoInterface
            // 712 is not listed, so an id of 712 throws below.
            713.toShort() -> return fromBinComBelvofenPzoprotocolBattlepassBattlePassClaimRewardRequest(arr, offset) as BincoInterface
            714.toShort() -> return fromBinComBelvofenPzoprotocolBattlepassBattlePassClaimRewardResponse(arr, offset) as BincoInterface
            715.toShort() -> return fromBinComBelvofenPzoprotocolRewardsPickAmmoRewardRequest(arr, offset) as BincoInterface
            716.toShort() -> return fromBinComBelvofenPzoprotocolRewardsPickAmmoRewardResponse(arr, offset) as BincoInterface
            717.toShort() -> return fromBinComBelvofenPzoprotocolMovesSwitchWeaponSlotRequest(arr, offset) as BincoInterface
            718.toShort() -> return fromBinComBelvofenPzoprotocolMovesPlayGestureRequest(arr, offset) as BincoInterface
            719.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyArmorExchangeRequest(arr, offset) as BincoInterface
            720.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyArmorExchangeResponse(arr, offset) as BincoInterface
            721.toShort() -> return fromBinComBelvofenPzoprotocolItemsScanDetectorRequest(arr, offset) as BincoInterface
            722.toShort() -> return fromBinComBelvofenPzoprotocolItemsScanDetectorResponse(arr, offset) as BincoInterface
            723.toShort() -> return fromBinComBelvofenPzoprotocolItemsContainerPutArtifactRequest(arr, offset) as BincoInterface
            724.toShort() -> return fromBinComBelvofenPzoprotocolItemsContainerPutArtifactResponse(arr, offset) as BincoInterface
            725.toShort() -> return fromBinComBelvofenPzoprotocolItemsContainerTakeArtifactRequest(arr, offset) as BincoInterface
            726.toShort() -> return fromBinComBelvofenPzoprotocolItemsContainerTakeArtifactResponse(arr, offset) as BincoInterface
            727.toShort() -> return fromBinComBelvofenPzoprotocolChatGlobalChatHistoryRequest(arr, offset) as BincoInterface
            728.toShort() -> return fromBinComBelvofenPzoprotocolChatGlobalChatHistoryResponse(arr, offset) as BincoInterface
            729.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadChatMessageRequest(arr, offset) as BincoInterface
            730.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadChatMessageResponse(arr, offset) as BincoInterface
            731.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadChatHistoryRequest(arr, offset) as BincoInterface
            732.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadChatHistoryResponse(arr, offset) as BincoInterface
            733.toShort() -> return fromBinComBelvofenPzoprotocolItemsArtifactScanPulseResponse(arr, offset) as BincoInterface
            734.toShort() -> return fromBinComBelvofenPzoprotocolItemsAnomalyBrewPulseResponse(arr, offset) as BincoInterface
            735.toShort() -> return fromBinComBelvofenPzoprotocolAuthTwinIpWarningResponse(arr, offset) as BincoInterface
            740.toShort() -> return fromBinComBelvofenPzoprotocolItemsInjectorCraftRequest(arr, offset) as BincoInterface
            741.toShort() -> return fromBinComBelvofenPzoprotocolItemsInjectorCraftResponse(arr, offset) as BincoInterface
            742.toShort() -> return fromBinComBelvofenPzoprotocolItemsTerminalCodeRequest(arr, offset) as BincoInterface
            743.toShort() -> return fromBinComBelvofenPzoprotocolItemsTerminalCodeResponse(arr, offset) as BincoInterface
            744.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyWeaponExchangeRequest(arr, offset) as BincoInterface
            745.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyWeaponExchangeResponse(arr, offset) as BincoInterface
            746.toShort() -> return fromBinComBelvofenPzoprotocolEventsQuestPointerResponse(arr, offset) as BincoInterface
            747.toShort() -> return fromBinComBelvofenPzoprotocolItemsExchangeOldPartsRequest(arr, offset) as BincoInterface
            748.toShort() -> return fromBinComBelvofenPzoprotocolItemsExchangeOldPartsResponse(arr, offset) as BincoInterface
            749.toShort() -> return fromBinComBelvofenPzoprotocolEventsArenaMatchStateResponse(arr, offset) as BincoInterface
            750.toShort() -> return fromBinComBelvofenPzoprotocolItemsContainerPourRequest(arr, offset) as BincoInterface
            751.toShort() -> return fromBinComBelvofenPzoprotocolItemsContainerPourResponse(arr, offset) as BincoInterface
            752.toShort() -> return fromBinComBelvofenPzoprotocolAuthRenameRequest(arr, offset) as BincoInterface
            753.toShort() -> return fromBinComBelvofenPzoprotocolAuthRenameResponse(arr, offset) as BincoInterface
            754.toShort() -> return fromBinComBelvofenPzoprotocolAuthNickColorRequest(arr, offset) as BincoInterface
            755.toShort() -> return fromBinComBelvofenPzoprotocolAuthNickColorResponse(arr, offset) as BincoInterface
            // Movement ids 300 to 309 are placed after the higher ids. Since `when` matches by
            // value, placement does not change the result.
            300.toShort() -> return fromBinComBelvofenPzoprotocolMovesAttackBeginRequest(arr, offset) as BincoInterface
            301.toShort() -> return fromBinComBelvofenPzoprotocolMovesAttackEndRequest(arr, offset) as BincoInterface
            302.toShort() -> return fromBinComBelvofenPzoprotocolMovesDropBoltBeginRequest(arr, offset) as BincoInterface
            303.toShort() -> return fromBinComBelvofenPzoprotocolMovesDropBoltEndRequest(arr, offset) as BincoInterface
            304.toShort() -> return fromBinComBelvofenPzoprotocolMovesGoToMapRequest(arr, offset) as BincoInterface
            305.toShort() -> return fromBinComBelvofenPzoprotocolMovesIdleRequest(arr, offset) as BincoInterface
            306.toShort() -> return fromBinComBelvofenPzoprotocolMovesMoveRequest(arr, offset) as BincoInterface
            307.toShort() -> return fromBinComBelvofenPzoprotocolMovesReloadRequest(arr, offset) as BincoInterface
            308.toShort() -> return fromBinComBelvofenPzoprotocolMovesShootResponse(arr, offset) as BincoInterface
            309.toShort() -> return fromBinComBelvofenPzoprotocolMovesSitRequest(arr, offset) as BincoInterface
            // Squad messages occupy 320 to 327.
            320.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteRequest(arr, offset) as BincoInterface
            321.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteResponse(arr, offset) as BincoInterface
            322.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteAcceptRequest(arr, offset) as BincoInterface
            323.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteDeclineRequest(arr, offset) as BincoInterface
            324.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadLeaveRequest(arr, offset) as BincoInterface
            325.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadStateResponse(arr, offset) as BincoInterface
            326.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadErrorResponse(arr, offset) as BincoInterface
            327.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadKickRequest(arr, offset) as BincoInterface
            // The first postal messages occupy 350 to 354. 354 reaches the conversation element
            // reader alone.
            350.toShort() -> return fromBinComBelvofenPzoprotocolPostalMessageToPlayerRequest(arr, offset) as BincoInterface
            351.toShort() -> return fromBinComBelvofenPzoprotocolPostalMessageToPlayerResponse(arr, offset) as BincoInterface
            352.toShort() -> return fromBinComBelvofenPzoprotocolPostalNewMessageResponse(arr, offset) as BincoInterface
            353.toShort() -> return fromBinComBelvofenPzoprotocolPostalPrivateMessageResponse(arr, offset) as BincoInterface
            354.toShort() -> return fromBinComBelvofenPzoprotocolPostalPrivateMessageResponseMessage(arr, offset) as BincoInterface
            else -> {
                // Unknown ids, including gaps between listed ones, end up here. The counter has
                // already moved past the id when this throws.
                throw Exception("Message not found")
            }
        }
    }


}
