/*
 * Declares a sync message with an id, a nonce and untyped fields.
 */
package com.belvofen.pzoprotocol.states

interface SyncFieldsResponse {
    val id: Int
    val nonce: Int
    val fields: List<Any>
}
