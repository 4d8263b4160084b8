/*
 * Builds a modal, fixed-position dialog that shows weapon modification chains as rows of item
 * icons joined by dashes. The constructor walks the static RECIPE_SECTIONS table once. Each
 * section gets a heading. Each chain gets an optional subtitle and a sideways-scrolling row built
 * by buildChainRow. Everything sits inside one vertically scrolling pane. Item names and icons
 * come from ItemsRepo with fallbacks, and clicking an icon opens the item info dialog on the stage
 * the dialog is on.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper

class WeaponModifyRecipesDialog(
    private val skin: Skin
) : ClosableDialog("Рецепты модификаций", skin) {

    private val stalkerBg = Color(0.17f, 0.15f, 0.13f, 0.98f)
    /**
     * Fill colour for the background of every item cell created in buildChainRow.
     */
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)

    init {
        isModal = true
        this.isMovable = false
        // Removes any buttons already in the button table, so the dialog shows none of its own
        // below the content.
        buttonTable.clearChildren()
        this.contentTable.pad(12f)

        // The 1180x560 dialog holds the 1120x500 scroll area plus the 12-unit content padding on
        // each side, with room to spare.
        setSize(1180f, 560f)

        val root = Table()
        root.top().left()
        // Every row added to root stretches to the full width and is left-aligned unless a cell
        // overrides it.
        root.defaults().growX().left()

        // Sections and chains are laid out in list order, one table row each: first the heading,
        // then for each chain an optional subtitle row and a chain row.
        for (section in RECIPE_SECTIONS) {
            val secLabel = Label(section.title, skin).apply {
                setFontScale(1.12f)
                setAlignment(Align.left)
                color = Color(0.92f, 0.88f, 0.78f, 1f)
            }
            root.add(secLabel).left().padTop(10f).padBottom(6f).row()
            for (row in section.chains) {
                // A null subtitle adds no row, so the single AK chain appears directly under its
                // section heading.
                row.subtitle?.let { sub ->
                    val l = Label(sub, skin).apply {
                        setFontScale(0.92f)
                        setAlignment(Align.left)
                        color = Color(0.72f, 0.78f, 0.85f, 1f)
                    }
                    root.add(l).left().padBottom(4f).row()
                }
                val chainTable = buildChainRow(row.steps)
                val pane = ScrollPane(chainTable, skin).apply {
                    // Only horizontal scrolling is enabled, so a chain wider than the dialog
                    // scrolls sideways inside its own pane instead of widening root.
                    setScrollingDisabled(false, true)
                    fadeScrollBars = false
                    setOverscroll(false, false)
                }
                // minHeight 92 gives every chain pane at least that height, whatever its content.
                root.add(pane).growX().minHeight(92f).padBottom(10f).row()
            }
        }

        val outerScroll = ScrollPane(root, skin).apply {
            // The outer pane scrolls only vertically, since horizontal overflow is already handled
            // by each inner chain pane.
            setScrollingDisabled(true, false)
            fadeScrollBars = false
            setOverscroll(false, false)
        }
        this.contentTable.add(outerScroll).grow().width(1120f).height(500f)
    }

    /**
     * Builds one chain as a single table row: one cell per step, with a dash label between
     * neighbours, so five steps give five cells and four dashes. An empty list yields an empty
     * table. Each cell stacks the icon above a wrapped name 108 units wide.
     */
    private fun buildChainRow(steps: List<String>): Table {
        val row = Table()
        row.defaults().pad(4f)
        row.left()
        for (i in steps.indices) {
            // Index 0 gets no separator, so dashes fall only between steps.
            if (i > 0) {
                val arrow = Label(" — ", skin).apply {
                    setFontScale(1.2f)
                    setAlignment(Align.center)
                    color = Color(0.75f, 0.72f, 0.65f, 1f)
                }
                // The 18-unit bottom padding raises the dash within the row height, which is set
                // by the taller item cells.
                row.add(arrow).padBottom(18f)
            }
            // Taken per iteration, so each icon's click listener opens the info for its own step.
            val step = steps[i]
            val cell = Table()
            cell.setBackground(DrawUtils.generateDrawableColor(stalkerCell))
            cell.pad(6f)
            val icon = getImageSafe(step).apply {
                setScaling(Scaling.fit)
                setSize(ICON, ICON)
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        showWeaponInfo(step)
                        super.clicked(event, x, y)
                    }
                })
            }
            val name = Label(displayNameFor(step), skin).apply {
                setFontScale(0.68f)
                setWrap(true)
                setAlignment(Align.center)
                color = Color(0.9f, 0.9f, 0.88f, 1f)
            }
            // The cell is also sized to ICON x ICON (44), because the Table cell size, not the
            // Image's own size, governs layout.
            cell.add(icon).size(ICON, ICON).row()
            cell.add(name).width(108f)
            // top() aligns cells by their upper edges when a wrapped name makes one cell taller
            // than the others.
            row.add(cell).top()
        }
        return row
    }

    /**
     * Returns the repository item's name. If the lookup throws for any reason, it returns the raw
     * code instead, so an unknown code shows as text such as weapon_ak107_mod_1.
     */
    private fun displayNameFor(typeItem: String): String = try {
        ItemsRepo.getByCode(typeItem).name
    } catch (_: Throwable) {
        typeItem
    }

    /**
     * Returns the item's image, or the image for the item_chertezh code when the lookup throws.
     */
    private fun getImageSafe(typeItem: String): com.badlogic.gdx.scenes.scene2d.ui.Image {
        return try {
            ItemsRepo.getImage(typeItem)
        } catch (_: Throwable) {
            ItemsRepo.getImage("item_chertezh")
        }
    }

    private fun showWeaponInfo(typeItem: String) {
        // A dialog not yet on a stage has a null stage, so the click does nothing rather than
        // opening the info dialog with no stage.
        val s = this.stage ?: return
        ItemInfoDialogHelper.showByType(s, skin, typeItem, null, 340f, null, false)
    }

    /**
     * One chain: an optional caption and the ordered item codes shown left to right.
     */
    private data class ChainRow(val subtitle: String?, val steps: List<String>)

    private data class Section(val title: String, val chains: List<ChainRow>)

    companion object {
        /**
         * Icon edge length, used for both the Image size and its table cell.
         */
        private const val ICON = 44f

        /**
         * Static recipe data, read once by the constructor. Chains hold four or five steps. A code
         * may appear in several chains: weapon_ak107_hexagon ends all three AK-107 rows, and each
         * appearance is drawn as a separate cell.
         */
        private val RECIPE_SECTIONS = listOf(
            Section(
                title = "Пистолеты",
                chains = listOf(
                    ChainRow(
                        "ПМ → Витязь",
                        listOf(
                            "weapon_pistolet_1",
                            "weapon_pistolet_1_mod",
                            "weapon_pistolet_1_mod_2",
                            "weapon_pistolet_1_mod_3",
                            "weapon_vityaz"
                        )
                    ),
                    ChainRow(
                        "ТТ → СР3М",
                        listOf(
                            "weapon_pistolet_4",
                            "weapon_pistolet_4_mod",
                            "weapon_pistolet_4_mod_2",
                            "weapon_pistolet_4_mod_3",
                            "weapon_sr3m"
                        )
                    )
                )
            ),
            Section(
                title = "Автомат (АК)",
                chains = listOf(
                    ChainRow(
                        null,
                        listOf(
                            "weapon_avtomat_1",
                            "weapon_avtomat_1_mod",
                            "weapon_avtomat_1_mod_2",
                            "weapon_avtomat_1_mod_3",
                            "weapon_rpd"
                        )
                    )
                )
            ),
            Section(
                title = "Автомат (М4А1)",
                chains = listOf(
                    ChainRow(null, listOf("weapon_avtomat_2", "weapon_avtomat_2_mod", "weapon_avtomat_2_mod_2", "weapon_avtomat_2_mod_3")),
                    ChainRow("Камуфляж «Лес»", listOf("weapon_avtomat_2_forest", "weapon_avtomat_2_forest_mod", "weapon_avtomat_2_forest_mod_2", "weapon_avtomat_2_forest_mod_3")),
                    ChainRow("Камуфляж «Город»", listOf("weapon_avtomat_2_city", "weapon_avtomat_2_city_mod", "weapon_avtomat_2_city_mod_2", "weapon_avtomat_2_city_mod_3"))
                )
            ),
            Section(
                title = "Автомат (FN-2000)",
                chains = listOf(
                    ChainRow(null, listOf("weapon_avtomat_3", "weapon_avtomat_3_mod", "weapon_avtomat_3_mod_2", "weapon_avtomat_3_mod_3")),
                    ChainRow("Камуфляж «Лес»", listOf("weapon_avtomat_3_forest", "weapon_avtomat_3_forest_mod", "weapon_avtomat_3_forest_mod_2", "weapon_avtomat_3_forest_mod_3")),
                    ChainRow("Камуфляж «Город»", listOf("weapon_avtomat_3_city", "weapon_avtomat_3_city_mod", "weapon_avtomat_3_city_mod_2", "weapon_avtomat_3_city_mod_3"))
                )
            ),
            Section(
                title = "АК-107",
                chains = listOf(
                    ChainRow(
                        "Основная ветка до «Гексагона»",
                        listOf(
                            "weapon_ak107",
                            "weapon_ak107_mod_1",
                            "weapon_ak107_mod_2",
                            "weapon_ak107_mod_3",
                            "weapon_ak107_hexagon"
                        )
                    ),
                    ChainRow(
                        "Камуфляж «Город»",
                        listOf(
                            "weapon_ak107_city",
                            "weapon_ak107_city_mod_1",
                            "weapon_ak107_city_mod_2",
                            "weapon_ak107_city_mod_3",
                            "weapon_ak107_hexagon"
                        )
                    ),
                    ChainRow(
                        "Камуфляж «Лес»",
                        listOf(
                            "weapon_ak107_forest",
                            "weapon_ak107_forest_mod_1",
                            "weapon_ak107_forest_mod_2",
                            "weapon_ak107_forest_mod_3",
                            "weapon_ak107_hexagon"
                        )
                    )
                )
            )
        )
    }
}
