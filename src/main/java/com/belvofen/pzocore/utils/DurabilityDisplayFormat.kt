package com.belvofen.pzocore.utils

import kotlin.jvm.JvmStatic

/** Прочность для UI: значения ≤ 0 показываются как 0. */
object DurabilityDisplayFormat {
    @JvmStatic
    fun forUi(value: Int): Int = if (value <= 0) 0 else value
}
