/*
 * Declares a single read-only property, ammoStackId, for a reload request.
 */
package com.belvofen.pzoprotocol.moves

interface ReloadRequest {
    val ammoStackId : Int
}
