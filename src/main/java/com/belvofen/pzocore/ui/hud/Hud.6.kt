package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.JsonReader
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.LocaleJsonValue
import com.belvofen.pzocore.localization.UiStrings
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.quests.QuestProgressLines

class Hud {

    private val gameState: GameState
    private val questTrackPanel: Table
    private val questTrackTitleLabel: Label
    private val questTrackBodyLabel: Label
    /** Текст состояния квеста / подсказка цели. */
    private val tutorialStatusPanel: Table
    private val tutorialStatusLabel: Label
    private var tutorialStatusShown: String? = null

    private val rightDownButtons: RightDownPanel

    private val miniMapGroup = object : Group() {}
    private val miniMapFrame: Image
    private val miniMapImage: Image
    private val miniMapFog: Image
    private val miniHeroIcon: Image

    private val miniMapFrameSize: Float
    private val miniMapInnerSize: Float
    private var miniMapZoom: Float

    // Кэш миникарты (чтобы не пересоздавать Texture каждый тик)
    private var fogTexture: Texture? = null
    private var miniMapFullDrawable: TextureRegionDrawable? = null

    private fun setupMiniMapHud() {
        miniMapGroup.clearChildren()
        val frame = miniMapFrameSize
        val inner = miniMapInnerSize
        val pad = (frame - inner) / 2f

        miniMapGroup.setSize(frame, frame)
        // Positions are in a 1280x720 stage; this pins the frame 20 units from the top-left
        // corner.
        miniMapGroup.setPosition(20f, 720f - (frame + 20f))

        miniMapImage.setSize(inner, inner)
        miniMapImage.setPosition(pad, pad)
        miniMapImage.setOrigin(Align.center)
        // Scaled around its centre, so the map overflows the inner square while staying centred.
        miniMapImage.setScale(1.8f)
        miniMapImage.color = Color(0.7f, 0.76f, 0.7f, 0.72f)

        miniMapFog.setSize(inner, inner)
        miniMapFog.setPosition(pad, pad)
        miniMapFog.color = Color(1f, 1f, 1f, 0.85f)

        // The fog texture is built once and kept, so repeated setup calls do not allocate a new
        // Texture.
        if (fogTexture == null) {
            fogTexture = buildStalkerFogLayer(inner.toInt()).apply {
                setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            }
        }
        miniMapFog.drawable = TextureRegionDrawable(TextureRegion(fogTexture))

        miniMapFrame.setSize(frame, frame)
        miniMapFrame.setPosition(0f, 0f)

        miniHeroIcon.setPosition(
            inner / 2f + pad - miniHeroIcon.width / 2f,
            pad + inner / 2f - miniHeroIcon.height / 2f
        )

        // Add order is draw order: map, fog over it, hero icon, then the frame on top.
        miniMapGroup.addActor(miniMapImage)
        miniMapGroup.addActor(miniMapFog)
        miniMapGroup.addActor(miniHeroIcon)
        miniMapGroup.addActor(miniMapFrame)
    }

    private fun updateMiniMapHud() {
        val raw = gameState.getMinimapRegionRaw()
        if (raw == null) {
            setMiniMapVisible(false)
            return
        }

        val tex = raw.texture ?: run {
            setMiniMapVisible(false)
            return
        }

        val hero = gameState.hero ?: run {
            setMiniMapVisible(false)
            return
        }
        val heroObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            ?: run {
                setMiniMapVisible(false)
                return
            }

        // Rebuilt when the drawable is absent or when miniMapImage holds a different drawable;
        // otherwise the cached region is reused each tick, so a changed region rectangle on the
        // same texture is not picked up.
        if (miniMapFullDrawable == null || miniMapImage.drawable != miniMapFullDrawable) {
            val region = TextureRegion(tex, raw.regionX, raw.regionY, raw.regionWidth, raw.regionHeight)
            miniMapFullDrawable = TextureRegionDrawable(region)
            miniMapImage.drawable = miniMapFullDrawable
        }

        miniMapImage.isVisible = true
        miniMapFog.isVisible = true
        miniHeroIcon.isVisible = true

        // Downscale is forced to at least 1 so the division below never hits zero or flips sign.
        val t = gameState.minimapDownscale.coerceAtLeast(1)

        val originX = gameState.minimapOriginWorldX
        val originY = gameState.minimapOriginWorldY

        // Hero world position converted to minimap texels, e.g. hero x 1300, origin 300, downscale
        // 4 gives sx 250.
        val sx = (heroObj.x - originX) / t.toFloat()
        val sy = (heroObj.y - originY) / t.toFloat()

        // Region size floored at 1 so an empty region cannot divide by zero.
        val rw = raw.regionWidth.toFloat().coerceAtLeast(1f)
        val rh = raw.regionHeight.toFloat().coerceAtLeast(1f)

        val u = MathUtils.clamp(sx / rw, 0f, 1f)
        // V is inverted because texel rows run opposite to the stage's upward y axis; both u and v
        // are clamped so the icon stays inside the inner square when the hero is off the map.
        val v = MathUtils.clamp(1f - (sy / rh), 0f, 1f)

        // With inner size 200 and u 0.5 the icon centre lands at x 100 plus the frame padding.
        val px = miniMapInnerSize * u
        val py = miniMapInnerSize * v

        val pad = (miniMapFrameSize - miniMapInnerSize) / 2f

        miniHeroIcon.setPosition(
            px + pad - miniHeroIcon.width / 2f,
            pad + py - miniHeroIcon.height / 2f
        )
    }

    private fun setMiniMapVisible(v: Boolean) {
        miniMapImage.isVisible = v
        miniMapFog.isVisible = v
        miniHeroIcon.isVisible = v
    }

    private fun miniMapZoomIn() {
        // Zoom grows by 15% per step and is capped at 8.
        miniMapZoom = (miniMapZoom * 1.15f).coerceAtMost(8f)
    }

    private fun miniMapZoomOut() {
        // Zoom shrinks by 15% per step and never drops below 1.2.
        miniMapZoom = (miniMapZoom * 0.85f).coerceAtLeast(1.2f)
    }

    /** Реально зажат ли круг стрельбы. */
    private fun isShootButtonActuallyPressed(): Boolean {
        // A hidden shoot pad counts as released even if its pressed flag is still set.
        if (!rightDownButtons.shootPadGroup.isVisible) return false
        return rightDownButtons.shootJoyPressed
    }

    /**
     * Кратко по центру сверху: статус указателя квеста (скрыт, если герой мёртв).
     */
    private fun refreshTutorialStatusPanel(hero: Hero) {
        val msg = gameState.questPointerStatus
        val heroObj = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        // A hero with no Player object is treated as dead and hides the panel.
        val dead = heroObj == null || heroObj.currentState is Player.State.Dead
        if (msg.isBlank() || dead) {
            tutorialStatusPanel.isVisible = false
            return
        }
        // Relayout only when the text changes, avoiding a pack every frame.
        if (msg != tutorialStatusShown) {
            tutorialStatusShown = msg
            tutorialStatusLabel.setText(msg)
            tutorialStatusPanel.pack()
            tutorialStatusPanel.setPosition(
                (1280f - tutorialStatusPanel.width) / 2f,
                720f - tutorialStatusPanel.height - 96f
            )
        }
        tutorialStatusPanel.isVisible = true
    }

    private fun refreshQuestTrackPanel() {
        val trackId = gameState.hudTrackedQuestId
        val hero = gameState.hero
        // The panel hides when nothing is tracked, there is no hero, or the hero no longer has the
        // quest.
        if (trackId <= 0 || hero == null || !hero.quests.contains(trackId)) {
            questTrackPanel.isVisible = false
            // Tracking is cleared only when a hero exists and lacks the quest, so a missing hero
            // keeps the id.
            if (trackId > 0 && hero != null && !hero.quests.contains(trackId)) {
                gameState.hudTrackedQuestId = -1
            }
            return
        }
        // Quest 500 takes its title from QuestProgressLines, not from a quest file, with a fixed
        // fallback when that is blank.
        val title = if (trackId == 500) {
            QuestProgressLines.barBountyTitle(hero).ifBlank { "Помощь бару" }
        } else {
            // Any read or parse failure falls back to the generic title instead of breaking the
            // HUD.
            try {
                val file = Gdx.files.internal("quests/quest$trackId.json")
                if (file.exists()) {
                    val root = JsonReader().parse(file)
                    LocaleJsonValue.questTitle(root, trackId)
                } else {
                    UiStrings.questFallbackTitle(trackId)
                }
            } catch (_: Exception) {
                UiStrings.questFallbackTitle(trackId)
            }
        }
        questTrackTitleLabel.setText(title)
        val lines = QuestProgressLines.buildQuestProgressLines(trackId, hero)
        val bodyText = if (lines.isEmpty()) {
            "Откройте ПДА → Задания для целей."
        } else {
            // Only the first element of each progress pair is shown, one per line.
            lines.joinToString(separator = "\n") { it.first }
        }
        questTrackBodyLabel.setText(bodyText)
        questTrackPanel.pack()
        questTrackPanel.isVisible = true
    }

}
