/*
 * Declares what a gear exchange answer carries: an integer result code and five integer lists, one
 * per gear kind.
 */
package com.belvofen.pzoprotocol.items

interface GearExchangeResponse {
    val resultCode: Int
    val helmetsDone: List<Int>
    val bootsDone: List<Int>
    val armorMediumDone: List<Int>
    val armorLightDone: List<Int>
    val armorHeavyDone: List<Int>
}
