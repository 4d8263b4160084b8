package com.belvofen.pzoresources.donate

/**
 * Предметы-токены Premium со сроком действия. Каждый тип токена однозначно задаёт длительность,
 * поэтому её не нужно передавать отдельным полем.
 */
object PremiumTokens {
    const val TOKEN_7D = "item_premium_token_7d"
    const val TOKEN_14D = "item_premium_token_14d"
    const val TOKEN_30D = "item_premium_token_30d"

    /** Локальные цены токенов. */
    const val PRICE_7D = 420
    const val PRICE_14D = 780
    const val PRICE_30D = 1440

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the first factor is Long so the products below cannot
     * overflow Int.
     */
    private const val DAY_MS = 24L * 60 * 60 * 1000

    /** Длительность токена в мс или `null`, если это не токен premium. */
    fun durationMs(typeItem: String): Long? = when (typeItem) {
        // 7 days = 604,800,000 ms.
        TOKEN_7D -> 7 * DAY_MS
        TOKEN_14D -> 14 * DAY_MS
        TOKEN_30D -> 30 * DAY_MS
        else -> null
    }

    /**
     * Only the three token types listed above count; any other type string is not a token.
     */
    fun isToken(typeItem: String): Boolean = durationMs(typeItem) != null

    /**
     * Код товара магазина (`premium_*` или сам тип токена) → тип выдаваемого токена,
     * либо `null`, если код не относится к premium.
     */
    fun tokenForShopCode(code: String): String? = when (code) {
        "premium_7d", TOKEN_7D -> TOKEN_7D
        "premium_14d", TOKEN_14D -> TOKEN_14D
        "premium_30d", TOKEN_30D -> TOKEN_30D
        else -> null
    }

    /** Локальная цена для `code` (код товара `premium_*` или тип токена). */
    fun priceFor(code: String): Int? = when (tokenForShopCode(code) ?: code) {
        TOKEN_7D -> PRICE_7D
        TOKEN_14D -> PRICE_14D
        TOKEN_30D -> PRICE_30D
        else -> null
    }
}
