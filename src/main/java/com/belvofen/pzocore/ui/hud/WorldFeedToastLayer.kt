/*
 * Shows world-feed notices one at a time as a fading panel in the lower-left of the HUD. Callers
 * add jobs to a concurrent queue through enqueue. act runs an Idle, FadeIn, Hold, FadeOut state
 * machine and takes the next job only when idle, and applyJob rebuilds the panel for it.
 * updateLayout sets the height limit that layout and applyJob read. A click during fade-in or hold
 * skips straight to fade-out.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.Sounds

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.abs

class WorldFeedToastLayer(private val skin: Skin) : WidgetGroup() {

    /**
     * kind picks the icon, accent colour, subtitle colour and sound. iconCode is only read for
     * kinds other than 0, 1, 3 and 4.
     */
    data class Job(
        val kind: Int,
        val line1: String,
        val line2: String,
        val iconCode: Int,
    )

    /**
     * Filled by enqueue and drained by act, one job per Idle frame.
     */
    private val queue = ConcurrentLinkedQueue<Job>()
    private enum class Phase { Idle, FadeIn, Hold, FadeOut }

    /**
     * A placeholder that applyJob replaces with a per-job colour.
     */
    private val accent = Image(DrawUtils.generateDrawableColor(Color(0.5f, 0.5f, 0.5f, 0.01f)))

    private val iconImg = Image().apply { setScaling(Scaling.fit) }

    private val title = OutlinedLabel("", skin)

    private val subtitle = OutlinedLabel("", skin)

    /**
     * Cleared and refilled on every job, and its alpha is set from panelAlpha on every act.
     */
    private val panel = Table().apply {
        left().top()

        background = DrawUtils.generateDrawableColor(Color(0.03f, 0.032f, 0.04f, 0.44f))
    }

    private var phase = Phase.Idle
    /**
     * Seconds spent in the current phase, reset to 0 on each transition.
     */
    private var phaseT = 0f
    private var panelAlpha = 0f
    /**
     * Set by updateLayout to a value in 0..480. It is read by layout and also when a job is
     * applied, so a change partway through a toast resizes the panel but does not switch the
     * current toast to or from compact mode.
     */
    private var maxPanelHeightPx = 480f
    /**
     * The -1 start makes the first updateLayout call always store its value, for example 480
     * against -1 differs by 481.
     */
    private var lastMaxPanelHeightPx = -1f

    /**
     * Draws the text four times, one pixel left, right, down and up, in the outline colour, then
     * once on top in the label's own colour.
     */
    private class OutlinedLabel(text: String, skin: Skin) : Label(text, skin) {
        private val outline = Color(0f, 0f, 0f, 0.92f)
        private val tmp = Color()

        fun setText(v: String) {
            // The cast makes the call reach Label's CharSequence overload rather than this method,
            // which would recurse.
            setText(v as CharSequence)
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            // The position is captured before the offset draws so it can be restored exactly
            // afterwards.
            val x = x
            val y = y
            tmp.set(color)
            color = outline

            setPosition(x - 1f, y); super.draw(batch, parentAlpha)
            setPosition(x + 1f, y); super.draw(batch, parentAlpha)
            setPosition(x, y - 1f); super.draw(batch, parentAlpha)
            setPosition(x, y + 1f); super.draw(batch, parentAlpha)

            color = tmp
            setPosition(x, y)
            super.draw(batch, parentAlpha)
        }
    }

    init {
        setFillParent(true)
        // The full-screen layer passes input through and only the panel can take clicks.
        touchable = Touchable.childrenOnly
        addActor(panel)
        panel.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                when (phase) {
                    // Jumping to FadeOut with phaseT 0 makes the next act set alpha to 1 first, so
                    // a panel clicked at alpha 0.3 briefly turns fully opaque before fading.
                    Phase.FadeIn, Phase.Hold -> {
                        phase = Phase.FadeOut
                        phaseT = 0f
                    }

                    else -> {}
                }
            }
        })
    }

    fun updateLayout(joyTopY: Float, questBottomY: Float?, questVisible: Boolean) {
        val chainTop = joyTopY
        val belowQuest = if (questVisible && questBottomY != null) {
            // This is the gap between the quest bottom and the joystick top, less 8 px on each
            // side. For example, 400 - 8 - 100 - 8 = 284.
            questBottomY - 8f - chainTop - 8f
        } else {
            480f
        }
        val next = belowQuest.coerceIn(0f, 480f)
        // Changes of 0.5 px or less are ignored, so repeated calls with the same values do not
        // trigger a new layout each frame.
        if (abs(next - lastMaxPanelHeightPx) > 0.5f) {
            lastMaxPanelHeightPx = next
            maxPanelHeightPx = next
            invalidateHierarchy()
        }
    }

    override fun layout() {
        super.layout()
        // With scale s = 1 the panel sits at 272 on mobile, and at 91 on desktop when
        // fastSlotsScale is 1.
        val bottom = if (MobileTextInputFix.isMobileOs()) {
            val s = MobileUi.rightHudScale()
            (24f * s) + (s * 240f) + 8f
        } else {

            (MobileUi.fastSlotsScale() * 63f) + 20f + 8f
        }
        // Packing first makes prefHeight match the panel's current contents before it is clamped.
        panel.pack()
        val ph = panel.prefHeight.coerceAtMost(maxPanelHeightPx).coerceAtLeast(1f)
        val pw = panel.prefWidth.coerceAtMost(PANEL_MAX_W)
        // Clipping hides whatever does not fit once the height is clamped below the preferred
        // height.
        panel.clip = true
        panel.setSize(pw, ph)
        panel.setPosition(LEFT_INSET_PX, bottom)
    }

    fun enqueue(kind: Int, line1: String, line2: String, iconCode: Int) {
        queue.add(Job(kind, line1, line2, iconCode))
    }

    override fun act(delta: Float) {
        when (phase) {
            Phase.Idle -> {
                if (queue.isEmpty()) {
                    super.act(delta)
                    return
                }
                val job = queue.poll()
                if (job == null) {
                    super.act(delta)
                    return
                }
                // The panel is rebuilt while alpha is still 0, and the fade starts on the
                // following frames.
                applyJob(job)
                phase = Phase.FadeIn
                phaseT = 0f
                panelAlpha = 0f
            }

            Phase.FadeIn -> {
                phaseT += delta
                // For example, a delta of 0.19 s gives alpha 0.5. A full toast is visible for
                // about 0.38 + 19 + 0.55 = 19.93 s unless it is clicked.
                panelAlpha = (phaseT / FADE_IN_SEC).coerceIn(0f, 1f)
                if (phaseT >= FADE_IN_SEC) {
                    phase = Phase.Hold
                    phaseT = 0f
                    panelAlpha = 1f
                }
            }

            Phase.Hold -> {
                phaseT += delta
                if (phaseT >= HOLD_SEC) {
                    phase = Phase.FadeOut
                    phaseT = 0f
                }
            }

            Phase.FadeOut -> {
                phaseT += delta
                panelAlpha = 1f - (phaseT / FADE_OUT_SEC).coerceIn(0f, 1f)
                if (phaseT >= FADE_OUT_SEC) {
                    phase = Phase.Idle
                    phaseT = 0f
                    panelAlpha = 0f
                }
            }
        }
        panel.color.a = panelAlpha
        // An idle, invisible panel must not catch clicks meant for the HUD beneath it.
        panel.touchable = if (phase == Phase.Idle) Touchable.disabled else Touchable.enabled
        super.act(delta)
    }

    private fun applyJob(job: Job) {
        val maxH = maxPanelHeightPx
        // For example, maxH 40 is compact and gives a 44 px icon and a title scale of 0.78.
        val compact = maxH < COMPACT_HEIGHT_THRESHOLD
        val iconSize = if (compact) ICON_COMPACT else ICON_NORMAL
        val titleScale = if (compact) 0.78f else 0.94f
        val subScale = if (compact) 0.68f else 0.8f
        // Other kinds take their icon from iconCode when it lies in 10..15.
        val iconCode = when (job.kind) {
            0 -> 1
            1 -> 2
            3 -> 16
            4 -> 20
            else -> if (job.iconCode in 10..15) job.iconCode else 15
        }
        iconImg.drawable = WorldFeedIconArt.drawable(iconCode)

        val accentColor = when (job.kind) {
            0 -> Color(0.72f, 0.16f, 0.10f, 0.95f)
            1 -> Color(0.22f, 0.62f, 0.48f, 0.95f)
            3 -> Color(0.58f, 0.48f, 0.22f, 0.95f)
            4 -> Color(0.88f, 0.55f, 0.10f, 0.95f)
            else -> when (iconCode) {
                10 -> Color(0.75f, 0.14f, 0.12f, 0.95f)
                11 -> Color(0.50f, 0.32f, 0.18f, 0.95f)
                12 -> Color(0.35f, 0.55f, 0.15f, 0.95f)
                13 -> Color(0.15f, 0.55f, 0.72f, 0.95f)
                14 -> Color(0.75f, 0.45f, 0.10f, 0.95f)
                else -> Color(0.42f, 0.38f, 0.36f, 0.95f)
            }
        }
        accent.drawable = DrawUtils.generateDrawableColor(accentColor)

        // Removes the previous toast's cells before the new ones are added.
        panel.clearChildren()

        title.setText(job.line1)
        // Below 36 px the subtitle is emptied and also left out of textCol. compact is always true
        // there, since 36 is under the threshold of 52.
        subtitle.setText(if (compact && maxH < 36f) "" else job.line2)
        title.setFontScale(titleScale)
        subtitle.setFontScale(subScale)
        title.setWrap(true)
        subtitle.setWrap(true)

        // Normal mode gives 376 - 58 - 18 - 12 = 288 and compact mode gives 376 - 44 - 13 - 12 =
        // 307, with a floor of 160.
        val textColWidth = (376f - iconSize - (if (compact) 13f else 18f) - 12f).coerceAtLeast(160f)
        val textCol = Table().apply {
            top().left()
            add(title).width(textColWidth).left().row()
            if (!compact || maxH >= 36f) {
                add(subtitle).width(textColWidth).left().padTop(3f)
            }
        }

        // A 4 px strip stretched to the panel's full height.
        panel.add(accent).width(4f).expandY().fillY().pad(0f)
        panel.add(iconImg).size(iconSize, iconSize).pad(
            if (compact) 6f else 9f,
            if (compact) 8f else 11f,
            if (compact) 6f else 9f,
            if (compact) 5f else 7f
        )
        panel.add(textCol).top().left().pad(if (compact) 5f else 7f, 0f, if (compact) 5f else 9f, 4f)

        title.color = Color(0.96f, 0.95f, 0.92f, 1f)
        subtitle.color = when (job.kind) {
            0 -> Color(0.92f, 0.78f, 0.70f, 1f)
            1 -> Color(0.78f, 0.90f, 0.84f, 1f)
            3 -> Color(0.88f, 0.82f, 0.68f, 1f)
            4 -> Color(0.92f, 0.84f, 0.68f, 1f)
            else -> Color(0.85f, 0.80f, 0.78f, 1f)
        }

        // Kinds 0 to 4 each call the notification sound with their own argument. All other kinds
        // play nothing.
        when (job.kind) {
            0 -> Sounds.playWorldNotification(0.78f)
            1 -> Sounds.playWorldNotification(0.74f)
            2 -> Sounds.playWorldNotification(0.72f)
            3 -> Sounds.playWorldNotification(0.80f)
            4 -> Sounds.playWorldNotification(0.76f)
            else -> {}
        }
    }

    companion object {

        private const val LEFT_INSET_PX = 10f

        private const val PANEL_MAX_W = 380f

        private const val SLOT_GAP_PX = 8f
        private const val FADE_IN_SEC = 0.38f
        private const val HOLD_SEC = 19f
        private const val FADE_OUT_SEC = 0.55f
        private const val ICON_COMPACT = 44f
        private const val ICON_NORMAL = 58f

        private const val COMPACT_HEIGHT_THRESHOLD = 52f
    }
}
