/*
 * A scene2d Dialog that by default moves its content and buttons into a framed popup built by
 * StalkerDialogLayout; with usesBuiltInFrame() false it gets an opaque inset fill and a custom
 * title bar instead. On show(), applyFrameShell() copies contentTable's cells into a body table,
 * moves the buttons into an actions row and places both in one named shell inside contentTable. A
 * later call rebuilds that shell, and refreshDialogTitle() does the same after a language change.
 * setObject() keeps a copy of button results so the moved buttons can still report them. show()
 * then scales label fonts for phone layouts, clamps the size to the stage and centers the dialog,
 * and can install a stage capture listener that hide() removes.
 */
package com.belvofen.pzocore.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.Value
import com.badlogic.gdx.scenes.scene2d.ui.Window
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.viewport.Viewport
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.MobileUi
import java.util.WeakHashMap

open class ClosableDialog(titleRu: String, skin: Skin) : Dialog(tr(titleRu), skin) {
    companion object {
        /**
         * Gap between the drawable bounds and the fill on each side, so the painted rectangle is 2
         * * INSET smaller in both dimensions.
         */
        private const val INSET = 6f
        /**
         * Fully transparent window background, so only the framed shell is visible.
         */
        private val TRANSPARENT_BG = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        /**
         * Actor names used to find the shell, body and actions row again on later calls;
         * isFrameShellApplied and refreshExistingFrameShell depend on them.
         */
        private const val FRAMED_SHELL_NAME = "closableDialogFramedShell"
        private const val DIALOG_BODY_NAME = "closableDialogBody"
        private const val DIALOG_ACTIONS_NAME = "closableDialogActions"

        /** Непрозрачная заливка [STALKER_FILL] внутри размеров исходного фона диалога. */
        fun setOpaqueStalkerBackground(dialog: Dialog) {
            // Replaces the dialog's background with a drawable that tints a 1x1 white texture with
            // STALKER_FILL, inset by INSET. For a 400x300 dialog it paints 388x288 starting at
            // x+6, y+6. Paddings and minimum sizes are read from the original background, or 0 if
            // there was none, so the layout does not change. The setters do nothing, so those
            // values cannot be overridden.
            val style = dialog.style
            val original = style.background
            val whitePix = Pixmap(1, 1, Pixmap.Format.RGBA8888).apply {
                setColor(1f, 1f, 1f, 1f)
                fill()
            }
            val whiteTex = Texture(whitePix)
            style.background = object : Drawable {
                override fun draw(batch: Batch, x: Float, y: Float, width: Float, height: Float) {
                    val inset = INSET * 2f
                    // Nothing is drawn when either side is 12 or less, because the inset area
                    // would be empty or negative.
                    if (width <= inset || height <= inset) return
                    // The batch color is saved and restored, so actors drawn after this are not
                    // tinted.
                    val oldColor = batch.packedColor
                    batch.setColor(STALKER_FILL)
                    batch.draw(whiteTex, x + INSET, y + INSET, width - inset, height - inset)
                    batch.packedColor = oldColor
                }
                override fun getLeftWidth(): Float = original?.leftWidth ?: 0f
                override fun setLeftWidth(leftWidth: Float) {}
                override fun getRightWidth(): Float = original?.rightWidth ?: 0f
                override fun setRightWidth(rightWidth: Float) {}
                override fun getTopHeight(): Float = original?.topHeight ?: 0f
                override fun setTopHeight(topHeight: Float) {}
                override fun getBottomHeight(): Float = original?.bottomHeight ?: 0f
                override fun setBottomHeight(bottomHeight: Float) {}
                override fun getMinWidth(): Float = original?.minWidth ?: 0f
                override fun setMinWidth(minWidth: Float) {}
                override fun getMinHeight(): Float = original?.minHeight ?: 0f
                override fun setMinHeight(minHeight: Float) {}
            }
        }
        private val STALKER_FILL = Color(0.17f, 0.15f, 0.13f, 0.98f)
        /**
         * Shared by all dialogs. It stores each label's font scale as first seen, so adaptive
         * scaling always starts from that base. Weak keys let labels be collected once nothing
         * else refers to them.
         */
        private val labelBaseFontScale = WeakHashMap<Label, Float>()
    }

    /**
     * Kept untranslated so tr() can be applied again after the language changes.
     */
    protected val dialogTitleRu: String = titleRu

    /** Обновить заголовок после смены языка (старый [Dialog] хранит текст в [titleLabel] отдельно). */
    fun refreshDialogTitle() {
        titleLabel?.setText(tr(dialogTitleRu))
        // In frame mode the shell is rebuilt, and it reads the title again through
        // frameTitleText(); otherwise the title bar is recreated.
        if (usesBuiltInFrame()) applyFrameShell() else rebuildTitleBar()
    }

    protected open fun usesBuiltInFrame(): Boolean = true

    /** Заголовок рамки: локализация [dialogTitleRu], иначе [titleLabel]. */
    protected open fun frameTitleText(): String {
        // A blank key falls back to the trimmed titleLabel text. If that is blank too, the result
        // is an empty title.
        if (dialogTitleRu.isNotBlank()) return tr(dialogTitleRu)
        val fromLabel = titleLabel?.text?.toString()?.trim()
        return if (!fromLabel.isNullOrBlank()) fromLabel else ""
    }

    /**
     * Закрыть по тапу по сцене вне диалога.
     * По умолчанию выключено.
     */
    protected open fun closesOnStageTap(): Boolean = false

    /**
     * Set and cleared together. A non-null listener also marks this dialog as a candidate when the
     * stage-tap listener looks for the topmost dialog.
     */
    private var stageTapStage: Stage? = null
    private var stageTapListener: InputListener? = null

    /**
     * Button results as Dialog keeps them where a subclass can't read them; the frame's actions row
     * reads this copy.
     */
    private val buttonResults = HashMap<Actor, Any?>()

    /**
     * Dialog.button() stores each button's result through this method, so the copy stays in step
     * with Dialog's own map.
     */
    override fun setObject(actor: Actor, `object`: Any?) {
        super.setObject(actor, `object`)
        buttonResults[actor] = `object`
    }

    init {
        // The style is copied so that changing its background below affects only this dialog, not
        // the skin's shared style.
        setStyle(Window.WindowStyle(style))
        // This open method runs during construction, so overrides must not read fields that a
        // subclass initializes.
        if (usesBuiltInFrame()) {
            style.background = TRANSPARENT_BG
            pad(0f)
            contentTable.pad(0f)
        } else {
            setOpaqueStalkerBackground(this)
            contentTable.pad(12f, 14f, 10f, 14f)
            rebuildTitleBar()
        }
        titleLabel.setFontScale(1.05f)
        // The content cell is at least 380 wide, whatever the content asks for.
        getCell(contentTable).minWidth(380f)
        hide(Actions.alpha(0f))
        if (isModal) {
            addListener(object : InputListener() {
                override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    // x and y are in the dialog's local coordinates, so any value outside 0..width
                    // or 0..height is a touch that landed outside the dialog. With width 400, x =
                    // -5 hides the dialog and consumes the touch.
                    if (closesOnOutsideClick() && (x < 0 || x > width || y < 0 || y > height)) {
                        hide()
                        return true
                    }
                    return false
                }
            })
        }
    }

    /** Восстановить полосу [_] заголовок [✕]. */
    protected open fun rebuildTitleBar() {
        // Clears titleTable and puts in a 42-high bar whose close control calls hide().
        titleLabel.setText(tr(dialogTitleRu))
        titleTable.clear()
        titleTable.pad(0f)
        titleTable.add(
            StalkerDialogLayout.dialogTitleBar(skin, tr(dialogTitleRu), onClose = { hide() }),
        ).growX().fillX().height(42f)
    }

    /** Только ✕, без заголовка. */
    protected open fun rebuildTitleBarCloseOnly() {
        // Same bar with an empty title, and titleLabel is emptied to match.
        titleLabel.setText("")
        titleTable.clear()
        titleTable.pad(0f)
        titleTable.add(
            StalkerDialogLayout.dialogTitleBar(skin, "", onClose = { hide() }),
        ).growX().fillX().height(42f)
    }

    override fun show(stage: Stage?): Dialog {
        // The shell is built and packed before super.show(), so the dialog is shown at its framed
        // size.
        if (usesBuiltInFrame()) {
            applyFrameShell()
            invalidate()
            pack()
        }
        val dialog = super.show(stage)
        // The tap listener is installed only when there is a stage and the subclass opts in.
        if (stage != null && closesOnStageTap()) installStageTapClose(stage)
        if (stage != null) {
            // Фиксированный отступ от краёв сцены; на телефоне меньше.
            val phone = MobileUi.isPhoneLayout(stage.viewport.screenWidth, stage.viewport.screenHeight)
            val margin = if (phone) 36f else 56f
            // Example: a 1280x720 desktop stage uses margin 56, giving at most 1224x664. The 200
            // floor keeps the limits usable on very small stages.
            val maxW = (stage.width - margin).coerceAtLeast(200f)
            val maxH = (stage.height - margin).coerceAtLeast(200f)
            titleTable.invalidate()
            invalidate()
            // The multiplier is null only when there is no viewport. On phones it is
            // MobileUi.hudUniformScale(), elsewhere 1.
            getAdaptiveFontScaleMult(stage.viewport)?.let { phoneMul ->
                titleLabel.setFontScale(1.05f * phoneMul)
                if (shouldApplyAdaptiveContentFontScale()) {
                    setContentFontScaleRecursive(contentTable, phoneMul)
                    onAdaptiveContentFontScaleApplied()
                }
            }
            invalidateHierarchy()
            pack()
            // The size is only ever reduced. A packed 1300x500 dialog becomes 1224x500, and the
            // line below centers it at x = (1280 - 1224) / 2 = 28.
            if (width > maxW || height > maxH) {
                setSize(width.coerceAtMost(maxW), height.coerceAtMost(maxH))
            }
            setPosition((stage.width - width) / 2f, (stage.height - height) / 2f)
        }
        return dialog
    }

    /**
     * The shell is considered present only when it is the sole child of contentTable and has the
     * shell name.
     */
    private fun isFrameShellApplied(): Boolean =
        contentTable.children.size == 1 &&
            contentTable.getChild(0).name == FRAMED_SHELL_NAME

    /**
     * Hides the Window's own title and button areas, because the shell draws the title and holds
     * the buttons. The first call moves contentTable's cells into the body; later calls take the
     * path that rebuilds the existing shell.
     */
    private fun applyFrameShell() {
        val frameTitle = frameTitleText()
        style.background = TRANSPARENT_BG
        pad(0f)
        titleLabel?.setText("")
        titleLabel?.isVisible = false
        titleTable.clear()
        titleTable.pad(0f)
        titleTable.isVisible = false
        buttonTable.pad(0f)

        if (isFrameShellApplied()) {
            val shell = contentTable.getChild(0) as Table
            refreshExistingFrameShell(shell, frameTitle)
            return
        }

        // After this contentTable is empty, and its actors live in bodyArea with their cell
        // settings.
        val bodyArea = captureTableLayout(contentTable)
        bodyArea.name = DIALOG_BODY_NAME
        alignFramedBody(bodyArea)
        wrapBodyInFrame(
            body = bodyArea,
            actions = collectButtonActions(),
            titleText = frameTitle,
        )
    }

    /** По умолчанию — верхний левый угол. */
    protected open fun alignFramedBody(body: Table) {
        body.top().left()
    }

    /**
     * If the body cannot be found, the existing shell is left unchanged. Buttons added to
     * buttonTable since the last build replace the old actions row; otherwise the old row's cells
     * are copied. A new listener is added in wrapBodyInFrame either way.
     */
    private fun refreshExistingFrameShell(shell: Table, titleText: String) {
        val existingBody = shell.findActor<Actor>(DIALOG_BODY_NAME) as? Table ?: return
        val newBody = captureTableLayout(existingBody)
        newBody.name = DIALOG_BODY_NAME
        alignFramedBody(newBody)

        val existingActions = shell.findActor<Actor>(DIALOG_ACTIONS_NAME) as? Table
        val newActions = collectButtonActions()
            ?: existingActions?.let { captureTableLayout(it) }

        // The body and action actors have already been moved out, so clearing removes only the old
        // shell.
        contentTable.clear()
        wrapBodyInFrame(newBody, newActions, titleText)
    }

    private fun wrapBodyInFrame(body: Table, actions: Table?, titleText: String) {
        if (actions != null) {
            actions.name = DIALOG_ACTIONS_NAME
            // Buttons moved out of buttonTable no longer reach Dialog's change listener, so the row
            // reports their results and hides the dialog as that listener does.
            actions.addListener(object : ChangeListener() {
                override fun changed(event: ChangeEvent, actor: Actor) {
                    // Changes from actors without a stored result, such as controls nested in a
                    // row, are ignored. A button registered with null still reports null and hides
                    // the dialog.
                    if (!buttonResults.containsKey(actor)) return
                    result(buttonResults[actor])
                    hide()
                }
            })
        }
        contentTable.clear()
        contentTable.pad(0f)
        // The shell gets the title, a close callback, the body, the optional actions row and the
        // subclass paddings.
        val shell = StalkerDialogLayout.framedPopup(
            skin = skin,
            title = titleText,
            onClose = { hide() },
            body = body,
            actions = actions,
            bodyPadH = frameBodyPadH(),
            bodyPadV = frameBodyPadV(),
        )
        shell.name = FRAMED_SHELL_NAME
        contentTable.add(shell).grow().fill()
    }

    protected open fun frameBodyPadH(): Float = 10f
    protected open fun frameBodyPadV(): Float = 8f

    private fun collectButtonActions(): Table? {
        // With no buttons there is no actions row, and the empty buttonTable is hidden.
        if (buttonTable.children.isEmpty) {
            buttonTable.isVisible = false
            return null
        }
        val actions = Table(skin).apply {
            defaults().pad(3f, 4f, 3f, 0f)
            left()
        }
        while (buttonTable.children.size > 0) {
            // Removing index 0 each time keeps the buttons in their original order. Each button
            // gets a 34-high cell.
            val actor = buttonTable.removeActorAt(0, false)
            actions.add(actor).height(34f)
        }
        buttonTable.clear()
        buttonTable.isVisible = false
        return actions
    }

    /**
     * The fields mirror the Cell getters, which return boxed Java values. Each one is nullable,
     * and only non-null values are applied again.
     */
    private data class CellSnap(
        val actor: Actor,
        val row: Int,
        val expandX: Int?,
        val expandY: Int?,
        val fillX: Float?,
        val fillY: Float?,
        val padTop: Value?,
        val padLeft: Value?,
        val padBottom: Value?,
        val padRight: Value?,
        val align: Int?,
        val colspan: Int?,
        val minWidth: Value?,
        val minHeight: Value?,
        val maxWidth: Value?,
        val maxHeight: Value?,
        val prefWidth: Value?,
        val prefHeight: Value?,
    )

    private fun snapCell(cell: Cell<Actor>, actor: Actor) = CellSnap(
        actor = actor,
        row = cell.row,
        expandX = cell.expandX,
        expandY = cell.expandY,
        fillX = cell.fillX,
        fillY = cell.fillY,
        padTop = cell.padTopValue,
        padLeft = cell.padLeftValue,
        padBottom = cell.padBottomValue,
        padRight = cell.padRightValue,
        align = cell.align,
        colspan = cell.colspan,
        minWidth = cell.minWidthValue,
        minHeight = cell.minHeightValue,
        maxWidth = cell.maxWidthValue,
        maxHeight = cell.maxHeightValue,
        prefWidth = cell.prefWidthValue,
        prefHeight = cell.prefHeightValue,
    )

    /**
     * Moves the actors of the source's cells into a new table, keeping their cell settings and row
     * breaks, and leaves the source empty. Example: rows [label] and [field, button] give
     * snapshots in rows 0, 1, 1, so dest gets the label, then row(), then field and button.
     */
    private fun captureTableLayout(source: Table): Table {
        val dest = Table(skin)
        val count = source.cells.size
        if (count == 0) return dest
        val snaps = ArrayList<CellSnap>(count)
        for (i in 0 until count) {
            val cell = source.cells[i] as Cell<Actor>
            // A cell without an actor leaves no cell in the copy.
            val actor = cell.actor ?: continue
            snaps.add(snapCell(cell, actor))
            // Each actor is detached before it is added to dest, and the source is cleared
            // afterwards.
            actor.remove()
        }
        source.clear()
        if (snaps.isEmpty()) return dest

        var currentRow = snaps[0].row
        for (snap in snaps) {
            // A row break is added only when the stored row index changes, so rows that had no
            // actors disappear.
            if (snap.row != currentRow) {
                dest.row()
                currentRow = snap.row
            }
            val cell = dest.add(snap.actor)
            applyCellSnap(cell, snap)
        }
        return dest
    }

    private fun applyCellSnap(target: Cell<Actor>, snap: CellSnap) {
        // Cell stores expand as an Int, and any non-zero value means expand. A missing axis
        // defaults to false, and a missing fill axis to 0.
        snap.expandX?.let { exX ->
            snap.expandY?.let { exY ->
                target.expand(exX != 0, exY != 0)
            } ?: target.expand(exX != 0, false)
        } ?: snap.expandY?.let { exY -> target.expand(false, exY != 0) }
        snap.fillX?.let { fillX ->
            target.fill(fillX, snap.fillY ?: 0f)
        } ?: snap.fillY?.let { fillY -> target.fill(0f, fillY) }
        target.pad(snap.padTop, snap.padLeft, snap.padBottom, snap.padRight)
        snap.align?.let { target.align(it) }
        // Size values are copied as they are, so they keep following the actor; a colspan of 1
        // is the default and is skipped.
        snap.colspan?.let { if (it > 1) target.colspan(it) }
        snap.minWidth?.let { target.minWidth(it) }
        snap.minHeight?.let { target.minHeight(it) }
        snap.maxWidth?.let { target.maxWidth(it) }
        snap.maxHeight?.let { target.maxHeight(it) }
        snap.prefWidth?.let { target.prefWidth(it) }
        snap.prefHeight?.let { target.prefHeight(it) }
    }

    protected fun getAdaptiveFontScaleMult(viewport: Viewport?): Float? {
        if (viewport != null) {
            // Zero screen sizes are raised to 1 before the phone-layout check.
            val h = viewport.screenHeight.coerceAtLeast(1)
            val w = viewport.screenWidth.coerceAtLeast(1)
            val phone = MobileUi.isPhoneLayout(w, h)
            return if (phone) MobileUi.hudUniformScale() else 1f
        }
        return null
    }

    /**
     * Scales labels added after show(). It does nothing while the dialog has no stage, because the
     * multiplier is then null.
     */
    protected fun applyAdaptiveFontScaleTo(actor: Actor) {
        getAdaptiveFontScaleMult(stage?.viewport)?.let { mult ->
            setContentFontScaleRecursive(actor, mult)
        }
    }

    /**
     * Рекурсивно масштабирует шрифт всех [Label] в поддереве.
     * Базовый scale сохраняется при первом вызове — повторные вызовы не каскадируют множитель.
     */
    private fun setContentFontScaleRecursive(actor: Actor, mult: Float) {
        if (actor is Label) {
            // Example: a label at scale 1.2 with mult 0.8 becomes 0.96. Calling again with 0.8
            // still gives 0.96, not 0.768.
            val base = labelBaseFontScale.getOrPut(actor) { actor.fontScaleX }
            actor.setFontScale(base * mult)
        }
        if (actor is Group) {
            for (child in actor.children) {
                setContentFontScaleRecursive(child, mult)
            }
        }
    }

    /**
     * Hook that lets a subclass keep its content labels at their own scale; the title is scaled
     * either way.
     */
    protected open fun shouldApplyAdaptiveContentFontScale(): Boolean = true

    /**
     * Called after content labels are rescaled, so a subclass can adjust its layout.
     */
    protected open fun onAdaptiveContentFontScaleApplied() {}

    /** Закрывать по тапу вне диалога. */
    protected open fun closesOnOutsideClick(): Boolean = true

    /**
     * A capture listener sees every touch-down on the stage before the touched actor does. Any
     * previous registration is removed first, so there is never more than one.
     */
    private fun installStageTapClose(stage: Stage) {
        removeStageTapClose()
        val dialog = this
        val tapListener = object : InputListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                val current = stage
                // If this dialog is no longer on that stage, the listener removes itself and lets
                // the touch pass.
                if (dialog.stage != current) {
                    dialog.removeStageTapClose()
                    return false
                }
                // Only the first pointer is handled; other fingers never close the dialog.
                if (pointer != 0) return false
                // Только когда это самый верхний ClosableDialog на stage.
                val root = current.root
                var topDialog: ClosableDialog? = null
                val ch = root.children
                run {
                    // Root children are scanned from the top down. The first visible
                    // ClosableDialog with a stage-tap listener is the only one allowed to react.
                    for (i in ch.size - 1 downTo 0) {
                        val child = ch[i]
                        if (child is ClosableDialog && child.stageTapListener != null && child.isVisible) {
                            topDialog = child
                            break
                        }
                    }
                }
                if (topDialog !== dialog) return false

                // The touched actor is walked up to its ancestor that is a direct child of the
                // root, which identifies the top-level window that was hit.
                val hit = current.hit(event.stageX, event.stageY, true)
                var chain: Actor? = hit
                while (chain != null && chain.parent != current.root) chain = chain.parent
                if (chain === dialog) return false
                // Тап по видимому Window поверх этого диалога не закрывает диалог.
                if (chain is Window && chain.isVisible && ch.indexOf(chain, true) > ch.indexOf(dialog, true)) {
                    return false
                }
                dialog.hide()
                // The touch is consumed when it hit nothing or hit a window below the dialog.
                // Otherwise it continues to the touched actor after the dialog hides.
                if (hit == null || chain is Window) {
                    event.stop()
                    return true
                }
                return false
            }
        }
        stageTapListener = tapListener
        stageTapStage = stage
        stage.addCaptureListener(tapListener)
    }

    /**
     * Safe to call repeatedly; it returns at once when no listener is installed.
     */
    private fun removeStageTapClose() {
        val listener = stageTapListener ?: return
        stageTapStage?.removeCaptureListener(listener)
        stageTapListener = null
        stageTapStage = null
    }

    /**
     * Dialog's other hide paths end here, so every way of hiding the dialog detaches the stage
     * listener.
     */
    override fun hide(action: Action?) {
        removeStageTapClose()
        super.hide(action)
    }
}
