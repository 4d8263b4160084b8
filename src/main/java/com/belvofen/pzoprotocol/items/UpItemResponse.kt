/*
 * Read-only view of an item response: id, type string, count and bullets.
 */
package com.belvofen.pzoprotocol.items

interface UpItemResponse {
    val id: Int
    val typeItem: String
    val count: Int
    val bullets: Int
}
