package com.belvofen.pzoresources.items

/**
 * Every instance pairs a numeric id and a mutable stack count with its template; each subclass
 * narrows template to its own Template kind, so the sealed hierarchy mirrors the template kinds.
 */
sealed class Impl(
    val id: Int,
    var count: Int,
    open val template: Template,
) {

    companion object {
        /**
         * Upper bound for lootMobLevel on Item; the bound is not enforced within this class.
         */
        const val MAX_LOOT_MOB_LEVEL = 15
    }

    class Item(
        id: Int, count: Int, override val template: Template.Item,
        var lootMobLevel: Int = 0,
        var keepOnDeath: Boolean = false,
    ) : Impl(id, count, template)

    /**
     * durMax and dur both default to the template's durMax, so a new weapon starts fully repaired;
     * bullets starts at zero with no loaded ammo type.
     */
    class Weapon(
        id: Int, count: Int, override val template: Template.Weapon,
        var bullets: Int = 0,
        var durMax: Int = template.durMax,
        var dur: Int = template.durMax,
        /** Тип заряженных патронов. */
        var loadedAmmoType: String? = null,
        /** Опциональный скин оружия для конкретной инстанции. */
        var weaponSkin: String? = null,
    ) : Impl(id, count, template)

    /**
     * Armor resistances default to zero per instance, while durability starts full from the
     * template.
     */
    class Armor(
        id: Int, count: Int, override val template: Template.Armor,
        var fizarmor: Int = 0,
        var ellarmor: Int = 0,
        var pullarmor: Int = 0,
        var chemarmor: Int = 0,
        var firearmor: Int = 0,
        var radiationProtection: Int = 0,
        var durMax: Int = template.durMax,
        var dur: Int = template.durMax,
    ): Impl(id, count, template)

    class Boots(
        id: Int, count: Int, override val template: Template.Boots,
        var durMax: Int = template.durMax,
        var dur: Int = template.durMax,
    ) : Impl(id, count, template)

    class Device(
        id: Int, count: Int, override val template: Template.Device,
    ) : Impl(id, count, template)

    /**
     * Sentinels differ per field: solutionEndMs uses 0, solutionHoldEndMs uses Long.MIN_VALUE,
     * solutionHoldLeftMs uses -1 and lastSyncedChargePct uses -1, so check each against its own
     * value.
     */
    class Container(
        id: Int,
        count: Int,
        override val template: Template.Container,
        /** type_item хранимого артефакта или null. */
        var storedArtifactType: String? = null,
        /** Оставшийся заряд хранимого артефакта в мс. */
        var storedArtifactChargeRemainingMs: Long = 0L,
        /** Остаток использований; по умолчанию — максимум из шаблона. */
        var usesLeft: Int = template.maxUses,
        var solutionKind: String? = null,
        /** Окончание эффекта решения, мс; 0 — нет. */
        var solutionEndMs: Long = 0L,
        /** Окончание удержания эффекта решения, мс; [Long.MIN_VALUE] — нет активной длительности. */
        var solutionHoldEndMs: Long = Long.MIN_VALUE,
        /** Остаток удержания эффекта решения, мс; -1 — нет. */
        var solutionHoldLeftMs: Long = -1L,
        var onBelt: Boolean = false,
        var extraStored: String = "",
        /** Последний синхронизированный процент заряда; -1 — ещё не синхронизирован. */
        var lastSyncedChargePct: Int = -1,
    ) : Impl(id, count, template)

    /**
     * chargeEndMs of 0 is the default for a fresh artifact.
     */
    class Artifact(
        id: Int,
        count: Int,
        override val template: Template.Artifact,
        /** Окончание заряда (мс). */
        var chargeEndMs: Long = 0L,
    ) : Impl(id, count, template)
}
