/*
 * Builds the body table shared by the weapon and armor exchange confirmations. It has a header
 * with the target item's icon and name, one line per requirement and a closing question. Each
 * requirement line is green when the hero meets it and red otherwise; a null hero counts as zero
 * level, money and items. repaFor and countOf are also called by the dialogs to compute the
 * reputation and the previous-item flag that they pass into build.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.ItemIconUi

/**
 * Тело окна подтверждения обмена оружия/брони: предмет и что за него отдаётся.
 * Нехватка подсвечивается красным.
 */
internal object ExchangeConfirmBody {

    private val okColor = Color(0.68f, 0.86f, 0.55f, 1f)
    private val lackColor = Color(0.9f, 0.35f, 0.3f, 1f)

    fun build(
        skin: Skin,
        hero: Hero?,
        itemId: String,
        level: Int,
        money: Int,
        repa: Int,
        heroRepa: Int,
        resources: Map<String, Int>,
        previousName: String?,
        hasPrevious: Boolean,
    ): Table = Table(skin).apply {
        left()
        val template = ItemsRepo.getByCodeOrNull(itemId)
        val head = Table(skin).apply {
            left()
            if (template != null) {
                // The icon is added only when a template exists; otherwise the header is just the
                // raw itemId as text.
                add(ItemIconUi.ofDrawable(ItemsRepo.getImage(itemId).drawable, 48f, 48f)).size(48f, 48f).padRight(8f)
            }
            add(Label(template?.name ?: itemId, skin).apply {
                setWrap(true)
                setAlignment(Align.left)
            }).width(240f).left()
        }
        add(head).left().padBottom(6f).row()

        // Adds one small requirement row; ok picks between the green and red colours.
        fun line(text: String, ok: Boolean) {
            add(Label(text, skin).apply {
                setFontScale(0.82f)
                color = if (ok) okColor else lackColor
            }).left().padTop(1f).row()
        }
        // Requirements of zero or less are skipped, so a step with no level, money or reputation
        // cost shows only its resource and previous-item lines.
        if (level > 0) line("${tr("Уровень")}: $level", (hero?.level ?: 0) >= level)
        if (money > 0) line("${tr("Деньги")}: $money ₽", (hero?.money ?: 0) >= money)
        if (repa > 0) line("${tr("Репутация")}: $repa", heroRepa >= repa)
        // have is the sum over stacks, so stacks of 3 and 2 against a need of 4 show "5/4" in
        // green.
        resources.forEach { (typeItem, need) ->
            val have = countOf(hero, typeItem)
            val name = ItemsRepo.getByCodeOrNull(typeItem)?.name ?: typeItem
            line("$name: $have/$need", have >= need)
        }
        if (previousName != null) line("${tr("Сдаётся")}: $previousName", hasPrevious)
        add(Label(tr("Действительно обменять?"), skin).apply { setFontScale(0.86f) }).left().padTop(8f).row()
    }

    /**
     * start always gives 0, and any location other than the ones listed reads repaLyubech.
     */
    fun repaFor(hero: Hero?, location: String): Int {
        if (hero == null) return 0
        return when (location) {
            "start" -> 0
            "kordon" -> hero.repaKordon
            "svalka" -> hero.repaSvalka
            else -> hero.repaLyubech
        }
    }

    /**
     * Matches on template.typeItem and adds each matching item's count; a null hero or inventory
     * gives 0.
     */
    fun countOf(hero: Hero?, typeItem: String): Int =
        hero?.inventory?.items?.sumOf { if (it.template.typeItem == typeItem) it.count else 0 } ?: 0
}
