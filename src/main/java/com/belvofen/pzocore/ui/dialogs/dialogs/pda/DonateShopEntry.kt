/*
 * One donate shop item: display title and icon, purchase code and type, and optional price,
 * caption, daily limit and discount.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

internal data class DonateShopEntry(
    val title: String,
    val iconPath: String,
    val price: Int?,
    val code: String,
    val type: String,
    val useArtCard: Boolean = false,
    val caption: String? = null,
    val dailyLimitMax: Int? = null,
    val discountPercent: Int? = null,
)
