/*
 * Dispatches decoded server responses to per-type handlers, keyed by each response's numeric id.
 * HandlersRouter is built around one GameState and, on construction, creates every handler
 * eagerly, passing each the same GameState object, so all of them work on one shared state.
 * Callers then pass each incoming BincoInterface message to route, which looks up the message's
 * bincoId in a fixed table and hands the message to the matching handler. Ids with no entry are
 * dropped without any error or log. Supporting a new response type means importing its Bin class
 * and handler and adding one pair to the table.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.battlepass.BattlePassClaimRewardHandler
import com.belvofen.pzocore.handlers.battlepass.BattlePassPremiumBuyHandler
import com.belvofen.pzocore.handlers.battlepass.BattlePassQuestsHandler
import com.belvofen.pzocore.handlers.chat.GlobalChatHistoryResponseHandler
import com.belvofen.pzocore.handlers.clans.AcceptRequestToClanHandler
import com.belvofen.pzocore.handlers.clans.BeginControlPointWarHandler
import com.belvofen.pzocore.handlers.clans.ControlMapHandler
import com.belvofen.pzocore.handlers.clans.CreateNewClanHandler
import com.belvofen.pzocore.handlers.clans.EndControlPointWarHandler
import com.belvofen.pzocore.handlers.clans.GetClanInfoHandler
import com.belvofen.pzocore.handlers.clans.GetClanNamesHandler
import com.belvofen.pzocore.handlers.clans.KickFromClanHandler
import com.belvofen.pzocore.handlers.clans.LeaveClanHandler
import com.belvofen.pzocore.handlers.donate.DonateBuyHandler
import com.belvofen.pzocore.handlers.donate.DonateCaseApplyRewardResponseHandler
import com.belvofen.pzocore.handlers.donate.DonateLimitedItemStockSyncHandler
import com.belvofen.pzocore.handlers.donate.DonateLimitedStockSyncHandler
import com.belvofen.pzocore.handlers.exchange.DiscardExchangeHandler
import com.belvofen.pzocore.handlers.exchange.DismissExchangeHandler
import com.belvofen.pzocore.handlers.exchange.ExchangeItemsUpdateHandler
import com.belvofen.pzocore.handlers.exchange.ExchangeReadyHandler
import com.belvofen.pzocore.handlers.exchange.ExchangeUnreadyHandler
import com.belvofen.pzocore.handlers.exchange.NewExchangeHandler
import com.belvofen.pzocore.handlers.exchange.SubmitExchangeHandler
import com.belvofen.pzocore.handlers.exchange.SubmitExchangeRequestHandler
import com.belvofen.pzocore.handlers.faction.FactionChatHistoryResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionChatMessageResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionClanQuestActionResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionClanQuestStateResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionErrorResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionInviteResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionListResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionMyDetailsResponseHandler
import com.belvofen.pzocore.handlers.faction.FactionTagColorsResponseHandler
import com.belvofen.pzocore.handlers.items.DropItemHandler
import com.belvofen.pzocore.handlers.items.GearExchangeProgressResponseHandler
import com.belvofen.pzocore.handlers.items.GearExchangeResponseHandler
import com.belvofen.pzocore.handlers.items.InjectorCraftResponseHandler
import com.belvofen.pzocore.handlers.items.JunkDismantleResponseHandler
import com.belvofen.pzocore.handlers.items.RefreshArmorDurHandler
import com.belvofen.pzocore.handlers.items.RefreshBulletsHandler
import com.belvofen.pzocore.handlers.items.RefreshMoneyHandler
import com.belvofen.pzocore.handlers.items.SyncInventoryHandler
import com.belvofen.pzocore.handlers.items.UpItemHandler
import com.belvofen.pzocore.handlers.mapevents.AnomalyMoveSlowHandler
import com.belvofen.pzocore.handlers.mapevents.ArenaMatchStateHandler
import com.belvofen.pzocore.handlers.mapevents.EmissionStateHandler
import com.belvofen.pzocore.handlers.mapevents.FactoryBaseStateHandler
import com.belvofen.pzocore.handlers.mapevents.HudToastNotificationHandler
import com.belvofen.pzocore.handlers.mapevents.NewObjectHandler
import com.belvofen.pzocore.handlers.mapevents.QuestPointerHandler
import com.belvofen.pzocore.handlers.mapevents.RemoveObjectFromMapHandler
import com.belvofen.pzocore.handlers.mapevents.SoonVibrosHandler
import com.belvofen.pzocore.handlers.mapevents.SwampFortStateHandler
import com.belvofen.pzocore.handlers.mapevents.SwitchMapHandler
import com.belvofen.pzocore.handlers.mapevents.SyncFieldsHandler
import com.belvofen.pzocore.handlers.mapevents.TimeHandler
import com.belvofen.pzocore.handlers.mapevents.VibrosInfoHandler
import com.belvofen.pzocore.handlers.mapevents.WeatherStateHandler
import com.belvofen.pzocore.handlers.messages.AnomalyBrewPulseHandler
import com.belvofen.pzocore.handlers.messages.ArtifactScanPulseHandler
import com.belvofen.pzocore.handlers.messages.BesideChatMessageHandler
import com.belvofen.pzocore.handlers.messages.ErrorHandler
import com.belvofen.pzocore.handlers.messages.GlobalChatMessageHandler
import com.belvofen.pzocore.handlers.messages.LoginBannedHandler
import com.belvofen.pzocore.handlers.messages.OnWriteChatMessageHandler
import com.belvofen.pzocore.handlers.messages.ShootHandler
import com.belvofen.pzocore.handlers.messages.ShootMissHandler
import com.belvofen.pzocore.handlers.messages.ShootObstacleHitHandler
import com.belvofen.pzocore.handlers.messages.TwinIpWarningHandler
import com.belvofen.pzocore.handlers.postal.NewMessageResponseHandler
import com.belvofen.pzocore.handlers.quests.RangerInspectCorpseHandler
import com.belvofen.pzocore.handlers.quests.ShustriyLootHandler
import com.belvofen.pzocore.handlers.quests.StartQuestHandler
import com.belvofen.pzocore.handlers.rewards.BlessingPickHandler
import com.belvofen.pzocore.handlers.rewards.LevelRewardClaimHandler
import com.belvofen.pzocore.handlers.rewards.PickAmmoRewardResponseHandler
import com.belvofen.pzocore.handlers.squad.SquadChatHistoryResponseHandler
import com.belvofen.pzocore.handlers.squad.SquadChatMessageResponseHandler
import com.belvofen.pzocore.handlers.squad.SquadErrorResponseHandler
import com.belvofen.pzocore.handlers.squad.SquadInviteResponseHandler
import com.belvofen.pzocore.handlers.squad.SquadStateResponseHandler
import com.belvofen.pzocore.handlers.stash.SyncStashHandler
import com.belvofen.pzocore.handlers.stash.SyncWorldStashHandler
import com.belvofen.pzocore.handlers.tournament.TournamentStateHandler
import com.belvofen.pzoprotocol.DonateBuyResponseBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardResponseBin
import com.belvofen.pzoprotocol.DonateLimitedItemStockSyncResponseBin
import com.belvofen.pzoprotocol.DonateLimitedStockSyncResponseBin
import com.belvofen.pzoprotocol.ErrorResponseBin
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.LoginBannedResponseBin
import com.belvofen.pzoprotocol.TimeResponseBin
import com.belvofen.pzoprotocol.WeatherStateResponseBin
import com.belvofen.pzoprotocol.auth.TwinIpWarningResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsResponseBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryResponseBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageResponseBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageResponseBin
import com.belvofen.pzoprotocol.clans.AcceptRequestToClanResponseBin
import com.belvofen.pzoprotocol.clans.BeginControlPointWarResponseBin
import com.belvofen.pzoprotocol.clans.ControlMapResponseBin
import com.belvofen.pzoprotocol.clans.CreateNewClanResponseBin
import com.belvofen.pzoprotocol.clans.EndControlPointWarResponseBin
import com.belvofen.pzoprotocol.clans.GetClanInfoResponseBin
import com.belvofen.pzoprotocol.clans.GetClanNamesResponseBin
import com.belvofen.pzoprotocol.clans.KickFromClanResponseBin
import com.belvofen.pzoprotocol.clans.LeaveClanResponseBin
import com.belvofen.pzoprotocol.events.AnomalyMoveSlowResponseBin
import com.belvofen.pzoprotocol.events.ArenaMatchStateResponseBin
import com.belvofen.pzoprotocol.events.EmissionStateResponseBin
import com.belvofen.pzoprotocol.events.HudToastNotificationResponseBin
import com.belvofen.pzoprotocol.events.QuestPointerResponseBin
import com.belvofen.pzoprotocol.events.ShootMissResponseBin
import com.belvofen.pzoprotocol.events.ShootObstacleHitResponseBin
import com.belvofen.pzoprotocol.events.SoonVibrosResponseBin
import com.belvofen.pzoprotocol.events.SoonVibrosSkillResponseBin
import com.belvofen.pzoprotocol.events.VibrosInfoResponseBin
import com.belvofen.pzoprotocol.exchange.DiscardExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.DismissExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeReadyResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyResponseBin
import com.belvofen.pzoprotocol.exchange.NewExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeResponseBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryResponseBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateResponseBin
import com.belvofen.pzoprotocol.faction.FactionErrorResponseBin
import com.belvofen.pzoprotocol.faction.FactionInviteResponseBin
import com.belvofen.pzoprotocol.faction.FactionListResponseBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsResponseBin
import com.belvofen.pzoprotocol.faction.FactionTagColorsResponseBin
import com.belvofen.pzoprotocol.fort.FactoryBaseStateResponseBin
import com.belvofen.pzoprotocol.fort.SwampFortStateResponseBin
import com.belvofen.pzoprotocol.items.AnomalyBrewPulseResponseBin
import com.belvofen.pzoprotocol.items.ArtifactScanPulseResponseBin
import com.belvofen.pzoprotocol.items.DropItemResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeResponseBin
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.items.RefreshArmorDurResponseBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.items.RefreshMoneyResponseBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoprotocol.items.UpItemResponseBin
import com.belvofen.pzoprotocol.moves.ShootResponseBin
import com.belvofen.pzoprotocol.postal.NewMessageResponseBin
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseResponseBin
import com.belvofen.pzoprotocol.quests.ShustriyLootResponseBin
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin
import com.belvofen.pzoprotocol.rewards.BlessingPickResponseBin
import com.belvofen.pzoprotocol.rewards.LevelRewardClaimResponseBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin
import com.belvofen.pzoprotocol.squad.SquadChatHistoryResponseBin
import com.belvofen.pzoprotocol.squad.SquadChatMessageResponseBin
import com.belvofen.pzoprotocol.squad.SquadErrorResponseBin
import com.belvofen.pzoprotocol.squad.SquadInviteResponseBin
import com.belvofen.pzoprotocol.squad.SquadStateResponseBin
import com.belvofen.pzoprotocol.stash.SyncStashResponseBin
import com.belvofen.pzoprotocol.stash.SyncWorldStashResponseBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.SwitchMapResponseBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import com.belvofen.pzoprotocol.tournament.TournamentStateResponseBin

/**
 * Holds the GameState given at construction and exposes it publicly. Callers therefore reach the
 * very object every registered handler was built with, not a copy. Each router instance builds its
 * own set of handler objects, so two routers over the same GameState would hold separate handler
 * instances sharing that state.
 */
class HandlersRouter(
    val gameState: GameState,
) {

    /**
     * Read-only table from a response's BINCO_ID to the handler instance for it, filled once when
     * the router is built and never changed after. Because mapOf keeps only the last value for a
     * repeated key, two Bin classes with equal BINCO_ID values would leave just the later pair in
     * effect, with no error at startup. An id left out of the table means messages of that type
     * are silently ignored by route. The two SoonVibros Bin types both map to SoonVibrosHandler,
     * but each pair creates its own instance, so they share GameState and not any fields of the
     * handler itself.
     */
    private val registeredHandlers: Map<Int, ResponseHandler> = mapOf(
        AcceptRequestToClanResponseBin.BINCO_ID to AcceptRequestToClanHandler(gameState),
        BeginControlPointWarResponseBin.BINCO_ID to BeginControlPointWarHandler(gameState),
        ControlMapResponseBin.BINCO_ID to ControlMapHandler(gameState),
        CreateNewClanResponseBin.BINCO_ID to CreateNewClanHandler(gameState),
        EndControlPointWarResponseBin.BINCO_ID to EndControlPointWarHandler(gameState),
        GetClanInfoResponseBin.BINCO_ID to GetClanInfoHandler(gameState),
        GetClanNamesResponseBin.BINCO_ID to GetClanNamesHandler(gameState),
        KickFromClanResponseBin.BINCO_ID to KickFromClanHandler(gameState),
        LeaveClanResponseBin.BINCO_ID to LeaveClanHandler(gameState),

        DiscardExchangeResponseBin.BINCO_ID to DiscardExchangeHandler(gameState),
        DismissExchangeResponseBin.BINCO_ID to DismissExchangeHandler(gameState),
        ExchangeItemsUpdateResponseBin.BINCO_ID to ExchangeItemsUpdateHandler(gameState),
        ExchangeReadyResponseBin.BINCO_ID to ExchangeReadyHandler(gameState),
        NewExchangeResponseBin.BINCO_ID to NewExchangeHandler(gameState),
        SubmitExchangeResponseBin.BINCO_ID to SubmitExchangeHandler(gameState),
        SubmitExchangeRequestResponseBin.BINCO_ID to SubmitExchangeRequestHandler(gameState),
        ExchangeUnreadyResponseBin.BINCO_ID to ExchangeUnreadyHandler(gameState),

        SquadInviteResponseBin.BINCO_ID to SquadInviteResponseHandler(gameState),
        SquadStateResponseBin.BINCO_ID to SquadStateResponseHandler(gameState),
        SquadErrorResponseBin.BINCO_ID to SquadErrorResponseHandler(gameState),
        SquadChatMessageResponseBin.BINCO_ID to SquadChatMessageResponseHandler(gameState),
        SquadChatHistoryResponseBin.BINCO_ID to SquadChatHistoryResponseHandler(gameState),

        FactionListResponseBin.BINCO_ID to FactionListResponseHandler(gameState),
        FactionTagColorsResponseBin.BINCO_ID to FactionTagColorsResponseHandler(gameState),
        FactionMyDetailsResponseBin.BINCO_ID to FactionMyDetailsResponseHandler(gameState),
        FactionInviteResponseBin.BINCO_ID to FactionInviteResponseHandler(gameState),
        FactionErrorResponseBin.BINCO_ID to FactionErrorResponseHandler(gameState),
        FactionClanQuestStateResponseBin.BINCO_ID to FactionClanQuestStateResponseHandler(gameState),
        FactionClanQuestActionResponseBin.BINCO_ID to FactionClanQuestActionResponseHandler(gameState),
        FactionChatMessageResponseBin.BINCO_ID to FactionChatMessageResponseHandler(gameState),
        FactionChatHistoryResponseBin.BINCO_ID to FactionChatHistoryResponseHandler(gameState),

        DropItemResponseBin.BINCO_ID to DropItemHandler(gameState),
        RefreshBulletsResponseBin.BINCO_ID to RefreshBulletsHandler(gameState),
        RefreshArmorDurResponseBin.BINCO_ID to RefreshArmorDurHandler(gameState),
        RefreshMoneyResponseBin.BINCO_ID to RefreshMoneyHandler(gameState),
        SyncInventoryResponseBin.BINCO_ID to SyncInventoryHandler(gameState),
        UpItemResponseBin.BINCO_ID to UpItemHandler(gameState),

        NewObjectResponseBin.BINCO_ID to NewObjectHandler(gameState),
        RemoveObjectFromMapResponseBin.BINCO_ID to RemoveObjectFromMapHandler(gameState),
        SwitchMapResponseBin.BINCO_ID to SwitchMapHandler(gameState),
        SyncFieldsResponseBin.BINCO_ID to SyncFieldsHandler(gameState),
        TimeResponseBin.BINCO_ID to TimeHandler(gameState),
        EmissionStateResponseBin.BINCO_ID to EmissionStateHandler(gameState),
        QuestPointerResponseBin.BINCO_ID to QuestPointerHandler(gameState),
        AnomalyMoveSlowResponseBin.BINCO_ID to AnomalyMoveSlowHandler(gameState),
        HudToastNotificationResponseBin.BINCO_ID to HudToastNotificationHandler(gameState),
        ArenaMatchStateResponseBin.BINCO_ID to ArenaMatchStateHandler(gameState),
        SwampFortStateResponseBin.BINCO_ID to SwampFortStateHandler(gameState),
        FactoryBaseStateResponseBin.BINCO_ID to FactoryBaseStateHandler(gameState),
        VibrosInfoResponseBin.BINCO_ID to VibrosInfoHandler(gameState),
        SoonVibrosResponseBin.BINCO_ID to SoonVibrosHandler(gameState),
        SoonVibrosSkillResponseBin.BINCO_ID to SoonVibrosHandler(gameState),
        WeatherStateResponseBin.BINCO_ID to WeatherStateHandler(gameState),

        NewMessageResponseBin.BINCO_ID to NewMessageResponseHandler(gameState),
        BesideChatMessageResponseBin.BINCO_ID to BesideChatMessageHandler(gameState),
        ArtifactScanPulseResponseBin.BINCO_ID to ArtifactScanPulseHandler(gameState),
        AnomalyBrewPulseResponseBin.BINCO_ID to AnomalyBrewPulseHandler(gameState),

        ErrorResponseBin.BINCO_ID to ErrorHandler(gameState),
        LoginBannedResponseBin.BINCO_ID to LoginBannedHandler(gameState),
        TwinIpWarningResponseBin.BINCO_ID to TwinIpWarningHandler(gameState),
        GlobalChatMessageResponseBin.BINCO_ID to GlobalChatMessageHandler(gameState),
        GlobalChatHistoryResponseBin.BINCO_ID to GlobalChatHistoryResponseHandler(gameState),
        OnWriteChatMessageResponseBin.BINCO_ID to OnWriteChatMessageHandler(gameState),

        ShootResponseBin.BINCO_ID to ShootHandler(gameState),
        ShootObstacleHitResponseBin.BINCO_ID to ShootObstacleHitHandler(gameState),
        ShootMissResponseBin.BINCO_ID to ShootMissHandler(gameState),

        GetHeroDataResponseBin.BINCO_ID to GetHeroDataHandler(gameState),
        GetPlayerInfoResponseBin.BINCO_ID to GetPlayerInfoResponseHandler(gameState),

        SyncStashResponseBin.BINCO_ID to SyncStashHandler(gameState),
        SyncWorldStashResponseBin.BINCO_ID to SyncWorldStashHandler(gameState),

        StartQuestResponseBin.BINCO_ID to StartQuestHandler(gameState),
        RangerInspectCorpseResponseBin.BINCO_ID to RangerInspectCorpseHandler(gameState),
        ShustriyLootResponseBin.BINCO_ID to ShustriyLootHandler(gameState),

        DonateBuyResponseBin.BINCO_ID to DonateBuyHandler(gameState),
        DonateLimitedStockSyncResponseBin.BINCO_ID to DonateLimitedStockSyncHandler(gameState),
        DonateLimitedItemStockSyncResponseBin.BINCO_ID to DonateLimitedItemStockSyncHandler(gameState),
        DonateCaseApplyRewardResponseBin.BINCO_ID to DonateCaseApplyRewardResponseHandler(gameState),

        BlessingPickResponseBin.BINCO_ID to BlessingPickHandler(gameState),

        PickAmmoRewardResponseBin.BINCO_ID to PickAmmoRewardResponseHandler(gameState),
        LevelRewardClaimResponseBin.BINCO_ID to LevelRewardClaimHandler(gameState),

        BattlePassPremiumBuyResponseBin.BINCO_ID to BattlePassPremiumBuyHandler(gameState),
        BattlePassQuestsResponseBin.BINCO_ID to BattlePassQuestsHandler(gameState),
        BattlePassClaimRewardResponseBin.BINCO_ID to BattlePassClaimRewardHandler(gameState),

        TournamentStateResponseBin.BINCO_ID to TournamentStateHandler(gameState),

        GearExchangeResponseBin.BINCO_ID to GearExchangeResponseHandler(gameState),
        GearExchangeProgressResponseBin.BINCO_ID to GearExchangeProgressResponseHandler(gameState),
        JunkDismantleResponseBin.BINCO_ID to JunkDismantleResponseHandler(gameState),
        InjectorCraftResponseBin.BINCO_ID to InjectorCraftResponseHandler(gameState)
    )

    /**
     * Entry point for every decoded incoming message, to be called once per message. It returns
     * nothing and reports neither success nor a missing handler, so callers cannot tell from here
     * whether a message was handled. The router adds no locking of its own. The table is only read
     * after construction, but whatever GameState changes a handler makes are not guarded by this
     * method.
     */
    fun route(message: BincoInterface) {
        // Looks up the handler by the message's bincoId. The ?. operator turns a missing key into
        // a skipped call instead of an exception. For example, a message whose bincoId equals
        // SoonVibrosSkillResponseBin.BINCO_ID reaches the second SoonVibrosHandler instance, while
        // an id absent from the table returns without effect. The original message object is
        // passed to process unchanged, so any narrowing to the concrete Bin type has to happen
        // inside the handler.
        registeredHandlers[message.bincoId]?.process(message)
    }

}
