package com.belvofen.binco

/**
 * Decodes one message from a byte array into its concrete type, chosen by a type id that leads the
 * message. The class holds no state, so one instance can be shared or a new one made per call.
 */
class BincoDecoder {

    // Reads the message type id from the array and decodes the message that belongs to it.
    @Throws(Exception::class)
    fun decode(arr: ByteArray, offset: DecodeUtils.Counter): BincoInterface {
        // The id is read through the shared counter, so the counter has already moved past the id
        // when the matching reader starts. Each reader therefore begins at the first field of the
        // message body, not at the id. A caller that rewinds or copies the counter before this
        // call would make the reader see the id bytes as body data.
        when(DecodeUtils.binToShort(arr, offset)) {
            // Every branch returns right away, so at most one reader runs for each call. The cast
            // to BincoInterface fails at run time if a reader returns a type that does not
            // implement it, and the compiler will not catch that. A message type that is added
            // therefore needs both a new branch here and a reader whose result implements the
            // interface.
            1.toShort() -> return fromBinComBelvofenPzoprotocolAuthLoginRequest(arr, offset) as BincoInterface
            2.toShort() -> return fromBinComBelvofenPzoprotocolAuthLoginResponse(arr, offset) as BincoInterface
            3.toShort() -> return fromBinComBelvofenPzoprotocolAuthRegistrationRequest(arr, offset) as BincoInterface
            4.toShort() -> return fromBinComBelvofenPzoprotocolAuthRegistrationResponse(arr, offset) as BincoInterface
            55.toShort() -> return fromBinComBelvofenPzoprotocolChatOnWriteChatMessageRequest(arr, offset) as BincoInterface
            56.toShort() -> return fromBinComBelvofenPzoprotocolChatOnWriteChatMessageResponse(arr, offset) as BincoInterface
            50.toShort() -> return fromBinComBelvofenPzoprotocolChatBesideChatMessageRequest(arr, offset) as BincoInterface
            51.toShort() -> return fromBinComBelvofenPzoprotocolChatBesideChatMessageResponse(arr, offset) as BincoInterface
            52.toShort() -> return fromBinComBelvofenPzoprotocolChatGlobalChatMessageRequest(arr, offset) as BincoInterface
            53.toShort() -> return fromBinComBelvofenPzoprotocolChatGlobalChatMessageResponse(arr, offset) as BincoInterface
            100.toShort() -> return fromBinComBelvofenPzoprotocolClansAcceptRequestToClanRequest(arr, offset) as BincoInterface
            101.toShort() -> return fromBinComBelvofenPzoprotocolClansAcceptRequestToClanResponse(arr, offset) as BincoInterface
            102.toShort() -> return fromBinComBelvofenPzoprotocolClansBeginControlPointWarResponse(arr, offset) as BincoInterface
            103.toShort() -> return fromBinComBelvofenPzoprotocolClansControlMapRequest(arr, offset) as BincoInterface
            104.toShort() -> return fromBinComBelvofenPzoprotocolClansControlMapResponse(arr, offset) as BincoInterface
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
            150.toShort() -> return fromBinComBelvofenPzoprotocolEventsMapObjectDamagedResponse(arr, offset) as BincoInterface
            151.toShort() -> return fromBinComBelvofenPzoprotocolEventsPlayerRemoveItemsResponse(arr, offset) as BincoInterface
            152.toShort() -> return fromBinComBelvofenPzoprotocolEventsSoonVibrosResponse(arr, offset) as BincoInterface
            153.toShort() -> return fromBinComBelvofenPzoprotocolEventsSoonVibrosSkillResponse(arr, offset) as BincoInterface
            154.toShort() -> return fromBinComBelvofenPzoprotocolEventsVibrosInfoResponse(arr, offset) as BincoInterface
            155.toShort() -> return fromBinComBelvofenPzoprotocolEventsEmissionStateResponse(arr, offset) as BincoInterface
            156.toShort() -> return fromBinComBelvofenPzoprotocolEventsShootObstacleHitResponse(arr, offset) as BincoInterface
            157.toShort() -> return fromBinComBelvofenPzoprotocolEventsShootMissResponse(arr, offset) as BincoInterface
            158.toShort() -> return fromBinComBelvofenPzoprotocolEventsAnomalyMoveSlowResponse(arr, offset) as BincoInterface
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
            250.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyItemRequest(arr, offset) as BincoInterface
            251.toShort() -> return fromBinComBelvofenPzoprotocolItemsBuyItemResponse(arr, offset) as BincoInterface
            252.toShort() -> return fromBinComBelvofenPzoprotocolItemsDropItemRequest(arr, offset) as BincoInterface
            253.toShort() -> return fromBinComBelvofenPzoprotocolItemsDropItemResponse(arr, offset) as BincoInterface
            // Some ids name plain value holders, not requests or responses, such as an empty
            // field, an inventory or a single item. They can still be decoded alone at the top
            // level, the same way as full messages.
            254.toShort() -> return fromBinComBelvofenPzoprotocolItemsEmptyField(arr, offset) as BincoInterface
            255.toShort() -> return fromBinComBelvofenPzoprotocolItemsInventory(arr, offset) as BincoInterface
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
            // Ids 270 to 276 name Stash messages even though they sit inside the Items range. Ids
            // 277 to 282 then go back to Items. The id, not the group in the name, decides which
            // reader runs.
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
            // Id 311 is kept apart from 300 to 309 in the list but belongs to the same Moves
            // group. Id 310 has no entry, so a message carrying it fails with the exception below.
            311.toShort() -> return fromBinComBelvofenPzoprotocolMovesShootAtTargetRequest(arr, offset) as BincoInterface
            360.toShort() -> return fromBinComBelvofenPzoprotocolQuestsEndQuestRequest(arr, offset) as BincoInterface
            361.toShort() -> return fromBinComBelvofenPzoprotocolQuestsEndQuestResponse(arr, offset) as BincoInterface
            362.toShort() -> return fromBinComBelvofenPzoprotocolQuestsStartQuestRequest(arr, offset) as BincoInterface
            363.toShort() -> return fromBinComBelvofenPzoprotocolQuestsStartQuestResponse(arr, offset) as BincoInterface
            364.toShort() -> return fromBinComBelvofenPzoprotocolQuestsAbandonQuestRequest(arr, offset) as BincoInterface
            365.toShort() -> return fromBinComBelvofenPzoprotocolQuestsAbandonQuestResponse(arr, offset) as BincoInterface
            366.toShort() -> return fromBinComBelvofenPzoprotocolPostalGetMailboxRequest(arr, offset) as BincoInterface
            367.toShort() -> return fromBinComBelvofenPzoprotocolPostalGetMailboxResponse(arr, offset) as BincoInterface
            // Some ids in this group and in the postal range name entries of a larger response,
            // such as a point info or a mailbox entry. They have their own top-level ids, so an
            // entry can be sent and decoded as a message by itself.
            368.toShort() -> return fromBinComBelvofenPzoprotocolPostalGetMailboxResponseEntry(arr, offset) as BincoInterface
            369.toShort() -> return fromBinComBelvofenPzoprotocolPostalClaimMailRequest(arr, offset) as BincoInterface
            370.toShort() -> return fromBinComBelvofenPzoprotocolPostalClaimMailResponse(arr, offset) as BincoInterface
            371.toShort() -> return fromBinComBelvofenPzoprotocolPostalDeleteMailRequest(arr, offset) as BincoInterface
            372.toShort() -> return fromBinComBelvofenPzoprotocolPostalDeleteMailResponse(arr, offset) as BincoInterface
            373.toShort() -> return fromBinComBelvofenPzoprotocolPostalMarkMailReadRequest(arr, offset) as BincoInterface
            374.toShort() -> return fromBinComBelvofenPzoprotocolPostalMarkMailReadResponse(arr, offset) as BincoInterface
            400.toShort() -> return fromBinComBelvofenPzoprotocolSkillsLearnSkillRequest(arr, offset) as BincoInterface
            401.toShort() -> return fromBinComBelvofenPzoprotocolSkillsLearnSkillResponse(arr, offset) as BincoInterface
            // Ids 450 to 452 and 455 name typed field holders for double, float, int and string
            // values. Like the other holders, they can be decoded alone here.
            450.toShort() -> return fromBinComBelvofenPzoprotocolStatesDoubleField(arr, offset) as BincoInterface
            451.toShort() -> return fromBinComBelvofenPzoprotocolStatesFloatField(arr, offset) as BincoInterface
            452.toShort() -> return fromBinComBelvofenPzoprotocolStatesIntField(arr, offset) as BincoInterface
            453.toShort() -> return fromBinComBelvofenPzoprotocolStatesNewObjectResponse(arr, offset) as BincoInterface
            454.toShort() -> return fromBinComBelvofenPzoprotocolStatesRemoveObjectFromMapResponse(arr, offset) as BincoInterface
            455.toShort() -> return fromBinComBelvofenPzoprotocolStatesStringField(arr, offset) as BincoInterface
            456.toShort() -> return fromBinComBelvofenPzoprotocolStatesSwitchMapResponse(arr, offset) as BincoInterface
            457.toShort() -> return fromBinComBelvofenPzoprotocolStatesSyncFieldsResponse(arr, offset) as BincoInterface
            458.toShort() -> return fromBinComBelvofenPzoprotocolStatesTeleportStateResponse(arr, offset) as BincoInterface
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
            // Ids 526, 527 and 529 have no entry, and neither do 712 and 736 to 739. Data carrying
            // any of these ids fails with the exception below, the same as an id that does not
            // exist at all.
            528.toShort() -> return fromBinComBelvofenPzoprotocolConnectVersionMismatch(arr, offset) as BincoInterface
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
            // Ids 600 and 601 decode request and response wrappers that carry an ID. Whatever
            // those readers read after the id goes through the same counter, so the counter has to
            // end exactly past the whole wrapped body. Otherwise the next decode would start in
            // the wrong place.
            600.toShort() -> return fromBinComBelvofenPzoprotocolRequestWithID(arr, offset) as BincoInterface
            601.toShort() -> return fromBinComBelvofenPzoprotocolResponseWithID(arr, offset) as BincoInterface
            602.toShort() -> return fromBinComBelvofenPzoprotocolItemsWeaponModifyRequest(arr, offset) as BincoInterface
            603.toShort() -> return fromBinComBelvofenPzoprotocolItemsWeaponModifyResponse(arr, offset) as BincoInterface
            604.toShort() -> return fromBinComBelvofenPzoprotocolItemsWorkbenchRestoreRequest(arr, offset) as BincoInterface
            605.toShort() -> return fromBinComBelvofenPzoprotocolItemsWorkbenchRestoreResponse(arr, offset) as BincoInterface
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
            // The ids 300 to 309 are listed after the 700 range, not in numeric order. Order makes
            // no difference here because every branch compares one constant. Each constant must
            // still appear only once; Kotlin reports a duplicate when-branch as a warning, not an
            // error, and the first match wins, so the later branch would silently never run.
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
            320.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteRequest(arr, offset) as BincoInterface
            321.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteResponse(arr, offset) as BincoInterface
            322.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteAcceptRequest(arr, offset) as BincoInterface
            323.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadInviteDeclineRequest(arr, offset) as BincoInterface
            324.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadLeaveRequest(arr, offset) as BincoInterface
            325.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadStateResponse(arr, offset) as BincoInterface
            326.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadErrorResponse(arr, offset) as BincoInterface
            327.toShort() -> return fromBinComBelvofenPzoprotocolSquadSquadKickRequest(arr, offset) as BincoInterface
            350.toShort() -> return fromBinComBelvofenPzoprotocolPostalMessageToPlayerRequest(arr, offset) as BincoInterface
            351.toShort() -> return fromBinComBelvofenPzoprotocolPostalMessageToPlayerResponse(arr, offset) as BincoInterface
            352.toShort() -> return fromBinComBelvofenPzoprotocolPostalNewMessageResponse(arr, offset) as BincoInterface
            353.toShort() -> return fromBinComBelvofenPzoprotocolPostalPrivateMessageResponse(arr, offset) as BincoInterface
            354.toShort() -> return fromBinComBelvofenPzoprotocolPostalPrivateMessageResponseMessage(arr, offset) as BincoInterface
            else -> {
                // Any id with no branch ends here, including ids inside the numbered ranges that
                // have no entry, such as 310, 712 or 526. In that case the counter has already
                // moved past the id but the body is left unread. A caller that catches this
                // exception and keeps reading from the same counter would treat the body bytes as
                // the next message, so the stream should be dropped or resynced instead.
                throw Exception("Message not found")
            }
        }
    }

}
