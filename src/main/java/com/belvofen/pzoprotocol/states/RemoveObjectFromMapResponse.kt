/*
 * Declares a message that carries only the id of an object.
 */
package com.belvofen.pzoprotocol.states

interface RemoveObjectFromMapResponse {
    val id: Int
}
