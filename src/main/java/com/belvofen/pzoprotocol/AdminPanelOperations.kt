/*
 * Numeric operation codes for admin panel requests. The chosen code goes into the operation field
 * of AdminPanelRequestBin and is written first in its payload. The codes run from 0 to 18 with no
 * gaps.
 */
package com.belvofen.pzoprotocol

object AdminPanelOperations {
    const val BAN = 0
    const val UNBAN = 1
    const val GIVE_ITEM = 2
    const val GIVE_MONEY = 3
    const val GIVE_DONAT = 4
    const val GIVE_COMBAT_EXP = 5
    const val GIVE_SURVIVAL_EXP = 6
    const val GIVE_SUPPORT_EXP = 7
    const val SEND_MAIL = 8
    const val ONLINE_STATS = 9
    const val FACTION_SET_LEADER = 10
    const val SWAMP_FORT_START_CAPTURE = 11
    const val FACTORY_BASE_START_CAPTURE = 12
    const val TOGGLE_GOD_MODE = 13
    const val TOGGLE_INFINITE_STAMINA = 14
    const val TOURNAMENT_START = 15
    const val TOURNAMENT_STOP = 16
    const val GIVE_BP_EXP = 17
    const val EXCHANGE_COMMISSION_STATS = 18
}
