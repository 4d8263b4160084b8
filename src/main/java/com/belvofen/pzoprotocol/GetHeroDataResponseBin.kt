/*
 * Builds the binary form of a hero's full state for message 506. toBin writes every constructor
 * field in declaration order through DecodeUtils, and toMessage puts a two-byte message id in
 * front of that body. Each list is written as an int count followed by its elements. Nested
 * QuestBin and InventoryBin values add their own toBin bytes inline. The output carries no field
 * names and no overall length, so a reader has to walk the bytes in exactly this order to recover
 * the fields.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils
import com.belvofen.pzoprotocol.items.InventoryBin

/**
 * toBin writes the constructor parameters in the same order they are declared here. If you add,
 * remove or reorder a field, change the constructor, toBin and the decoder on the other side
 * together. Otherwise every field after the change is read from the wrong offset.
 */
class GetHeroDataResponseBin(
    val id: Int,
    val quests: List<QuestBin>,
    val combatExp: Int,
    val skills: List<Int>,
    val money: Int,
    val inventory: InventoryBin,
    val survivalExp: Int,
    val supportExp: Int,
    val repaBar: Int,
    val donatMoney: Int,
    val stamina: Int,
    val pdaBg: String,
    val mzaBg: String,
    val killsKaban: Int,
    val killsZombie: Int,
    val killsDog: Int,
    val totalKills: Int,
    val level: Int,
    val premiumUntilMs: Long,
    val premiumActive: Boolean,
    val combatExpSpent: Int,
    val survivalExpSpent: Int,
    val supportExpSpent: Int,
    val oneTimeQuestsDone: List<Int>,
    /** ID наград за уровни, уже полученных игроком. */
    val levelRewardsClaimed: List<Int>,
    /** Значение killsDog на момент старта квеста бармана про собак. */
    val barmanDogsKillsStart: Int,
    val popKabanKillsStart: Int,
    val popDogKillsStart: Int,
    val tutorialDogKillsStart: Int,
    val tutorialKabanKillsStart: Int,
    val killsBandit: Int,
    val barBountyJson: String,
    val factionId: Int,
    val factionIsLeader: Boolean,
    val combatWeaponDamage: Float,
    val combatReloadSec: Float,
    val combatWeaponRange: Int,
    val combatFireRateSec: Float,
    val combatAccuracy: Float,
    val combatCritChance: Float,
    val combatCritMultiplier: Float,
    val combatThickSkin: Boolean,
    val combatWalkSpeed: Float,
    val combatRunSpeed: Float,
    val donateLimitedMaskhalatRemaining: Int,
    val donateLimitedMosinka9mayRemaining: Int,
    val achievements: List<String>,
    val harvestSpawnerHerbs: Int,
    val barStashUpgradeRes: Int,
    val barStashUpgradeDonat: Int,
    val egerInspectMask: Int,
    /** Счётчик трав для Болотника. */
    val bolotnikHerbNeed: Int,
    val yusufMontanaKillDone: Boolean,
    /** killsBandit на момент старта рейда на АТП. */
    val atpRaidBanditKillsStart: Int,
    val synthesisSuccessTotal: Int,
    /** Убийства других игроков. */
    val killsPlayer: Int,
    /** Суммарное время игры в секундах. */
    val playTimeSec: Int,
    /** JSON серий артефактов T1. */
    val artifactT1SeriesJson: String,
    val mainSynthesisSuccessTotal: Int,
    val bonfireCookSuccessTotal: Int,
    val bonfireChertovkaSuccessTotal: Int,
    val bonfireDailyClaimedGameDay: Int,
    val battlePassExp: Int,
    val battlePassLevel: Int,
    val battlePassPremiumActive: Boolean,
    val battlePassFreeClaimed: List<Int>,
    val battlePassPremiumClaimed: List<Int>,
    val mutantWaveKabanKillsStart: Int,
    /** Время (мс), до которого закрыт вход в подвалы. */
    val podvalEntryLockedUntilMs: Long,
    val yusufMontanaKeyDone: Boolean,
    /** Репутация в районе Кордон. */
    val repaKordon: Int,
    /** Репутация в районе Свалки. */
    val repaSvalka: Int,
    /** Репутация в районе Любеч. */
    val repaLyubech: Int,
    /** До когда действует бафф радиуса сканера. */
    val artifactScanBoostUntilMs: Long,
    /** Добавка к радиусу сканера. */
    val artifactScanBoostRadius: Float,
    /** Время окончания кулдауна сканера (мс). */
    val artifactScanCooldownUntilMs: Long,
    /** Счётчик убийств кровососов. */
    val killsKrovosos: Int,
    /** killsKrovosos на момент старта квеста Егеря. */
    val egerKrovososKillsStart: Int,
) : BincoInterface {
    // The value 506 is also written as a literal in getBincoId and toMessage, not read from this
    // constant, so all three must be changed together.
    companion object {
        val BINCO_ID = 506
    }

    // This returns the literal 506 rather than BINCO_ID.
    override fun getBincoId(): Int {
        return 506
    }

    // The id goes through shortToBin, so it must fit in a Short (506 does). The frame is just the
    // id followed by the body, with no length field, so the receiver relies on the id to know
    // which layout to parse.
    override fun toMessage(): ByteArray {
        val out = arrayListOf<Byte>()
        out.addAll(DecodeUtils.shortToBin(506.toShort()).toList())
        out.addAll(toBin().toList())
        return out.toByteArray()
    }

    // This writes the bare body without the message id. That lets the same bytes be embedded
    // inside another message or wrapped by toMessage.
    override fun toBin(): ByteArray {
        val out = arrayListOf<Byte>()
        out.addAll(DecodeUtils.intToBin(id).toList())
        // The count comes first and then each quest's toBin, with no 509 prefix on the elements.
        // For example, quests with ids 3 and 7 are written as the int 2, then 3, then 7. An empty
        // list writes only the count 0.
        out.addAll(DecodeUtils.intToBin(quests.size).toList())
        quests.forEach { out.addAll(it.toBin().toList()) }
        out.addAll(DecodeUtils.intToBin(combatExp).toList())
        // Skills are raw ints, so the count alone tells the reader how many ints follow.
        out.addAll(DecodeUtils.intToBin(skills.size).toList())
        skills.forEach { out.addAll(DecodeUtils.intToBin(it).toList()) }
        out.addAll(DecodeUtils.intToBin(money).toList())
        // The inventory writes its own layout inline, and its length is whatever
        // InventoryBin.toBin produces. The fields after it start immediately after those bytes.
        out.addAll(inventory.toBin().toList())
        out.addAll(DecodeUtils.intToBin(survivalExp).toList())
        out.addAll(DecodeUtils.intToBin(supportExp).toList())
        out.addAll(DecodeUtils.intToBin(repaBar).toList())
        out.addAll(DecodeUtils.intToBin(donatMoney).toList())
        out.addAll(DecodeUtils.intToBin(stamina).toList())
        // Both background strings go through stringToBin, and DecodeUtils decides how their length
        // is encoded.
        out.addAll(DecodeUtils.stringToBin(pdaBg).toList())
        out.addAll(DecodeUtils.stringToBin(mzaBg).toList())
        out.addAll(DecodeUtils.intToBin(killsKaban).toList())
        out.addAll(DecodeUtils.intToBin(killsZombie).toList())
        out.addAll(DecodeUtils.intToBin(killsDog).toList())
        out.addAll(DecodeUtils.intToBin(totalKills).toList())
        out.addAll(DecodeUtils.intToBin(level).toList())
        // premiumUntilMs is one of the few Long fields and is written with longToBin. A reader
        // that takes it as an int would misalign everything after it.
        out.addAll(DecodeUtils.longToBin(premiumUntilMs).toList())
        out.addAll(DecodeUtils.boolToBin(premiumActive).toList())
        out.addAll(DecodeUtils.intToBin(combatExpSpent).toList())
        out.addAll(DecodeUtils.intToBin(survivalExpSpent).toList())
        out.addAll(DecodeUtils.intToBin(supportExpSpent).toList())
        // Both lists are written as count then ints, one after the other, each with its own count.
        out.addAll(DecodeUtils.intToBin(oneTimeQuestsDone.size).toList())
        oneTimeQuestsDone.forEach { out.addAll(DecodeUtils.intToBin(it).toList()) }
        out.addAll(DecodeUtils.intToBin(levelRewardsClaimed.size).toList())
        levelRewardsClaimed.forEach { out.addAll(DecodeUtils.intToBin(it).toList()) }
        out.addAll(DecodeUtils.intToBin(barmanDogsKillsStart).toList())
        out.addAll(DecodeUtils.intToBin(popKabanKillsStart).toList())
        out.addAll(DecodeUtils.intToBin(popDogKillsStart).toList())
        out.addAll(DecodeUtils.intToBin(tutorialDogKillsStart).toList())
        out.addAll(DecodeUtils.intToBin(tutorialKabanKillsStart).toList())
        out.addAll(DecodeUtils.intToBin(killsBandit).toList())
        // The bounty data is passed on as an opaque string and is not parsed or checked here.
        out.addAll(DecodeUtils.stringToBin(barBountyJson).toList())
        out.addAll(DecodeUtils.intToBin(factionId).toList())
        out.addAll(DecodeUtils.boolToBin(factionIsLeader).toList())
        // This block of combat stats mixes floats, one int (combatWeaponRange) and one boolean
        // (combatThickSkin). The per-field width therefore changes within the block, and the order
        // has to match the reader exactly.
        out.addAll(DecodeUtils.floatToBin(combatWeaponDamage).toList())
        out.addAll(DecodeUtils.floatToBin(combatReloadSec).toList())
        out.addAll(DecodeUtils.intToBin(combatWeaponRange).toList())
        out.addAll(DecodeUtils.floatToBin(combatFireRateSec).toList())
        out.addAll(DecodeUtils.floatToBin(combatAccuracy).toList())
        out.addAll(DecodeUtils.floatToBin(combatCritChance).toList())
        out.addAll(DecodeUtils.floatToBin(combatCritMultiplier).toList())
        out.addAll(DecodeUtils.boolToBin(combatThickSkin).toList())
        out.addAll(DecodeUtils.floatToBin(combatWalkSpeed).toList())
        out.addAll(DecodeUtils.floatToBin(combatRunSpeed).toList())
        out.addAll(DecodeUtils.intToBin(donateLimitedMaskhalatRemaining).toList())
        out.addAll(DecodeUtils.intToBin(donateLimitedMosinka9mayRemaining).toList())
        out.addAll(DecodeUtils.intToBin(achievements.size).toList())
        // Each achievement is a separate stringToBin entry after the int count.
        achievements.forEach { out.addAll(DecodeUtils.stringToBin(it).toList()) }
        out.addAll(DecodeUtils.intToBin(harvestSpawnerHerbs).toList())
        out.addAll(DecodeUtils.intToBin(barStashUpgradeRes).toList())
        out.addAll(DecodeUtils.intToBin(barStashUpgradeDonat).toList())
        out.addAll(DecodeUtils.intToBin(egerInspectMask).toList())
        out.addAll(DecodeUtils.intToBin(bolotnikHerbNeed).toList())
        // This boolean sits between ints, so the reader must use the same boolToBin width at this
        // spot.
        out.addAll(DecodeUtils.boolToBin(yusufMontanaKillDone).toList())
        out.addAll(DecodeUtils.intToBin(atpRaidBanditKillsStart).toList())
        out.addAll(DecodeUtils.intToBin(synthesisSuccessTotal).toList())
        out.addAll(DecodeUtils.intToBin(killsPlayer).toList())
        out.addAll(DecodeUtils.intToBin(playTimeSec).toList())
        // This series data is another string carried as is.
        out.addAll(DecodeUtils.stringToBin(artifactT1SeriesJson).toList())
        out.addAll(DecodeUtils.intToBin(mainSynthesisSuccessTotal).toList())
        out.addAll(DecodeUtils.intToBin(bonfireCookSuccessTotal).toList())
        out.addAll(DecodeUtils.intToBin(bonfireChertovkaSuccessTotal).toList())
        out.addAll(DecodeUtils.intToBin(bonfireDailyClaimedGameDay).toList())
        out.addAll(DecodeUtils.intToBin(battlePassExp).toList())
        out.addAll(DecodeUtils.intToBin(battlePassLevel).toList())
        out.addAll(DecodeUtils.boolToBin(battlePassPremiumActive).toList())
        // The free and premium claimed lists are written back to back, each with its own count.
        // Swapping them would still decode but would assign the claims to the wrong track.
        out.addAll(DecodeUtils.intToBin(battlePassFreeClaimed.size).toList())
        battlePassFreeClaimed.forEach { out.addAll(DecodeUtils.intToBin(it).toList()) }
        out.addAll(DecodeUtils.intToBin(battlePassPremiumClaimed.size).toList())
        battlePassPremiumClaimed.forEach { out.addAll(DecodeUtils.intToBin(it).toList()) }
        out.addAll(DecodeUtils.intToBin(mutantWaveKabanKillsStart).toList())
        // The lock time is a Long like the other millisecond timestamps here.
        out.addAll(DecodeUtils.longToBin(podvalEntryLockedUntilMs).toList())
        out.addAll(DecodeUtils.boolToBin(yusufMontanaKeyDone).toList())
        out.addAll(DecodeUtils.intToBin(repaKordon).toList())
        out.addAll(DecodeUtils.intToBin(repaSvalka).toList())
        out.addAll(DecodeUtils.intToBin(repaLyubech).toList())
        // The scan boost expiry (Long), the boost radius (Float) and the cooldown expiry (Long)
        // are written in that order.
        out.addAll(DecodeUtils.longToBin(artifactScanBoostUntilMs).toList())
        out.addAll(DecodeUtils.floatToBin(artifactScanBoostRadius).toList())
        out.addAll(DecodeUtils.longToBin(artifactScanCooldownUntilMs).toList())
        out.addAll(DecodeUtils.intToBin(killsKrovosos).toList())
        // This is the last field written. Anything added after it lengthens the body, and the
        // decoder must be updated in step.
        out.addAll(DecodeUtils.intToBin(egerKrovososKillsStart).toList())
        return out.toByteArray()
    }

    // QuestBin carries a single id under its own message id, 509. Inside the parent's quest list
    // only its toBin is used, so each element takes just the bytes of one int.
    class QuestBin(
        val id: Int,
    ) : BincoInterface {
        companion object {
            val BINCO_ID = 509
        }

        override fun getBincoId(): Int {
            return 509
        }

        /**
         * Only a QuestBin sent on its own gets the 509 prefix, again taken from the literal rather
         * than BINCO_ID.
         */
        override fun toMessage(): ByteArray {
            val out = arrayListOf<Byte>()
            out.addAll(DecodeUtils.shortToBin(509.toShort()).toList())
            out.addAll(toBin().toList())
            return out.toByteArray()
        }

        /**
         * The body is only the id, so its size equals the size of one intToBin.
         */
        override fun toBin(): ByteArray {
            val out = arrayListOf<Byte>()
            out.addAll(DecodeUtils.intToBin(id).toList())
            return out.toByteArray()
        }
    }
}
