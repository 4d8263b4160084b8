package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.HudShortStrings
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.items.ConsumableCdRules
import com.belvofen.pzoresources.items.DetectorRange
import com.belvofen.pzoresources.items.Impl
import kotlin.math.sqrt

class Hud(
    private val gameState: GameState,
    val inventory: InventoryDialog
) {
    private val shortMessage: ShortMessage = ShortMessage(gameState)
    private val mzaIcon: Image = Image()
    private val priv: Image = Image()
    private val privibros: Image = Image()
    private var privskill: Image = Image()

    /** История чата (свои и от других), по очереди */
    private val chatHistory = arrayListOf<ChatHistoryMessage>()
    private val chatHistoryMaxItems = 15

    private var skin: Skin? = null

    // --- Fast use pad: фон слотов как группа, кнопки поверх ---
    private val fastUseGroup: Group = Group()
    private val fastUseParentTable: Table = Table()
    private val fastSlotEquipIds = ArrayList<Int>()
    private var fastSlotCount: Int = 4
    private var fastSlotLogicalW: Float = fastSlotPanelLogicalW(4)
    private var fastSlotsTex: Texture = buildGlassSlotsTexture()
    private val fastSlotsBg: Image = Image()
    private fun isKeyboardMoveIntent(): Boolean =
        Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.W) ||
                Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.S) ||
                Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.A) ||
                Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.D)

    fun setUpFastUseBlock() {
        val hero = gameState.hero ?: return
        // The panel supports 4 to 6 slots; any other inventory value is clamped to that range.
        val n = hero.inventory.fastUseSlots.coerceIn(4, 6)
        // The background texture is rebuilt only when the slot count changes, since building it
        // fills every pixel by hand.
        if (n != fastSlotCount) {
            fastSlotCount = n
            fastSlotLogicalW = fastSlotPanelLogicalW(n)
            val old = fastSlotsTex
            fastSlotsTex = buildGlassSlotsTexture(slotCount = n)
            fastSlotsBg.drawable = TextureRegionDrawable(fastSlotsTex)
            // The old texture is disposed only after the background points at the new one, so the
            // image never draws a freed texture.
            try { old.dispose() } catch (_: Exception) {}
            if (fastUseGroup.parent === fastUseParentTable) fastUseGroup.setSize(fastSlotLogicalW, fastSlotLogicalH)
        }
        val equip = hero.inventory.equip
        // Keeps the slot order stable: ids no longer equipped are dropped and newly equipped items
        // go to the end, so existing slots do not shift.
        fastSlotEquipIds.removeAll { id -> equip.none { it.id == id } }
        for (it in equip) if (fastSlotEquipIds.none { id -> id == it.id }) fastSlotEquipIds.add(it.id)
        // Everything is rebuilt on each call. The background is added first so the icons, labels,
        // cooldown rings and hit areas added after it are drawn on top.
        fastUseGroup.clearChildren()
        fastSlotsBg.setSize(fastUseGroup.width, fastUseGroup.height)
        fastSlotsBg.setPosition(0f, 0f)
        fastSlotsBg.touchable = Touchable.disabled
        fastUseGroup.addActor(fastSlotsBg)
        val slotRects = fastSlotRects(fastSlotCount)
        val mzaRect = fastMzaRect(fastSlotCount)
        // Scale from the logical panel units to the group's current size in the scene; every
        // logical rectangle is multiplied by it.
        val scaleX = fastUseGroup.width / fastSlotLogicalW
        val scaleY = fastUseGroup.height / fastSlotLogicalH
        val count = fastSlotCount.coerceAtMost(slotRects.size)
        val slotOrder = fastSlotEquipIds.mapNotNull { id -> equip.find { it.id == id } }.take(count)
        val targets = ArrayList<Impl>()
        for (i in 0 until minOf(count, slotOrder.size)) {
            val impl = slotOrder[i]
            val sceneRect = rectToScene(scaleX, scaleY, slotRects[i])
            targets.add(impl)
            // Иконка предмета вписывается в слот с отступом и центрируется
            val item = ItemsRepo.getItemImage(impl)
            val drawable = item.drawable
            val lootLevel = LootSlotLevelUi.lootLevelOf(impl)
            val padding = (minOf(scaleX, scaleY) * 2.0f)
            val maxW = (sceneRect.w - padding * 2f).coerceAtLeast(10f)
            val maxH = (sceneRect.h - padding * 2f).coerceAtLeast(10f)
            val itemImage = ItemIconUi.fitInSlot(drawable, maxW, maxH).apply { touchable = Touchable.disabled }
            itemImage.setPosition(
                sceneRect.x + (sceneRect.w - itemImage.width) / 2f,
                sceneRect.y + (sceneRect.h - itemImage.height) / 2f - scaleY * 2f
            )
            fastUseGroup.addActor(itemImage)
            if (lootLevel > 0) {
                val lvlLabel = Label("ур.$lootLevel", skin).apply {
                    setFontScale((minOf(scaleX, scaleY) * 0.52f).coerceAtLeast(0.34f))
                    color = Color(1f, 0.94f, 0.62f, 1f)
                    touchable = Touchable.disabled
                    pack()
                    setPosition(sceneRect.x + scaleX * 2f, sceneRect.y + sceneRect.h - scaleY * 2f, Align.left or Align.top)
                }
                fastUseGroup.addActor(lvlLabel)
            }
            // The count is shown for stacks, and for any MZA device even when its count is 1.
            if (impl.count > 1 || impl.template.typeItem == ITEM_MZA || impl.template.typeItem == ITEM_MZA_1 || impl.template.typeItem == ITEM_MZA_DONAT) {
                val countLabel = Label(impl.count.toString(), skin).apply {
                    setFontScale(0.85f)
                    touchable = Touchable.disabled
                    // When a level label takes the top-left corner, the count moves to the
                    // bottom-right; otherwise it stays bottom-left.
                    if (lootLevel > 0) {
                        pack()
                        setPosition(sceneRect.x + sceneRect.w - prefWidth - scaleX * 2f, sceneRect.y + scaleY * 1f, Align.bottom or Align.left)
                    } else setPosition(sceneRect.x + scaleX * 3f, sceneRect.y + scaleY * 1f)
                }
                fastUseGroup.addActor(countLabel)
            }
        }
        val mzaSlotRect = rectToScene(scaleX, scaleY, mzaRect)
        val mzaSize = (minOf(mzaSlotRect.w, mzaSlotRect.h) - (1f * scaleX) * 2f).coerceAtLeast(10f)
        mzaIcon.setSize(mzaSize, mzaSize)
        mzaIcon.setPosition(
            mzaSlotRect.x + (mzaSlotRect.w - mzaSize) / 2f,
            mzaSlotRect.y + (mzaSlotRect.h - mzaSize) / 2f - scaleY * 2f
        )
        fastUseGroup.addActor(mzaIcon)
        // Cooldown rings are added only for items whose type belongs to a cooldown group.
        for ((idx, impl) in slotOrder.withIndex()) {
            val group = ConsumableCdRules.groupOf(impl.template.typeItem) ?: continue
            val r = rectToScene(scaleX, scaleY, slotRects[idx])
            fastUseGroup.addActor(ConsumableCdActor(r, hero, impl, group, this, scaleX, scaleY))
        }
        // Hit areas are added last so they lie above the icons and rings and receive the touches.
        for ((idx, impl) in targets.withIndex()) {
            val sr = rectToScene(scaleX, scaleY, slotRects[idx])
            val hitActor = Actor().apply {
                setBounds(sr.x, sr.y, sr.w, sr.h)
                touchable = Touchable.enabled
                addListener(FastSlotHitListener(impl, this@Hud, this@apply, hero))
            }
            fastUseGroup.addActor(hitActor)
        }
        // Детектор с наибольшим рангом среди рюкзака и снаряжения
        val detectorItemType = (hero.inventory.items + hero.inventory.equip)
            .filter { DetectorRange.rankOf(it.template.typeItem) != null }
            .maxByOrNull { DetectorRange.rankOf(it.template.typeItem)!! }?.template?.typeItem
        fastUseGroup.addActor(FastUseDetectorActor(mzaSlotRect, hero, detectorItemType, this, scaleX, scaleY))
        val hasInBagMza = hero.inventory.items.any {
            it.template.typeItem == ITEM_MZA || it.template.typeItem == ITEM_MZA_1 || it.template.typeItem == ITEM_MZA_DONAT
        }
        val hasHandMza = hero.inventory.equip.any {
            it.template.typeItem == ITEM_MZA || it.template.typeItem == ITEM_MZA_1 || it.template.typeItem == ITEM_MZA_DONAT
        }
        // The MZA slot accepts touches only while an MZA device is carried, either in the bag or
        // equipped.
        if (hasInBagMza || hasHandMza) {
            val mzaHit = Actor().apply {
                setBounds(mzaSlotRect.x, mzaSlotRect.y, mzaSlotRect.w, mzaSlotRect.h)
                touchable = Touchable.enabled
                addListener(MzaHitListener(hero, this@Hud))
            }
            fastUseGroup.addActor(mzaHit)
        }
    }

    private fun rectToScene(pw: Float, ph: Float, r: SlotRect): SceneRect {
        val sx0 = toSceneX(pw, r.x0)
        val sx1 = toSceneX(pw, r.x1)
        val sy0 = toSceneYTopBased(ph, r.y0)
        val sy1 = toSceneYTopBased(ph, r.y1)
        // Logical y runs downward, so the converted y1 is the bottom edge in scene space and sy0 -
        // sy1 gives the height.
        return SceneRect(sx0, sy1, sx1 - sx0, sy0 - sy1)
    }

    private inner class FastSlotHitListener(
        private val impl: Impl,
        private val hud: Hud,
        private val actor: Actor,
        private val hero: Hero
    ) : ClickListener() {
        private var touchDownTime = 0L
        private var pressScale = 1f
        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            touchDownTime = System.currentTimeMillis()
            pressScale = 0.9f
            actor.scaleX = pressScale
            actor.scaleY = pressScale
            return super.touchDown(event, x, y, pointer, button)
        }
        override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
            val dur = System.currentTimeMillis() - touchDownTime
            actor.scaleX = 1f
            actor.scaleY = 1f
            super.touchUp(event, x, y, pointer, button)
            // A hold longer than 500 ms opens the item info instead of using the item.
            if (dur > 500) {
                hud.showItemInfoPopup(impl, hero)
            } else {
                var cancelAutopathfinding = true
                var m = hero.inventory.equip.toList()
                // A tap while W, A, S or D is held is ignored, so moving does not use items by
                // accident.
                if (isKeyboardMoveIntent()) {
                    Gdx.app.postRunnable { hud.isInputBlocked = false }
                    return
                }
                // The item linked to the MZA is left out, so it cannot be used from a fast slot.
                if (hero.mzaLinkedItemId != null) {
                    m = m.filter { it.id != hero.mzaLinkedItemId }
                }
                m.forEach {
                    if (it.id == impl.id) {
                        // Every fast slot shares one use cooldown; a tap inside it only releases
                        // the input block.
                        if (System.currentTimeMillis() - Consumables.slotLastUseTime < Consumables.USE_COOLDOWN_MS) {
                            Consumables.postRunnableIsBlockedFalse()
                            return
                        }
                        Consumables.slotLastUseTime = System.currentTimeMillis()
                        ConsumableEffects.use(hero, it, hud)
                        // Once used, the item moves from equipment back into the bag.
                        hero.inventory.equip.removeValue(it, true)
                        hero.inventory.items.add(it)
                        hud.refreshEquipSlotsIfPresent()
                        (gameAdapter?.craft as? InventoryScreen)?.invalidateInventoryUi()
                        cancelAutopathfinding = false
                    }
                }
                (gameAdapter?.craft as? InventoryScreen)?.invalidateInventoryUi()
                Gdx.app.postRunnable { hud.isInputBlocked = false }
                // A tap that used nothing cancels an active task whose health need is above 1.
                if (cancelAutopathfinding && gameState.hero?.currentTask != null && (gameState.hero?.currentTask!!.needHealth > 1 || gameState.hero?.currentTask!!.needHealthBYN > 1)) {
                    showSystemChat(1)
                    gameState.hero?.currentTask = null
                    gameState.hero?.sendStopTask = true
                }
            }
            Gdx.app.postRunnable { hud.isInputBlocked = false }
        }
    }

    private inner class FastUseDetectorActor(
        slotRectScene: SceneRect,
        private val hero: Hero,
        private val detectorItemType: String?,
        private val hud: Hud,
        private val scaleX: Float,
        private val scaleY: Float
    ) : Actor() {
        private val radiusMeterIcon = Image().apply {
            val def = ItemsRepo.getItemImageType(detectorItemType)
            drawable = def.drawable
        }
        private val radiusMeterRect = SceneRect(
            slotRectScene.x,
            slotRectScene.y,
            slotRectScene.w,
            slotRectScene.h
        )
        private var toggleBtnRect: SceneRect? = null
        private var radiusMeterVisible: Boolean = false

        init {
            addListener(object : ClickListener() {
                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    super.touchUp(event, x, y, pointer, button)
                    val tbr = toggleBtnRect
                    // The toggle area is checked before the radius meter, so a tap there only
                    // switches visibility.
                    if (tbr != null && x >= tbr.x && x <= tbr.x + tbr.w && y >= tbr.y && y <= tbr.y + tbr.h) {
                        radiusMeterVisible = !radiusMeterVisible
                        return
                    }
                    if (x >= radiusMeterRect.x && x <= radiusMeterRect.x + radiusMeterRect.w && y >= radiusMeterRect.y && y <= radiusMeterRect.y + radiusMeterRect.h) {
                        gameState.invalidateDetectorHudOnRadiusSet()
                        val current = hero.detectorRadiusReal
                        // The radius only grows, doubling up to the zone size; once it reaches the
                        // zone, taps do nothing.
                        if (current == DetectorRange.ZONE_METERS) return
                        hero.detectorRadiusReal = (hero.detectorRadiusReal * 2).coerceAtMost(DetectorRange.ZONE_METERS)
                        hero.detectorRadiusMeters = DetectorRange.metersToLogical(hero.detectorRadiusReal)
                        return
                    }
                }
            })
        }

        override fun act(delta: Float) {
            super.act(delta)
            if (parent != null) {
                setBounds(parent.x, parent.y, parent.width, parent.height)
            }
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            super.draw(batch, parentAlpha)
            val rect = radiusMeterRect
            radiusMeterIcon.setBounds(rect.x, rect.y, rect.w, rect.h)
            radiusMeterIcon.draw(batch, parentAlpha)
        }
    }

    private class ConsumableCdActor(
        private val slotRect: SceneRect,
        private val hero: Hero,
        private val impl: Impl,
        private val group: ConsumableCdRules.Group,
        private val hud: Hud,
        private val scaleX: Float,
        private val scaleY: Float
    ) : Actor() {

        init {
            setBounds(slotRect.x, slotRect.y, slotRect.w, slotRect.h)
        }

        override fun act(delta: Float) {
            super.act(delta)
            if (parent != null) setBounds(parent.x, parent.y, parent.width, parent.height)
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            super.draw(batch, parentAlpha)
            // Nothing is drawn once no consumable of this group is left, either equipped or in the
            // bag.
            if (!hud.hasAnyEquippedConsumableInGroup(hero, group) && !hud.hasAnyInBagConsumableInGroup(hero, group)) return
            val cdMs = maxOf(
                if (hud.groupHasCd(hero, group)) Consumables.getGroupCdMsRemaining(hero, group) else 0L,
                Consumables.getGroupSequenceCdMsRemaining(hero, group)
            )
            if (cdMs <= 0L) return

            // Clamped to at least 1 so that a group with no cooldown seconds never divides by
            // zero.
            val maxSec = Consumables.getGroupCdSec(group).coerceAtLeast(1)
            // Rounds up to whole seconds and clamps to 1..99, so 1 ms left still shows 1 s and
            // 1500 ms shows 2 s.
            val remainingSec = ((cdMs + 999L) / 1000L).toInt().coerceIn(1, 99)
            // Share of the group cooldown still left; for example 3 s left of a 10 s group gives
            // 0.3, a sweep of 108 degrees.
            val progress = (remainingSec.toFloat() / maxSec.toFloat()).coerceIn(0f, 1f)

            val cx = x + width / 2f
            val cy = y + height / 2f
            val maxDim = maxOf(width, height)
            val margin = 8f * scaleX + 2f * scaleY
            val ringSize = maxDim + margin
            val radius = ringSize / 2f - 3f * scaleX
            val lineW = 4.2f * scaleX
            val ringTint = Color(1f, 0.88f, 0.20f, parentAlpha * 0.95f)
            val textTint = Color(1f, 0.9f, 0.2f, parentAlpha)

            Gdx.gl.glLineWidth(lineW)
            // A new ShapeRenderer is built and disposed on every frame in which a cooldown is
            // shown; it borrows the batch projection so the ring lines up with the slot in stage
            // coordinates.
            val shape = ShapeRenderer().apply {
                projectionMatrix = batch.projectionMatrix
                this.color = ringTint
            }

            Gdx.gl.glEnable(GL20.GL_BLEND)
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
            shape.begin(ShapeRenderer.ShapeType.Line)
            val segments = 64
            // The arc starts at 90 degrees, which is 12 o'clock, and runs clockwise because the
            // angle decreases.
            val startDeg = 90f   // 12 часов: начинается именно сверху
            val sweepDeg = 360f * progress
            for (i in 0 until segments) {
                val t0 = i.toFloat() / segments.toFloat()
                val deg0 = startDeg - sweepDeg * t0
                val t1 = (i + 1).toFloat() / segments.toFloat()
                val deg1 = startDeg - sweepDeg * t1
                // Only the segments up to the progress fraction are drawn, so a partial sweep
                // gives an arc rather than a full circle; at 360 degrees the whole ring is drawn.
                if (sweepDeg < 360f && t0 > progress) break
                val rad0 = Math.toRadians(deg0.toDouble()).toFloat()
                val x0 = cx + Math.cos(rad0.toDouble()).toFloat() * radius
                val y0 = cy + Math.sin(rad0.toDouble()).toFloat() * radius
                val rad1 = Math.toRadians(deg1.toDouble()).toFloat()
                val x1 = cx + Math.cos(rad1.toDouble()).toFloat() * radius
                val y1 = cy + Math.sin(rad1.toDouble()).toFloat() * radius
                shape.line(x0, y0, x1, y1)
            }
            shape.end()
            // Blending is switched on only around the ring and turned off again, so the batch that
            // draws next does not inherit this GL state.
            Gdx.gl.glDisable(GL20.GL_BLEND)
            shape.dispose()
            // The GL line width is a global setting; putting it back to 1 keeps other line drawing
            // from coming out at the ring thickness.
            Gdx.gl.glLineWidth(1f)
        }
    }

    private class MzaHitListener(
        private val hero: Hero,
        private val hud: Hud
    ) : ClickListener() {
        private var touchDownTime = 0L
        override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            touchDownTime = System.currentTimeMillis()
            return super.touchDown(event, x, y, pointer, button)
        }
        override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
            val dur = System.currentTimeMillis() - touchDownTime
            super.touchUp(event, x, y, pointer, button)
            if (dur > 500) return
            if (hud.gameState.isFighterDead) return
            if (System.currentTimeMillis() - Consumables.slotLastUseTime < Consumables.USE_COOLDOWN_MS) {
                Consumables.postRunnableIsBlockedFalse()
                return
            }
            // With an MZA tier, a tap turns the boost off when it is on; when it is off, a charge
            // is taken from the hand first and then from the bag.
            if (hero.mzaTier > 0) {
                var changed = false
                if (hero.heroRealInternalExt) {
                    hero.heroRealInternalExt = false
                    changed = true
                } else if (hud.tryConsumeMzaBoostFromHand(hero)) {
                    hero.heroRealInternalExt = true
                    changed = true
                } else if (hud.tryConsumeMzaBoostFromBag(hero)) {
                    hero.heroRealInternalExt = true
                    changed = true
                }
                if (changed) {
                    hero.isInput = true
                    hero.deliveryNeedUpdate = true
                    hud.refreshEquipSlotsIfPresent()
                    if (hud.inventory.inventoryScreen != null) hud.inventory.inventoryScreen?.getInventoryTab()?.rebuild()
                }
            }
            Gdx.app.postRunnable { hud.isInputBlocked = false }
        }
    }

    fun showMessageAboutVibros(isSkill: Boolean) {
        privibros.drawable = (if (isSkill) privskill else priv).drawable
        if (!isSkill) {
            Sounds.playRecVibros()
        }
        privibros.isVisible = true
    }

    fun showMessage(text: String) {
        shortMessage.pushMessage(HudShortStrings.resolve(text))
    }

    fun addGlobalMessage(name: String, text: String) {
        gameState.addLocalChatLine(name, text)
        pushChatHistory(name, text)
    }

    private fun pushChatHistory(name: String, text: String) {
        chatHistory.add(ChatHistoryMessage(name, text, System.currentTimeMillis()))
        // Only the newest 15 entries are kept; the oldest are dropped first.
        while (chatHistory.size > chatHistoryMaxItems) {
            chatHistory.removeAt(0)
        }
    }

    /** Добавляет строку в историю чата от имени своего игрока, не отправляя её в локальный чат. */
    fun pushChatHistoryOnly(text: String) {
        val hero = gameState.hero ?: return
        val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        // The local player's name is used when known; otherwise the fixed fallback is.
        val name = player?.name ?: "Я"
        pushChatHistory(name, text)
    }

    /** Квадратная текстура тумана: прозрачный центр, к краям плотнее, с шумом и горизонтальными полосами. */
    private fun buildStalkerFogLayer(size: Int): Texture {
        val pixmap = Pixmap(size, size, Pixmap.Format.RGBA8888)
        // With blending off, drawPixel writes alpha directly instead of mixing it with the cleared
        // pixel.
        pixmap.blending = Pixmap.Blending.None
        val s = size.toFloat()
        val center = s / 2f
        val innerRadius = 0.46f * s
        val fadeWidth = s * 0.22f
        for (y in 0 until size) {
            for (x in 0 until size) {
                val dx = x - center
                val dy = y - center
                val dist = sqrt(dx * dx + dy * dy)
                val noise = (hash(x, y) and 0x3ff) / 1023f
                // The fog starts at 46% of the size from the center and reaches full strength 22%
                // further out; the result is scaled to 0.72 and raised by 0.06, and every third
                // row gets 0.05 more.
                var alpha = clamp01((dist - innerRadius) / fadeWidth) * 0.72f + 0.06f
                if (y % 3 == 0) {
                    alpha += 0.05f
                }
                // The noise shifts alpha by at most ±0.05 before the final clamp to 0..1.
                pixmap.drawPixel(x, y, argb((clamp01(alpha + (noise - 0.5f) * 0.1f) * 255).toInt(), 14, 22, 14))
            }
        }
        val texture = Texture(pixmap)
        pixmap.dispose()
        return texture
    }

    /** Фон панели быстрых слотов: n стеклянных слотов и слот МЗА справа. */
    private fun buildGlassSlotsTexture(slotCount: Int = 4): Texture {
        val n = slotCount.coerceIn(4, 6)
        val w = fastSlotPanelLogicalW(n).toInt()
        // Height matches fastSlotLogicalH, 63.
        val pixmap = Pixmap(w, 63, Pixmap.Format.RGBA8888)
        pixmap.blending = Pixmap.Blending.None
        pixmap.setColor(0f, 0f, 0f, 0f)
        pixmap.fill()

        data class SR(val x0: Int, val y0: Int, val x1: Int, val y1: Int)

        fun drawGlassSlot(r: SR) {
            val width = r.x1 - r.x0
            val h = r.y1 - r.y0
            // Вертикальный градиент заливки
            for (y in r.y0 until r.y1) {
                val a = (y - r.y0).toFloat() / h * 0.12f + 0.28f
                for (x in r.x0 until r.x1) {
                    pixmap.setColor(0.07f, 0.08f, 0.09f, a)
                    pixmap.drawPixel(x, y)
                }
            }
            // Блик под верхней гранью
            pixmap.setColor(0.5f, 0.58f, 0.46f, 0.22f)
            for (x in r.x0 + 1 until r.x1 - 1) {
                pixmap.drawPixel(x, r.y0 + 1)
            }
            // Рамка
            pixmap.setColor(0.3f, 0.36f, 0.26f, 0.5f)
            for (x in r.x0 until r.x1) {
                pixmap.drawPixel(x, r.y0)
                pixmap.drawPixel(x, r.y1 - 1)
            }
            for (y in r.y0 until r.y1) {
                pixmap.drawPixel(r.x0, y)
                pixmap.drawPixel(r.x1 - 1, y)
            }
        }

        val slots = (0 until n).map { i ->
            val x0 = (i * 44f + 2f).toInt()
            SR(x0, 15, x0 + 43, 49)
        }
        val mzaX0 = (n * 44f + 2f + 10f).toInt()
        val mzaSlot = SR(mzaX0, 20, mzaX0 + 34, 49)
        for (r in slots) {
            drawGlassSlot(r)
        }
        drawGlassSlot(mzaSlot)
        val texture = Texture(pixmap)
        pixmap.dispose()
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        return texture
    }

    private companion object {
        private const val ITEM_MZA = "device_mza"
        private const val ITEM_MZA_1 = "device_mza_1"
        private const val ITEM_MZA_DONAT = "device_mza_donat"

        /** Логическая высота панели быстрых слотов */
        const val fastSlotLogicalH = 63f
        const val fastSlotBtnW = 44f
        const val fastSlotBlockGap = 10f

        /** Ширина слота МЗА */
        const val helpIconW = 34f

        /** n слотов (4..6) по 44px, левый отступ 2px, зазор 10px до слота МЗА, сам слот 34px и правый отступ 2px. */
        fun fastSlotPanelLogicalW(n: Int): Float =
            (n.coerceIn(4, 6) * fastSlotBtnW + 2f + fastSlotBlockGap + helpIconW + 2f)
    }
}
