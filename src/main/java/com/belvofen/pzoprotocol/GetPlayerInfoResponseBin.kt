/*
 * Serializes a snapshot of one player's state into bytes for a binary protocol. toBin encodes
 * every constructor property, in the same order the constructor declares them, with the
 * DecodeUtils encoder for its type (Int, String, Float or Boolean). toMessage then puts the
 * message ID, narrowed to a Short, in front of that body. All properties are immutable vals, so an
 * instance's content cannot change between a toBin call and a later toMessage call.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
 * Ответ с данными игрока.
 */
class GetPlayerInfoResponseBin(
    val playerId: Int,
    val name: String,
    val skin: String,
    val life: Float,
    val maxLife: Float,
    val stamina: Int,
    val gunType: String,
    val glovesType: String,
    val bootsType: String,
    val armorType: String,
    val armorFiz: Int,
    val armorEll: Int,
    val armorPull: Int,
    val artifact1Type: String,
    val artifact2Type: String,
    val artifact3Type: String,
    val artifact4Type: String,
    val premiumActive: Boolean,
    val level: Int,
    val weaponDamageEffective: Float,
    val weaponReloadSec: Float,
    val weaponRange: Int,
    val weaponFireRateSec: Float,
    val accuracy: Float,
    val critChance: Float,
    val critMultiplier: Float,
    val thickSkin: Boolean,
    val walkSpeed: Float,
    val runSpeed: Float,
    val learnedSkillIds: String,
    val artifact1ChargeRemainSec: Int,
    val artifact2ChargeRemainSec: Int,
    val artifact3ChargeRemainSec: Int,
    val artifact4ChargeRemainSec: Int,
    val factionId: Int,
    val helmetType: String,
    val gunSkin: String,
    val armorChem: Int,
    val armorFire: Int,
    val armorRadiationProtection: Int,
    val gunSecondaryType: String,
    val gunSecondarySkin: String
) : BincoInterface {
    /**
     * Shared by every instance; getBincoId returns this same value.
     */
    companion object {
        val BINCO_ID = 513
    }

    /**
     * Returns the fixed ID 513 regardless of the field values.
     */
    override fun getBincoId(): Int = BINCO_ID
    /**
     * Builds the body only, with no ID prefix, by appending each field's encoded bytes in turn.
     * The order of these lines is the layout a reader must follow, so inserting, removing or
     * reordering one shifts every later field. For example, moving level before premiumActive
     * would make a reader decode the start of level's bytes as premiumActive.
     */
    override fun toBin(): ByteArray {
        // A growable list lets variable-length pieces such as strings be appended without knowing
        // the total size in advance.
        val result = mutableListOf<Byte>()
        val playerIdBytes = DecodeUtils.intToBin(playerId)
        for (byte in playerIdBytes) result.add(byte)
        // stringToBin's output length depends on the text, so every field after name starts at an
        // offset that varies from player to player.
        val nameBytes = DecodeUtils.stringToBin(name)
        for (byte in nameBytes) result.add(byte)
        val skinBytes = DecodeUtils.stringToBin(skin)
        for (byte in skinBytes) result.add(byte)
        // life and maxLife are written as given, with no check that one stays within the other.
        val lifeBytes = DecodeUtils.floatToBin(life)
        for (byte in lifeBytes) result.add(byte)
        val maxLifeBytes = DecodeUtils.floatToBin(maxLife)
        for (byte in maxLifeBytes) result.add(byte)
        val staminaBytes = DecodeUtils.intToBin(stamina)
        for (byte in staminaBytes) result.add(byte)
        val gunTypeBytes = DecodeUtils.stringToBin(gunType)
        for (byte in gunTypeBytes) result.add(byte)
        val glovesTypeBytes = DecodeUtils.stringToBin(glovesType)
        for (byte in glovesTypeBytes) result.add(byte)
        val bootsTypeBytes = DecodeUtils.stringToBin(bootsType)
        for (byte in bootsTypeBytes) result.add(byte)
        val armorTypeBytes = DecodeUtils.stringToBin(armorType)
        for (byte in armorTypeBytes) result.add(byte)
        val armorFizBytes = DecodeUtils.intToBin(armorFiz)
        for (byte in armorFizBytes) result.add(byte)
        val armorEllBytes = DecodeUtils.intToBin(armorEll)
        for (byte in armorEllBytes) result.add(byte)
        val armorPullBytes = DecodeUtils.intToBin(armorPull)
        for (byte in armorPullBytes) result.add(byte)
        val artifact1TypeBytes = DecodeUtils.stringToBin(artifact1Type)
        for (byte in artifact1TypeBytes) result.add(byte)
        val artifact2TypeBytes = DecodeUtils.stringToBin(artifact2Type)
        for (byte in artifact2TypeBytes) result.add(byte)
        val artifact3TypeBytes = DecodeUtils.stringToBin(artifact3Type)
        for (byte in artifact3TypeBytes) result.add(byte)
        val artifact4TypeBytes = DecodeUtils.stringToBin(artifact4Type)
        for (byte in artifact4TypeBytes) result.add(byte)
        // premiumActive is one of two Booleans in the layout; thickSkin below is the other.
        val premiumActiveBytes = DecodeUtils.boolToBin(premiumActive)
        for (byte in premiumActiveBytes) result.add(byte)
        val levelBytes = DecodeUtils.intToBin(level)
        for (byte in levelBytes) result.add(byte)
        val weaponDamageEffectiveBytes = DecodeUtils.floatToBin(weaponDamageEffective)
        for (byte in weaponDamageEffectiveBytes) result.add(byte)
        val weaponReloadSecBytes = DecodeUtils.floatToBin(weaponReloadSec)
        for (byte in weaponReloadSecBytes) result.add(byte)
        val weaponRangeBytes = DecodeUtils.intToBin(weaponRange)
        for (byte in weaponRangeBytes) result.add(byte)
        val weaponFireRateSecBytes = DecodeUtils.floatToBin(weaponFireRateSec)
        for (byte in weaponFireRateSecBytes) result.add(byte)
        val accuracyBytes = DecodeUtils.floatToBin(accuracy)
        for (byte in accuracyBytes) result.add(byte)
        val critChanceBytes = DecodeUtils.floatToBin(critChance)
        for (byte in critChanceBytes) result.add(byte)
        val critMultiplierBytes = DecodeUtils.floatToBin(critMultiplier)
        for (byte in critMultiplierBytes) result.add(byte)
        val thickSkinBytes = DecodeUtils.boolToBin(thickSkin)
        for (byte in thickSkinBytes) result.add(byte)
        val walkSpeedBytes = DecodeUtils.floatToBin(walkSpeed)
        for (byte in walkSpeedBytes) result.add(byte)
        val runSpeedBytes = DecodeUtils.floatToBin(runSpeed)
        for (byte in runSpeedBytes) result.add(byte)
        // learnedSkillIds is written as a single String field rather than as a counted list.
        val learnedSkillIdsBytes = DecodeUtils.stringToBin(learnedSkillIds)
        for (byte in learnedSkillIdsBytes) result.add(byte)
        // The four charge timers follow in slot order 1 to 4, matching the order of the artifact
        // type strings written earlier.
        val artifact1ChargeRemainSecBytes = DecodeUtils.intToBin(artifact1ChargeRemainSec)
        for (byte in artifact1ChargeRemainSecBytes) result.add(byte)
        val artifact2ChargeRemainSecBytes = DecodeUtils.intToBin(artifact2ChargeRemainSec)
        for (byte in artifact2ChargeRemainSecBytes) result.add(byte)
        val artifact3ChargeRemainSecBytes = DecodeUtils.intToBin(artifact3ChargeRemainSec)
        for (byte in artifact3ChargeRemainSecBytes) result.add(byte)
        val artifact4ChargeRemainSecBytes = DecodeUtils.intToBin(artifact4ChargeRemainSec)
        for (byte in artifact4ChargeRemainSecBytes) result.add(byte)
        val factionIdBytes = DecodeUtils.intToBin(factionId)
        for (byte in factionIdBytes) result.add(byte)
        val helmetTypeBytes = DecodeUtils.stringToBin(helmetType)
        for (byte in helmetTypeBytes) result.add(byte)
        val gunSkinBytes = DecodeUtils.stringToBin(gunSkin)
        for (byte in gunSkinBytes) result.add(byte)
        val armorChemBytes = DecodeUtils.intToBin(armorChem)
        for (byte in armorChemBytes) result.add(byte)
        val armorFireBytes = DecodeUtils.intToBin(armorFire)
        for (byte in armorFireBytes) result.add(byte)
        val armorRadiationProtectionBytes = DecodeUtils.intToBin(armorRadiationProtection)
        for (byte in armorRadiationProtectionBytes) result.add(byte)
        // The secondary weapon's type and skin close the body, so gunSecondarySkin's bytes are the
        // last in the array.
        val gunSecondaryTypeBytes = DecodeUtils.stringToBin(gunSecondaryType)
        for (byte in gunSecondaryTypeBytes) result.add(byte)
        val gunSecondarySkinBytes = DecodeUtils.stringToBin(gunSecondarySkin)
        for (byte in gunSecondarySkinBytes) result.add(byte)
        // Copies the boxed list into a primitive ByteArray for the caller.
        return result.toByteArray()
    }

    /**
     * Frames the body for sending: the ID bytes come first, then exactly the bytes toBin returns,
     * with nothing between or after them.
     */
    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        // toShort keeps only the low 16 bits, so an ID above 32767 would wrap; 513 passes through
        // unchanged.
        val bincoIdBytes = DecodeUtils.shortToBin(bincoId.toShort())
        for (byte in bincoIdBytes) result.add(byte)
        val messageBytes = toBin()
        for (byte in messageBytes) result.add(byte)
        return result.toByteArray()
    }
}
