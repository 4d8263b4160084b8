/*
 * Feeds ItemsDecoder JSON strings built from one shared base item. It checks which Template
 * subtype each type gives, which fields are read and which defaults fill the rest. It then checks
 * that a missing required key or an unknown type throws.
 */
package com.belvofen.pzoresources.items

import org.json.JSONException
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ItemsDecoderTest {

    /**
     * The extra pairs are added with map plus, so a key given there replaces the base value.
     */
    private fun item(type: String, id: String, vararg extra: Pair<String, Any>): String =
        JSONObject(
            mapOf(
                "type" to type, "itemId" to id, "label" to "lbl_$id", "packsize" to 2, "price" to 150,
                "usable" to true, "droppable" to false, "fastUse" to true, "name" to mapOf("ru" to "Имя", "en" to "Name"),
            ) + extra
        ).toString()

    @Test
    fun loadsOneItemOfEachType() {
        val weapon = ItemsDecoder.load(item("weapon", "weapon_ak74", "damage" to 30, "oboima" to 30, "bullets" to 1,
            "gunType" to "machine_gun", "dalnostrel" to 500, "skorostrel" to 0.1, "dur" to 10, "invGridW" to 3))
        weapon as Template.Weapon
        // dropsOnDeath was not given here, so it defaults to true.
        assertEquals(listOf<Any>("weapon_ak74", "lbl_weapon_ak74", 2, 150, true, false, true, true),
            listOf(weapon.typeItem, weapon.label, weapon.packSize, weapon.price, weapon.usable, weapon.dropable, weapon.fastuse, weapon.dropsOnDeath))
        assertEquals("Name", weapon.nameLoc.en)
        assertEquals("", weapon.descriptionLoc.ru)
        // Values not in the JSON take defaults: perezaradka 1.7, accuracy 1.0, durMax 6 despite
        // dur 10, and grid height 1. skorostrel 0.1 is read as fireRate 0.1f.
        assertEquals(listOf<Any>(30, 30, 1, "machine_gun", 500, 0.1f, 1.7f, 6, 1.0f, 3, 1),
            listOf(weapon.damage, weapon.oboima, weapon.bullets, weapon.gunType, weapon.dalnostrel, weapon.fireRate,
                weapon.perezaradka, weapon.durMax, weapon.accuracy, weapon.inventoryGridW, weapon.inventoryGridH))
        assertTrue(weapon.ammoCaliber.isNotBlank())

        val armor = ItemsDecoder.load(item("armor", "armor_coat", "skin" to "coat", "fizarmor" to 5, "ellarmor" to 6,
            "pullarmor" to 7, "reqLevel" to 4, "dropsOnDeath" to false)) as Template.Armor
        // Armor defaults are layer body, type medium, chemarmor 0 and durMax 1, while the given
        // dropsOnDeath false is kept.
        assertEquals(listOf<Any>("coat", "body", "medium", 5, 6, 7, 0, 1, 4, false),
            listOf(armor.skin, armor.equipLayer, armor.armorType, armor.fizarmor, armor.ellarmor, armor.pullarmor,
                armor.chemarmor, armor.durMax, armor.reqLevel, armor.dropsOnDeath))

        val boots = ItemsDecoder.load(item("boots", "boots_1", "moveSpeedBonus" to 3, "fizarmorBonus" to 2)) as Template.Boots
        assertEquals(listOf(3, 2, 0, 0), listOf(boots.moveSpeedBonus, boots.fizarmorBonus, boots.pullarmorBonus, boots.durMax))

        assertTrue(ItemsDecoder.load(item("device", "device_detector")) is Template.Device)
        assertTrue(ItemsDecoder.load(item("artifact", "art_1")) is Template.Artifact)
        val container = ItemsDecoder.load(item("container", "cont_1", "maxUses" to 5)) as Template.Container
        // The container's maxUses of 5 becomes the created item's usesLeft.
        assertEquals(5, (container.createItem(9) as Impl.Container).usesLeft)

        val plain = ItemsDecoder.load(item("item", "item_vodka", "equipSlot" to " Gloves ", "critChanceBonus" to 0.5)) as Template.Item
        // The equipSlot " Gloves " is trimmed and lower-cased to "gloves". weaponSkinId is null
        // when it is absent.
        assertEquals(listOf<Any?>("gloves", 0.5f, null), listOf(plain.equipSlot, plain.critChanceBonus, plain.weaponSkinId))
    }

    @Test
    fun failsOnMissingRequiredKey() {
        val noPrice = JSONObject(item("device", "device_1")).apply { remove("price") }.toString()
        assertThrows<JSONException> { ItemsDecoder.load(noPrice) }
        // A weapon with only damage lacks its other required keys.
        assertThrows<JSONException> { ItemsDecoder.load(item("weapon", "weapon_x", "damage" to 1)) }
        // An unknown type gives IllegalStateException, not JSONException.
        assertThrows<IllegalStateException> { ItemsDecoder.load(item("food", "food_1")) }
    }
}
