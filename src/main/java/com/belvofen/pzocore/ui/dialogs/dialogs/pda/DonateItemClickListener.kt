/*
 * Handles a click on one donate shop item. It first refuses with a HUD message when the item has
 * no price or a sales limit is spent. It then branches on type: case opens a DonateCaseDialog,
 * bundle opens a confirm dialog with a preview, and every other type builds a description and a
 * confirm dialog. Accepting a confirm dialog re-checks state before setPurchaseInFlight(true) and
 * a DonateBuyRequestBin send.
 */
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
    private val iconPath: String,
    private val purchaseInFlight: Boolean,
    private val setPurchaseInFlight: (Boolean) -> Unit,
) : ClickListener() {

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // A null price marks an item not yet on sale, so no limit is checked.
        if (price == null) {
            hud.showMessage(tr("Скоро в продаже"))
            super.clicked(event, x, y)
            return
        }
        // This code has its own remaining-sales counter on GameState, separate from the per-code
        // map.
        if (code == "weapon_svu_mumia" && gameState.donateLimitedSvuMumiaRemaining <= 0) {
            hud.showMessage(tr("Лимит продаж СВУ «Мумия» исчерпан"))
            super.clicked(event, x, y); return
        }
        if (dailyLimitMax != null) {
            // Without a stored count the full daily limit is assumed. For example, with
            // dailyLimitMax 3 and no map entry, rem is 3 and the click proceeds, while a stored 0
            // blocks it.
            val rem = gameState.donateLimitedRemainingByCode[code] ?: dailyLimitMax
            if (rem <= 0) {
                hud.showMessage(tr("Лимит на сегодня исчерпан"))
                super.clicked(event, x, y)
                return
            }
        }
        // Codes missing from DONATE_LIMITED_BADGE_MAX skip this cap check. Present ones fall back
        // to the map value the same way the daily limit does.
        val maxRem = PdaDialog.DONATE_LIMITED_BADGE_MAX[code]
        if (maxRem != null) {
            val st = gameState.donateLimitedRemainingByCode[code] ?: maxRem
            if (st <= 0) {
                hud.showMessage(tr("Лимит продаж исчерпан"))
                super.clicked(event, x, y); return
            }
        }
        // "case" and "bundle" open their own dialogs here.
        when (type) {
            "case" -> {
                // The case dialog gets ClearDonateCaseDialog as its callback, which clears the
                // reference stored on pdaDialog on the next line.
                val caseDialog = DonateCaseDialog(skin, gameState, hud, code, title, price, ClearDonateCaseDialog(pdaDialog))
                pdaDialog.donateCaseDialog = caseDialog
                caseDialog.show(hud.stage)
                super.clicked(event, x, y)
            }
            "bundle" -> {
                val bundleDef = DonateBundleCatalog.bundleFor(code)
                // A bundle known to DonateBundleCatalog shows a preview of its contents, and an
                // unknown code falls back to a plain price question.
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
                    // purchaseInFlight is the value given when this listener was built. The new
                    // state goes out only through setPurchaseInFlight.
                    if (purchaseInFlight) {
                        hud.showMessage(tr("Дождитесь завершения покупки"))
                        return@setOnResult
                    }
                    val hero = gameState.hero ?: return@setOnResult
                    // The balance is checked at confirm time against the hero's current
                    // donatMoney, and a missing hero silently cancels.
                    if (hero.donatMoney < price) {
                        hud.showMessage(tr("Недостаточно аномалитов"))
                        return@setOnResult
                    }
                    setPurchaseInFlight(true)
                    gameState.connection.send(DonateBuyRequestBin(type, code))
                }
                confirm.show(hud.stage)
                super.clicked(event, x, y)
            }
            // Every other type goes on to the confirm flow below.
            else -> {}
        }
        // Both of these types were fully handled above.
        if (type == "case" || type == "bundle") return
        // Example: type premium with code premium_14d picks the 14-day text and embeds it in the
        // token description. Type premium with an unknown code gets the short premium question,
        // and type item with an unknown code gets the generic title question.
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
                // An unknown background code leaves name empty, so the text shows empty
                // parentheses.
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
        // Any exception from the template lookup becomes null, which routes the purchase to the
        // generic dialog.
        val template = try { ItemsRepo.getByCode(code) } catch (_: Throwable) { null }
        val itemConfirm = (type == "equipment" || type == "item") && template != null
        val lbl = Label(desc, skin).apply { setWrap(true); setColor(StalkerDialogLayout.DIALOG_TEXT); setFontScale(0.95f) }
        // Only premium, and mza_bg with a non-empty iconPath, get an icon beside the text.
        val iconFile: String? = when (type) {
            "premium" -> "buffs/buffpremium.png"
            "mza_bg" -> iconPath.ifEmpty { null }
            else -> null
        }
        // Runs on acceptance and re-checks, in order, the Mumia counter, the badge cap, the
        // in-flight flag and the hero's balance before sending. The trailing Unit gives the lambda
        // the () -> Unit type the callback adapters take.
        val onConfirmed = {
            if (code == "weapon_svu_mumia" && gameState.donateLimitedSvuMumiaRemaining <= 0)
                hud.showMessage(tr("Лимит продаж СВУ «Мумия» исчерпан"))
            else {
                val gm = PdaDialog.DONATE_LIMITED_BADGE_MAX[code]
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
        // Equipment and item entries with a found template use DonatePurchaseConfirmDialog, and
        // everything else uses a FramedConfirmDialog.
        if (itemConfirm && template != null) {
            DonatePurchaseConfirmDialog(skin, ConfirmOnTrueCallback(onConfirmed))
                .showFor(hud.stage, template, price)
        } else {
            // With an icon, the body is a table holding a 48 by 48 image fitted with Scaling.fit,
            // followed by the label at 460 wide.
            val body: Actor = if (iconFile != null) Table(skin).apply {
                left()
                val img = Image(SafeInternalTexture.loadOrMissing(iconFile))
                img.setScaling(Scaling.fit)
                add(img).size(48f, 48f).padRight(10f).top()
                add(lbl).width(460f).left()
            } else lbl
            FramedConfirmDialog(skin, tr("Покупка"), body, tr("Купить"), tr("Отмена")).apply {
                setOnResult(ConfirmOnTrue(onConfirmed))
            }.show(hud.stage)
        }
        super.clicked(event, x, y)
    }
}
