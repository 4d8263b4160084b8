/*
 * Defines the Battle Pass quest kinds and how daily and weekly slots get theirs. Each slot
 * template fixes only a category, and resolveDailyKind or resolveWeeklyKind turns that category,
 * the period key and the slot index into a concrete kind by rotating through the hunt or loot
 * pool. Special slots carry fixed kinds instead. labels builds the Russian kind, target and
 * description strings, and isHuntKind and isLootCounterKind classify kinds. At QUEST_XP_REWARD of
 * 12, 303 rewards cover the 3625 XP of the full track.
 */
package com.belvofen.pzoresources.battlepass

/**
 * Типы заданий и отображение. Ежедневные/еженедельные задачи выбираются
 * из пула по кругу в зависимости от ключа периода и номера слота.
 */
object BattlePassQuestCatalog {

    enum class QuestSlotCategory { HUNT, LOOT }

    /**
     * The category picks the rotation pool. The resolvers here never read target or premiumOnly.
     */
    data class RotatingSlotTemplate(
        val category: QuestSlotCategory,
        val target: Int,
        val premiumOnly: Boolean
    )

    enum class RowKind { DAILY, WEEKLY, SPECIAL }

    enum class TrackKind {
        HUNT_ZOMBIE,
        HUNT_KABAN,
        HUNT_DOG,
        HUNT_BANDIT,
        HUNT_PLAYER,
        LOOT_MUTANT_PARTS,
        LOOT_WEAPON_PARTS,
        LOOT_ARTIFACTS,
        LOOT_ARTIFACT_T4,
        WEAPON_MODIFY,
        SPEND_MONEY,
        BONFIRE_COOK,
        MYSTERY,
    }

    /**
     * rotatingKind selects from this array by position, so reordering or resizing it changes which
     * kind each slot shows for a given period.
     */
    private val HUNT_POOL = arrayOf(
        TrackKind.HUNT_ZOMBIE,
        TrackKind.HUNT_KABAN,
        TrackKind.HUNT_DOG,
        TrackKind.HUNT_BANDIT
    )

    private val LOOT_POOL = arrayOf(
        TrackKind.LOOT_MUTANT_PARTS,
        TrackKind.LOOT_WEAPON_PARTS,
        TrackKind.LOOT_ARTIFACTS
    )

    /** Шаблоны ежедневных слотов (тип задания в слоте меняется от дня к дню). */
    val DAILY_SLOT_TEMPLATES: List<RotatingSlotTemplate> = listOf(
        RotatingSlotTemplate(QuestSlotCategory.HUNT, 20, false),
        RotatingSlotTemplate(QuestSlotCategory.HUNT, 20, false),
        RotatingSlotTemplate(QuestSlotCategory.LOOT, 40, false),
        RotatingSlotTemplate(QuestSlotCategory.HUNT, 20, false),
        RotatingSlotTemplate(QuestSlotCategory.LOOT, 10, true),
        RotatingSlotTemplate(QuestSlotCategory.LOOT, 10, true)
    )

    /**
     * Weekly slots rotate through the same pools with the same formula as daily ones, keyed by
     * week instead of day.
     */
    val WEEKLY_SLOT_TEMPLATES: List<RotatingSlotTemplate> = listOf(
        RotatingSlotTemplate(QuestSlotCategory.LOOT, 50, false),
        RotatingSlotTemplate(QuestSlotCategory.LOOT, 50, false),
        RotatingSlotTemplate(QuestSlotCategory.HUNT, 100, false),
        RotatingSlotTemplate(QuestSlotCategory.HUNT, 100, false),
        RotatingSlotTemplate(QuestSlotCategory.HUNT, 100, true),
        RotatingSlotTemplate(QuestSlotCategory.LOOT, 200, true)
    )

    /** Slot definitions for special quests UI (kind, target, premiumOnly). */
    val SPECIAL_SLOTS: List<Triple<TrackKind, Int, Boolean>> = listOf(
        Triple(TrackKind.LOOT_ARTIFACT_T4, 5, false),
        Triple(TrackKind.WEAPON_MODIFY, 2, false),
        Triple(TrackKind.HUNT_PLAYER, 20, false),
        Triple(TrackKind.SPEND_MONEY, 1_000_000, false),
        Triple(TrackKind.BONFIRE_COOK, 50, false),
        Triple(TrackKind.MYSTERY, 1, false)
    )

    /** Каждый квест даёт +12 XP. */
    const val QUEST_XP_REWARD = 12

    fun resolveDailyKind(slotIndex: Int, dayKey: Long): TrackKind =
        resolveRotatingKind(DAILY_SLOT_TEMPLATES, slotIndex, dayKey)

    fun resolveWeeklyKind(slotIndex: Int, weekKey: Long): TrackKind =
        resolveRotatingKind(WEEKLY_SLOT_TEMPLATES, slotIndex, weekKey)

    private fun resolveRotatingKind(templates: List<RotatingSlotTemplate>, slotIndex: Int, periodKey: Long): TrackKind {
        // An out-of-range slot index borrows the first template's category, but the original index
        // still shifts the rotation below.
        val template = templates.getOrElse(slotIndex) { templates.first() }
        return when (template.category) {
            QuestSlotCategory.HUNT -> rotatingKind(HUNT_POOL, periodKey, slotIndex)
            QuestSlotCategory.LOOT -> rotatingKind(LOOT_POOL, periodKey, slotIndex)
        }
    }

    private fun rotatingKind(pool: Array<TrackKind>, periodKey: Long, slotIndex: Int): TrackKind {
        // Example: daily slot 2 (LOOT) with dayKey 5 gives (5 + 2) % 3 = 1, which is
        // LOOT_WEAPON_PARTS. Daily hunt slots 0, 1 and 3 have offsets that are distinct mod 4, so
        // on any one day they show three different hunts. A negative key yields a negative
        // remainder, which coerceIn clamps to 0.
        val basePick = ((periodKey + slotIndex) % pool.size).toInt().coerceIn(0, pool.size - 1)
        return pool[basePick]
    }

    data class TaskLabels(
        val kindLabelRu: String,
        val targetLabelRu: String,
        val descriptionRu: String
    )

    /**
     * The target only goes into the description text, and MYSTERY hides every field and ignores
     * it.
     */
    fun labels(kind: TrackKind, target: Int): TaskLabels = when (kind) {
        TrackKind.HUNT_ZOMBIE -> TaskLabels(
            "Охота", "Зомби", "Убить $target зомби"
        )
        TrackKind.HUNT_KABAN -> TaskLabels(
            "Охота", "Кабаны", "Убить $target кабанов"
        )
        TrackKind.HUNT_DOG -> TaskLabels(
            "Охота", "Собаки", "Убить $target собак"
        )
        TrackKind.HUNT_BANDIT -> TaskLabels(
            "Охота", "Бандиты", "Убить $target бандитов"
        )
        TrackKind.HUNT_PLAYER -> TaskLabels(
            "Особое", "Охота", "Убить $target игроков"
        )
        TrackKind.LOOT_MUTANT_PARTS -> TaskLabels(
            "Поиск", "Части мутантов", "Собрать $target частей мутантов"
        )
        TrackKind.LOOT_WEAPON_PARTS -> TaskLabels(
            "Поиск", "Детали", "Найти $target деталей оружия"
        )
        TrackKind.LOOT_ARTIFACTS -> TaskLabels(
            "Поиск", "Артефакты", "Найти $target артефактов"
        )
        TrackKind.LOOT_ARTIFACT_T4 -> TaskLabels(
            "Особое", "Синтез", "Синтезировать $target артефактов T4"
        )
        TrackKind.WEAPON_MODIFY -> TaskLabels(
            "Особое", "Модификация", "Выполнить $target модификации"
        )
        TrackKind.SPEND_MONEY -> TaskLabels(
            "Особое", "Транжира", "Потратить $target валюты"
        )
        TrackKind.BONFIRE_COOK -> TaskLabels(
            "Особое", "Повар", "Изготовить $target блюд на костре"
        )
        TrackKind.MYSTERY -> TaskLabels("???", "???", "???")
    }

    /**
     * Includes HUNT_PLAYER, which appears only among the special slots and not in the rotating
     * hunt pool.
     */
    fun isHuntKind(kind: TrackKind): Boolean = kind in setOf(
        TrackKind.HUNT_ZOMBIE,
        TrackKind.HUNT_KABAN,
        TrackKind.HUNT_DOG,
        TrackKind.HUNT_BANDIT,
        TrackKind.HUNT_PLAYER,
    )

    /**
     * LOOT_ARTIFACT_T4 counts as loot here even though it is a special-slot kind. WEAPON_MODIFY,
     * SPEND_MONEY, BONFIRE_COOK and MYSTERY belong to neither helper.
     */
    fun isLootCounterKind(kind: TrackKind): Boolean = kind in setOf(
        TrackKind.LOOT_MUTANT_PARTS,
        TrackKind.LOOT_WEAPON_PARTS,
        TrackKind.LOOT_ARTIFACTS,
        TrackKind.LOOT_ARTIFACT_T4,
    )
}
