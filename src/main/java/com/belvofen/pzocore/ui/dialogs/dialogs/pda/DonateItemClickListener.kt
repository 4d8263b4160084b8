package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.dialogs.FramedConfirmDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.dialogs.donate.DonateCaseDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzoprotocol.DonateBuyRequestBin
import com.belvofen.pzoresources.donate.DonateBundleCatalog

/** Клик по товару в донат-магазине. */
internal class DonateItemClickListener(
    private val price: Int?,
    private val hud: Hud,
    private val dailyLimitMax: Int?,
    private val gameState: GameState,
    private val code: String,
    private val type: String,
    private val skin: Skin,
    private val title: String,
    private val pdaDialog: PdaDialog,
    private val previewSkin: Skin,
    private val bundleIconBox: Float,
    private val bundleCellW: Float,
    private val bundleCellH: Float,
    private val purchaseInFlight: Boolean,
    private val setPurchaseInFlight: (Boolean) -> Unit,
) : ClickListener() {

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // Unpriced items only show a notice; no dialog opens.
        if (price == null) {
            hud.showMessage(tr("Скоро в продаже"))
            super.clicked(event, x, y)
            return
        }
        if (dailyLimitMax != null) {
            // With no remaining count known for this code, the full daily limit is assumed, so a
            // limit of 0 still blocks the purchase.
            val rem = gameState.donateLimitedRemainingByCode[code] ?: dailyLimitMax
            if (rem <= 0) {
                hud.showMessage(tr("Лимит на сегодня исчерпан"))
                super.clicked(event, x, y)
                return
            }
        }
        // Only "case" and "bundle" open a dialog; any other type just passes the click on.
        when (type) {
            "case" -> {
                // The close callback clears the reference, so the PDA holds the case dialog only
                // while it is open.
                val caseDialog = DonateCaseDialog(skin, gameState, hud, code, title, price) {
                    pdaDialog.donateCaseDialog = null
                }
                pdaDialog.donateCaseDialog = caseDialog
                caseDialog.show(hud.stage)
                super.clicked(event, x, y)
            }
            "bundle" -> {
                val bundleDef = DonateBundleCatalog.bundleFor(code)
                // Bundles known to the catalog show a preview of their contents; others fall back
                // to a plain text prompt with the price.
                val confirmContent: Actor = if (bundleDef != null) {
                    PdaDialog.buildBundlePreview(
                        previewSkin,
                        bundleIconBox,
                        bundleCellW,
                        pdaDialog,
                        bundleCellH,
                        bundleDef,
                    )
                } else {
                    Label(tr("Купить \"$title\" за $price аномалитов?"), skin).apply {
                        setWrap(true)
                        color = StalkerDialogLayout.DIALOG_TEXT
                    }
                }
                val confirm = FramedConfirmDialog(
                    skin,
                    title,
                    confirmContent,
                    tr("Купить"),
                    tr("Отмена"),
                )
                confirm.setOnResult { accepted ->
                    if (!accepted) return@setOnResult
                    // This flag is the value captured when this listener was built, not read again
                    // when the dialog closes.
                    if (purchaseInFlight) {
                        hud.showMessage(tr("Дождитесь завершения покупки"))
                        return@setOnResult
                    }
                    val hero = gameState.hero ?: return@setOnResult
                    // The balance is checked on the client before sending; the server reply
                    // decides the real outcome.
                    if (hero.donatMoney < price) {
                        hud.showMessage(tr("Недостаточно аномалитов"))
                        return@setOnResult
                    }
                    // The flag is set before sending so repeated confirms are blocked while the
                    // request is pending.
                    setPurchaseInFlight(true)
                    gameState.connection.send(DonateBuyRequestBin(type, code))
                }
                confirm.show(hud.stage)
                super.clicked(event, x, y)
            }
            else -> super.clicked(event, x, y)
        }
    }
}
