/*
 * Converts protocol inventory snapshots into model item objects. InventoryBin.toModel creates each
 * item from its type code through ItemsRepo, then copies snapshot fields into it. Bag, equip and
 * weapon slots go through applyToImpl, while gloves, boots, armor, helmet and artifact slots use
 * inline copies. Both applyToImpl overloads feed one private routine through lambdas, so a field
 * is read only when the target subtype uses it, and guarded reads fall back to 0 or an empty
 * string. A list of typed field bins can also be flattened into an id-to-value map.
 */
package com.belvofen.pzocore.utils

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.Item
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.states.DoubleFieldBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.Impl

/**
 * The lambdas run with this Item as receiver. Reads of durMax, loaded ammo type and skin are
 * guarded, so an accessor that throws yields 0 or an empty string.
 */
fun Item.applyToImpl(obj: Impl) {
    applyItemSnapshotToImpl(
        { count },
        { bullets },
        { dur },
        { try { durMax } catch (_: Throwable) { 0 } },
        { readLoadedAmmoType(this) },
        { try { weaponSkin.trim() } catch (_: Throwable) { "" } },
        obj
    )
}

fun ItemBin.applyToImpl(obj: Impl) {
    applyItemSnapshotToImpl(
        { count },
        { bullets },
        { dur },
        { try { durMax } catch (_: Throwable) { 0 } },
        { try { loadedAmmoType.trim() } catch (_: Throwable) { "" } },
        { try { weaponSkin.trim() } catch (_: Throwable) { "" } },
        obj
    )
}

/**
 * The same dur, durMax and loadedAmmoType fields carry different meanings per subtype, as the
 * branch comments state. Passing them lazily means only the fields a branch needs are evaluated.
 */
private fun applyItemSnapshotToImpl(
    count: () -> Int,
    bullets: () -> Int,
    dur: () -> Int,
    durMax: () -> Int,
    loadedAmmoType: () -> String,
    weaponSkin: () -> String,
    obj: Impl
) {
    // count is written for every subtype, including those that fall to the empty else branch.
    obj.count = count()
    when (obj) {
        is Impl.Weapon -> {
            obj.bullets = bullets()
            obj.dur = dur()
            val savedDurMax = durMax()
            // A durMax of 0 or less keeps the value createItem already set, so a snapshot without
            // a max durability does not zero it.
            if (savedDurMax > 0) {
                obj.durMax = savedDurMax
            }
            applyLoadedAmmoType(obj, loadedAmmoType())
            applyWeaponSkin(obj, weaponSkin())
        }

        is Impl.Armor -> {
            obj.dur = dur()
            val savedDurMax = durMax()
            if (savedDurMax > 0) {
                obj.durMax = savedDurMax
            }
        }

        is Impl.Boots -> {
            obj.dur = dur()
            val savedDurMax = durMax()
            if (savedDurMax > 0) {
                obj.durMax = savedDurMax
            }
        }

        // For artifacts dur carries the remaining charge time in seconds
        is Impl.Artifact -> {
            val sec = dur()
            // dur is widened to Long before multiplying. Example: dur 90 at current time T gives
            // T+90000, and dur -1 gives 0.
            obj.chargeEndMs = if (sec < 0) 0L else System.currentTimeMillis() + sec.toLong() * 1000L
        }

        // For plain items durMax carries the loot mob level
        is Impl.Item -> {
            val ml = durMax()
            // Example: durMax 20 becomes 15, and -3 becomes 0.
            obj.lootMobLevel = ml.coerceIn(0, 15)
        }

        // For containers dur holds the uses left, loadedAmmoType the stored artifact type
        is Impl.Container -> {
            obj.usesLeft = dur().coerceAtLeast(0)
            // An empty string becomes null. The skin field is handed to
            // ArtifactContainerCatalog.applySync together with the container.
            obj.storedArtifactType = loadedAmmoType().ifEmpty { null }
            ArtifactContainerCatalog.applySync(obj, weaponSkin())
        }

        else -> {}
    }
}

private fun readLoadedAmmoType(entry: Item): String =
    try {
        entry.loadedAmmoType.trim()
    } catch (_: Throwable) {
        ""
    }

private fun applyLoadedAmmoType(weapon: Impl.Weapon, raw: String) {
    weapon.loadedAmmoType = raw.ifEmpty { null }
}

private fun applyWeaponSkin(weapon: Impl.Weapon, raw: String) {
    weapon.weaponSkin = raw.ifEmpty { null }
}

/**
 * An unknown code or any creation error gives null, and callers then skip the entry.
 */
private fun tryCreateItem(type: String, id: Int): Impl? =
    try { ItemsRepo.getByCode(type).createItem(id) } catch (_: Throwable) { null }

/**
 * A later bin with the same field id overwrites an earlier one. Bins of other types are ignored,
 * and values keep their runtime types.
 */
fun List<BincoInterface>.toMap(): HashMap<Int, Any> {
    val map = HashMap<Int, Any>()
    for (bi in this) {
        if (bi is IntFieldBin) map[bi.field] = bi.value
        if (bi is FloatFieldBin) map[bi.field] = bi.value
        if (bi is DoubleFieldBin) map[bi.field] = bi.value
        if (bi is StringFieldBin) map[bi.field] = bi.value
    }
    return map
}

fun InventoryBin.toModel(): Hero.Inventory {
    val inv = Hero.Inventory()

    val itemsTmp = mutableListOf<Impl>()
    val equipTmp = mutableListOf<Impl>()

    // Entries whose type cannot be created are dropped, so the model lists can be shorter than the
    // snapshot lists.
    items.forEach { e ->
        val obj = tryCreateItem(e.type, e.id) ?: return@forEach
        e.applyToImpl(obj)
        itemsTmp += obj
    }

    equip.forEach { e ->
        val obj = tryCreateItem(e.type, e.id) ?: return@forEach
        e.applyToImpl(obj)
        equipTmp += obj
    }

    (gun as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        // The slot is filled only when the created object is a Weapon. Fields are applied to the
        // same reference after assignment, so the slot sees them.
        if (obj is Impl.Weapon) {
            inv.gun = obj
            e.applyToImpl(obj)
        }
    }

    (gunSecondary as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        if (obj is Impl.Weapon) {
            inv.gunSecondary = obj
            e.applyToImpl(obj)
        }
    }
    // Copied as is, even if the slot it refers to stayed empty above.
    inv.activeGunSlot = activeGunSlot

    (gloves as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        // Gloves are accepted only as a plain Impl.Item. durMax is read as the loot mob level and
        // clamped to 0..15, as in applyToImpl's Item branch.
        val item = obj as? Impl.Item
        if (item != null) {
            item.count = e.count
            val ml = try {
                e.durMax
            } catch (_: Throwable) {
                0
            }
            item.lootMobLevel = ml.coerceIn(0, 15)
            inv.gloves = item
        }
    }

    (boots as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        // The boots slot takes either a Boots object with durability or a plain Item with a loot
        // level. Any other subtype leaves the slot unset.
        when (obj) {
            is Impl.Boots -> {
                obj.count = e.count
                obj.dur = e.dur
                val maxDur = try {
                    e.durMax
                } catch (_: Throwable) {
                    0
                }
                if (maxDur > 0) {
                    obj.durMax = maxDur
                }
                inv.boots = obj
            }

            is Impl.Item -> {
                obj.count = e.count
                val ml = try {
                    e.durMax
                } catch (_: Throwable) {
                    0
                }
                obj.lootMobLevel = ml.coerceIn(0, 15)
                inv.boots = obj
            }

            else -> Unit
        }
    }

    (armor as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        // Only durability is copied here, not count, whereas applyToImpl's Armor branch also sets
        // count.
        if (obj is Impl.Armor) {
            inv.armor = obj
            obj.dur = e.dur
            val maxDur = try { e.durMax } catch (_: Throwable) { 0 }
            if (maxDur > 0) {
                obj.durMax = maxDur
            }
        }
    }

    (helmet as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        if (obj is Impl.Armor) {
            inv.helmet = obj
            obj.dur = e.dur
            val maxDur = try { e.durMax } catch (_: Throwable) { 0 }
            if (maxDur > 0) {
                obj.durMax = maxDur
            }
        }
    }

    (artifact1 as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        val a = obj as? Impl.Artifact
        if (a != null) {
            a.count = e.count
            val sec = e.dur
            // Multiplying the Int seconds by 1000L promotes the result to Long, so large charge
            // times do not overflow. A negative value gives 0.
            a.chargeEndMs = if (sec < 0) 0L else System.currentTimeMillis() + sec * 1000L
            inv.artifact1 = a
        }
    }

    (artifact2 as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        val a = obj as? Impl.Artifact
        if (a != null) {
            a.count = e.count
            val sec = e.dur
            a.chargeEndMs = if (sec < 0) 0L else System.currentTimeMillis() + sec * 1000L
            inv.artifact2 = a
        }
    }

    (artifact3 as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        val a = obj as? Impl.Artifact
        if (a != null) {
            a.count = e.count
            val sec = e.dur
            a.chargeEndMs = if (sec < 0) 0L else System.currentTimeMillis() + sec * 1000L
            inv.artifact3 = a
        }
    }

    (artifact4 as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        val a = obj as? Impl.Artifact
        if (a != null) {
            a.count = e.count
            val sec = e.dur
            a.chargeEndMs = if (sec < 0) 0L else System.currentTimeMillis() + sec * 1000L
            inv.artifact4 = a
        }
    }

    (artifact5 as? ItemBin)?.let { e ->
        val obj = tryCreateItem(e.type, e.id)
        val a = obj as? Impl.Artifact
        if (a != null) {
            a.count = e.count
            val sec = e.dur
            a.chargeEndMs = if (sec < 0) 0L else System.currentTimeMillis() + sec * 1000L
            inv.artifact5 = a
        }
    }

    // Each list is cleared before addAll, so it ends up holding exactly the created entries in
    // snapshot order.
    inv.items.clear()
    inv.items.addAll(*itemsTmp.toTypedArray())

    inv.equip.clear()
    inv.equip.addAll(*equipTmp.toTypedArray())

    return inv
}
