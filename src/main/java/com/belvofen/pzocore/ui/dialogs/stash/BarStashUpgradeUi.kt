/*
 * Works out the bar stash's slot capacity and the resource price of the hero's next upgrade step,
 * and formats those prices as text. Capacity grows linearly with both upgrade counters. The
 * resource counter picks the next tier. hasResources checks affordability by summing every
 * inventory stack of each required type.
 */
package com.belvofen.pzocore.ui.dialogs.stash

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import kotlin.collections.getOrNull
import kotlin.ranges.coerceAtLeast

object BarStashUpgradeUi {
  const val BASE_SLOTS = 100
  const val SLOTS_PER_STEP = 10
  const val MAX_RES_UPGRADES = 3
  const val MAX_DONAT_UPGRADES = 5
  const val ANOMALITE_COST = 100

  data class ResourceCost(
    val typeItem: String,
    val count: Int,
  )

  private val RESOURCE_TIERS: List<List<ResourceCost>> =
    listOf(
      listOf(ResourceCost("item_vodka", 10)),
      listOf(ResourceCost("item_vodka", 30)),
      listOf(ResourceCost("item_vodka", 50)),
    )

  /**
   * Each upgrade of either kind adds ten slots; for example, 2 resource upgrades and 1 donat
   * upgrade give 100 + 20 + 10 = 130.
   */
  fun maxSlots(hero: Hero): Int =
    BASE_SLOTS + hero.barStashUpgradeRes * SLOTS_PER_STEP + hero.barStashUpgradeDonat * SLOTS_PER_STEP

  /**
   * Null means no further resource upgrade; getOrNull also yields null for a negative counter.
   */
  fun nextResourceTier(hero: Hero): List<ResourceCost>? {
    if (hero.barStashUpgradeRes >= MAX_RES_UPGRADES) return null
    return RESOURCE_TIERS.getOrNull(hero.barStashUpgradeRes)
  }

  fun itemsCount(
    hero: Hero,
    typeItem: String,
  ): Int =
    hero.inventory.items
      .filter { it.template.typeItem == typeItem }
      .sumOf { it.count }

  fun hasResources(
    hero: Hero,
    tier: List<ResourceCost>,
  ): Boolean = tier.all { itemsCount(hero, it.typeItem) >= it.count }

  fun resourceCostLine(cost: ResourceCost): String {
    if (cost.typeItem == "item_vodka") {
      return "${vodkaBottlesPhrase(cost.count)} водки"
    }
    // An item code the repository cannot resolve falls back to the raw type string.
    val name =
      try {
        ItemsRepo.getByCode(cost.typeItem).name
      } catch (_: Exception) {
        cost.typeItem
      }
    return "${cost.count}× $name"
  }

  /**
   * Picks the Russian plural form. The 11..14 check runs before the last-digit checks, so 11 gives
   * "бутылок", 21 gives "бутылка" and 23 gives "бутылки". Counts below 1 are shown as 1.
   */
  private fun vodkaBottlesPhrase(count: Int): String {
    val n = count.coerceAtLeast(1)
    val mod100 = n % 100
    val mod10 = n % 10
    val word = when {
      mod100 in 11..14 -> "бутылок"
      mod10 == 1 -> "бутылка"
      mod10 in 2..4 -> "бутылки"
      else -> "бутылок"
    }
    return "$n $word"
  }
}
