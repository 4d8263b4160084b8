/*
 * Builds the stat section of item-info windows from an item instance and, when it is known, the
 * hero. fillItemInfo and fillGearExchangeItemInfo both go through fillStatBlocks, which picks a
 * branch by the Impl subtype. Each branch wraps a block object in addBlock, which keeps the block
 * only if it received children, and then appends plain text rows such as durability. compact mode
 * leaves out skin perks and shop hints and, for armor and gloves, keeps only buffs or base stats.
 * Icon textures are cached per path in a map held by this object, and the public helpers at the
 * end build the shared rows, cells and grids.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.ArmorEffects
import com.belvofen.pzoresources.items.ArmorTypeCatalog
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.ArtifactEffectCatalog
import com.belvofen.pzoresources.items.ArtifactEffectCatalog.ChipKind
import com.belvofen.pzoresources.items.ArtifactRadiation
import com.belvofen.pzoresources.items.ConsumableCdRules
import com.belvofen.pzoresources.items.DrunkDebuff
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.LimitedWeaponEffects
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.WeaponSkinCatalog

/**
 * Параметры предмета для всех окон информации о предмете: описание, сетки характеристик,
 * бафы/дебафы, прочность, вес. Блоки — классы *Block в этом пакете.
 */
object ItemInfoStatsUi {

    /**
     * Colour for secondary rows such as weight, durability, required level and cooldown.
     */
    val MUTED = Color(0.68f, 0.66f, 0.60f, 1f)
    val LESNIK_PERK_HEADER = Color(0.55f, 0.80f, 0.42f, 1f)
    private val NIGHT_HUNTER_HEADER = Color(0.86f, 0.36f, 0.30f, 1f)
    private val SEPARATOR_COLOR = Color(0.42f, 0.40f, 0.34f, 0.85f)
    private val CELL_BG = Color(0.10f, 0.09f, 0.08f, 0.85f)
    private val SUB_COLOR = Color(0.52f, 0.92f, 0.48f, 1f)

    /**
     * Default icon edge length in the rows and cells below.
     */
    private const val ICON = 18f
    private const val TEXT_SCALE = 0.82f
    /**
     * typeItem compared both with the shown armor's template and with the hero's equipped armor.
     */
    private const val REAPER_SUIT = "armor_halloween_skeleton"
    private const val LESNIK_GLOVES = "item_gloves_lesnik"
    private const val HALLOWEEN_GLOVES = "item_halloween_gloves"
    /**
     * Added once for each matching source in halloweenNightDamagePct, so a Halloween-skinned
     * weapon worn with the suit gives 20.
     */
    private const val HALLOWEEN_NIGHT_DMG_PCT = 10

    /** Один чип бафа/дебафа: иконка (может отсутствовать) и готовый текст. */
    data class ArtifactStatChip(val iconPath: String?, val text: String)

    /**
     * A failed load is stored as null. Kotlin's getOrPut treats a null value as absent, though, so
     * a missing path is loaded again on each call.
     */
    private val textures = HashMap<String, Texture?>()

    /**
     * Returns null when the texture cannot be loaded; callers add the icon only when one comes
     * back.
     */
    private fun icon(path: String, size: Float = ICON): Image? {
        val tex = textures.getOrPut(path) { SafeInternalTexture.loadOrNull(path) } ?: return null
        return ItemIconUi.ofDrawable(TextureRegionDrawable(TextureRegion(tex)), size)
    }

    private fun label(skin: Skin, text: CharSequence, color: Color = Color.WHITE, scale: Float = TEXT_SCALE): Label =
        Label(text, skin).apply {
            this.color = color
            setFontScale(scale)
        }

    fun separator(): Actor = Image(DrawUtils.generateDrawableColor(SEPARATOR_COLOR))

    /**
     * Заполняет [container]: описание, характеристики по типу предмета, строка источника
     * ([gradeInfoLine], пустая не выводится) и вес.
     */
    fun fillItemInfo(
        container: Table,
        skin: Skin,
        item: Impl,
        hero: Hero?,
        descriptionWrapWidth: Float,
        gradeInfoLine: String? = null,
    ) {
        container.left()
        val template = item.template
        // Weapon descriptions go through weaponFlavorBeforeLegacyStats; all others are only
        // trimmed. An empty result leaves out the description row.
        val description = if (template is Template.Weapon) {
            WeaponStatsUi.weaponFlavorBeforeLegacyStats(template.description)
        } else {
            template.description.trim()
        }
        if (description.isNotEmpty()) {
            container.add(Label(description, skin).apply {
                setWrap(true)
                setAlignment(Align.left)
                setFontScale(0.9f)
            }).width(descriptionWrapWidth).left().padBottom(4f).row()
        }
        fillStatBlocks(container, skin, item, hero, descriptionWrapWidth, compact = false)
        if (!gradeInfoLine.isNullOrBlank()) {
            addLabeledTextRow(container, skin, gradeInfoLine, MUTED)
        }
        // Weight always has two decimals, for example 1.5 kg as "1.50", formatted in the default
        // locale.
        addLabeledTextRow(container, skin, "Вес: ${"%.2f".format(ItemWeight.getWeightKg(item))} кг", MUTED)
    }

    /** Характеристики предмета-результата обмена снаряжения: без описания, только плюсы брони. */
    fun fillGearExchangeItemInfo(container: Table, skin: Skin, preview: Impl, hero: Hero?, width: Float) {
        // Clearing first lets the same container be refilled for each previewed item.
        container.clearChildren()
        container.left().top()
        fillStatBlocks(container, skin, preview, hero, width, compact = true)
    }

    /**
     * fill runs on a fresh table, and a block that stayed empty is dropped, so no padding gap is
     * left for it.
     */
    private fun addBlock(container: Table, skin: Skin, width: Float, fill: (Table) -> Unit) {
        val block = Table(skin).apply { left() }
        fill(block)
        if (block.hasChildren()) {
            container.add(block).width(width).left().padTop(4f).row()
        }
    }

    private fun fillStatBlocks(container: Table, skin: Skin, item: Impl, hero: Hero?, width: Float, compact: Boolean) {
        // Devices add nothing, so their info shows only description, source line and weight.
        when (item) {
            is Impl.Weapon -> fillWeapon(container, skin, item, hero, width, compact)
            is Impl.Armor -> fillArmor(container, skin, item, width, compact)
            is Impl.Boots -> {
                addBlock(container, skin, width, BootsStatGridBlock(item.template, skin, width))
                addDurabilityRow(container, skin, item.dur, item.durMax)
            }
            is Impl.Item -> fillItem(container, skin, item, hero, width, compact)
            is Impl.Artifact -> fillArtifact(container, skin, item, width)
            is Impl.Container -> fillContainer(container, skin, item)
            is Impl.Device -> Unit
        }
    }

    private fun fillWeapon(container: Table, skin: Skin, item: Impl.Weapon, hero: Hero?, width: Float, compact: Boolean) {
        val w = item.template
        // Without a hero the range bonus and reload percent are 0, reload is the base time and
        // dmgBonus is 0, so the block shows base stats.
        val rangeBonus = hero?.weaponRangeBonus ?: 0
        val effReload = hero?.effectiveReloadSec(w.perezaradka) ?: WeaponStatsUi.baseReloadSeconds(w)
        val reloadPct = hero?.let { WeaponStatsUi.reloadSpeedPercentFaster(it) } ?: 0
        // dmgBonus is the skill-adjusted damage minus the base damage; for example 27 against 25
        // gives 2.
        val dmgBonus = if (hero != null) {
            (WeaponStatsUi.effectiveDamageRounded(w, hero.skills) - WeaponStatsUi.baseDamageForDisplay(w)).toFloat()
        } else {
            0f
        }
        addBlock(
            container, skin, width,
            FillWeaponBlock1(skin, w, hero, item, rangeBonus, effReload, reloadPct, width, dmgBonus),
        )
        // Skin perk blocks and the shop hint appear only in the full window.
        if (!compact) {
            if (WeaponSkinCatalog.isHalloweenSkin(w.typeItem, item.weaponSkin)) {
                addBlock(container, skin, width, FillWeaponBlock5(skin, width))
            }
            if (WeaponSkinCatalog.isLesnikSkin(w.typeItem, item.weaponSkin)) {
                addBlock(container, skin, width, FillWeaponBlock6(skin, width))
            }
            LimitedWeaponEffects.donateShopCardHint(w.typeItem)?.let {
                addLabeledTextRow(container, skin, it, LESNIK_PERK_HEADER)
            }
        }
        addDurabilityRow(container, skin, item.dur, item.durMax)
    }

    private fun fillArmor(container: Table, skin: Skin, item: Impl.Armor, width: Float, compact: Boolean) {
        val armor = item.template
        val isReaperSuit = armor.typeItem == REAPER_SUIT
        // Костюм Жнеца ночью: +15% к пулестойкости.
        val suitNightPull = kotlin.math.round(armor.pullarmor * 0.15f).toInt()
        addBlock(container, skin, width, ArmorIconGridBlock(skin, armor, isReaperSuit, suitNightPull, width))
        // Chips are built once and handed to whichever block the mode needs; in compact mode the
        // debuffs are left out.
        val (buffs, debuffs) = armorChips(item)
        if (compact) {
            addBlock(container, skin, width, ArmorBuffsOnlyBlock(skin, buffs, width))
        } else {
            addBlock(container, skin, width, ArmorTitleOrBuffsBlock(armor, skin, width, buffs, debuffs))
            ArmorEffects.donateShopCardHint(armor.typeItem)?.let {
                addLabeledTextRow(container, skin, it, LESNIK_PERK_HEADER)
            }
        }
        if (armor.reqLevel > 0) addLabeledTextRow(container, skin, "Требуемый уровень: ${armor.reqLevel}", MUTED)
        addDurabilityRow(container, skin, item.dur, item.durMax)
    }

    /**
     * Turns armor modifiers into chips split by sign, plus a few fixed extras. A zero modifier
     * produces no chip.
     */
    private fun armorChips(item: Impl.Armor): Pair<List<ArtifactStatChip>, List<ArtifactStatChip>> {
        val armor = item.template
        val buffs = ArrayList<ArtifactStatChip>()
        val debuffs = ArrayList<ArtifactStatChip>()
        val m = ArmorTypeCatalog.modifiersForArmor(armor.typeItem, armor.armorType)
        fun put(value: Float, iconPath: String, caption: String, unit: String = "") {
            if (value == 0f) return
            // Whole values print without decimals, so 5.0 gives "+5" and 2.5 gives "+2.5".
            // Negative values keep their own minus and go to debuffs. Crit is multiplied by 100
            // first, so 0.1 shows as "+10% крит".
            val v = if (value == value.toInt().toFloat()) value.toInt().toString() else "%.1f".format(value)
            if (value > 0f) buffs.add(ArtifactStatChip(iconPath, "+$v$unit $caption"))
            else debuffs.add(ArtifactStatChip(iconPath, "$v$unit $caption"))
        }
        put(m.speedBonus, "ui/icon_combat_speed.png", "скорость")
        put(m.maxLifeBonus, "ui/iconhp.png", "макс. HP")
        put(m.critChanceBonus * 100f, "ui/icon_combat_crit.png", "крит", "%")
        put(m.regenBonus, "ui/iconhp.png", "регенерация")
        // This one typeItem gets an extra regen chip built from fixed catalog constants, separate
        // from its modifiers.
        if (armor.typeItem == ArmorTypeCatalog.SATURN_A_TYPE_ITEM) {
            buffs.add(
                ArtifactStatChip(
                    "ui/iconhp.png",
                    "+${ArmorTypeCatalog.SATURN_A_REGEN_PER_TICK.toInt()} HP / ${ArmorTypeCatalog.SATURN_A_REGEN_INTERVAL_SEC.toInt()} с",
                ),
            )
        }
        // Helmets never show a carry-capacity chip; for other layers the chip appears only when
        // the bonus is above zero.
        if (armor.equipLayer != "helmet") {
            val kg = ItemWeight.carryCapacityBonusKgFromArmor(item)
            if (kg > 0f) buffs.add(ArtifactStatChip(null, "+${"%.1f".format(kg)} кг переносимость"))
        }
        // A positive speedCap is listed as a debuff, whatever the other modifiers are.
        if (armor.speedCap > 0) debuffs.add(ArtifactStatChip("ui/icon_combat_speed.png", "скорость не выше ${armor.speedCap}"))
        return buffs to debuffs
    }

    private fun fillItem(container: Table, skin: Skin, item: Impl.Item, hero: Hero?, width: Float, compact: Boolean) {
        val t = item.template
        val typeItem = t.typeItem
        // Branch order matters: the gloves slot is checked before ammo, camouflage items and the
        // consumable fallback.
        when {
            t.equipSlot == "gloves" -> {
                addBlock(container, skin, width, FillGlovesBlock1(skin, t, width))
                addBlock(
                    container, skin, width,
                    FillGlovesBlock2(t.critChanceBonus, skin, t.reloadSpeedBonus, t.reloadSecReduction, t.fireRateBonus),
                )
                if (!compact && typeItem == LESNIK_GLOVES) {
                    addBlock(container, skin, width, FillGlovesBlock3(skin, width))
                }
            }
            AmmoCatalog.isAmmoItemId(typeItem) -> {
                addBlock(container, skin, width, AmmoItemStatsBlock(typeItem, skin, hero, item))
            }
            // An item that names a target weapon is treated as camouflage and shows only the
            // target's name, or the raw id when no template exists.
            WeaponSkinCatalog.targetWeaponFromItem(t) != null -> {
                val target = WeaponSkinCatalog.targetWeaponFromItem(t)!!
                val name = ItemsRepo.getByCodeOrNull(target)?.name ?: target
                addLabeledTextRow(container, skin, "Камуфляж для: $name", Color.WHITE)
            }
            else -> {
                val (buffs, debuffs) = consumableChips(typeItem)
                if (buffs.isNotEmpty() || debuffs.isNotEmpty()) {
                    addBlock(container, skin, width, ConsumableStatsBlock(skin, buffs, debuffs, width))
                }
                // Items with a cooldown group get a cooldown row in whole seconds with the group
                // label, even when they have no chips.
                ConsumableCdRules.groupOf(typeItem)?.let { g ->
                    addLabeledTextRow(
                        container,
                        skin,
                        "Перезарядка: ${ConsumableCdRules.cdSecFor(g).toInt()} с (${ConsumableCdRules.groupLabelRu(g)})",
                        MUTED,
                    )
                }
            }
        }
    }

    /**
     * Only vodka has chips here. The speed chip turns a multiplier into a loss, so a multiplier of
     * 0.8 shows as −20%; every other id gives two empty lists.
     */
    private fun consumableChips(typeItem: String): Pair<List<ArtifactStatChip>, List<ArtifactStatChip>> =
        when (typeItem) {
            "item_vodka" -> listOf(
                ArtifactStatChip("ui/iconrad.png", "−${DrunkDebuff.RADIATION_REMOVE.toInt()} радиации"),
            ) to listOf(
                ArtifactStatChip(
                    "ui/icon_combat_speed.png",
                    "−${kotlin.math.round((1f - DrunkDebuff.MOVE_SPEED_MULT) * 100f).toInt()}% скорость, ${DrunkDebuff.DURATION_MS / 1000} с",
                ),
            )
            else -> emptyList<ArtifactStatChip>() to emptyList()
        }

    private fun fillArtifact(container: Table, skin: Skin, item: Impl.Artifact, width: Float) {
        val typeItem = item.template.typeItem
        // uiChips returns null when the artifact has none, in which case no buff/debuff block is
        // added.
        ArtifactEffectCatalog.uiChips(typeItem)?.let { (buffs, debuffs) ->
            addBlock(
                container, skin, width,
                ArtifactBuffDebuffBlock(skin, buffs.map { chipOf(it, true) }, debuffs.map { chipOf(it, false) }, width),
            )
        }
        ArtifactEffectCatalog.uiLimitLines(typeItem).forEach { addLabeledTextRow(container, skin, it, MUTED) }
        ArtifactRadiation.uiAccumulationLine(typeItem)?.let { addLabeledTextRow(container, skin, it, ItemInfoWindowSkin.debuffHeaderColor) }
        ArtifactRadiation.uiDecayBonusLine(typeItem)?.let { addLabeledTextRow(container, skin, it, ItemInfoWindowSkin.buffHeaderColor) }
        // An empty charge line is omitted; a depleted artifact shows it in the debuff colour.
        val charge = ArtifactUtils.formatChargeLine(item)
        if (charge.isNotEmpty()) {
            addLabeledTextRow(container, skin, charge, if (ArtifactUtils.isDepleted(item)) ItemInfoWindowSkin.debuffHeaderColor else MUTED)
        }
    }

    private fun chipOf(chip: ArtifactEffectCatalog.UiChip, buff: Boolean): ArtifactStatChip {
        val (iconPath, caption) = when (chip.kind) {
            ChipKind.SPEED -> "ui/icon_combat_speed.png" to "скорость"
            ChipKind.MAX_HP -> "ui/iconhp.png" to "макс. HP"
            ChipKind.REGEN -> "ui/iconhp.png" to "регенерация"
            ChipKind.PULL_ARMOR -> "ui/iconpulestoy.png" to "пулестойкость"
            ChipKind.FIZ_ARMOR -> "ui/iconmutant.png" to "защита от мутантов"
            ChipKind.ELL_ARMOR -> "ui/iconelectro.png" to "электрозащита"
            ChipKind.STAMINA_MAX -> "ui/iconstamina.png" to "выносливость"
            ChipKind.STAMINA_REGEN -> "ui/iconstamina.png" to "восст. выносливости"
            ChipKind.CRIT -> "ui/icon_combat_crit.png" to "крит"
            ChipKind.GOLOD -> null to "голод"
            ChipKind.RAD_DECAY -> "ui/iconrad.png" to "вывод радиации"
            ChipKind.CHEM_ARMOR -> "ui/iconhim.png" to "химзащита"
            ChipKind.FIRE_ARMOR -> "ui/iconogon.png" to "огнестойкость"
            ChipKind.RARE_LOOT -> null to "редкий лут"
            ChipKind.BOSS_DMG -> "ui/icon_combat_damage.png" to "урон по боссам"
            ChipKind.RAD_DECAY_MULT -> "ui/iconrad.png" to "замедление радиации"
            ChipKind.RAD_ADD -> "ui/iconrad.png" to "радиация"
        }
        // Values starting with × are multipliers and get no sign, for example "×1.5". Other values
        // get + as buffs or − as debuffs, so "10%" on a buff becomes "+10% крит".
        val sign = when {
            chip.value.startsWith("×") -> ""
            buff -> "+"
            else -> "−"
        }
        return ArtifactStatChip(iconPath, "$sign${chip.value} $caption")
    }

    private fun fillContainer(container: Table, skin: Skin, item: Impl.Container) {
        val typeItem = item.template.typeItem
        // now is read once so slot and stored-charge timings all refer to the same moment.
        val now = System.currentTimeMillis()
        // Managed containers show slot use and any remaining solution time. Other containers show
        // remaining uses, unless the container is unbreakable.
        if (ArtifactContainerCatalog.isManaged(typeItem)) {
            addLabeledTextRow(
                container,
                skin,
                "Слоты: ${ArtifactContainerCatalog.occupied(item)}/${ArtifactContainerCatalog.slots(typeItem)}",
                Color.WHITE,
            )
            val left = ArtifactContainerCatalog.solutionTimeLeftMs(item, now)
            if (left > 0L) addLabeledTextRow(container, skin, "Раствор: ${formatDuration(left)}", ItemInfoWindowSkin.buffHeaderColor)
        } else if (!ArmorEffects.isUnbreakableContainer(typeItem)) {
            addLabeledTextRow(container, skin, "Использований: ${item.usesLeft}/${item.template.maxUses}", Color.WHITE)
        }
        // The primary stored artifact comes first, then the extra ones parsed from extraStored,
        // each as its own row.
        val stored = ArrayList<Pair<String, Long>>()
        item.storedArtifactType?.let { stored.add(it to item.storedArtifactChargeRemainingMs) }
        stored.addAll(ArtifactContainerCatalog.parseExtra(item.extraStored))
        stored.forEach { (type, ms) -> addLabeledTextRow(container, skin, storedChargeLabel(type, ms).toString(), MUTED) }
    }

    /** Подпись хранимого артефакта: имя и оставшийся заряд. */
    fun storedChargeLabel(typeItem: String, remainingMs: Long): CharSequence {
        val name = ItemsRepo.getByCodeOrNull(typeItem)?.name ?: typeItem
        // Zero or negative time reads as an expired charge instead of a duration.
        return if (remainingMs > 0L) "$name — ${formatDuration(remainingMs)}" else "$name — заряд истёк"
    }

    /**
     * Cuts down to whole minutes: 5,430,000 ms is 5430 s, giving 1 h and 30 min, shown as "1 ч. 30
     * мин". Anything under 60 s shows "менее минуты", and negative input counts as 0.
     */
    private fun formatDuration(ms: Long): String {
        val totalSec = (ms / 1000L).coerceAtLeast(0L)
        val hours = totalSec / 3600
        val minutes = (totalSec % 3600) / 60
        return when {
            hours > 0L -> "$hours ч. $minutes мин"
            minutes > 0L -> "$minutes мин"
            else -> "менее минуты"
        }
    }

    private fun addDurabilityRow(container: Table, skin: Skin, dur: Int, durMax: Int) {
        addLabeledTextRow(
            container,
            skin,
            "Прочность: ${DurabilityDisplayFormat.forUi(dur)}/${DurabilityDisplayFormat.forUi(durMax)}",
            MUTED,
        )
    }

    // ── Строки и ячейки, из которых собраны блоки ──────────────────────────────

    fun addLabeledTextRow(table: Table, skin: Skin, text: String, color: Color) {
        // growX with wrap lets long rows break at the table's width instead of widening it.
        table.add(label(skin, text, color).apply { setWrap(true) }).growX().left().padTop(2f).row()
    }

    fun addIconValueRow(table: Table, skin: Skin, iconPath: String, text: String) {
        val row = Table(skin).apply { left() }
        // Without a loadable icon the row shows only the text.
        icon(iconPath)?.let { row.add(it).size(ICON, ICON).padRight(6f) }
        row.add(label(skin, text)).left()
        table.add(row).left().padTop(2f).row()
    }

    fun buildIconValueCell(skin: Skin, iconPath: String, main: String, sub: String? = null): Table =
        Table(skin).apply {
            left()
            // The cell's own dark background gives each grid entry a visible box; the empty
            // expandX cell at the end pushes the content to the left.
            background = DrawUtils.generateDrawableColor(CELL_BG)
            pad(3f, 4f, 3f, 4f)
            icon(iconPath)?.let { add(it).size(ICON, ICON).padRight(5f) }
            add(label(skin, main)).left()
            if (sub != null) add(label(skin, sub, SUB_COLOR, 0.74f)).left().padLeft(4f)
            add().expandX()
        }

    fun buildMagazineCell(skin: Skin, w: Template.Weapon, oboima: Int): Table =
        buildIconValueCell(skin, "ui/icon_hud_rifle.png", "$oboima", AmmoCatalog.displayCaliberLabel(AmmoCatalog.caliberForWeapon(w)))

    /**
     * columns must be positive. Cell width spreads the gaps evenly: 300 wide with 3 columns gives
     * (300 − 6) / 3 = 98. A row ends after every columns-th cell, and the last cell of a row has
     * no right gap.
     */
    fun addCompactStatGrid(table: Table, skin: Skin, cells: List<Actor>, columns: Int, contentWidth: Float) {
        if (cells.isEmpty()) return
        val gap = 3f
        val cellW = (contentWidth - gap * (columns - 1)) / columns
        val grid = Table(skin).apply { left() }
        cells.forEachIndexed { i, cell ->
            grid.add(cell).width(cellW).height(26f).padRight(if (i % columns < columns - 1) gap else 0f).padBottom(gap)
            if (i % columns == columns - 1) grid.row()
        }
        table.add(grid).left().padTop(2f).row()
    }

    fun addAmmoRow(block: Table, skin: Skin, w: Template.Weapon) {
        addLabeledTextRow(block, skin, WeaponStatsUi.caliberLine(w), Color.WHITE)
    }

    fun addEquippedAmmoStateRows(block: Table, skin: Skin, gun: Impl.Weapon) {
        val loaded = gun.loadedAmmoType?.trim().orEmpty()
        // If the loaded type is blank or not a known ammo id, the caliber's standard ammo is named
        // instead.
        val ammo = if (loaded.isEmpty() || !AmmoCatalog.isAmmoItemId(loaded)) {
            AmmoCatalog.standardAmmoId(AmmoCatalog.caliberForWeapon(gun.template))
        } else {
            loaded
        }
        addLabeledTextRow(
            block,
            skin,
            "В магазине: ${gun.bullets}/${gun.template.oboima} (${AmmoCatalog.displayAmmoTypeShort(ammo)})",
            Color(0.75f, 0.82f, 0.55f, 1f),
        )
    }

    /** Ночной бонус урона в %: скин-Хеллоуин на этом оружии и Костюм Жнеца, по 10%. Время суток не проверяется. */
    fun halloweenNightDamagePct(hero: Hero?, item: Impl.Weapon): Int {
        var pct = 0
        if (WeaponSkinCatalog.isHalloweenSkin(item.template.typeItem, item.weaponSkin)) pct += HALLOWEEN_NIGHT_DMG_PCT
        if (hero?.inventory?.armor?.template?.typeItem == REAPER_SUIT) pct += HALLOWEEN_NIGHT_DMG_PCT
        return pct
    }

    /** Значение защиты перчаток; перчатки Жнеца днём защиты не дают. */
    fun gloveStat(item: Template.Item, value: Int): String {
        // Values of 0 or less show "0". Halloween gloves by day show "0 (+5)" for value 5, marking
        // the night-only bonus; all other cases give "+5".
        if (value <= 0) return "0"
        if (item.typeItem == HALLOWEEN_GLOVES && !NightClock.isNight) return "0 (+$value)"
        return "+$value"
    }

    fun addNamedPerkTitle(block: Table, skin: Skin, contentWidth: Float, title: String, headerColor: Color, text: String) {
        block.add(label(skin, title, headerColor, 0.9f)).left().padTop(4f).row()
        block.add(label(skin, text, Color.WHITE, 0.78f).apply { setWrap(true) }).width(contentWidth).left().padTop(1f).row()
    }

    fun addNightHunterTitle(block: Table, skin: Skin, contentWidth: Float, text: String) {
        addNamedPerkTitle(block, skin, contentWidth, "Ночной охотник", NIGHT_HUNTER_HEADER, text)
    }

    fun addArtifactBuffDebuffColumns(
        block: Table,
        skin: Skin,
        buffs: List<ArtifactStatChip>,
        debuffs: List<ArtifactStatChip>,
        contentWidth: Float,
    ) {
        if (buffs.isEmpty() && debuffs.isEmpty()) return
        // Empty lists are filtered out, so a single remaining column takes the full width.
        val columns = listOf(
            Triple("Бафы", ItemInfoWindowSkin.buffHeaderColor, buffs),
            Triple("Дебафы", ItemInfoWindowSkin.debuffHeaderColor, debuffs),
        ).filter { it.third.isNotEmpty() }
        // With both columns at width 300, each gets (300 − 8) / 2 = 146.
        val colW = (contentWidth - 8f * (columns.size - 1)) / columns.size
        val row = Table(skin).apply { top().left() }
        columns.forEachIndexed { i, (title, color, chips) ->
            val col = Table(skin).apply { top().left() }
            col.add(label(skin, title, color, 0.86f)).left().padBottom(2f).row()
            chips.forEach { chip ->
                val line = Table(skin).apply { left() }
                chip.iconPath?.let { p -> icon(p, 16f)?.let { line.add(it).size(16f, 16f).padRight(4f) } }
                // Text width is colW − 20 to leave room for the 16-pixel icon and its 4-pixel gap,
                // even when a chip has no icon.
                line.add(label(skin, chip.text, Color.WHITE, 0.78f).apply { setWrap(true) }).width(colW - 20f).left()
                col.add(line).left().padTop(1f).row()
            }
            // Only the first of two columns gets the 8-pixel right gap, which matches the gap
            // subtracted above.
            row.add(col).width(colW).top().left().padRight(if (i < columns.size - 1) 8f else 0f)
        }
        block.add(row).left().padTop(2f).row()
    }
}
