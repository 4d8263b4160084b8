/*
 * Lets the hero trade old weapon details for new gun parts at a fixed rate of three to one. show
 * clears the pending-request flag and calls refresh. refresh adds up the matching old details in
 * the hero's inventory, works out how many new parts they buy, and rebuilds one row per catalog
 * category with ×1, ×10 and all buttons. A click calls attempt, which sends the exchange request
 * for the targeted NPC. The response callback then clears the flag, shows a HUD message and calls
 * refresh again.
 */
package com.belvofen.pzocore.ui.dialogs.trade

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzoprotocol.items.ExchangeOldPartsResponseBin
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog

/**
 * «Обмен старых деталей»: 3 старых детали -> 1 новая часть оружия.
 * Для каждой категории — кнопки обмена 1/10/все по текущему
 * числу старых деталей hero-а. Кнопка неактивна, если старых меньше трёх.
 */
class OldPartsExchangeDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
) : ClosableDialog("Обмен деталей", skin) {

    private val rows = Table()
    private val infoLabel = Label("", skin).apply {
        setWrap(true)
        setAlignment(Align.center)
        setFontScale(0.9f)
    }
    /**
     * Blocks a second request until the pending response's callback runs; show also clears it, so
     * reopening the dialog never leaves the buttons dead.
     */
    private var inFlight = false

    init {
        buttonTable.clearChildren()
        contentTable.clearChildren()
        contentTable.pad(10f, 12f, 10f, 12f)
        contentTable.top()
        contentTable.add(infoLabel).width(DIALOG_W).padBottom(8f).row()
        contentTable.add(rows).width(DIALOG_W).row()
        getCell(contentTable).minWidth(DIALOG_W + 24f)
        isModal = false
        isMovable = false
    }

    override fun show(stage: Stage?): Dialog {
        inFlight = false
        refresh()
        return super.show(stage)
    }

    override fun act(delta: Float) {
        super.act(delta)
        val p = parent ?: return
        // Because the dialog is not modal, it moves itself back to the top of its parent's
        // children on each frame that another actor sits above it.
        if (p.children.size > 0 && p.children.peek() !== this) toFront()
    }

    private fun oldCount(): Int {
        val hero = gameState.hero ?: return 0
        // Adds up stack counts rather than stacks: two matching stacks of 4 and 2 give 6.
        return hero.inventory.items.sumOf { if (it.template.typeItem in OLD_DETAILS) it.count else 0 }
    }

    private fun partName(cat: WeaponExchangeCatalog.Category): String = try {
        ItemsRepo.getByCode(WeaponExchangeCatalog.gunpartFor(cat)).name
    } catch (_: Exception) {
        WeaponExchangeCatalog.gunpartFor(cat)
    }

    private fun refresh() {
        val old = oldCount()
        // Integer division rounds down: 7 old details give 2 new parts, with 1 left over.
        val available = old / OLD_PER_NEW
        infoLabel.setText(
            "${tr("Старых деталей")}: $old\n" +
            "${tr("Курс")}: $OLD_PER_NEW ${tr("старых")} = 1 ${tr("новая")}\n" +
            "${tr("Можно получить")}: $available",
        )
        rows.clearChildren()
        for (cat in WeaponExchangeCatalog.Category.values()) {
            val name = Label(partName(cat), skin).apply {
                setFontScale(0.85f); setAlignment(Align.left); setWrap(true)
            }
            rows.add(name).width(150f).left().padBottom(6f)
            addBuy(cat, "×1", 1, available >= 1)
            addBuy(cat, "×10", 10, available >= 10)
            // This button asks for the whole affordable amount; when that is 0 it is disabled, and
            // the click handler also rejects a count below 1.
            addBuy(cat, tr("Все"), available, available >= 1)
            rows.row()
        }
        rows.pack()
        pack()
        // Recentres after packing, because the size follows the row contents; this is skipped
        // while the dialog has no stage, as on the first refresh inside show.
        stage?.let { setPosition((it.width - width) / 2f, (it.height - height) / 2f) }
    }

    private fun addBuy(cat: WeaponExchangeCatalog.Category, text: String, count: Int, enabled: Boolean) {
        val b = TextButton(text, skin).apply {
            label.setFontScale(0.8f)
            isDisabled = !enabled
            color = if (enabled) Color.WHITE else Color(1f, 1f, 1f, 0.45f)
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Checks the enabled flag and count captured when the row was built, so an
                    // out-of-date row never sends an invalid amount.
                    if (enabled && count >= 1) attempt(cat, count)
                }
            })
        }
        rows.add(b).width(64f).height(32f).padLeft(4f).padBottom(6f)
    }

    private fun attempt(cat: WeaponExchangeCatalog.Category, count: Int) {
        if (inFlight) return
        val hero = gameState.hero ?: return
        // Without a targeted map object there is no NPC id to send, so nothing is requested and
        // inFlight stays false.
        val npcId = hero.targetDialogMapObject?.id ?: return
        inFlight = true
        hero.exchangeOldParts(npcId, WeaponExchangeCatalog.gunpartFor(cat), count) { resp ->
            Gdx.app.postRunnable {
                inFlight = false
                when (resp) {
                    ExchangeOldPartsResponseBin.SUCCESS -> hud.showMessage(tr("Обмен выполнен"))
                    ExchangeOldPartsResponseBin.NOT_ENOUGH -> hud.showMessage(tr("Не хватает старых деталей"))
                    ExchangeOldPartsResponseBin.NO_SPACE -> hud.showMessage(tr("Нет места"))
                    else -> hud.showMessage(tr("Обмен отклонён"))
                }
                refresh()
            }
        }
    }

    companion object {
        private const val DIALOG_W = 360f
        /**
         * The rate shown in the info text and used to divide the old-detail count.
         */
        const val OLD_PER_NEW = 3
        private val OLD_DETAILS = listOf(
            "item_detail_p1", "item_detail_p4", "item_detail_a1",
            "item_detail_a2", "item_detail_a3", "item_detail_107", "item_detail_vss",
        )
    }
}
