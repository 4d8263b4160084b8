package com.belvofen.pzoresources.items

import org.json.JSONObject

/**
 * Контейнеры для артефактов на 1/2/3 слота и растворы для них.
 */
object ArtifactContainerCatalog {

    const val FULL_SOLUTION_MS = 12 * 60 * 60_000L
    const val FULL_STABLE_SOLUTION_MS = 12 * 60 * 60_000L
    const val FULL_UNSTABLE_SOLUTION_MS = 24 * 60 * 60_000L
    const val SLOT1 = "item_container_ksza1" // 1 слот
    const val SLOT2 = "item_container_art_2" // 2 слота
    const val SLOT3 = "item_container_art_3" // 3 слота
    const val STABLE = "item_solution_stable"
    const val UNSTABLE = "item_solution_unstable"
    const val TOKEN = "item_pzo_token"

    const val BOTTLE = "item_empty_bottle"
    const val DUST = "item_anom_dust"
    /** Диапазон количества пыли по уровню (tier). */
    fun dustRange(tier: Int): IntRange = when (tier) {
        1 -> 5..10
        2 -> 10..20
        3 -> 25..40
        else -> 50..70
    }
    const val BARMAN_TOKEN_PRICE = 2500

    /** Типы раствора в solutionKind. */
    const val KIND_STABLE = "s"
    const val KIND_UNSTABLE = "u"

    fun isManaged(typeItem: String): Boolean =
        typeItem == SLOT1 || typeItem == SLOT2 || typeItem == SLOT3

    /** Число слотов по типу контейнера: 1/2/3. */
    fun slots(typeItem: String): Int = when (typeItem) {
        SLOT2 -> 2
        SLOT3 -> 3
        else -> 1
    }

    /**
     * Доля полного заряда раствора, которая достаётся контейнеру.
     *  • 1 слот → 100%
     *  • 2 слота → 50%
     *  • 3 слота → 30%
     */
    fun pourPercent(typeItem: String): Int = when (slots(typeItem)) {
        1 -> 100
        2 -> 50
        else -> 30
    }

    /** Полный заряд раствора (общий, не за контейнер). */
    fun fullSolutionMs(kind: String?): Long =
        if (kind == KIND_UNSTABLE) FULL_UNSTABLE_SOLUTION_MS else FULL_STABLE_SOLUTION_MS

    /** Заряд раствора для контейнера; равен полному заряду раствора. */
    fun solutionDurationMs(kind: String, typeItem: String): Long =
        fullSolutionMs(kind)

    /** Сколько артефактов в составе (1 основной + дополнительные). */
    fun occupied(container: Impl.Container): Int =
        (if (container.storedArtifactType != null) 1 else 0) +
            parseExtra(container.extraStored).size

    fun hasArtifact(container: Impl.Container): Boolean =
        occupied(container) > 0

    /** Раствор (стабильный или нестабильный) ещё активен? */
    fun solutionActive(container: Impl.Container, now: Long): Boolean =
        !container.solutionKind.isNullOrBlank() &&
            if (!hasArtifact(container)) heldSolutionLeftMs(container, now) > 0L
            else container.solutionEndMs > now

    /**
     * Остаток раствора в пустом контейнере стоит на паузе.
     *
     * Когда меняется конец полосы [Impl.Container.solutionEndMs], запоминаем его и остаток
     * на этот момент; дальше возвращаем сохранённый остаток.
     */
    fun heldSolutionLeftMs(container: Impl.Container, now: Long): Long {
        if (hasArtifact(container)) {
            container.solutionHoldEndMs = Long.MIN_VALUE
            container.solutionHoldLeftMs = -1L
            return solutionTimeLeftMs(container, now)
        }
        if (container.solutionHoldEndMs != container.solutionEndMs) {
            container.solutionHoldEndMs = container.solutionEndMs
            container.solutionHoldLeftMs = (container.solutionEndMs - now).coerceAtLeast(0L)
        }
        return container.solutionHoldLeftMs.coerceAtLeast(0L)
    }

    /**
     * В контейнер разрешена загрузка артефакта ТОЛЬКО если есть активный раствор
     * (стабильный или нестабильный) и контейнер не на ленте.
     */
    fun acceptsArtifact(container: Impl.Container, now: Long): Boolean {
        if (!solutionActive(container, now)) return false
        if (container.onBelt) return false
        return container.solutionKind == KIND_STABLE ||
            container.solutionKind == KIND_UNSTABLE
    }

    /**
     * Можно ли этот раствор в контейнер.
     *  • 1 контейнер не может иметь два раствора одновременно (смена типа — только
     *    после растворения текущего).
     *  • Нестабильный раствор нельзя вливать в контейнер на ленте.
     */
    fun canAcceptPour(container: Impl.Container, kind: String, now: Long): Boolean {
        if (!isManaged(container.template.typeItem)) return false
        val existing = container.solutionKind
        if (existing != null && existing != kind && solutionActive(container, now)) return false // нельзя смешивать
        // Нестабильный раствор нельзя вливать, если банка выложена на ленту.
        if (kind == KIND_UNSTABLE && container.onBelt) return false
        // Тот же активный раствор доливаем, только если заряд меньше 100%.
        if (existing == kind && solutionActive(container, now)) {
            return chargePercent(container, now) < 100
        }
        return true
    }

    /** Заполнение растворителя 0..100%. */
    fun chargePercent(container: Impl.Container, now: Long): Int {
        val kind = container.solutionKind ?: return 0
        if (container.solutionEndMs <= 0L) return 0
        val full = solutionDurationMs(kind, container.template.typeItem)
        if (full <= 0L) return 0
        val left = if (hasArtifact(container)) (container.solutionEndMs - now).coerceAtLeast(0L)
            else heldSolutionLeftMs(container, now)
        return (left * 100L / full).toInt().coerceIn(0, 100)
    }

    /** Таймер раствора. */
    fun solutionTimeLeftMs(container: Impl.Container, now: Long): Long {
        if (container.solutionKind.isNullOrBlank()) return 0L
        val raw = if (!hasArtifact(container)) heldSolutionLeftMs(container, now)
        else if (container.solutionEndMs > now) container.solutionEndMs - now else 0L
        return raw.coerceAtMost(fullSolutionMs(container.solutionKind))
    }

    // ── Дополнительные слоты: extraStored в формате "type,remainMs|type,remainMs" ──

    fun parseExtra(raw: String): List<Pair<String, Long>> {
        if (raw.isBlank()) return mutableListOf()
        val out = mutableListOf<Pair<String, Long>>()
        for (chunk in raw.split('|')) {
            val sep = chunk.lastIndexOf(',')
            if (sep <= 0) continue
            val type = chunk.substring(0, sep).trim()
            val rem = chunk.substring(sep + 1).toLongOrNull() ?: continue
            if (type.isNotEmpty()) out.add(type to rem)
        }
        return out
    }

    fun formatExtra(slots: List<Pair<String, Long>>): String =
        slots.joinToString("|") { "${it.first},${it.second}" }

// ── Синк состояния контейнера ─────────────────────────────────────────────
// Неуправляемый контейнер без состояния даёт пустую строку.

    fun encodeSync(container: Impl.Container): String {
        if (!isManaged(container.template.typeItem) && !container.onBelt && container.solutionKind == null &&
            container.extraStored.isEmpty() &&
            container.storedArtifactChargeRemainingMs == 0L && container.solutionEndMs == 0L
        ) return ""
        return "${if (container.onBelt) "1" else "0"}" +
            "${container.solutionKind?.takeIf { it.isNotBlank() } ?: "-"}" +
            "${container.solutionEndMs}" +
            "${container.storedArtifactChargeRemainingMs}" +
            container.extraStored
    }

    fun applySync(container: Impl.Container, raw: String) {
        if (!raw.startsWith("")) return
        var onBelt = false
        var sol: String? = null
        var end = 0L
        var rem = 0L
        var extra = ""
        for (part in raw.split(*charArrayOf())) {
            val eq = part.indexOf('=')
            if (eq <= 0) continue
            val v = part.substring(eq + 1)
            when (part.substring(0, eq)) {
                "" -> onBelt = v == "1"
                "" -> sol = v.takeIf { it.isNotEmpty() && it != "-" }
                "" -> end = v.toLongOrNull() ?: 0L
                "" -> rem = v.toLongOrNull() ?: 0L
                "" -> extra = v
            }
        }
        container.onBelt = onBelt
        container.solutionKind = sol
        container.solutionEndMs = end
        container.storedArtifactChargeRemainingMs = rem
        container.extraStored = extra
    }

    fun writePausedRemain(json: JSONObject, container: Impl.Container, now: Long) {
        if (!hasArtifact(container)) {
            container.solutionKind?.takeIf { it.isNotBlank() }?.let {
                json.put("solutionRemainMs", heldSolutionLeftMs(container, now))
            }
        }
    }

    fun restorePausedRemain(
        container: Impl.Container,
        obj: JSONObject,
        now: Long,
    ) {
        if (!hasArtifact(container) && !container.solutionKind.isNullOrBlank()) {
            if (!obj.has("solutionRemainMs")) return
            val rem = obj.optLong("solutionRemainMs", 0L)
                .coerceIn(0L, fullSolutionMs(container.solutionKind))
            container.solutionEndMs = if (rem > 0L) now + rem else 0L
        }
    }
}
