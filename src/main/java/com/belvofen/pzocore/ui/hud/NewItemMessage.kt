/*
 * A HUD toast that queues short notifications (items, experience, achievements, info text, stash
 * events, reputation, bounty quests) and shows them one at a time as a coloured plate that slides
 * in from the right, stays, and slides out. The public set*Window methods only add entries to a
 * concurrent deque, removing duplicate items and merging experience. The act method runs a
 * four-state machine: it polls the next entry, calls applyEntry to restyle the shared icon,
 * labels, cells and sizes, then moves viewTable.x inside group. A wall-clock watchdog resets the
 * plate if one showing runs past MAX_VISIBLE_MS.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.Value
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.utils.DrawUtils
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * Fills its parent and clips its children, with group placed in a single right-aligned cell, so
 * the part of the plate beyond the group edge is hidden.
 */
class NewItemMessage(private val skin: Skin) : Table() {
    /**
     * act moves through these phases in a fixed cycle: WaitForShowing, BeginShowing, Show,
     * EndShowing, then back to WaitForShowing.
     */
    private sealed class State {
        object WaitForShowing : State()
        object BeginShowing : State()
        object Show : State()
        object EndShowing : State()
    }

    /** Элемент очереди показа. */
    private sealed class Entry {
        data class Item(val typeItem: String) : Entry()
        /** [amount] может расти при сливе в «последний» элемент очереди той же ветки. */
        data class Exp(val branchId: Int, var amount: Int) : Entry()
        data class Achievement(val name: String) : Entry()
        /** Универсальное сообщение для HUD. */
        data class Info(val text: String) : Entry()
        data class StashSpawn(val text: String) : Entry()
        data class StashFound(val text: String) : Entry()
        data class StashExpired(val text: String) : Entry()
        data class Repa(val location: String, val amount: Int) : Entry()
        data class BarBountyQuest(val subtitle: String) : Entry()
    }

    /**
     * The set*Window methods append at the tail and act takes from the head, one entry each time
     * the plate is idle; setExpWindow can also change the tail entry in place.
     */
    private val queue = ConcurrentLinkedDeque<Entry>()

    /**
     * The width of this group always equals slideWidth; viewTable moves inside it from x =
     * slideWidth (out of view on the right) to x = 0 (fully shown).
     */
    private val group = Group().apply {
        width = WIDTH_MOVEMENT_DEFAULT
        height = 50f
        isTransform = true
    }

    private val viewTable = Table().apply {
        left()
        top()
    }

    private val itemIcon = Image().apply { isVisible = true }
    /**
     * Обводка — сдвиги в [OutlinedLabel.draw].
     */
    private val titleLabel = OutlinedLabel(tr("Добавлен"), skin).apply {
        setFontScale(0.85f)
    }

    private val subLabel = OutlinedLabel(tr("предмет"), skin).apply {
        setFontScale(0.85f)
    }

    /**
     * The length of the Show phase in stateTime units; applyEntry sets it for each entry.
     */
    private var currentShowTime: Float = DEFAULT_SHOW_TIME
    private var current: Entry? = null
    /** Когда текущее окно начало показываться (ms); используется as watchdog, чтобы гарантированно сбросить HUD. */
    private var shownAtMs: Long = 0L
    private var state: State = State.WaitForShowing
    /**
     * Adds up SPEED * delta within the current phase and is reset to 0 at every change of phase.
     */
    private var stateTime = 0f
    /**
     * How far the plate travels, which is also the group width; it is 150 unless an Info or
     * StashSpawn entry widens it.
     */
    private var slideWidth: Float = WIDTH_MOVEMENT_DEFAULT

    /** Текстовый блок между иконкой и краем (для широких сообщений про тайник). */
    private val toastTextStack: Table
    private lateinit var toastTextStackCell: Cell<Table>

    /**
     * A label with a 1px black outline, made by drawing the text four times shifted left, right,
     * down and up before drawing it in its own colour.
     */
    private class OutlinedLabel(text: String, skin: Skin) : Label(text, skin) {
        private val outline = Color(0f, 0f, 0f, 1f)
        private val tmp = Color()
        fun setText(v: String) = super.setText(v)
        override fun draw(batch: Batch, parentAlpha: Float) {
            val x = getX()
            val y = getY()
            // Copies the label's colour first, because assigning outline to color overwrites it;
            // the original position is also restored afterwards, so layout sees no shift.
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

    /**
     * viewTable holds a 22x22 icon followed by a 124-wide column with the title and subtitle;
     * group starts hidden, with the plate placed off to the right.
     */
    init {
        setClip(true)

        viewTable.apply {
            add(itemIcon)
                .size(22f, 22f)
                .padLeft(6f)
                .padTop(10f)
                .padRight(6f)
            toastTextStack = Table().apply {
                left()
                top()
                add(titleLabel).left().row()
                add(subLabel).left().row()
            }

            toastTextStackCell = add(toastTextStack)
                .left()
                .padTop(6f)
                .width(124f)
            setBackground(DrawUtils.generateDrawableColor(Color(0.12f, 0.2f, 0.55f, 1f)))
            setFillParent(true)
            pack()
        }

        setFillParent(true)

        group.addActor(viewTable)

        group.isVisible = false
        viewTable.x = slideWidth
        right().add(group)
        pack()
    }

    /**
     * Allows at most one pending item toast: a request is dropped while an item plate is on screen
     * or while any Item is already queued, and the queued entry keeps its own typeItem.
     */
    fun setItemWindow(typeItem: String) {
        // пока показывается предмет, новый не ставим
        if (current is Entry.Item && state !is State.WaitForShowing) return
        // если такое уже лежит в очереди, не дублируем
        if (queue.any { it is Entry.Item }) return
        queue.add(Entry.Item(typeItem))
    }

    /**
     * Merges only while the plate is sliding in or being shown; for example, if Exp(1, 10) is in
     * Show, a call with (1, 5) gives 15 and the title updates at once, but during EndShowing the
     * amount is queued instead.
     */
    fun setExpWindow(branchId: Int, amount: Int) {
        // сливаем в показываемое сообщение той же ветки или в последний Exp очереди той же ветки
        val cur = current
        if (cur is Entry.Exp && cur.branchId == branchId && (state is State.Show || state is State.BeginShowing)) {
            cur.amount += amount
            titleLabel.setText(ClientLocale.format("Получено %d", cur.amount))
            return
        }
        // Only the very last queued entry can take the merge, so with a queue of [Exp(0,3),
        // Achievement], a call with (0, 2) appends a new Exp(0,2).
        val tail = queue.peekLast()
        if (tail is Entry.Exp && tail.branchId == branchId) {
            tail.amount += amount
        } else {
            queue.add(Entry.Exp(branchId, amount))
        }
    }

    fun setAchievementWindow(name: String) {
        // ачивки просто в очередь
        queue.add(Entry.Achievement(name))
    }

    fun setInfoWindow(text: String) {
        queue.add(Entry.Info(text))
    }

    fun setStashSpawnWindow(text: String) {
        queue.add(Entry.StashSpawn(text))
    }

    fun setStashFoundWindow(text: String) {
        queue.add(Entry.StashFound(text))
    }

    fun setStashExpiredWindow(text: String) {
        queue.add(Entry.StashExpired(text))
    }

    fun setRepaWindow(location: String, amount: Int) {
        queue.add(Entry.Repa(location, amount))
    }

    fun setBarBountyQuestWindow(subtitle: String) {
        queue.add(Entry.BarBountyQuest(subtitle))
    }

    override fun act(delta: Float) {
        // Защита от "залипшего" окна.
        // Сносим из очереди только Item, а остальные не трогаем.
        if (state !is State.WaitForShowing && shownAtMs > 0L) {
            // Uses wall-clock time rather than stateTime, so frames where act is not called still
            // count; a normal cycle takes 5.2 s (1.1 + 3 + 1.1) and Info takes 8.2 s, both under
            // 12 s.
            if (System.currentTimeMillis() - shownAtMs > MAX_VISIBLE_MS) {
                // оставляем остальные окна в очереди, но не даём HUD зависнуть визуально
                queue.removeIf { it is Entry.Item }
                stateTime = 0f
                current = null
                state = State.WaitForShowing
                viewTable.x = slideWidth
                group.isVisible = false
                shownAtMs = 0L
                super.act(delta)
                return
            }
        }

        when (state) {
            is State.WaitForShowing -> {
                viewTable.x = slideWidth
                group.isVisible = false

                // Stays hidden while nothing is queued, with the plate kept at the right edge.
                if (queue.isEmpty()) return super.act(delta)

                val next = queue.poll()
                current = next
                // The entry is applied before the group becomes visible, so the first visible
                // frame already shows the new text and size.
                applyEntry(next)
                group.isVisible = true
                shownAtMs = System.currentTimeMillis()
                stateTime = 0f
                state = State.BeginShowing
            }

            is State.BeginShowing -> {
                // progress runs from 0 to 1 over ANIMATION_TIME; for example, with slideWidth 150
                // and stateTime 0.55, x = 150 * (1 - 0.5) = 75.
                stateTime += SPEED * delta
                if (stateTime > ANIMATION_TIME) {
                    stateTime = 0f
                    state = State.Show
                    return super.act(delta)
                }
                // выезд из-за правого края (Group шириной slideWidth)
                val progress = (stateTime / ANIMATION_TIME)
                viewTable.x = (slideWidth * (1f - progress))
            }

            is State.Show -> {
                stateTime += SPEED * delta
                // Holds the plate at x = 0 until stateTime passes currentShowTime.
                if (stateTime > currentShowTime) {
                    stateTime = 0f
                    state = State.EndShowing
                    return super.act(delta)
                }
                viewTable.x = 0f
            }

            is State.EndShowing -> {
                // The reverse slide, from x = 0 to slideWidth; when it ends, current is cleared
                // and the next frame polls the next entry.
                stateTime += SPEED * delta
                if (stateTime > ANIMATION_TIME) {
                    stateTime = 0f
                    current = null
                    state = State.WaitForShowing
                    return super.act(delta)
                }
                val progress = (stateTime / ANIMATION_TIME)
                viewTable.x = (slideWidth * progress)
            }
        }

        super.act(delta)
    }

    /**
     * Because the widgets are shared, every call first restores the defaults (width 150, height
     * 50, no wrapping, column widths 124/120, scale 0.85, white text) and then applies the changes
     * for the entry type.
     */
    private fun applyEntry(e: Entry) {
        val stashLine = e is Entry.StashSpawn || e is Entry.StashFound || e is Entry.StashExpired
        // Each of the three stash types gets 5.5 units, Info gets 6, and the rest get 3.
        currentShowTime = when {
            e is Entry.StashSpawn -> 5.5f
            stashLine -> 5.5f
            e is Entry.Info -> INFO_SHOW_TIME
            else -> DEFAULT_SHOW_TIME
        }
        slideWidth = WIDTH_MOVEMENT_DEFAULT
        group.setSize(slideWidth, 50f)
        subLabel.setWrap(false)
        toastTextStackCell.width(124f)
        toastTextStack.getCell(subLabel)?.width(120f)
        titleLabel.setWrap(false)
        // Undoes a fixed width set earlier by constrainTitleWidth; in Table layout a max width of
        // zero means no limit.
        toastTextStack.getCell(titleLabel)?.apply {
            minWidth(Value.minWidth)
            prefWidth(Value.prefWidth)
            maxWidth(Value.zero)
        }
        titleLabel.setFontScale(0.85f)
        subLabel.setFontScale(0.85f)
        titleLabel.color = Color.WHITE
        subLabel.color = Color.WHITE
        when (e) {
            is Entry.Item -> {
                itemIcon.isVisible = true
                itemIcon.drawable = ItemsRepo.getImage(e.typeItem).drawable
                titleLabel.setText(tr("Добавлен"))
                subLabel.setText(tr("предмет"))
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.12f, 0.2f, 0.55f, 1f))
            }

            is Entry.Exp -> {
                itemIcon.isVisible = false
                // Branch ids 0, 1 and 2 have their own words; any other id falls back to a generic
                // one.
                val branch = when (e.branchId) {
                    0 -> tr("боя")
                    1 -> tr("выживания")
                    2 -> tr("поддержки")
                    else -> tr("опыта")
                }
                titleLabel.setText(ClientLocale.format("Получено %d", e.amount))
                subLabel.setText(ClientLocale.format("опыта %s", branch))
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.08f, 0.3f, 0.1f, 1f))
            }

            is Entry.Achievement -> {
                itemIcon.isVisible = false
                titleLabel.setText(tr("Получено"))
                subLabel.setText(ClientLocale.format("достижение: %s", e.name))
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.35f, 0.22f, 0.05f, 1f))
            }

            is Entry.Info -> {
                itemIcon.isVisible = false
                subLabel.setText("")
                // The width is 52% of the stage width, clamped to 220..340, with 800 assumed when
                // not on a stage; for example, stage 1280 gives 340 and a wrap width of 316, and
                // stage 300 gives 220 and a wrap width of 196.
                val viewport = stage?.width ?: 800f
                val wDyn = (viewport * 0.52f).coerceIn(220f, INFO_PLATE_WIDTH)
                val wrapW = (wDyn - 24f).coerceAtLeast(160f)
                titleLabel.setWrap(true)
                titleLabel.setAlignment(Align.left)
                titleLabel.setText(tr(e.text))
                constrainTitleWidth(wrapW)
                // The layout is forced so that getPrefHeight reflects the text wrapped at the new
                // width; for example, a pref height of 70 gives a plate 90 high, clamped to
                // 50..220.
                titleLabel.invalidate()
                titleLabel.layout()
                val targetH = (titleLabel.getPrefHeight() + 20f).coerceAtLeast(50f).coerceAtMost(220f)
                slideWidth = wDyn
                group.setSize(slideWidth, targetH)
                // viewTable is sized by hand because its parent is a plain Group that does not lay
                // out its children.
                viewTable.setSize(slideWidth, targetH)
                viewTable.layout()
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.1f, 0.45f, 0.12f, 1f))
            }

            is Entry.StashSpawn -> {
                itemIcon.isVisible = false
                titleLabel.setText(tr("Тайник"))
                subLabel.setWrap(true)
                subLabel.setText(e.text)
                // Широкая колонка с переносом текста
                constrainTitleWidth(INFO_TEXT_WIDTH)
                toastTextStack.getCell(subLabel)?.width(INFO_TEXT_WIDTH)
                slideWidth = INFO_PLATE_WIDTH
                group.setSize(slideWidth, 50f)
                viewTable.width = slideWidth
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.4f, 0.16f, 0.56f, 1f))
            }

            is Entry.StashFound -> {
                itemIcon.isVisible = false
                titleLabel.setText(tr("Тайник"))
                subLabel.setText(e.text)
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.4f, 0.16f, 0.56f, 1f))
            }

            is Entry.StashExpired -> {
                itemIcon.isVisible = false
                titleLabel.setText(tr("Тайник"))
                subLabel.setText(e.text)
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.4f, 0.16f, 0.56f, 1f))
            }

            is Entry.Repa -> {
                itemIcon.isVisible = false
                titleLabel.setText(ClientLocale.format("Репутация +%d", e.amount))
                // Known location keys get a place name; any other key falls back to a default
                // name.
                val place = when (e.location) {
                    "kordon" -> tr("Кордона")
                    "svalka" -> tr("Свалки")
                    "lyubech" -> tr("Любеча")
                    else -> tr("бармена")
                }
                subLabel.setText(place)
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.42f, 0.06f, 0.08f, 1f))
            }

            is Entry.BarBountyQuest -> {
                itemIcon.isVisible = false
                titleLabel.setText(tr("Получено задание"))
                val sub = e.subtitle
                // A blank subtitle, including an empty one, is replaced by the default quest text.
                subLabel.setText(if (sub.isBlank()) tr("Помощь бару") else sub)
                viewTable.background = DrawUtils.generateDrawableColor(Color(0.52f, 0.26f, 0.04f, 1f))
            }
        }
        // group is a plain Group, so its new size reaches this table's cell only on a new layout.
        invalidate()
    }

    /** Фиксирует ширину заголовка и колонки текста. */
    private fun constrainTitleWidth(w: Float) {
        // Sets the label width and pins the min, pref and max width of the title cell, plus the
        // column cell width, to w, so the Table lays out the wrapped text at exactly that width.
        titleLabel.width = w
        toastTextStackCell.width(w)
        toastTextStack.getCell(titleLabel)?.apply {
            width(w)
            minWidth(w)
            prefWidth(w)
            maxWidth(w)
        }
    }

    /**
     * Durations are in stateTime units, and since SPEED is 1 they track the delta seconds passed
     * to act; MAX_VISIBLE_MS is in milliseconds and is longer than the 8.2 s Info cycle.
     */
    companion object {
        private const val DEFAULT_SHOW_TIME = 3f
        /** Универсальные сообщения HUD висят дольше. */
        private const val INFO_SHOW_TIME = 6f
        private const val ANIMATION_TIME = 1.1f
        private const val SPEED = 1f
        private const val WIDTH_MOVEMENT_DEFAULT = 150f
        private const val INFO_PLATE_WIDTH = 340f
        private const val INFO_TEXT_WIDTH = 316f
        private const val MAX_VISIBLE_MS: Long = 12_000L
    }
}
