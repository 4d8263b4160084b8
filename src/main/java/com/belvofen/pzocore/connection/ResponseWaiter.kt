/*
 * Holds a reply callback with its send time. sentAtMs is volatile so other threads see updates.
 */
package com.belvofen.pzocore.connection

import com.belvofen.binco.BincoInterface
import kotlin.jvm.Volatile

data class ResponseWaiter(
    val dataTime: Long,
    val onResponse: (BincoInterface) -> Unit,
    @Volatile var sentAtMs: Long = 0L,
    val measurePingOnReceive: Boolean = false
)
