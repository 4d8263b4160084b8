/*
 * Builds an item Template from one JSON object, choosing the Template subtype by its "type"
 * string. All six kinds read the same common keys (id, label, pack size, price, flags, and
 * localized name and description through LocaleJson), then add their own stats. Required keys use
 * get* and throw JSONException when absent, while optional keys use opt* with a default and are
 * clamped into range. Durability for weapons, armor and boots comes from durFromJson, item pack
 * sizes from JunkItemCatalog, and a missing weapon caliber from WeaponAmmoCaliber; the object
 * holds no mutable state.
 */
package com.belvofen.pzoresources.items

import com.belvofen.pzoresources.localization.LocaleJson
import com.belvofen.pzoresources.localization.LocalizedText
import org.json.JSONObject
import java.util.Locale

object ItemsDecoder {
    /** Дополнительный делитель для значения dur из JSON. */
    private const val DURABILITY_GLOBAL_DIVISOR = 1.5

    /**
     * Reads "dur" (default 1) and raises it to at least 1. It then divides by
     * DURABILITY_GLOBAL_DIVISOR, truncates toward zero and floors the result at 1, so it is never
     * below 1. Example: dur 10 gives 6.67, stored as 6; dur 1 gives 0.67, truncated to 0 and
     * lifted back to 1; a missing or negative dur also yields 1.
     */
    private fun durFromJson(item: JSONObject): Int {
        val raw = item.optInt("dur", 1).coerceAtLeast(1)
        return (raw / DURABILITY_GLOBAL_DIVISOR).toInt().coerceAtLeast(1)
    }

    /**
     * Parses data with JSONObject, which throws on malformed text, then reads fields in the order
     * listed for the matched kind. The first missing required key or unconvertible value aborts
     * the whole call with an exception, so a partial Template is never returned.
     */
    fun load(data: String): Template {
        val json = JSONObject(data)
        val type = json.getString("type")
        // Dispatch is an exact, case-sensitive match; any other value, such as "Weapon", ends in
        // error(), an IllegalStateException naming the type. Several keys differ from the
        // parameter they fill: "droppable" fills dropable, "fastUse" fastuse, "skorostrel"
        // fireRate, and "invGridW"/"invGridH" the grid size. Weapon perezaradka defaults to 1.70
        // and is at least 0.10, accuracy defaults to 1.0 and stays in 0..1, and grid sides stay in
        // 1..8. Armor lowercases equipLayer and uses "body" when it is blank, and speedCap is at
        // least 0; dropsOnDeath defaults to true for every kind.
        return when (type) {
            "weapon" -> Template.Weapon(
                typeItem = json.getString("itemId"),
                label = json.getString("label"),
                packSize = json.getInt("packsize"),
                price = json.getInt("price"),
                usable = json.getBoolean("usable"),
                dropable = json.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(json, "name"),
                descriptionLoc = LocaleJson.readLocalized(json, "description"),
                fastuse = json.getBoolean("fastUse"),
                dropsOnDeath = json.optBoolean("dropsOnDeath", true),
                damage = json.getInt("damage"),
                oboima = json.getInt("oboima"),
                bullets = json.getInt("bullets"),
                gunType = json.getString("gunType"),
                dalnostrel = json.getInt("dalnostrel"),
                fireRate = json.getDouble("skorostrel").toFloat(),
                perezaradka = json.optDouble("perezaradka", 1.70).toFloat().coerceAtLeast(0.10f),
                durMax = durFromJson(json),
                accuracy = json.optDouble("accuracy", 1.0).toFloat().coerceIn(0f, 1f),
                ammoCaliber = json.optString("ammoCaliber", "").trim().ifBlank {
                    // Runs only when ammoCaliber is absent or whitespace-only, because
                    // trim().ifBlank catches both the optString default and blank text. An
                    // explicit caliber is kept as written, minus surrounding spaces.
                    WeaponAmmoCaliber.forWeaponType(json.getString("itemId"))
                },
                inventoryGridW = json.optInt("invGridW", 1).coerceIn(1, 8),
                inventoryGridH = json.optInt("invGridH", 1).coerceIn(1, 8),
            )
            "armor" -> Template.Armor(
                typeItem = json.getString("itemId"),
                label = json.getString("label"),
                packSize = json.getInt("packsize"),
                price = json.getInt("price"),
                usable = json.getBoolean("usable"),
                dropable = json.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(json, "name"),
                descriptionLoc = LocaleJson.readLocalized(json, "description"),
                fastuse = json.getBoolean("fastUse"),
                dropsOnDeath = json.optBoolean("dropsOnDeath", true),
                skin = json.getString("skin"),
                equipLayer = json.optString("equipLayer", "body").lowercase().ifBlank { "body" },
                armorType = json.optString("armorType", "medium").lowercase(),
                fizarmor = json.getInt("fizarmor"),
                ellarmor = json.getInt("ellarmor"),
                pullarmor = json.getInt("pullarmor"),
                chemarmor = json.optInt("chemarmor", 0),
                firearmor = json.optInt("firearmor", 0),
                radiationProtection = json.optInt("radiationProtection", 0),
                durMax = durFromJson(json),
                reqLevel = json.optInt("reqLevel", 0),
                speedCap = json.optInt("speedCap", 0).coerceAtLeast(0),
            )
            "boots" -> Template.Boots(
                typeItem = json.getString("itemId"),
                label = json.getString("label"),
                packSize = json.getInt("packsize"),
                price = json.getInt("price"),
                usable = json.getBoolean("usable"),
                dropable = json.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(json, "name"),
                descriptionLoc = LocaleJson.readLocalized(json, "description"),
                fastuse = json.getBoolean("fastUse"),
                dropsOnDeath = json.optBoolean("dropsOnDeath", true),
                moveSpeedBonus = json.optInt("moveSpeedBonus", 0).coerceAtLeast(0),
                pullarmorBonus = json.optInt("pullarmorBonus", 0).coerceAtLeast(0),
                fizarmorBonus = json.optInt("fizarmorBonus", 0).coerceAtLeast(0),
                ellarmorBonus = json.optInt("ellarmorBonus", 0).coerceAtLeast(0),
                chemarmorBonus = json.optInt("chemarmorBonus", 0).coerceAtLeast(0),
                firearmorBonus = json.optInt("firearmorBonus", 0).coerceAtLeast(0),
                radiationProtectionBonus = json.optInt("radiationProtectionBonus", 0).coerceAtLeast(0),
                durMax = run {
                    // Boots do not call durFromJson unconditionally: a missing, zero or negative
                    // dur gives durMax 0. A positive dur is scaled the usual way, so dur 1 gives 1
                    // and dur 3 gives 2; weapons and armor can never reach 0.
                    val d = json.optInt("dur", 0)
                    if (d <= 0) 0 else durFromJson(json)
                },
            )
            "device" -> Template.Device(
                typeItem = json.getString("itemId"),
                label = json.getString("label"),
                packSize = json.getInt("packsize"),
                price = json.getInt("price"),
                usable = json.getBoolean("usable"),
                dropable = json.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(json, "name"),
                descriptionLoc = LocaleJson.readLocalized(json, "description"),
                fastuse = json.getBoolean("fastUse"),
                dropsOnDeath = json.optBoolean("dropsOnDeath", true),
            )
            "artifact" -> Template.Artifact(
                typeItem = json.getString("itemId"),
                label = json.getString("label"),
                packSize = json.getInt("packsize"),
                price = json.getInt("price"),
                usable = json.getBoolean("usable"),
                dropable = json.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(json, "name"),
                descriptionLoc = LocaleJson.readLocalized(json, "description"),
                fastuse = json.getBoolean("fastUse"),
                dropsOnDeath = json.optBoolean("dropsOnDeath", true),
            )
            "container" -> Template.Container(
                typeItem = json.getString("itemId"),
                label = json.getString("label"),
                packSize = json.getInt("packsize"),
                price = json.getInt("price"),
                usable = json.getBoolean("usable"),
                dropable = json.getBoolean("droppable"),
                nameLoc = LocaleJson.readLocalized(json, "name"),
                descriptionLoc = LocaleJson.readLocalized(json, "description"),
                fastuse = json.getBoolean("fastUse"),
                dropsOnDeath = json.optBoolean("dropsOnDeath", true),
                maxUses = json.optInt("maxUses", 3),
            )
            "item" -> {
                // Trimmed and lowercased before the emptiness check, so "  Slot " becomes "slot"
                // and a whitespace-only value becomes a null equipSlot.
                val rawES = json.optString("equipSlot", "").trim().lowercase()
                // packsize is still required for junk types, because getInt runs before
                // JunkItemCatalog replaces the value with STACK_SIZE; a missing packsize throws
                // either way. Every bonus is clamped to at least 0, so negative JSON values become
                // 0. weaponSkinTarget and weaponSkinId become null when empty after trimming.
                Template.Item(
                    typeItem = json.getString("itemId"),
                    label = json.getString("label"),
                    packSize =
                        JunkItemCatalog.packSize(json.getString("itemId"), json.getInt("packsize")),
                    price = json.getInt("price"),
                    usable = json.getBoolean("usable"),
                    dropable = json.getBoolean("droppable"),
                    nameLoc = LocaleJson.readLocalized(json, "name"),
                    descriptionLoc = LocaleJson.readLocalized(json, "description"),
                    fastuse = json.getBoolean("fastUse"),
                    dropsOnDeath = json.optBoolean("dropsOnDeath", true),
                    critChanceBonus = json.optDouble("critChanceBonus", 0.0).toFloat().coerceAtLeast(0f),
                    reloadSecReduction = json.optDouble("reloadSecReduction", 0.0).toFloat().coerceAtLeast(0f),
                    equipSlot = rawES.ifEmpty { null },
                    weaponSkinTarget = json.optString("weaponSkinTarget", "").trim().ifEmpty { null },
                    weaponSkinId = json.optString("weaponSkinId", "").trim().ifEmpty { null },
                    pullarmorBonus = json.optInt("pullarmorBonus", 0).coerceAtLeast(0),
                    fizarmorBonus = json.optInt("fizarmorBonus", 0).coerceAtLeast(0),
                    ellarmorBonus = json.optInt("ellarmorBonus", 0).coerceAtLeast(0),
                    chemarmorBonus = json.optInt("chemarmorBonus", 0).coerceAtLeast(0),
                    firearmorBonus = json.optInt("firearmorBonus", 0).coerceAtLeast(0),
                    radiationProtectionBonus = json.optInt("radiationProtectionBonus", 0).coerceAtLeast(0),
                    reloadSpeedBonus = json.optDouble("reloadSpeedBonus", 0.0).toFloat().coerceAtLeast(0f),
                    fireRateBonus = json.optDouble("fireRateBonus", 0.0).toFloat().coerceAtLeast(0f),
                )
            }
            else -> error("Type not found ${json.optString("type")}")
        }
    }
}
