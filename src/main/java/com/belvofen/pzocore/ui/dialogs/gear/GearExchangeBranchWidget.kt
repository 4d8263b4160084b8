/*
 * Draws an 884x642 branch diagram for one gear category and keeps one clickable icon per catalog
 * node in step with exchange progress. setCategory rebuilds the icon cells under itemOverlay from
 * the catalog and records each one in slotIcons. setProgress stores the progress, and
 * updateVisuals maps each slot's node visual to a tint, dim and lock visibility, a looping pulse
 * while the node is available, and a one-shot flash when it turns from available to completed. No
 * visuals are applied until a progress has been set, and clicks report category, index and item
 * type through onItemClick.
 */
package com.belvofen.pzocore.ui.dialogs.gear

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoresources.gear.GearExchangeCatalog

class GearExchangeBranchWidget : Group() {

    private val linesBg = Image(GearExchangeAssets.branchLines).apply {
        val w = 884f
        val h = 642f
        setSize(w, h)
        setPosition(0f, 0f)
    }
    private val itemOverlay = Group()

    /**
     * One entry per placed cell, in placement order; it is cleared together with itemOverlay's
     * children, so the two stay paired.
     */
    private val slotIcons = mutableListOf<SlotIcon>()
    /**
     * Null until setProgress is called; updateVisuals does nothing while it is null.
     */
    private var progress: GearExchangeProgress? = null
    var onItemClick: ((GearExchangeCatalog.Category, Int, String) -> Unit)? = null

    /**
     * Null means the widget is hidden and holds no cells (see setCategory).
     */
    private var category: Category? = null

    enum class Category { HELMETS, BOOTS, ARMOR }

    private class SlotIcon(
        val catalogCategory: GearExchangeCatalog.Category,
        val index: Int,
        val root: Group,
        val itemImage: Image,
        val dimOverlay: Image,
        val lockImage: Image,
    ) {
        /**
         * Visual applied on the previous updateVisuals pass, compared with the new one to detect
         * available-to-completed; it starts null, so the first pass after a cell is built never
         * plays the success effect.
         */
        var lastVisual: GearExchangeProgress.NodeVisual? = null
        /**
         * Keeps a second forever-pulse action from being stacked on the same cell.
         */
        var pulsing: Boolean = false
    }

    init {
        setSize(884f, 642f)
        addActor(linesBg)
        addActor(itemOverlay)
        // Stays hidden until setCategory receives a non-null category.
        isVisible = false
    }

    fun setProgress(p: GearExchangeProgress) {
        progress = p
        updateVisuals()
    }

    /**
     * Reselecting the same non-null category only refreshes visuals and keeps the existing cells,
     * so pulse and lastVisual state survive; any other value clears every cell and rebuilds from
     * the catalog, and null also hides the widget.
     */
    fun setCategory(cat: Category?) {
        if (category == cat && cat != null) {
            updateVisuals()
            return
        }
        category = cat
        itemOverlay.clearChildren()
        slotIcons.clear()
        isVisible = cat != null
        if (cat == null) return

        when (cat) {
            Category.HELMETS -> placeBranch(GearExchangeCatalog.Category.HELMETS)
            Category.BOOTS -> placeBranch(GearExchangeCatalog.Category.BOOTS)
            // Armor is laid out from the full armor slot list, where each slot carries its own
            // row, while helmets and boots use the node list on a single row.
            Category.ARMOR -> GearExchangeCatalog.allArmorSlots().forEach { placeArmorSlot(it) }
        }
        updateVisuals()
    }

    /**
     * Example: a slot whose lastVisual was AVAILABLE and now reads COMPLETED stops pulsing with
     * its scale reset to 1, then gets the flash and bump; a LOCKED slot shows its dim overlay and
     * lock icon.
     */
    fun updateVisuals() {
        val p = progress ?: return
        slotIcons.forEach { sw ->
            val visual = p.visual(sw.catalogCategory, sw.index)
            sw.itemImage.color = GearExchangeUi.nodeIconColor(visual)
            val locked = visual == GearExchangeProgress.NodeVisual.LOCKED
            sw.dimOverlay.isVisible = locked
            sw.lockImage.isVisible = locked
            if (visual == GearExchangeProgress.NodeVisual.AVAILABLE) {
                startAvailablePulse(sw)
            } else {
                stopAvailablePulse(sw)
            }
            // stopAvailablePulse has already run above and cleared the root's actions, so the bump
            // added by the success effect is not cancelled on this pass.
            if (sw.lastVisual == GearExchangeProgress.NodeVisual.AVAILABLE &&
                visual == GearExchangeProgress.NodeVisual.COMPLETED
            ) {
                playExchangeSuccessFx(sw)
            }
            sw.lastVisual = visual
        }
    }

    /**
     * Loops the cell scale between 1 and 1.12, half a second each way, around the centred origin
     * set in placeItem.
     */
    private fun startAvailablePulse(slot: SlotIcon) {
        if (slot.pulsing) return
        slot.pulsing = true
        slot.root.addAction(
            Actions.forever(
                Actions.sequence(
                    Actions.scaleTo(1.12f, 1.12f, 0.5f, Interpolation.sine),
                    Actions.scaleTo(1f, 1f, 0.5f, Interpolation.sine),
                ),
            ),
        )
    }

    private fun stopAvailablePulse(slot: SlotIcon) {
        if (!slot.pulsing) return
        slot.pulsing = false
        // Removes every action on the cell root, including a success bump still running, and snaps
        // the scale back to 1.
        slot.root.clearActions()
        slot.root.setScale(1f)
    }

    /**
     * The flash is added to the cell after its four fixed children, so the indexed lookups taken
     * in placeItem still point at the right images; it grows to 1.9 while fading and removes
     * itself after 0.45 s.
     */
    private fun playExchangeSuccessFx(slot: SlotIcon) {
        Image(GearExchangeAssets.successFlash).apply {
            val s = 30f
            setSize(s, s)
            setPosition(0f, 0f)
            setOrigin(s / 2f, s / 2f)
            touchable = Touchable.disabled
            color = Color(1f, 1f, 0.85f, 0.85f)
            slot.root.addActor(this)
            addAction(
                Actions.sequence(
                    Actions.parallel(
                        Actions.scaleTo(1.9f, 1.9f, 0.45f, Interpolation.fastSlow),
                        Actions.fadeOut(0.45f),
                    ),
                    Actions.removeActor(),
                ),
            )
        }
        // A quick bump to 1.28 and back, 0.34 s in total; a later stopAvailablePulse on this slot
        // would cut it short.
        slot.root.addAction(
            Actions.sequence(
                Actions.scaleTo(1.28f, 1.28f, 0.12f, Interpolation.swingOut),
                Actions.scaleTo(1f, 1f, 0.22f, Interpolation.swingIn),
            ),
        )
    }

    /**
     * Every helmet and boot node goes on the MEDIUM row, so only the column varies between cells.
     */
    private fun placeBranch(catalogCat: GearExchangeCatalog.Category) {
        val nodes = GearExchangeCatalog.nodes(catalogCat)
        nodes.forEach { node ->
            placeItem(catalogCat, node.index, node.col, GearExchangeCatalog.ArmorRow.MEDIUM, node.resultType)
        }
    }

    private fun placeArmorSlot(slot: GearExchangeCatalog.ArmorTreeSlot) {
        placeItem(slot.category, slot.index, slot.col, slot.row, slot.resultType)
    }

    private fun placeItem(
        catalogCat: GearExchangeCatalog.Category,
        index: Int,
        col: Int,
        row: GearExchangeCatalog.ArmorRow,
        itemType: String,
    ) {
        // Side length of each square cell; the cell is centred on the layout point below.
        val w = 30f
        val cxLib = GearExchangeLayout.itemCx(col, row, catalogCat)
        val cyFromTop = GearExchangeLayout.rowCyFromTop(row)
        // rowCyFromTop measures from the top edge, and libGdxY converts it to the y-up coordinates
        // the Group uses.
        val libGdxY = GearExchangeLayout.libGdxY(cyFromTop)

        // Children order: backing, item image, dim overlay, lock icon
        val cell = Group().apply {
            addActor(Image(GearExchangeAssets.cellBacking).apply {
                setSize(w, w)
                setPosition(0f, 0f)
                touchable = Touchable.disabled
            })
            addActor(ItemsRepo.getImage(itemType).apply {
                setSize(w, w)
                setPosition(0f, 0f)
            })
            addActor(Image(GearExchangeAssets.slotDimOverlay).apply {
                setSize(w, w)
                setPosition(0f, 0f)
                isVisible = false
                touchable = Touchable.disabled
            })
            addActor(Image(GearExchangeAssets.lockIcon).apply {
                setScaling(Scaling.fit)
                val lockMax = 18f
                setSize(lockMax, lockMax)
                // With an 18 lock in a 30 cell, the offset (30 - 18) / 2 = 6 on each axis centres
                // it.
                setPosition((w - lockMax) / 2f, (w - lockMax) / 2f)
                isVisible = false
                touchable = Touchable.disabled
            })
            setSize(w, w)
            setPosition(cxLib - w / 2f, libGdxY - w / 2f)
            setTransform(true)
            // Scale actions on this cell work around its centre (15, 15), so pulses and bumps grow
            // in place.
            setOrigin(w / 2f, w / 2f)
            touchable = Touchable.enabled
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    onItemClick?.invoke(catalogCat, index, itemType)
                }
            })
        }

        itemOverlay.addActor(cell)
        // The casts rely on the child order built above; inserting another child before the lock
        // icon would shift these indices.
        slotIcons.add(
            SlotIcon(
                catalogCategory = catalogCat,
                index = index,
                root = cell,
                itemImage = cell.children[1] as Image,
                dimOverlay = cell.children[2] as Image,
                lockImage = cell.children[3] as Image,
            ),
        )
    }

}
