/*
 * Computes the sell price shown for an item. It starts from the ItemSellPrice base payout, then
 * applies a chain of multipliers for loot level, hero skills and trader type. Each step rounds the
 * running value up, so reordering the steps can change the total. fallbackBaseSellLine shows only
 * the unmodified base.
 */
package com.belvofen.pzocore.utils

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.shop.ItemSellPrice

/**
 * Предпросмотр цены продажи предмета с учётом лута, скиллов героя и торговца.
 */
object SellPricePreview {
    /** Множитель цены продажи при скилле 21. */
    private const val PRODAZHA_RESURSOV_SELL_MULT = 1.0666667f

    data class Result(
        /** Итоговая цена с учётом уровня лута, скиллов и торговца. */
        val finalRub: Int,
        /** Строка «Цена продажи: Nр.», при надбавке — с « (+Mр.)» */
        val titleLine: String,
        /** Не используется */
        val detailLine: String
    )


    /**
     * For Mza types, returns the item count clamped to 0..100 as the Mza charge (count 250 gives
     * 100); for other types it returns 0.
     */
    fun mzaChargeForSell(item: Impl): Int {
        return if (ItemSellPrice.isMzaType(item.template.typeItem)) {
            item.count.coerceIn(0, 100)
        } else {
            0
        }
    }

    fun fallbackBaseSellLine(item: Impl): String {
        val base = ItemSellPrice.payoutBeforePerks(
            item.template.typeItem,
            item.template.price,
            item.count,
            mzaChargeForSell(item),
            item.template.packSize
        )
        return "Цена продажи: ${base}р."
    }

    /**
     * The level is clamped first, so 0 or below counts as 1 (0.55) and 20 counts as 15 (1.95);
     * each pair of levels shares one factor.
     */
    private fun lootSellMultiplier(levelRaw: Int): Float {
        return when (levelRaw.coerceIn(1, 15)) {
            1, 2 -> 0.55f
            3, 4 -> 0.70f
            5, 6 -> 0.90f
            7, 8 -> 1.12f
            9, 10 -> 1.30f
            11, 12 -> 1.52f
            13, 14 -> 1.82f
            else -> 1.95f
        }
    }

    /**
     * Adds the bonuses for skills 84 and 85, at most 0.13 together, and caps the sum at 0.25; a
     * null hero gets no bonus.
     */
    private fun torgovayaExtraPercent(hero: Hero?): Float {
        if (hero == null) return 0f
        var p = 0f
        if (hero.skills.contains(84)) p += 0.05f
        if (hero.skills.contains(85)) p += 0.08f
        return p.coerceIn(0f, 0.25f)
    }

    /**
     * Уровень лута × скиллы [21], [84]/[85], [93] × форт/Симонов.
     * @param traderNpcType тип торговца: fort_trader, factory_trader, simonov.
     */
    fun preview(item: Impl, hero: Hero?, traderNpcType: String?): Result {
        var base = ItemSellPrice.payoutBeforePerks(
            item.template.typeItem,
            item.template.price,
            item.count,
            mzaChargeForSell(item),
            item.template.packSize
        )
        // Only an Impl.Item with a positive loot level is scaled. The scaled value replaces base,
        // so the later (+N) figure leaves out this gain.
        if (item is Impl.Item && item.lootMobLevel > 0 && item.template.typeItem != "item_fangs_max") {
            base = Math.ceil(base.toDouble() * lootSellMultiplier(item.lootMobLevel).toDouble()).toInt()
        }
        var rubles = base
        if (hero?.skills?.contains(21) == true) {
            rubles = Math.ceil(rubles.toDouble() * PRODAZHA_RESURSOV_SELL_MULT.toDouble()).toInt()
        }
        val torgP = torgovayaExtraPercent(hero)
        if (torgP > 0f) {
            rubles = Math.ceil(rubles.toDouble() * (1.0 + torgP)).toInt()
        }
        if (hero?.skills?.contains(93) == true) {
            // A null trader type also passes this check.
            if (item.count >= 5 && traderNpcType != "fort_trader" && traderNpcType != "factory_trader") {
                rubles = Math.ceil(rubles * 1.08).toInt()
            }
        }
        // With a running price of 10, ceil(10 × 1.11) gives 12 for ordinary items, and ceil(10 ×
        // 1.15) gives 12 for art_ types.
        if (traderNpcType == "fort_trader") {
            var m = if (item.template.typeItem.startsWith("art_")) 1.15f else 1.11f
            rubles = Math.ceil(rubles.toDouble() * m.toDouble()).toInt()
        }
        if (traderNpcType == "simonov") {
            rubles = Math.ceil(rubles.toDouble() * 1.15).toInt()
        }
        // This is the gain over the post-loot base: a base of 10 raised to 12 appends " (+2р.)",
        // but simonov sales never show the suffix.
        val extra = (rubles - base).coerceAtLeast(0)
        val sb = StringBuilder()
        sb.append("Цена продажи: ").append(rubles).append("р.")
        if (extra > 0 && traderNpcType != "simonov") {
            sb.append(" (+").append(extra).append("р.)")
        }
        return Result(
            finalRub = rubles,
            titleLine = sb.toString(),
            detailLine = ""
        )
    }
}
