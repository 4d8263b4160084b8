package com.belvofen.binco

import com.belvofen.pzoprotocol.ConnectVersionMismatchBin
import com.belvofen.pzoprotocol.DonateBuyRequestBin
import com.belvofen.pzoprotocol.DonateBuyResponseBin
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.events.AnomalyMoveSlowResponseBin
import com.belvofen.pzoprotocol.events.ArenaMatchStateResponseBin
import com.belvofen.pzoprotocol.events.HudToastNotificationResponseBin
import com.belvofen.pzoprotocol.events.MapObjectDamagedResponseBin
import com.belvofen.pzoprotocol.events.QuestPointerResponseBin
import com.belvofen.pzoprotocol.events.ShootMissResponseBin
import com.belvofen.pzoprotocol.events.ShootObstacleHitResponseBin
import com.belvofen.pzoprotocol.events.SoonVibrosResponseBin
import com.belvofen.pzoprotocol.events.SoonVibrosSkillResponseBin
import com.belvofen.pzoprotocol.items.InventoryBin

// Turns binary payload bytes into the response and request message objects.
object BincoDecoder {

    private fun fromBinComBelvofenPzoprotocolEventsMapObjectDamagedResponse(arr: ByteArray, offset: DecodeUtils.Counter): MapObjectDamagedResponseBin {
        val objectId = DecodeUtils.binToInt(arr, offset)
        val hp = DecodeUtils.binToFloat(arr, offset)
        val maxHp = DecodeUtils.binToFloat(arr, offset)
        return MapObjectDamagedResponseBin(objectId, hp, maxHp)
    }

    private fun fromBinComBelvofenPzoprotocolEventsQuestPointerResponse(arr: ByteArray, offset: DecodeUtils.Counter): QuestPointerResponseBin {
        val isActive = DecodeUtils.binToBool(arr, offset)
        val targetX = DecodeUtils.binToFloat(arr, offset)
        val targetY = DecodeUtils.binToFloat(arr, offset)
        val questTitle = DecodeUtils.binToString(arr, offset)
        return QuestPointerResponseBin(isActive, targetX, targetY, questTitle)
    }

    private fun fromBinComBelvofenPzoprotocolEventsSoonVibrosSkillResponse(arr: ByteArray, offset: DecodeUtils.Counter): SoonVibrosSkillResponseBin {
        return SoonVibrosSkillResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolEventsArenaMatchStateResponse(arr: ByteArray, offset: DecodeUtils.Counter): ArenaMatchStateResponseBin {
        val isActive = DecodeUtils.binToBool(arr, offset)
        val timeLeft = DecodeUtils.binToFloat(arr, offset)
        return ArenaMatchStateResponseBin(isActive, timeLeft)
    }

    private fun fromBinComBelvofenPzoprotocolEventsShootMissResponse(arr: ByteArray, offset: DecodeUtils.Counter): ShootMissResponseBin {
        val targetId = DecodeUtils.binToInt(arr, offset)
        val x = DecodeUtils.binToFloat(arr, offset)
        val y = DecodeUtils.binToFloat(arr, offset)
        return ShootMissResponseBin(targetId, x, y)
    }

    private fun fromBinComBelvofenPzoprotocolEventsShootObstacleHitResponse(arr: ByteArray, offset: DecodeUtils.Counter): ShootObstacleHitResponseBin {
        val x = DecodeUtils.binToFloat(arr, offset)
        val y = DecodeUtils.binToFloat(arr, offset)
        return ShootObstacleHitResponseBin(x, y)
    }

    private fun fromBinComBelvofenPzoprotocolEventsSoonVibrosResponse(arr: ByteArray, offset: DecodeUtils.Counter): SoonVibrosResponseBin {
        return SoonVibrosResponseBin()
    }

    private fun fromBinComBelvofenPzoprotocolEventsAnomalyMoveSlowResponse(arr: ByteArray, offset: DecodeUtils.Counter): AnomalyMoveSlowResponseBin {
        val targetId = DecodeUtils.binToInt(arr, offset)
        return AnomalyMoveSlowResponseBin(targetId)
    }

    private fun fromBinComBelvofenPzoprotocolEventsHudToastNotificationResponse(arr: ByteArray, offset: DecodeUtils.Counter): HudToastNotificationResponseBin {
        val toastType = DecodeUtils.binToInt(arr, offset)
        val title = DecodeUtils.binToString(arr, offset)
        val message = DecodeUtils.binToString(arr, offset)
        val durationMs = DecodeUtils.binToInt(arr, offset)
        return HudToastNotificationResponseBin(toastType, title, message, durationMs)
    }

    private fun fromBinComBelvofenPzoprotocolDonateBuyRequest(arr: ByteArray, offset: DecodeUtils.Counter): DonateBuyRequestBin {
        val productId = DecodeUtils.binToString(arr, offset)
        val platform = DecodeUtils.binToString(arr, offset)
        return DonateBuyRequestBin(productId, platform)
    }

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

    private fun fromBinComBelvofenPzoprotocolConnectVersionMismatch(arr: ByteArray, offset: DecodeUtils.Counter): ConnectVersionMismatchBin {
        val requiredVersion = DecodeUtils.binToInt(arr, offset)
        val storeUrl = DecodeUtils.binToString(arr, offset)
        return ConnectVersionMismatchBin(requiredVersion, storeUrl)
    }

    private fun fromBinComBelvofenPzoprotocolGetHeroDataResponseQuest(arr: ByteArray, offset: DecodeUtils.Counter): GetHeroDataResponseBin.QuestBin {
        val state = DecodeUtils.binToInt(arr, offset)
        return GetHeroDataResponseBin.QuestBin(state)
    }

    private fun fromBinComBelvofenPzoprotocolGetHeroDataResponse(arr: ByteArray, offset: DecodeUtils.Counter): GetHeroDataResponseBin {
        val heroId = DecodeUtils.binToInt(arr, offset)
        val questsCount = DecodeUtils.binToInt(arr, offset)
        val quests = (0 until questsCount).map { fromBinComBelvofenPzoprotocolGetHeroDataResponseQuest(arr, offset) }.toMutableList()
        val hxp = DecodeUtils.binToInt(arr, offset)
        val abilitiesMaskCount = DecodeUtils.binToInt(arr, offset)
        val abilitiesMask = (0 until abilitiesMaskCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val ax = DecodeUtils.binToInt(arr, offset)
        val inventory = fromBinComBelvofenPzoprotocolItemsInventory(arr, offset)
        val simLives = DecodeUtils.binToInt(arr, offset)
        val simAp = DecodeUtils.binToInt(arr, offset)
        val simMaxAp = DecodeUtils.binToInt(arr, offset)
        val simApRegen = DecodeUtils.binToInt(arr, offset)
        val simEnergyRegenRate = DecodeUtils.binToInt(arr, offset)
        val nik = DecodeUtils.binToString(arr, offset)
        val achievement = DecodeUtils.binToString(arr, offset)
        val crystals = DecodeUtils.binToInt(arr, offset)
        val vbucks = DecodeUtils.binToInt(arr, offset)
        val battlePassXp = DecodeUtils.binToInt(arr, offset)
        val currentBattlePassLevel = DecodeUtils.binToInt(arr, offset)
        val claimedBattlePassRewardsMask = DecodeUtils.binToInt(arr, offset)
        val lastDailyChestClaimMs = DecodeUtils.binToLong(arr, offset)
        val dailyChestReady = DecodeUtils.binToBool(arr, offset)
        val dailyChestCycleDay = DecodeUtils.binToInt(arr, offset)
        val loginStreakDays = DecodeUtils.binToInt(arr, offset)
        val resourceBagRarityMask = DecodeUtils.binToInt(arr, offset)
        val absorbedDropsMaskCount = DecodeUtils.binToInt(arr, offset)
        val absorbedDropsMask = (0 until absorbedDropsMaskCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val enemyBuildMaskCount = DecodeUtils.binToInt(arr, offset)
        val enemyBuildMask = (0 until enemyBuildMaskCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val expeditionOption = DecodeUtils.binToInt(arr, offset)
        val expeditionReportsHci = DecodeUtils.binToInt(arr, offset)
        val expeditionReportsCa = DecodeUtils.binToInt(arr, offset)
        val expeditionReportsTi = DecodeUtils.binToInt(arr, offset)
        val expeditionReportsPi = DecodeUtils.binToInt(arr, offset)
        val expeditionReportsVo = DecodeUtils.binToInt(arr, offset)
        val expeditionTitle = DecodeUtils.binToString(arr, offset)
        val expeditionLevel = DecodeUtils.binToInt(arr, offset)
        val expeditionBonusValid = DecodeUtils.binToBool(arr, offset)
        val expeditionBonusDmg = DecodeUtils.binToFloat(arr, offset)
        val expeditionBonusHp = DecodeUtils.binToFloat(arr, offset)
        val expeditionDeptsLevel = DecodeUtils.binToInt(arr, offset)
        val expeditionDeptsHci = DecodeUtils.binToFloat(arr, offset)
        val expeditionDeptsCa = DecodeUtils.binToFloat(arr, offset)
        val expeditionDeptsTi = DecodeUtils.binToFloat(arr, offset)
        val expeditionDeptsPi = DecodeUtils.binToFloat(arr, offset)
        val expeditionDeptsValid = DecodeUtils.binToBool(arr, offset)
        val expeditionDeptsVo = DecodeUtils.binToFloat(arr, offset)
        val expeditionDeptsBonus = DecodeUtils.binToFloat(arr, offset)
        val surpriseBoxLvl = DecodeUtils.binToInt(arr, offset)
        val energyGivest = DecodeUtils.binToInt(arr, offset)
        val miniBossesCount = DecodeUtils.binToInt(arr, offset)
        val miniBosses = (0 until miniBossesCount).map { DecodeUtils.binToString(arr, offset) }.toMutableList()
        val trade = DecodeUtils.binToInt(arr, offset)
        val reviveChest = DecodeUtils.binToInt(arr, offset)
        val arRatings0 = DecodeUtils.binToInt(arr, offset)
        val arRatings1 = DecodeUtils.binToInt(arr, offset)
        val arStars = DecodeUtils.binToInt(arr, offset)
        val isHardMode = DecodeUtils.binToBool(arr, offset)
        val rankPoints0 = DecodeUtils.binToInt(arr, offset)
        val rankPoints1 = DecodeUtils.binToInt(arr, offset)
        val rankField10 = DecodeUtils.binToInt(arr, offset)
        val rankField12 = DecodeUtils.binToInt(arr, offset)
        val rankLastUndeterminedId = DecodeUtils.binToString(arr, offset)
        val rankField13 = DecodeUtils.binToInt(arr, offset)
        val rankField14 = DecodeUtils.binToInt(arr, offset)
        val rankField15 = DecodeUtils.binToInt(arr, offset)
        val rankField16 = DecodeUtils.binToInt(arr, offset)
        val rankField17 = DecodeUtils.binToInt(arr, offset)
        val rankField18 = DecodeUtils.binToInt(arr, offset)
        val rankField36 = DecodeUtils.binToBool(arr, offset)
        val mapFragmentMaskCount = DecodeUtils.binToInt(arr, offset)
        val mapFragmentMask = (0 until mapFragmentMaskCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val campaignLevelMaskCount = DecodeUtils.binToInt(arr, offset)
        val campaignLevelMask = (0 until campaignLevelMaskCount).map { DecodeUtils.binToInt(arr, offset) }.toMutableList()
        val rankField45 = DecodeUtils.binToInt(arr, offset)
        val rankEndTsMs = DecodeUtils.binToLong(arr, offset)
        val rankField57Valid = DecodeUtils.binToBool(arr, offset)
        val rankField58 = DecodeUtils.binToInt(arr, offset)
        val rankField59 = DecodeUtils.binToInt(arr, offset)
        val rankField52 = DecodeUtils.binToInt(arr, offset)
        val rankField49 = DecodeUtils.binToLong(arr, offset)
        val rankField50 = DecodeUtils.binToFloat(arr, offset)
        val rankField56TsMs = DecodeUtils.binToLong(arr, offset)
        val rankField53 = DecodeUtils.binToInt(arr, offset)
        val rankField53Flag = DecodeUtils.binToInt(arr, offset)
        return GetHeroDataResponseBin(heroId, quests, hxp, abilitiesMask, ax, inventory, simLives, simAp, simMaxAp, simApRegen, simEnergyRegenRate, nik, achievement, crystals, vbucks, battlePassXp, currentBattlePassLevel, claimedBattlePassRewardsMask, lastDailyChestClaimMs, dailyChestReady, dailyChestCycleDay, loginStreakDays, resourceBagRarityMask, absorbedDropsMask, enemyBuildMask, expeditionOption, expeditionReportsHci, expeditionReportsCa, expeditionReportsTi, expeditionReportsPi, expeditionReportsVo, expeditionTitle, expeditionLevel, expeditionBonusValid, expeditionBonusDmg, expeditionBonusHp, expeditionDeptsLevel, expeditionDeptsHci, expeditionDeptsCa, expeditionDeptsTi, expeditionDeptsPi, expeditionDeptsValid, expeditionDeptsVo, expeditionDeptsBonus, surpriseBoxLvl, energyGivest, miniBosses, trade, reviveChest, arRatings0, arRatings1, arStars, isHardMode, rankPoints0, rankPoints1, rankField10, rankField12, rankLastUndeterminedId, rankField13, rankField14, rankField15, rankField16, rankField17, rankField18, rankField36, mapFragmentMask, campaignLevelMask, rankField45, rankEndTsMs, rankField57Valid, rankField58, rankField59, rankField52, rankField49, rankField50, rankField56TsMs, rankField53, rankField53Flag)
    }

}
