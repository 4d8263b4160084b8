/*
 * Shows a modal confirmation for entering the basement. The layout is built once in the
 * constructor and updated on each use. Callers pass the key count, the hero level and an optional
 * lock deadline to refreshEntryState, usually through showWithKeyCount. That call updates the key
 * counter and the hint labels, and enables "Да" only when all three entry conditions pass. Either
 * button reports the choice through onResult and then hides the dialog. The callback can be given
 * in the constructor or replaced later with setOnResult.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzoresources.world.PodvalEntranceCatalog

/**
 * Вход в подвал: нужен 1 ключ и уровень героя 25+.
 * Диалог только проверяет условия, ключ не списывает.
 */
class PodvalEnterDialog(skin: Skin, private var onResult: ((Boolean) -> Unit)? = null) :
    ClosableDialog("Подвал", skin) {
    private val countLabel: Label = Label("0/1", skin).apply { setFontScale(1.05f) }
    private val levelHintLabel: Label = Label("", skin).apply { setFontScale(0.92f) }
    private val lockHintLabel: Label = Label("", skin).apply {
        setFontScale(0.9f)
        setWrap(true)
        setAlignment(Align.center)
    }
    /**
     * Assigned in init, so refreshEntryState reaches it with a safe call.
     */
    private var yesButton: TextButton? = null
    /**
     * These three flags hold the outcome of the latest refreshEntryState call and are overwritten
     * on every refresh.
     */
    private var hasKey: Boolean = false
    private var levelOk: Boolean = false
    private var entryLocked: Boolean = false

    init {
        isModal = true
        contentTable.pad(14f)
        getCell(contentTable).minWidth(480f)

        contentTable.add(
            Label(tr("Войти в подвал?"), skin).apply {
                setFontScale(1.02f)
                setAlignment(Align.center)
            },
        ).width(440f).center().padBottom(12f).row()

        val row = Table(skin)
        val img = Image()
        // The key icon is optional. If the lookup throws or yields a drawable that is not a
        // TextureRegionDrawable, the image stays empty but still keeps its 40x40 cell, so the
        // counter does not shift.
        try {
            val d = ItemsRepo.getImage("item_podval_key").getDrawable()
            if (d is TextureRegionDrawable) img.drawable = d
        } catch (_: Exception) {}
        row.add(img).size(40f).padRight(10f)
        row.add(countLabel)
        contentTable.add(row).center().padBottom(8f).row()
        contentTable.add(levelHintLabel).center().padBottom(4f).row()
        contentTable.add(lockHintLabel).width(440f).center().padBottom(6f).row()
        yesButton = TextButton(tr("Да"), skin).apply {
            addListener(
                object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        // A disabled scene2d Button still delivers clicks to listeners added this
                        // way, so this check stops a blocked entry from reporting true.
                        if (isDisabled) return
                        onResult?.invoke(true)
                        hide()
                    }
                },
            )
        }
        val noBtn = TextButton(tr("Отмена"), skin).apply {
            addListener(
                object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        onResult?.invoke(false)
                        hide()
                    }
                },
            )
        }
        button(yesButton, true)
        button(noBtn, false)
    }

    /**
     * Any keyCount of 1 or more counts as having the key, so 3 keys still shows "1/1". Level 24
     * fails and level 25 passes. Entry counts as locked exactly when the catalog returns text for
     * lockedUntilMs.
     */
    fun refreshEntryState(keyCount: Int, playerLevel: Int, lockedUntilMs: Long = 0L) {
        hasKey = keyCount >= 1
        levelOk = playerLevel >= 25
        val lockedRemainingText = PodvalEntranceCatalog.formatEntryLockRemaining(lockedUntilMs)
        entryLocked = lockedRemainingText != null
        countLabel.setText(
            if (hasKey)
                "1/1"
            else
                "0/1",
        )
        countLabel.color =
            if (hasKey) Color(0.35f, 0.92f, 0.42f, 1f) else Color(0.95f, 0.32f, 0.28f, 1f)
        // The red colour is set only in the failing branch, because the passing branch clears the
        // text.
        if (levelOk) {
            levelHintLabel.setText("")
        } else {
            levelHintLabel.setText("В подвал можно войти с 25 уровня")
            levelHintLabel.color = Color(0.95f, 0.32f, 0.28f, 1f)
        }
        if (entryLocked) {
            lockHintLabel.setText(lockedRemainingText)
            lockHintLabel.color = Color(0.95f, 0.55f, 0.28f, 1f)
        } else {
            lockHintLabel.setText("")
        }
        // For example, 2 keys, level 30 and no lock text enable the button. With 0 keys it stays
        // disabled whatever the level or lock.
        yesButton?.isDisabled = !(hasKey && levelOk && !entryLocked)
    }

    /** Текущее число ключей и уровень — обновить строку и доступность «Да». */
    fun showWithKeyCount(stage: Stage, keyCount: Int, playerLevel: Int, lockedUntilMs: Long = 0L) {
        refreshEntryState(keyCount, playerLevel, lockedUntilMs)
        show(stage)
    }

    fun setOnResult(callback: (Boolean) -> Unit) {
        onResult = callback
    }
}
