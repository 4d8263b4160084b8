/*
 * Read-only view holding five int lists for armor, helmet and boot progress.
 */
package com.belvofen.pzoprotocol.items

interface GearExchangeProgressResponse {
    val armorHeavyDone: List<Int>

    val armorMediumDone: List<Int>

    val armorLightDone: List<Int>

    val helmetsDone: List<Int>

    val bootsDone: List<Int>

}
