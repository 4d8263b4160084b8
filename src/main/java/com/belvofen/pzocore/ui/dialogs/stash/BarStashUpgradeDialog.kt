/*
 * Lets the player buy extra stash slots either with resources or with the hero's donatMoney, with
 * one card per payment way showing progress, cost and a button. refresh rebuilds every label and
 * button state from gameState.hero and runs on each show. tryUpgrade sends the request through
 * hero.upgradeBarStash, and the reply handler copies the new counts into the hero and calls
 * refresh again. The busy flag spans that round trip: it blocks further clicks and keeps the
 * waiting message until the reply clears it.
 */
package com.belvofen.pzocore.ui.dialogs.stash

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzoprotocol.stash.BarStashUpgradeResponseBin

class BarStashUpgradeDialog(
    skin: Skin,
    private val gameState: GameState,
) : ClosableDialog("Расширение склада", skin) {

    private val panelBg: TextureRegionDrawable = DrawUtils.generateDrawableColor(Color(0.14f, 0.12f, 0.10f, 0.98f))

    private val cardBg: TextureRegionDrawable = DrawUtils.generateDrawableColor(Color(0.20f, 0.17f, 0.14f, 0.95f))

    private val accent: Color = Color(0.78f, 0.68f, 0.42f, 1f)

    private val muted: Color = Color(0.62f, 0.60f, 0.56f, 1f)

    private val okColor: Color = Color(0.45f, 0.72f, 0.42f, 1f)

    private val warnColor: Color = Color(0.92f, 0.55f, 0.38f, 1f)

    private val summaryLabel: Label = Label("", skin)

    private val resProgressLabel: Label = Label("", skin)

    private val resDetailLabel: Label = Label("", skin).apply { setWrap(true); setAlignment(Align.left) }

    private val donatProgressLabel: Label = Label("", skin)

    private val donatDetailLabel: Label = Label("", skin).apply { setWrap(true); setAlignment(Align.left) }

    private val resBtn: TextButton = TextButton("", skin)

    private val donatBtn: TextButton = TextButton("", skin)

    private val statusLabel: Label = Label("", skin).apply {
        setWrap(true)
        setAlignment(Align.center)
        color = warnColor
    }

    /**
     * This flag is true from the moment a request is sent until its reply is handled. While it is
     * set, both the card click handler and tryUpgrade refuse to act.
     */
    private var busy = false

    init {
        isModal = true
        contentTable.clear()
        contentTable.pad(20f)
        background = panelBg

        summaryLabel.setFontScale(1.02f)
        summaryLabel.color = Color(0.92f, 0.90f, 0.84f, 1f)
        contentTable.add(summaryLabel).left().growX().padBottom(14f).row()

        // The first card passes paymentType 1 and the second passes 2. These lambdas run only from
        // the card button's listener.
        contentTable.add(buildCard("За ресурсы", resProgressLabel, resDetailLabel, resBtn) { tryUpgrade(1) })
            .growX().padBottom(12f).row()
        contentTable.add(buildCard("За аномалиты", donatProgressLabel, donatDetailLabel, donatBtn) { tryUpgrade(2) })
            .growX().padBottom(10f).row()

        contentTable.add(statusLabel).width(420f).center().padTop(4f).row()
    }

    private fun buildCard(
        title: String,
        progressLabel: Label,
        detailLabel: Label,
        button: TextButton,
        onClick: () -> Unit,
    ): Table {
        val card = Table(skin)
        card.background = cardBg
        card.pad(14f)
        card.defaults().pad(4f).left()

        val head = Table(card.skin)
        head.add(Label(title, card.skin).apply { color = accent; setFontScale(1.08f) }).left().expandX()
        progressLabel.color = muted
        head.add(progressLabel).right()
        card.add(head).growX().padBottom(6f).row()
        card.add(detailLabel).width(400f).padBottom(10f).row()

        // Any listeners already on the button are dropped so that the one added here is its only
        // click handler.
        button.clearListeners()
        button.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // busy is checked as well as isDisabled because refresh sets isDisabled from
                // affordability alone. A refresh during a pending request could therefore
                // re-enable a button.
                if (busy || button.isDisabled) return
                onClick()
            }
        })
        card.add(button).minWidth(260f).minHeight(48f).center().padTop(4f).row()
        return card
    }

    fun refresh() {
        // Without a hero nothing is updated, and the labels keep their previous text.
        val hero = gameState.hero ?: return
        val slots = BarStashUpgradeUi.maxSlots(hero)
        // Slots above the base of 100 are shown as a bonus. For example, 130 slots gives a bonus
        // of 30 in the summary, while 100 shows only the count.
        val bonus = slots - 100
        summaryLabel.setText(
            if (bonus > 0) "Склад: $slots ячеек (база 100 +$bonus)"
            else "Склад: $slots ячеек",
        )

        // Ресурсы
        resProgressLabel.setText("${hero.barStashUpgradeRes}/3")
        // A null tier means every resource upgrade is done, so the button is locked. Otherwise the
        // tier's requirements are listed one per line, with no newline after the last.
        val stage = BarStashUpgradeUi.nextResourceTier(hero)
        if (stage == null) {
            resDetailLabel.setText(tr("Все улучшения за ресурсы уже сделаны."))
            resBtn.setText("Максимум")
            resBtn.isDisabled = true
            resBtn.color = muted
        } else {
            resDetailLabel.setText(
                buildString {
                    append("+10 ячеек за:\n")
                    stage.forEachIndexed { i, req ->
                        append("• ${BarStashUpgradeUi.resourceCostLine(req)}")
                        if (i < stage.lastIndex) append("\n")
                    }
                },
            )
            val can = BarStashUpgradeUi.hasResources(hero, stage)
            resBtn.isDisabled = !can
            resBtn.color = if (can) okColor else muted
            resBtn.setText(if (can) "Улучшить за ресурсы" else "Не хватает ресурсов")
        }

        // Аномалиты
        donatProgressLabel.setText("${hero.barStashUpgradeDonat}/5")
        // Five upgrades is the cap here. Below it each upgrade costs 100, so donatMoney of 99
        // leaves the button disabled and 100 enables it.
        if (hero.barStashUpgradeDonat >= 5) {
            donatDetailLabel.setText(tr("Все улучшения за аномалиты уже сделаны."))
            donatBtn.setText("Максимум")
            donatBtn.isDisabled = true
            donatBtn.color = muted
        } else {
            val cost = 100
            donatDetailLabel.setText(
                "+10 ячеек за $cost аномалитов\n" +
                    "У вас: ${hero.donatMoney} аномалитов",
            )
            val can = hero.donatMoney >= cost
            donatBtn.isDisabled = !can
            donatBtn.color = if (can) okColor else muted
            donatBtn.setText(if (can) "Улучшить за аномалиты" else "Не хватает аномалитов")
        }

        // While a request is pending, the waiting message stays. The reply handler writes its own
        // verdict after its call to refresh.
        if (!busy) statusLabel.setText("")
        pack()
    }

    private fun tryUpgrade(paymentType: Int) {
        val hero = gameState.hero ?: return
        // busy is set and both buttons are disabled before the request goes out, so a second click
        // cannot send another upgrade.
        if (busy) return
        busy = true
        statusLabel.setText(tr("Ждём ответ склада…"))
        resBtn.isDisabled = true
        donatBtn.isDisabled = true

        hero.upgradeBarStash(paymentType) { bin ->
            gameState.contextCall {
                busy = false
                if (bin is BarStashUpgradeResponseBin) {
                    hero.barStashUpgradeRes = bin.upgradeRes
                    hero.barStashUpgradeDonat = bin.upgradeDonat
                    hero.donatMoney = bin.donatMoney
                    // The new slot limit is copied into gameState only when personalStashChannel
                    // equals 2.
                    if (gameState.personalStashChannel == 2) {
                        gameState.personalStashMaxSlots = bin.maxSlots
                    }
                    // Re-enables buttons according to the new state, since busy is now false; the
                    // status is cleared there, so the verdict comes after it.
                    refresh()
                    statusLabel.color = if (bin.ok) okColor else warnColor
                    statusLabel.setText(
                        when (bin.errorCode) {
                            0 ->
                                "Готово! Склад теперь на ${bin.maxSlots} ячеек."
                            1 ->
                                "Больше улучшать нечем."
                            2 ->
                                "Не хватает ресурсов в рюкзаке."
                            3 ->
                                "Не хватает аномалитов."
                            else -> "Не удалось улучшить склад."
                        },
                    )
                } else {
                    // A reply of any other type is reported as a connection error. Since busy is
                    // already false, refresh re-enables the buttons according to affordability.
                    refresh()
                    statusLabel.color = warnColor
                    statusLabel.setText(tr("Ошибка связи с сервером."))
                }
            }
        }
    }

    override fun show(stage: Stage?): Dialog {
        // The labels are filled before the parent shows the dialog, so it opens with current data
        // and is sized by the pack inside refresh.
        refresh()
        return super.show(stage)
    }
}
