/*
 * Defines item kinds as fixed template data from which separate item instances are made. The
 * sealed base Template holds the ten fields that every kind shares. Each nested subclass adds its
 * own stats and implements createItem to build the matching Impl variant. It passes the id,
 * packSize and itself, plus starting values taken from its own fields. Because the class is
 * sealed, the seven subclasses here are the only kinds, so a when over Template can cover every
 * case.
 */
package com.belvofen.pzoresources.items

import com.belvofen.pzoresources.localization.LocalizedText

/**
 * Every subclass passes the shared parameters to this constructor by position and in this same
 * order. Swapping two arguments of the same type, such as usable and dropable, would still compile
 * but would mix the two up.
 */
sealed class Template(
    val typeItem: String,
    val label: String,
    val packSize: Int,
    val price: Int,
    val usable: Boolean,
    val dropable: Boolean,
    val nameLoc: LocalizedText,
    val descriptionLoc: LocalizedText,
    val fastuse: Boolean,
    val dropsOnDeath: Boolean
) {
    /**
     * This getter has no backing field, so resolve() runs on every read and the text is never
     * stored on the template.
     */
    val name: String get() = nameLoc.resolve()
    val description: String get() = descriptionLoc.resolve()

    /**
     * Each call builds a new Impl that keeps a reference back to this template, using the id the
     * caller supplies.
     */
    abstract fun createItem(id: Int): Impl

    /**
     * Every bonus defaults to zero and the slot and skin fields default to null, so a plain item
     * only has to name the values it changes.
     */
    class Item(
        typeItem: String, label: String, packSize: Int, price: Int,
        usable: Boolean, dropable: Boolean,
        nameLoc: LocalizedText, descriptionLoc: LocalizedText,
        fastuse: Boolean,
        dropsOnDeath: Boolean,
        val critChanceBonus: Float = 0f,
        val reloadSecReduction: Float = 0f,
        val equipSlot: String? = null,
        val weaponSkinTarget: String? = null,
        val weaponSkinId: String? = null,
        // Per-stat bonuses.
        val pullarmorBonus: Int = 0,
        val fizarmorBonus: Int = 0,
        val ellarmorBonus: Int = 0,
        val chemarmorBonus: Int = 0,
        val firearmorBonus: Int = 0,
        val radiationProtectionBonus: Int = 0,
        val reloadSpeedBonus: Float = 0f,
        val fireRateBonus: Float = 0f,
    ) : Template(typeItem, label, packSize, price, usable, dropable, nameLoc, descriptionLoc, fastuse, dropsOnDeath) {
        /**
         * Only id, packSize and the template are passed in, so the bonuses stay on the template
         * and are not copied into the instance.
         */
        override fun createItem(id: Int): Impl = Impl.Item(id, packSize, this)
    }

    /**
     * Only accuracy, ammoCaliber and the two grid sizes have defaults, so every other stat must be
     * given.
     */
    class Weapon(
        typeItem: String, label: String, packSize: Int, price: Int,
        usable: Boolean, dropable: Boolean,
        nameLoc: LocalizedText, descriptionLoc: LocalizedText,
        fastuse: Boolean,
        dropsOnDeath: Boolean,
        val damage: Int,
        val oboima: Int,
        val bullets: Int,
        val gunType: String,
        val dalnostrel: Int,
        val fireRate: Float,
        val perezaradka: Float,
        val durMax: Int,
        val accuracy: Float = 1.0f,
        val ammoCaliber: String = "",
        // Горизонтальный размер в клетках.
        val inventoryGridW: Int = 1,
        // Вертикальный размер в клетках.
        val inventoryGridH: Int = 1,
    ) : Template(typeItem, label, packSize, price, usable, dropable, nameLoc, descriptionLoc, fastuse, dropsOnDeath) {
        /**
         * bullets supplies the instance's starting value, and durMax fills both of the last two
         * arguments, so a new weapon starts with those two equal.
         */
        override fun createItem(id: Int): Impl = Impl.Weapon(id, packSize, this, bullets, durMax, durMax)
    }

    class Armor(
        typeItem: String, label: String, packSize: Int, price: Int,
        usable: Boolean, dropable: Boolean,
        nameLoc: LocalizedText, descriptionLoc: LocalizedText,
        fastuse: Boolean,
        dropsOnDeath: Boolean,
        val skin: String,
        val equipLayer: String,
        val armorType: String,
        val fizarmor: Int, val ellarmor: Int, val pullarmor: Int,
        val chemarmor: Int = 0, val firearmor: Int = 0, val radiationProtection: Int = 0,
        val durMax: Int,
        val reqLevel: Int = 0,  // required player level
        // Speed cap applied while wearing this piece.
        val speedCap: Int = 0,
    ) : Template(typeItem, label, packSize, price, usable, dropable, nameLoc, descriptionLoc, fastuse, dropsOnDeath) {
        /**
         * The six armor values are passed in the same order as they are declared in the
         * constructor, so the instance gets its own Int copies. durMax then fills both of the last
         * two arguments.
         */
        override fun createItem(id: Int): Impl = Impl.Armor(id, packSize, this, fizarmor, ellarmor, pullarmor, chemarmor, firearmor, radiationProtection, durMax, durMax)
    }

    /**
     * durMax has no default but comes after parameters that do, so a caller must either pass it by
     * name or give every bonus by position.
     */
    class Boots(
        typeItem: String, label: String, packSize: Int, price: Int,
        usable: Boolean, dropable: Boolean,
        nameLoc: LocalizedText, descriptionLoc: LocalizedText,
        fastuse: Boolean,
        dropsOnDeath: Boolean,
        val moveSpeedBonus: Int,
        // Optional armor contribution from this boot pattern.
        val pullarmorBonus: Int = 0,
        val fizarmorBonus: Int = 0,
        val ellarmorBonus: Int = 0,
        val chemarmorBonus: Int = 0,
        val firearmorBonus: Int = 0,
        val radiationProtectionBonus: Int = 0,
        val durMax: Int,
    ) : Template(typeItem, label, packSize, price, usable, dropable, nameLoc, descriptionLoc, fastuse, dropsOnDeath) {
        /**
         * durMax fills both durability arguments, so a new pair of boots starts with the two
         * values equal.
         */
        override fun createItem(id: Int): Impl = Impl.Boots(id, packSize, this, durMax, durMax)
    }

    /**
     * Device adds no fields, so only the Impl variant that createItem returns sets it apart.
     */
    class Device(
        typeItem: String, label: String, packSize: Int, price: Int,
        usable: Boolean, dropable: Boolean,
        nameLoc: LocalizedText, descriptionLoc: LocalizedText,
        fastuse: Boolean,
        dropsOnDeath: Boolean,
    ) : Template(typeItem, label, packSize, price, usable, dropable, nameLoc, descriptionLoc, fastuse, dropsOnDeath) {
        override fun createItem(id: Int): Impl = Impl.Device(id, packSize, this)
    }

    /**
     * Artifact has the same shape as Device and differs only in which Impl variant createItem
     * returns.
     */
    class Artifact(
        typeItem: String, label: String, packSize: Int, price: Int,
        usable: Boolean, dropable: Boolean,
        nameLoc: LocalizedText, descriptionLoc: LocalizedText,
        fastuse: Boolean,
        dropsOnDeath: Boolean,
    ) : Template(typeItem, label, packSize, price, usable, dropable, nameLoc, descriptionLoc, fastuse, dropsOnDeath) {
        override fun createItem(id: Int): Impl = Impl.Artifact(id, packSize, this)
    }

    class Container(
        typeItem: String, label: String, packSize: Int, price: Int,
        usable: Boolean, dropable: Boolean,
        nameLoc: LocalizedText, descriptionLoc: LocalizedText,
        fastuse: Boolean,
        dropsOnDeath: Boolean,
        val maxUses: Int = 3,
    ) : Template(typeItem, label, packSize, price, usable, dropable, nameLoc, descriptionLoc, fastuse, dropsOnDeath) {
        /**
         * With the default maxUses, a new container starts with usesLeft = 3.
         */
        override fun createItem(id: Int): Impl = Impl.Container(id, packSize, this, usesLeft = maxUses)
    }
}
