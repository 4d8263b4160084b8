/*
 * Holds remote map objects by id. Any thread can queue additions and removals through concurrent
 * queues, and they take effect only when pollQueues runs. getObject, clear, pollQueues and readers
 * of activeRemoteControllers all act on the plain HashMap directly.
 */
package com.belvofen.pzocore.processors

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.utils.Sounds
import java.util.concurrent.ConcurrentLinkedQueue

class RemoteObjectProcessor {
    private val remoteControllers = HashMap<Int, MapObject>()
    /**
     * Returns the live map itself, not a copy, so later changes show through to holders of this
     * reference.
     */
    val activeRemoteControllers: Map<Int, MapObject>
        get() = remoteControllers
    private val addMapObjectsQueue = ConcurrentLinkedQueue<MapObject>()
    private val removeMapObjectsQueue = ConcurrentLinkedQueue<Int>()

    fun getObject(id: Int): MapObject? {
        return remoteControllers[id]
    }


    fun clear() {
        remoteControllers.clear()
    }

    fun queueAdd(obj: MapObject) = addMapObjectsQueue.add(obj)
    fun queueRemove(id: Int) = removeMapObjectsQueue.add(id)

    fun pollQueues() {
        // Removals are applied before additions. An id queued for both removal and addition before
        // the same poll therefore ends up present.
        while (removeMapObjectsQueue.isNotEmpty()) {
            val id = removeMapObjectsQueue.poll()
            id?.let {
                Sounds.stopImpulsIdle(it)
                remoteControllers.remove(it)
            }
        }
        while (addMapObjectsQueue.isNotEmpty()) {
            val obj = addMapObjectsQueue.poll()
            obj?.let {
                // Adding an id that is already present replaces the earlier object.
                remoteControllers[it.id] = it
            }
        }
    }
}
