package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.dialogs.DonatePurchaseConfirmDialog
import com.belvofen.pzocore.ui.dialogs.FramedConfirmDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.dialogs.donate.DonateCaseDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.SafeInternalTexture
import com.belvofen.pzoprotocol.DonateBuyRequestBin

/**
 * Click handler for one donate shop entry; limit checks run first, then cases open their own
 * dialog and everything else goes through a confirm dialog.
 */
internal class DonateItemClickListener(
    private val code: String,
    private val gameState: GameState,
    private val hud: Hud,
    private val type: String,
    private val skin: Skin,
    private val title: String,
    private val price: Int,
    private val pdaDialog: PdaDialog,
    private val iconPath: String,
    private val purchaseInFlight: Boolean,
    private val setPurchaseInFlight: (Boolean) -> Unit,
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // The SVU limit has its own counter in GameState, separate from the per-code remaining map
        // below.
        if (code == "weapon_svu_mumia" && gameState.donateLimitedSvuMumiaRemaining <= 0) {
            hud.showMessage(tr("Лимит продаж СВУ «Мумия» исчерпан"))
            super.clicked(event, x, y); return
        }
        val maxRem = PdaDialog.DONATE_LIMITED_BADGE_MAX[code]
        if (maxRem != null) {
            // A code missing from the remaining map is treated as having the full badge maximum
            // left, so only an explicit zero or less blocks the click.
            val st = gameState.donateLimitedRemainingByCode[code] ?: maxRem
            if (st <= 0) {
                hud.showMessage(tr("Лимит продаж исчерпан"))
                super.clicked(event, x, y); return
            }
        }
        // Cases skip the confirm flow entirely; the close callback clears the reference so
        // PdaDialog does not keep a dismissed dialog.
        if (type == "case") {
            val dlg = DonateCaseDialog(skin, gameState, hud, code, title, price) {
                pdaDialog.donateCaseDialog = null
            }
            pdaDialog.donateCaseDialog = dlg
            dlg.show(hud.stage)
            super.clicked(event, x, y); return
        }
        // Premium durations are matched for both the token item codes and the plain premium codes;
        // an unmatched code falls back to a generic prompt.
        val desc: String = when (type) {
            "premium", "item" ->
                when (code) {
                    "item_premium_token_7d", "premium_7d" -> "7 дней"
                    "item_premium_token_14d", "premium_14d" -> "14 дней"
                    "item_premium_token_30d", "premium_30d" -> "30 дней"
                    else -> null
                }?.let {
                    "Жетон премиума на $it (в рюкзак, можно передать):\n• Меньше потери предметов при смерти\n• Двойной опыт\n• +4 слота в рюкзаке\n• Иконка премиума у ника\n• Кулдаун возрождения 5 сек\n\n—————————\nДействительно купить за $price аномалитов?"
                } ?: if (type == "premium") "Купить премиум за $price аномалитов?" else "Купить \"$title\" за $price аномалитов?"
            "mza_bg" -> {
                // An unknown background code leaves the parentheses empty rather than failing.
                val name = when (code) {
                    "mza_city" -> "город"
                    "mza_forest" -> "лес"
                    "mza_blood" -> "кровь / тёмная тема"
                    else -> ""
                }
                "Смена фона окна МЗА ($name).\nТолько внешний вид, на работу детектора не влияет.\n\n—————————\nДействительно купить за $price аномалитов?"
            }
            else -> "Купить \"$title\" за $price аномалитов?"
        }
        // A lookup failure is swallowed so an unknown code still gets the generic confirm dialog
        // instead of crashing the click.
        val template = try { ItemsRepo.getByCode(code) } catch (_: Throwable) { null }
        val itemConfirm = (type == "equipment" || type == "item") && template != null
        val lbl = Label(desc, skin).apply { setWrap(true); setColor(StalkerDialogLayout.DIALOG_TEXT); setFontScale(0.95f) }
        val iconFile: String? = when (type) {
            "premium" -> "buffs/buffpremium.png"
            "mza_bg" -> iconPath.ifEmpty { null }
            else -> null
        }
        // Limits, the pending purchase and the balance are checked again on confirm, because they
        // can change while the dialog is open.
        val onConfirmed = {
            if (code == "weapon_svu_mumia" && gameState.donateLimitedSvuMumiaRemaining <= 0)
                hud.showMessage(tr("Лимит продаж СВУ «Мумия» исчерпан"))
            else {
                val gm = PdaDialog.DONATE_LIMITED_BADGE_MAX[code]
                // Uses the same default as the click check: a missing entry counts as the full
                // maximum.
                if (gm != null && (gameState.donateLimitedRemainingByCode[code] ?: gm) <= 0)
                    hud.showMessage(tr("Лимит продаж исчерпан"))
                else if (purchaseInFlight) hud.showMessage(tr("Дождитесь завершения покупки"))
                else gameState.hero?.let { hero ->
                    if (hero.donatMoney < price) hud.showMessage(tr("Недостаточно аномалитов"))
                    else { setPurchaseInFlight(true); gameState.connection.send(DonateBuyRequestBin(type, code)) }
                }
            }
            Unit
        }
        // The template check repeats itemConfirm so the compiler can smart-cast template to
        // non-null.
        if (itemConfirm && template != null) {
            DonatePurchaseConfirmDialog(skin) { confirmed: Boolean -> if (confirmed) onConfirmed() }
                .showFor(hud.stage, template, price)
        } else {
            // The icon sits at 48x48 beside a 460 wide label; without an icon the label alone is
            // the body.
            val body: Actor = if (iconFile != null) Table(skin).apply {
                left()
                val img = Image(SafeInternalTexture.loadOrMissing(iconFile))
                img.setScaling(Scaling.fit)
                add(img).size(48f, 48f).padRight(10f).top()
                add(lbl).width(460f).left()
            } else lbl
            FramedConfirmDialog(skin, tr("Покупка"), body, tr("Купить"), tr("Отмена")).apply {
                onResult = { accepted -> if (accepted) onConfirmed() }
            }.show(hud.stage)
        }
        super.clicked(event, x, y)
    }
}
