/*
 * Describes a repair request by its type, either WEAPON (1) or ARMOR (2).
 */
package com.belvofen.pzoprotocol.rewards

interface TechRepairRequest {
    val repairType: Int

    companion object {
        const val WEAPON = 1
        const val ARMOR = 2
    }
}
