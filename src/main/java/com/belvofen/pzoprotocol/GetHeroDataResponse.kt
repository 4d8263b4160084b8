/*
 * Declares, as read-only properties, the hero state that a get-hero-data response exposes: level,
 * kill counts, experience and combat stats, inventory, battle pass, quests, timers, currency and
 * faction data. The interface holds no logic or state of its own, so implementing types supply
 * every value and callers only read them.
 */
package com.belvofen.pzoprotocol

import com.belvofen.pzoprotocol.items.Inventory

interface GetHeroDataResponse {
    val id: Int
    val level: Int
    val stamina: Int
    val playTimeSec: Int
    val killsZombie: Int
    val killsDog: Int
    val killsBandit: Int
    val killsKaban: Int
    val killsPlayer: Int
    /**
     * totalKills is its own value rather than a sum of the per-kind kill counts above, and nothing
     * here ties them together.
     */
    val totalKills: Int
    val skills: List<Int>
    val repaLyubech: Int
    val repaKordon: Int
    val repaBar: Int
    val repaSvalka: Int
    val inventory: Inventory
    val survivalExp: Int
    val survivalExpSpent: Int
    val supportExp: Int
    val supportExpSpent: Int
    val combatExp: Int
    val combatExpSpent: Int
    val combatAccuracy: Float
    val combatCritChance: Float
    val combatCritMultiplier: Float
    val combatFireRateSec: Float
    val combatReloadSec: Float
    val combatRunSpeed: Float
    val combatWalkSpeed: Float
    val combatThickSkin: Boolean
    val combatWeaponDamage: Float
    val combatWeaponRange: Int
    /**
     * This list and the two battle pass claimed lists are plain Int lists, and nothing here orders
     * them or removes duplicates.
     */
    val levelRewardsClaimed: List<Int>
    val battlePassLevel: Int
    val battlePassExp: Int
    val battlePassFreeClaimed: List<Int>
    val battlePassPremiumActive: Boolean
    val battlePassPremiumClaimed: List<Int>
    val premiumActive: Boolean
    val mzaBg: String
    val pdaBg: String
    val podvalEntryLockedUntilMs: Long

    /**
     * Quests are exposed through the nested Quest type, which declares only an id.
     */
    val quests: List<Quest>

    interface Quest {
        val id: Int
    }
    val oneTimeQuestsDone: List<Int>
    val achievements: List<String>
    val yusufMontanaKeyDone: Boolean
    val yusufMontanaKillDone: Boolean
    val barmanDogsKillsStart: Int
    val bolotnikHerbNeed: Int
    val egerKrovososKillsStart: Int
    val tutorialDogKillsStart: Int
    val tutorialKabanKillsStart: Int
    val popDogKillsStart: Int
    val popKabanKillsStart: Int
    val atpRaidBanditKillsStart: Int
    val mutantWaveKabanKillsStart: Int
    val killsKrovosos: Int
    val artifactScanCooldownUntilMs: Long
    val artifactScanBoostUntilMs: Long
    val artifactScanBoostRadius: Float
    /**
     * These two fields are raw String payloads that nothing here parses, so any reader must decode
     * them itself.
     */
    val artifactT1SeriesJson: String
    val barBountyJson: String
    val egerInspectMask: Int
    val harvestSpawnerHerbs: Int
    val factionId: Int
    val mainSynthesisSuccessTotal: Int
    val synthesisSuccessTotal: Int
    val bonfireDailyClaimedGameDay: Int
    val bonfireCookSuccessTotal: Int
    val bonfireChertovkaSuccessTotal: Int
    val money: Int
    val donatMoney: Int
    val donateLimitedMosinka9mayRemaining: Int
    val donateLimitedMaskhalatRemaining: Int
    val premiumUntilMs: Long
    val factionIsLeader: Boolean
    val barStashUpgradeRes: Int
    val barStashUpgradeDonat: Int
}
