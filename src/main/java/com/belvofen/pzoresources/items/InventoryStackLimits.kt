package com.belvofen.pzoresources.items

/**
 * Максимум предметов в **одной** ячейке рюкзака.
 *
 * Правила стэка (см. [cellMax]):
 * - расходники из [CELL_MAX_50_CONSUMABLES] — **50**;
 * - **`packSize <= 1`** — нестэкуемые (**1**);
 * - **боеприпасы** — **`packSize`**;
 * - **хлам** — **100**;
 * - **`packSize in 3..5`** — **50**;
 * - иначе — **`packSize`**.
 */
object InventoryStackLimits {
	/**
	 * @return сколько max предметов одного [typeItem] в **ячейке** рюкзака; **1** = не стэкуется.
	 */
	fun cellMax(typeItem: String, templatePackSize: Int): Int = when {
		// Branch order matters: listed consumables get 50 even if their packSize is 1, which would
		// otherwise make them non-stackable.
		typeItem in CELL_MAX_50_CONSUMABLES -> SMALL_CONSUMABLE_CELL_MAX
		// This runs before the ammo and junk checks, so ammo or junk with packSize ≤ 1 does not
		// stack.
		templatePackSize <= 1 -> 1
		AmmoCatalog.isAmmoItemId(typeItem) -> templatePackSize
		// Junk gets 100 per cell regardless of packSize, for example packSize 4 junk gets 100
		// rather than 50.
		JunkItemCatalog.isJunk(typeItem) -> 100
		// A packSize of 3, 4 or 5 is raised to 50; a packSize of 2 or 6 and above is kept as is.
		templatePackSize in SMALL_JSON_PACK_MIN..SMALL_JSON_PACK_MAX -> SMALL_CONSUMABLE_CELL_MAX
		else -> templatePackSize
	}

	/** См. [cellMax]: стэкуется ли предмет в ячейке. */
	fun isStackable(typeItem: String, templatePackSize: Int): Boolean =
		cellMax(typeItem, templatePackSize) > 1

	/**
	 * Inclusive bounds of the small-pack range used by cellMax.
	 */
	private const val SMALL_JSON_PACK_MIN: Int = 3
	private const val SMALL_JSON_PACK_MAX: Int = 5

	/** Лимит ячейки для расходников из списка и для малых pack (3..5). */
	const val SMALL_CONSUMABLE_CELL_MAX: Int = 50

	/**
	 * Расходники с лимитом 50 в ячейке рюкзака.
	 */
	private val CELL_MAX_50_CONSUMABLES: Set<String> = setOf(
		"item_suhpai",
		"item_medicine_chest",
		"item_medicine_chest_2",
		"item_medicine_chest_3",
		"item_solution_stable",
		"item_solution_unstable",
	)
}
