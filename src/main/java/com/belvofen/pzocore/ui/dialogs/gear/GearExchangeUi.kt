/*
 * Builds the compact ingredient cells for the gear exchange dialog and answers whether the hero
 * can afford an exchange. Ingredients come from GearExchangeCatalog.ingredientsForExchange. Each
 * one is counted against the hero through totalCountForType and drawn by renderCompactIngredient
 * as an icon with a have/need label, tinted by whether the amount is enough. Rows of fixed-width
 * cells are filled left to right, and a short last row is padded with empty cells so the columns
 * stay aligned. The money sentinel "@money@" is handled separately throughout: it reads the hero's
 * money, uses its own texture and compact number format, and gets no click handler.
 */
package com.belvofen.pzocore.ui.dialogs.gear

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.ui.dialogs.trade.WeaponExchangeDialog
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzoresources.gear.GearExchangeCatalog
import com.belvofen.pzoresources.items.Impl

/**
 * Компактные ячейки ингредиентов: иконка предмета 30×30 и справа счётчик `have/need`;
 * при нехватке иконка затемняется, счётчик красный.
 */
internal object GearExchangeUi {
    private const val COMPACT_ICON = 30f
    /** Ширина колонки компактной сетки; зазор между колонками ~4px. */
    private const val COMPACT_COL_W = 124f

    val dimIcon = Color(1f, 1f, 1f, 0.28f)
    val brightIcon = Color.WHITE
    val dimNode = Color(1f, 1f, 1f, 0.5f)
    val brightNode = Color.WHITE

    private val countOk = Color(0.45f, 0.95f, 0.5f, 1f)
    private val countBad = Color(1f, 0.35f, 0.35f, 0.9f)

    /**
     * Created lazily on first use and then reused by every money cell. Loading a Texture requires
     * the libGDX GL context, so the first call must come from the render thread.
     */
    private var moneyIconTex: Texture? = null

    private fun moneyTex(): Texture {
        moneyIconTex?.let { return it }
        val t = Texture(Gdx.files.internal("ui/money.png"))
        moneyIconTex = t
        return t
    }

    fun totalCountForType(hero: Hero?, typeItem: String): Int {
        if (typeItem == "@money@") return hero?.money ?: 0
        val inv = hero?.inventory ?: return 0
        var n = 0
        for (i in 0 until inv.items.size) {
            // Every inventory entry is cast to Impl; an entry of any other type throws
            // ClassCastException.
            val impl = inv.items[i] as Impl
            if (impl.template.typeItem == typeItem) n += impl.count
        }
        if (GearExchangeCatalog.isTradeInGearIngredient(typeItem)) return n
        for (i in 0 until inv.equip.size) {
            val impl = inv.equip[i] as Impl
            if (impl.template.typeItem == typeItem) n += impl.count
        }
        return n
    }

    /** Предмет, сдаваемый в обмен, не должен быть надет. */
    fun hasEquippedTradeInForExchange(hero: Hero?, typeItem: String): Boolean {
        if (!GearExchangeCatalog.isTradeInGearIngredient(typeItem)) return false
        val inv = hero?.inventory ?: return false
        // Only the armor, helmet and boots slots are checked, comparing by template type.
        return inv.armor?.template?.typeItem == typeItem ||
            inv.helmet?.template?.typeItem == typeItem ||
            inv.boots?.template?.typeItem == typeItem
    }

    /**
     * The check stops at the first failing ingredient. An equipped trade-in item fails the check
     * however many copies are in the bag. An empty ingredient list yields true.
     */
    fun hasAllIngredients(hero: Hero?, category: GearExchangeCatalog.Category, index: Int, mapId: String): Boolean =
        GearExchangeCatalog.ingredientsForExchange(category, index, mapId).all { ing ->
            if (GearExchangeCatalog.isTradeInGearIngredient(ing.typeItem) &&
                hasEquippedTradeInForExchange(hero, ing.typeItem)) {
                return@all false
            }
            totalCountForType(hero, ing.typeItem) >= ing.count
        }

    /**
     * Сетка ячеек: ширина [COMPACT_COL_W], зазор между колонками ~4px; новая строка каждые 2 ингредиента.
     */
    fun fillIngredientsGrid(
        panel: Table,
        skin: Skin,
        cellBg: Drawable,
        category: GearExchangeCatalog.Category,
        index: Int,
        hero: Hero?,
        mapId: String
    ) {
        // Panel children are cleared before refilling, so a repeated call replaces the grid rather
        // than appending to it.
        panel.clearChildren()
        panel.background = cellBg
        panel.pad(5f, 6f, 5f, 6f)

        val ingredients = GearExchangeCatalog.ingredientsForExchange(category, index, mapId)
        if (ingredients.isEmpty()) return

        var col = 0
        var rowTable: Table? = null
        ingredients.forEach { ing ->
            if (col == 0) {
                rowTable = Table()
                panel.add(rowTable).growX().left().padBottom(1f).row()
            }
            val have = totalCountForType(hero, ing.typeItem)
            val cell = renderCompactIngredient(skin, ing.typeItem, ing.count, have)
            // Only the left cell carries the 4px right gap, which keeps each row at 124 + 4 + 124.
            rowTable!!.add(cell).width(COMPACT_COL_W).padRight(if (col == 0) 4f else 0f)
            col++
            if (col >= 2) col = 0
        }
        // When the ingredient count is odd, an empty cell of column width is added so the lone
        // last cell stays left-aligned with the column above it.
        if (col == 1) {
            rowTable!!.add().width(COMPACT_COL_W).padLeft(4f)
        }
    }

    /** Произвольный список (тип, нужно, есть) в компактную сетку из [columns] колонок. */
    fun fillCompactGridFromList(
        panel: Table,
        skin: Skin,
        cellBg: Drawable,
        items: List<Triple<String, Int, Int>>,
        columns: Int
    ) {
        panel.clearChildren()
        panel.background = cellBg
        panel.pad(5f, 6f, 5f, 6f)
        if (items.isEmpty()) return

        var col = 0
        var rowTable: Table? = null
        for ((typeItem, need, have) in items) {
            if (col == 0) {
                rowTable = Table()
                panel.add(rowTable).growX().left().padBottom(1f).row()
            }
            val cell = renderCompactIngredient(skin, typeItem, need, have)
            // The gap is added after every column except the last one in the row.
            rowTable!!.add(cell).width(COMPACT_COL_W).padRight(if (col < columns - 1) 4f else 0f)
            col++
            if (col >= columns) col = 0
        }
        // Empty cells fill out a short last row: with 5 items in 3 columns, col ends at 2, so one
        // filler is added.
        if (col in 1 until columns) {
            for (i in col until columns) {
                rowTable!!.add().width(COMPACT_COL_W).padLeft(4f)
            }
        }
    }

    private fun renderCompactIngredient(skin: Skin, typeItem: String, need: Int, have: Int): Table {
        val wrap = Table()
        // The sufficiency test decides both the label colour and the icon tint.
        val enough = have >= need
        val icon: Image = if (typeItem == "@money@") {
            Image(moneyTex()).also { it.setScaling(Scaling.fit) }
        } else if (typeItem == "weapon_rpd_plain") {
            val ex = WeaponExchangeDialog.exchangeIcon(typeItem)
            ItemIconUi.ofDrawable(ex.drawable, COMPACT_ICON, COMPACT_ICON)
        } else {
            ItemIconUi.ofItem(typeItem, COMPACT_ICON, COMPACT_ICON)
        }
        val countText = if (typeItem == "@money@") {
            "${formatMoneyCompact(have)}/${formatMoneyCompact(need)}"
        } else {
            "$have/$need"
        }
        val countLabel = Label(countText, skin).apply {
            setFontScale(0.5f)
            color = if (enough) countOk else countBad
        }
        wrap.add(icon).size(COMPACT_ICON, COMPACT_ICON).padRight(3f)
        wrap.add(countLabel).left().expandX()
        // The dim tint makes the icon mostly transparent when the hero has too few.
        if (!enough) {
            icon.color = dimIcon
        } else {
            icon.color = brightIcon
        }
        // Every cell except money opens the item info dialog. The click is ignored if the cell has
        // been detached from its stage.
        if (typeItem != "@money@") {
            wrap.touchable = Touchable.enabled
            wrap.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val stage = wrap.stage ?: return
                    ItemInfoDialogHelper.showByType(stage, skin, typeItem)
                }
            })
        }
        return wrap
    }

    /**
     * Negative amounts show as 0. Millions round down, so 2,500,000 gives "2м". Thousands round
     * up, so 1,000 gives "1к" and 1,001 gives "2к".
     */
    private fun formatMoneyCompact(amount: Int): String {
        val a = amount.coerceAtLeast(0)
        return when {
            a >= 1_000_000 -> "${a / 1_000_000}м"
            a >= 1_000 -> "${(a + 999) / 1_000}к"
            else -> a.toString()
        }
    }

    /**
     * Only locked nodes are dimmed; completed and available nodes share the same bright tint.
     */
    fun nodeIconColor(visual: GearExchangeProgress.NodeVisual): Color = when (visual) {
        GearExchangeProgress.NodeVisual.LOCKED -> dimNode
        GearExchangeProgress.NodeVisual.AVAILABLE, GearExchangeProgress.NodeVisual.COMPLETED -> brightNode
    }
}
