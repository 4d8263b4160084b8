/*
 * Declares a request that carries one action code, RESPAWN_NOW (1) or WAIT_HELP (2).
 */
package com.belvofen.pzoprotocol.rewards

interface DeadDecisionRequest {
    val action: Int

    companion object {
        const val RESPAWN_NOW = 1
        const val WAIT_HELP = 2
    }
}
