/*
 * Holds one shared night flag; @Volatile makes writes to it visible across threads.
 */
package com.belvofen.pzocore.utils

object NightClock {
    @JvmField
    @Volatile
    var isNight = false
}
