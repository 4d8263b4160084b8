package com.belvofen.pzoresources.items

/** Базовый рюкзак 60; премиум добавляет [PREMIUM_EXTRA_SLOTS], итого [BACKPACK_SLOTS_PREMIUM]. */
object InventoryCapacity {
    /**
     * With premium this becomes 60 + 4 = 64 slots.
     */
    const val BACKPACK_SLOTS: Int = 60
    /** Старый лимит рюкзака до расширения; только legacy. */
    const val BACKPACK_SLOTS_LEGACY: Int = 50
    const val PREMIUM_EXTRA_SLOTS: Int = 4
    /**
     * Derived from the base size, so changing BACKPACK_SLOTS also moves the premium total.
     */
    const val BACKPACK_SLOTS_PREMIUM: Int = BACKPACK_SLOTS + PREMIUM_EXTRA_SLOTS

    fun slotsForPremium(premiumActive: Boolean): Int =
        if (premiumActive) BACKPACK_SLOTS_PREMIUM else BACKPACK_SLOTS
}
