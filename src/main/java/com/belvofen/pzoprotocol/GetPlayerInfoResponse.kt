/*
 * Declares the read-only profile of a player returned for a player-info request: identity, level,
 * health, armor values, weapon and movement stats, and equipped item types.
 */
package com.belvofen.pzoprotocol

interface GetPlayerInfoResponse {
    val playerId: Int
    val name: String
    val factionId: Int
    val level: Int
    val stamina: Int
    /**
     * This field is nullable, unlike name, and so are the equipment, artifact and gun type and
     * skin fields below, so readers must handle null.
     */
    val skin: String?
    val life: Float
    val maxLife: Float
    val armorPull: Int
    val armorFiz: Int
    val armorEll: Int
    val armorChem: Int
    val armorFire: Int
    val armorRadiationProtection: Int
    val premiumActive: Boolean
    val weaponFireRateSec: Float
    val weaponDamageEffective: Float
    val weaponRange: Int
    val accuracy: Float
    val critChance: Float
    val critMultiplier: Float
    val thickSkin: Boolean
    val weaponReloadSec: Float
    val walkSpeed: Float
    val runSpeed: Float
    val helmetType: String?
    val bootsType: String?
    val armorType: String?
    val artifact1Type: String?
    val artifact1ChargeRemainSec: Int
    val artifact2Type: String?
    val artifact2ChargeRemainSec: Int
    val artifact3Type: String?
    val artifact3ChargeRemainSec: Int
    val artifact4Type: String?
    val artifact4ChargeRemainSec: Int
    val glovesType: String?
    val gunType: String?
    val gunSkin: String?
    val gunSecondaryType: String?
    val gunSecondarySkin: String?
    val learnedSkillIds: String
}
