/*
 * Unpacks a string-and-long pair into the two arguments of storedChargeLabel.
 */
package com.belvofen.pzocore.utils

private object StoredChargeShownFunction : (Pair<String, Long>) -> CharSequence {
    override fun invoke(pair: Pair<String, Long>): CharSequence =
        ItemInfoStatsUi.storedChargeLabel(pair.first, pair.second)
}
