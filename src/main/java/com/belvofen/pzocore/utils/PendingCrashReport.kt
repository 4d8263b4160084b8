package com.belvofen.pzocore.utils

/**
 * Последний отчёт о падении — только в памяти, ничего не пишет на диск.
 */
object PendingCrashReport {
    /**
     * Held only while the process lives; it is lost on restart.
     */
    var text: String? = null
}
