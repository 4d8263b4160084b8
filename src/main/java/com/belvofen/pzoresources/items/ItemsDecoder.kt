package com.belvofen.pzoresources.items

import com.belvofen.pzoresources.localization.LocaleJson
import com.belvofen.pzoresources.localization.LocalizedText
import org.json.JSONObject
import java.util.Locale

/**
 * Turns one JSON item description into a typed Template chosen by its "type" field. Required keys
 * are read with get* and throw JSONException when absent; optional keys fall back to the defaults
 * given inline.
 */
object ItemsDecoder {
    /** Дополнительный делитель для значения dur из JSON. */
    private const val DURABILITY_GLOBAL_DIVISOR = 1.5

    /**
     * Shared durability rule: a missing, zero or negative "dur" counts as 1, then the value is
     * divided by 1.5 and truncated, never going below 1. Example: dur 10 gives 6, dur 1 gives 1,
     * dur 2 gives 1.
     */
    private fun durFromJson(item: JSONObject): Int {
        // optInt also yields the default 1 when "dur" is present but not a number.
        val raw = item.optInt("dur", 1).coerceAtLeast(1)
        // The second floor keeps small values from truncating to 0: 1 / 1.5 = 0.66 would otherwise
        // become 0.
        return (raw / DURABILITY_GLOBAL_DIVISOR).toInt().coerceAtLeast(1)
    }

    /**
     * Throws JSONException on malformed input or a missing required key, and IllegalStateException
     * on an unknown type.
     */
    fun load(data: String): Template {
        val opem = JSONObject(data)
        val type = opem.getString("type")
        return when (type) {
            "weapon" -> Template.Weapon(
                typeItem = opem.getString("itemId"),
                label = opem.getString("label"),
                packSize = opem.getInt("packsize"),
                price = opem.getInt("price"),
                usable = opem.getBoolean("usable"),
                dropable = opem.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(opem, "name"),
                descriptionLoc = LocaleJson.readLocalized(opem, "description"),
                fastuse = opem.getBoolean("fastUse"),
                dropsOnDeath = opem.optBoolean("dropsOnDeath", true),
                damage = opem.getInt("damage"),
                oboima = opem.getInt("oboima"),
                bullets = opem.getInt("bullets"),
                gunType = opem.getString("gunType"),
                dalnostrel = opem.getInt("dalnostrel"),
                fireRate = opem.getDouble("skorostrel").toFloat(),
                perezaradka = opem.optDouble("perezaradka", 1.70).toFloat().coerceAtLeast(0.10f),
                durMax = durFromJson(opem),
                accuracy = opem.optDouble("accuracy", 1.0).toFloat().coerceIn(0f, 1f),
                ammoCaliber = opem.optString("ammoCaliber", "").trim().ifBlank {
                    // Only reached when "ammoCaliber" is absent or blank; the caliber is then
                    // derived from the item id.
                    WeaponAmmoCaliber.forWeaponType(opem.getString("itemId"))
                },
                inventoryGridW = opem.optInt("invGridW", 1).coerceIn(1, 8),
                inventoryGridH = opem.optInt("invGridH", 1).coerceIn(1, 8),
            )
            "armor" -> Template.Armor(
                typeItem = opem.getString("itemId"),
                label = opem.getString("label"),
                packSize = opem.getInt("packsize"),
                price = opem.getInt("price"),
                usable = opem.getBoolean("usable"),
                dropable = opem.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(opem, "name"),
                descriptionLoc = LocaleJson.readLocalized(opem, "description"),
                fastuse = opem.getBoolean("fastUse"),
                dropsOnDeath = opem.optBoolean("dropsOnDeath", true),
                skin = opem.getString("skin"),
                equipLayer = opem.optString("equipLayer", "body").lowercase().ifBlank { "body" },
                armorType = opem.optString("armorType", "medium").lowercase(),
                fizarmor = opem.getInt("fizarmor"),
                ellarmor = opem.getInt("ellarmor"),
                pullarmor = opem.getInt("pullarmor"),
                chemarmor = opem.optInt("chemarmor", 0),
                firearmor = opem.optInt("firearmor", 0),
                radiationProtection = opem.optInt("radiationProtection", 0),
                durMax = durFromJson(opem),
                reqLevel = opem.optInt("reqLevel", 0),
                speedCap = opem.optInt("speedCap", 0).coerceAtLeast(0),
            )
            "boots" -> Template.Boots(
                typeItem = opem.getString("itemId"),
                label = opem.getString("label"),
                packSize = opem.getInt("packsize"),
                price = opem.getInt("price"),
                usable = opem.getBoolean("usable"),
                dropable = opem.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(opem, "name"),
                descriptionLoc = LocaleJson.readLocalized(opem, "description"),
                fastuse = opem.getBoolean("fastUse"),
                dropsOnDeath = opem.optBoolean("dropsOnDeath", true),
                moveSpeedBonus = opem.optInt("moveSpeedBonus", 0).coerceAtLeast(0),
                pullarmorBonus = opem.optInt("pullarmorBonus", 0).coerceAtLeast(0),
                fizarmorBonus = opem.optInt("fizarmorBonus", 0).coerceAtLeast(0),
                ellarmorBonus = opem.optInt("ellarmorBonus", 0).coerceAtLeast(0),
                chemarmorBonus = opem.optInt("chemarmorBonus", 0).coerceAtLeast(0),
                firearmorBonus = opem.optInt("firearmorBonus", 0).coerceAtLeast(0),
                radiationProtectionBonus = opem.optInt("radiationProtectionBonus", 0).coerceAtLeast(0),
                durMax = run {
                    // Boots differ from the other types: without a positive "dur" they get
                    // durability 0, not the minimum of 1 that durFromJson enforces.
                    val d = opem.optInt("dur", 0)
                    // A positive value goes through the shared rule, so dur 1 still becomes 1 and
                    // dur 3 becomes 2.
                    if (d <= 0) 0 else durFromJson(opem)
                },
            )
            "device" -> Template.Device(
                typeItem = opem.getString("itemId"),
                label = opem.getString("label"),
                packSize = opem.getInt("packsize"),
                price = opem.getInt("price"),
                usable = opem.getBoolean("usable"),
                dropable = opem.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(opem, "name"),
                descriptionLoc = LocaleJson.readLocalized(opem, "description"),
                fastuse = opem.getBoolean("fastUse"),
                dropsOnDeath = opem.optBoolean("dropsOnDeath", true),
            )
            "artifact" -> Template.Artifact(
                typeItem = opem.getString("itemId"),
                label = opem.getString("label"),
                packSize = opem.getInt("packsize"),
                price = opem.getInt("price"),
                usable = opem.getBoolean("usable"),
                dropable = opem.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(opem, "name"),
                descriptionLoc = LocaleJson.readLocalized(opem, "description"),
                fastuse = opem.getBoolean("fastUse"),
                dropsOnDeath = opem.optBoolean("dropsOnDeath", true),
            )
            "container" -> Template.Container(
                typeItem = opem.getString("itemId"),
                label = opem.getString("label"),
                packSize = opem.getInt("packsize"),
                price = opem.getInt("price"),
                usable = opem.getBoolean("usable"),
                dropable = opem.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(opem, "name"),
                descriptionLoc = LocaleJson.readLocalized(opem, "description"),
                fastuse = opem.getBoolean("fastUse"),
                dropsOnDeath = opem.optBoolean("dropsOnDeath", true),
                maxUses = opem.optInt("maxUses", 3),
            )
            "item" -> {
                // Normalized before the builder so that an empty or whitespace value maps to a
                // null equipSlot, and a filled one is always lowercase.
                val rawES = opem.optString("equipSlot", "").trim().lowercase()
                // The "packsize" key is still required for junk types, even though its value is
                // replaced with the fixed junk stack size.
                Template.Item(
                    typeItem = opem.getString("itemId"),
                    label = opem.getString("label"),
                    packSize =
                        JunkItemCatalog.packSize(opem.getString("itemId"), opem.getInt("packsize")),
                    price = opem.getInt("price"),
                    usable = opem.getBoolean("usable"),
                    dropable = opem.getBoolean("droppable"),
                    nameLoc = LocaleJson.readLocalized(opem, "name"),
                    descriptionLoc = LocaleJson.readLocalized(opem, "description"),
                    fastuse = opem.getBoolean("fastUse"),
                    dropsOnDeath = opem.optBoolean("dropsOnDeath", true),
                    critChanceBonus = opem.optDouble("critChanceBonus", 0.0).toFloat().coerceAtLeast(0f),
                    reloadSecReduction = opem.optDouble("reloadSecReduction", 0.0).toFloat().coerceAtLeast(0f),
                    equipSlot = rawES.ifEmpty { null },
                    weaponSkinTarget = opem.optString("weaponSkinTarget", "").trim().ifEmpty { null },
                    weaponSkinId = opem.optString("weaponSkinId", "").trim().ifEmpty { null },
                    pullarmorBonus = opem.optInt("pullarmorBonus", 0).coerceAtLeast(0),
                    fizarmorBonus = opem.optInt("fizarmorBonus", 0).coerceAtLeast(0),
                    ellarmorBonus = opem.optInt("ellarmorBonus", 0).coerceAtLeast(0),
                    chemarmorBonus = opem.optInt("chemarmorBonus", 0).coerceAtLeast(0),
                    firearmorBonus = opem.optInt("firearmorBonus", 0).coerceAtLeast(0),
                    radiationProtectionBonus = opem.optInt("radiationProtectionBonus", 0).coerceAtLeast(0),
                    reloadSpeedBonus = opem.optDouble("reloadSpeedBonus", 0.0).toFloat().coerceAtLeast(0f),
                    fireRateBonus = opem.optDouble("fireRateBonus", 0.0).toFloat().coerceAtLeast(0f),
                )
            }
            else -> error("Type not found ${opem.optString("type")}")
        }
    }
}
