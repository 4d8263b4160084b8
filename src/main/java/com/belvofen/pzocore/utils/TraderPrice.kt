/*
 * Computes what a hero pays to buy an item template from a given trader type, and builds the price
 * text for purchases with money or reputation. The money price resolves in this order. First come
 * catalog offers for traders whose type starts with "bronnik_" or "oruzheynik_". Otherwise the
 * default batch total is built from the unit price through ShopTradeMath, the starter jacket
 * multiplier is applied, then the hero's skill discount, then trader markups or fixed prices.
 * Level gates take the larger of the BarmanShop floor and the armor catalog offer level. The
 * object keeps no mutable state, so every result depends only on its arguments and the external
 * catalogs.
 */
package com.belvofen.pzocore.utils

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.shop.BarmanShop
import com.belvofen.pzoresources.shop.BarmanTokenShop
import com.belvofen.pzoresources.shop.ShopTradeMath
import kotlin.math.round

object TraderPrice {
    /** Фикс-цена мосинки у болотного торговца. */
    private const val MOSINKA_SWAMP_PRICE = 650_000
    /** Фикс-цена обреза у торговцев из [isObrezFixedPriceTrader]. */
    private const val OBREZ_SHOP_PRICE = 4_500
    /** Скупщик: −7.5% к цене покупки из магазина. */
    private const val SKUPSHCHIK_BUY_DISCOUNT = 0.075f
    /** Верхняя граница суммарной скидки на покупку. */
    private const val BUY_DISCOUNT_CAP = 0.3f
    /** Наценка торговца в укрепке. */
    private const val FORT_TRADER_BUY_MULT = 1.1f
    /** Торговец на болоте: покупка вдвое дороже. */
    private const val SWAMP_TRADER_BUY_MULT = 2.0f
    /** Стартовая куртка продаётся втрое дороже списочной цены. */
    private const val STARTER_ARMOR_SHOP_BUY_MULT = 3.0f
    /**
     * Item type compared with tpl.typeItem in both finalTotal and totalForQuantity to triple the
     * raw total before the discount.
     */
    private const val STARTER_ARMOR_SHOP_TYPE = "armor_jacket_1"

    /** Торговец на заводе: покупка на 10% дешевле базовой. */
    private const val FACTORY_TRADER_BUY_MULT = 0.9f
    /**
     * Base prices by item type, used only by repaFinalTotal; types not listed here fall back to
     * tpl.price.
     */
    private val REPA_PRICE_OVERRIDE = mapOf(
        "weapon_spas" to 8062,
    )
    /**
     * fort_trader is also handled on its own branch in finalTotal. This list sets the fixed obrez
     * price and removes the trader suffix from buyPriceRubLine for the obrez.
     */
    private fun isObrezFixedPriceTrader(traderNpcType: String?): Boolean =
        traderNpcType == "fort_trader" ||
            traderNpcType == "torgash" ||
            traderNpcType == "svalka_trader"

    /** Цена за единицу: фикс-цена из [BarmanShop] или цена шаблона. */
    private fun unitPrice(tpl: Template, traderNpcType: String?): Int {
        // When BarmanShop returns a fixed price for this trader and item, it replaces the template
        // price.
        BarmanShop.fixedPrice(traderNpcType, tpl.typeItem)?.let { return it }
        return tpl.price
    }

    /**
     * Мин. уровень героя для покупки в этом NPC.
     * Берёт `max(BarmanShop floor, уровень из ArmorExchangeCatalog.MONEY_OFFERS)`.
     */
    fun minLevelFor(tpl: Template, traderNpcType: String?): Int {
        val fromShop = BarmanShop.minLevel(traderNpcType, tpl.typeItem)
        // Only trader types with the "bronnik_" prefix can add a catalog level. The rest of the
        // type after the prefix is the key into MONEY_OFFERS.
        val npcSuffix = traderNpcType?.takeIf { it.startsWith("bronnik_") }?.removePrefix("bronnik_")
        val offer = npcSuffix?.let { ArmorExchangeCatalog.MONEY_OFFERS[it] }
        // The offer level counts only when that offer sells this exact item; otherwise it
        // contributes 0.
        val fromOffer = if (offer != null && offer.itemId == tpl.typeItem) offer.level else 0
        return maxOf(fromShop, fromOffer)
    }

    fun meetsMinLevel(tpl: Template, hero: Hero?, traderNpcType: String?): Boolean {
        val min = minLevelFor(tpl, traderNpcType)
        // A minimum of zero or less means there is no gate, so even a null hero passes. With a
        // positive minimum, a null hero fails.
        if (min <= 0) return true
        val h = hero ?: return false
        return h.level >= min
    }

    fun packQuantity(tpl: Template, traderNpcType: String?): Int {
        return ShopTradeMath.defaultBatchCount(tpl.typeItem, tpl.packSize, traderNpcType)
    }

    fun baseTotal(tpl: Template, traderNpcType: String?): Int {
        val qty = packQuantity(tpl, traderNpcType)
        // Total for one default batch, before any discount or trader multiplier.
        return ShopTradeMath.buyTotal(unitPrice(tpl, traderNpcType), tpl.typeItem, tpl.packSize, qty).toInt()
    }

    fun hasSkupshchik(hero: Hero?): Boolean {
        if (hero == null) return false
        // Skill 22 enables the skupshchik discount. A null skills collection counts as not having
        // it.
        return hero.skills?.contains(22) == true
    }

    private fun torgovayaBonus(hero: Hero?): Float {
        if (hero == null) return 0f
        var b = 0f
        // The two trade skills stack: having both adds 0.13.
        if (hero.skills.contains(84)) b += 0.05f
        if (hero.skills.contains(85)) b += 0.08f
        return b
    }

    fun buyDiscountFraction(hero: Hero?): Float {
        val sk = if (hasSkupshchik(hero)) SKUPSHCHIK_BUY_DISCOUNT else 0f
        // Example: skill 22 plus both trade skills gives 0.075 + 0.05 + 0.08 = 0.205, which is
        // under the 0.3 cap.
        return (sk + torgovayaBonus(hero)).coerceIn(0f, BUY_DISCOUNT_CAP)
    }

    private fun applyBuyDiscount(v: Int, hero: Hero?): Int {
        val d = buyDiscountFraction(hero)
        if (d <= 0f) return v
        // Example: 1000 with a 0.205 discount becomes round(795.0) = 795.
        return round(v * (1.0 - d)).toInt()
    }

    private fun oruzheynikOfferMoney(tpl: Template, traderNpcType: String?): Int? {
        // Returns null unless the trader type starts with "oruzheynik_". The suffix selects the
        // weapon catalog's money offers, and the first offer for this item supplies the amount.
        val suffix = traderNpcType?.removePrefix("oruzheynik_")?.takeIf {
            traderNpcType.startsWith("oruzheynik_")
        } ?: return null
        return WeaponExchangeCatalog.moneyOffersFor(suffix).find { it.itemId == tpl.typeItem }?.money
    }

    /**
     * Applies the hero's discount to an offer amount that the caller supplies.
     */
    fun oruzheynikOfferPrice(offerMoney: Int, hero: Hero?): Int = applyBuyDiscount(offerMoney, hero)

    /** Покупка в магазине бронника по фикс-цене из [ArmorExchangeCatalog.MONEY_OFFERS]. */
    private fun bronnikOfferMoney(tpl: Template, traderNpcType: String?): Int? {
        val suffix = traderNpcType?.removePrefix("bronnik_")?.takeIf {
            traderNpcType.startsWith("bronnik_")
        } ?: return null
        // A missing offer for the suffix, or an offer for a different item, returns null, so
        // finalTotal falls through to the next pricing step.
        val offer = ArmorExchangeCatalog.MONEY_OFFERS[suffix] ?: return null
        return if (offer.itemId == tpl.typeItem) offer.money else null
    }

    fun finalTotal(tpl: Template, hero: Hero?, traderNpcType: String?): Int {
        // Armor offers are checked before weapon offers. Either one receives only the hero
        // discount and skips every multiplier and fixed price below.
        bronnikOfferMoney(tpl, traderNpcType)?.let { return applyBuyDiscount(it, hero) }
        oruzheynikOfferMoney(tpl, traderNpcType)?.let { return applyBuyDiscount(it, hero) }
        val raw = baseTotal(tpl, traderNpcType)
        var t = applyBuyDiscount(
            if (tpl.typeItem == STARTER_ARMOR_SHOP_TYPE) {
                // The jacket multiplier applies before the discount: a raw 100 becomes 300, and
                // with a 0.05 discount, 285.
                round(STARTER_ARMOR_SHOP_BUY_MULT * raw).toInt()
            } else {
                raw
            },
            hero,
        )
        // At fort_trader the obrez gets its fixed price, which ignores the discount. Other items
        // get +10% after the discount, for example 1000 becomes 1100.
        if (traderNpcType == "fort_trader") {
            t = if (tpl.typeItem == "weapon_obrez") {
                OBREZ_SHOP_PRICE
            } else {
                round(t * FORT_TRADER_BUY_MULT).toInt()
            }
        } else if (isObrezFixedPriceTrader(traderNpcType) && tpl.typeItem == "weapon_obrez") {
            t = OBREZ_SHOP_PRICE
        }
        // The factory factor applies to the already discounted total, for example 1000 becomes
        // 900.
        if (traderNpcType == "factory_trader") t = round(t * FACTORY_TRADER_BUY_MULT).toInt()
        if (traderNpcType == "swamp_trader") {
            // A mosinka at swamp_trader replaces the whole computed total with its fixed price;
            // other items are doubled.
            t = if (tpl.typeItem == "weapon_mosinka") {
                MOSINKA_SWAMP_PRICE
            } else {
                round(t * SWAMP_TRADER_BUY_MULT).toInt()
            }
        }
        return t
    }

    fun totalForQuantity(
        tpl: Template,
        hero: Hero?,
        quantity: Int,
        traderNpcType: String? = null,
    ): Int {
        // The requested quantity is clamped by ShopTradeMath first, so the total can be for a
        // different count than was asked.
        val clamped = ShopTradeMath.clampRequestedQuantity(tpl.typeItem, tpl.packSize, quantity)
        val raw = ShopTradeMath
            .buyTotal(unitPrice(tpl, traderNpcType), tpl.typeItem, tpl.packSize, clamped)
            .toInt()
        /** Как в [finalTotal], но без каталожных цен и фикс-цены мосинки. */
        var t = applyBuyDiscount(
            if (tpl.typeItem == STARTER_ARMOR_SHOP_TYPE) {
                round(STARTER_ARMOR_SHOP_BUY_MULT * raw).toInt()
            } else {
                raw
            },
            hero,
        )
        if (traderNpcType == "fort_trader") {
            t = if (tpl.typeItem == "weapon_obrez") {
                OBREZ_SHOP_PRICE
            } else {
                round(t * FORT_TRADER_BUY_MULT).toInt()
            }
        } else if (isObrezFixedPriceTrader(traderNpcType) && tpl.typeItem == "weapon_obrez") {
            t = OBREZ_SHOP_PRICE
        }
        if (traderNpcType == "factory_trader") t = round(t * FACTORY_TRADER_BUY_MULT).toInt()
        // Unlike finalTotal, this doubles every item at swamp_trader, the mosinka included.
        if (traderNpcType == "swamp_trader") t = round(t * SWAMP_TRADER_BUY_MULT).toInt()
        return t
    }

    private fun discountLabel(hero: Hero?): String {
        val p = buyDiscountFraction(hero) * 100f
        // Whole percentages print without a fraction; others print with one decimal, for example
        // 0.205 gives "20.5", using the default locale's separator.
        val isInt = p % 1f == 0f
        val s = if (isInt) p.toInt().toString() else String.format("%.1f", p)
        return "скидка −$s%"
    }

    fun buyPriceRubLine(tpl: Template, hero: Hero?, traderNpcType: String?): String {
        // This container is priced in tokens at the barman, before any ruble logic runs.
        if (tpl.typeItem == "item_container_art_3" && traderNpcType == "barman") {
            return "Цена покупки: 2500 бирок"
        }
        if (traderNpcType == "barman") {
            // Other barman items are priced in tokens when BarmanTokenShop lists them; otherwise
            // they fall through to rubles.
            BarmanTokenShop.priceOf(tpl.typeItem)?.let { return "Цена покупки: $it бирок" }
        }
        val total = finalTotal(tpl, hero, traderNpcType)
        // The suffix names the trader's markup. It stays empty for the obrez at fixed-price
        // traders, because the fixed price ignores that markup.
        val fort = if (isObrezFixedPriceTrader(traderNpcType) && tpl.typeItem == "weapon_obrez") {
            ""
        } else when (traderNpcType) {
            "fort_trader" -> " (+10% укрепка)"
            "factory_trader" -> " (−10% завод)"
            "swamp_trader" -> " (×2 болота)"
            else -> ""
        }
        // The discount note is added only when the fraction is positive.
        val disc = if (buyDiscountFraction(hero) > 0f) discountLabel(hero) else ""
        val minLv = minLevelFor(tpl, traderNpcType)
        val lv = if (minLv > 0) " (с $minLv ур.)" else ""
        return if (disc.isNotEmpty()) {
            "Цена покупки: ${total}р.$fort$lv ($disc)"
        } else {
            "Цена покупки: ${total}р.$fort$lv"
        }
    }

    /** Сумма в репутации за партию с учётом скидки. */
    private fun repaFinalTotal(tpl: Template, hero: Hero?, traderNpcType: String?): Int {
        val packQty = packQuantity(tpl, traderNpcType)
        // The reputation price skips catalog offers, BarmanShop fixed prices and trader
        // multipliers. It uses only the override map, the batch total and the hero discount.
        val base = REPA_PRICE_OVERRIDE[tpl.typeItem] ?: tpl.price
        val raw = ShopTradeMath.buyTotal(base, tpl.typeItem, tpl.packSize, packQty).toInt()
        return applyBuyDiscount(raw, hero)
    }

    /** Строка цены покупки за репутацию. */
    fun buyPriceRepaLine(tpl: Template, hero: Hero?, traderNpcType: String?): String {
        val total = repaFinalTotal(tpl, hero, traderNpcType)
        val disc = if (buyDiscountFraction(hero) > 0f) discountLabel(hero) else ""
        return if (disc.isNotEmpty()) "Цена покупки: $total реп. ($disc)" else "Цена покупки: $total реп."
    }

}
