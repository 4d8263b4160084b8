/*
 * Checks the bounded queue behind GameState.offerSync and how the map drains it. At the 12000 cap,
 * a new sync evicts plain syncs from the head, but a critical sync at the head halts eviction, and
 * one offer evicts no more than 32. Map.act applies the queued syncs of a known object in nonce
 * order and drops stale nonces. It keeps the syncs of an unknown object, counting retries until
 * they expire.
 */
package com.belvofen.pzocore.map

import com.badlogic.gdx.graphics.OrthographicCamera
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.GameState.Sync
import com.belvofen.pzocore.utils.FontSerializer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SyncTest {
    private val state = TestGdx.gameState()
    /**
     * The same queue that offerSync fills and the map drains; the tests fill it directly to reach
     * the cap.
     */
    private val q = state.syncMapObjectsQueue

    /**
     * Builds a sync for object 1 at nonce 0 whose fields are the given id-value pairs.
     */
    private fun sync(vararg f: Pair<Int, Any>) = Sync(1, 0, hashMapOf(*f))

    @Test
    fun fullQueueDropsOnlyNonCriticalSyncs() {
        // At the 12000 cap a plain sync evicts the oldest plain one and is taken.
        val plain = List(12000) { sync(1 to "Idle") }
        q.addAll(plain)
        val newer = sync(5 to 1f)
        state.offerSync(newer)
        // 12000 plain syncs plus one new one: plain[0] is evicted, the size stays 12000, plain[1]
        // becomes the head and the new sync the tail.
        assertEquals(listOf(12000, plain[1], newer), listOf(q.size, q.peek(), q.last()))

        // A critical head stops the eviction: a plain sync behind it is dropped, a critical one taken.
        val head = sync(2 to 0)
        // Refills to the cap with the head first, then plain[1] to plain[11999], 12000 in all. It
        // offers one sync, checks that the head survived exactly once and reports whether the
        // offer got in.
        fun takenBehindCriticalHead(f: Pair<Int, Any>): Boolean {
            q.clear(); q.add(head); q.addAll(plain.drop(1))
            val s = sync(f)
            state.offerSync(s)
            assertEquals(1, q.count { it === head })
            return s in q
        }
        // Critical means field 2, 3, 4 or 9 with any value, or field 1 holding one of these four
        // states.
        val critical = listOf(2 to 0, 3 to 0, 4 to 0, 9 to 0, 1 to "Dead", 1 to "Shoot", 1 to "Attack", 1 to "Reloading")
        // The extras are field 1 as Idle, field 1 as a non-string and field 5. The filter must
        // return exactly the critical list.
        assertEquals(critical, (critical + listOf(1 to "Idle", 1 to 3, 5 to 0)).filter(::takenBehindCriticalHead))

        // One offer evicts at most 32.
        q.clear(); q.addAll(plain); q.addAll(plain.take(40))
        state.offerSync(newer)
        // The 12040 entries lose 32 to the offer, which leaves 12008, still over the cap, so the
        // new sync is not added.
        assertEquals(12008, q.size)
    }

    @Test
    fun mapAppliesSyncsInNonceOrderAndHoldsThoseForUnknownObjects() {
        val map = Map(state, FontSerializer.getSkin("styles/pzostyle.json"), OrthographicCamera())
        val applied = ArrayList<Any?>()
        state.remoteObjectProcessor.queueAdd(object : MapObject() {
            override val id = 1
            override var x = 0f
            override var y = 0f
            // Records field 7, which offer sets to the nonce, so applied lists the nonces in the
            // order they were applied.
            override fun sync(fields: kotlin.collections.Map<Int, Any>) { applied.add(fields[7]) }
        })
        fun offer(id: Int, vararg nonces: Int) = nonces.forEach { state.offerSync(Sync(id, it, hashMapOf(7 to it))) }

        // Object 1 exists and receives nonces 3, 1, 2; object 2 has no object.
        offer(1, 3, 1, 2)
        offer(2, 6, 4)
        map.act(0f)
        assertEquals(listOf(1, 2, 3), applied)
        // Object 2's two syncs stay queued in nonce order, with one retry each after the first
        // act.
        assertEquals(listOf(4 to 1, 6 to 1), q.map { it.nonce to it.retries })

        // Older than the object's last nonce: dropped; the unknown object's syncs expire after 5 retries.
        offer(1, 2)
        repeat(5) { map.act(0f) }
        assertEquals(listOf(1, 2, 3), applied)
        // Empty means that the stale sync and both of object 2's syncs have left the queue.
        assertTrue(q.isEmpty())
    }
}
