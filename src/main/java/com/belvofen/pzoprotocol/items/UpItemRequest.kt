/*
 * Describes an item request aimed at the map object targetMapObject.
 */
package com.belvofen.pzoprotocol.items

interface UpItemRequest {
    val targetMapObject: Int
}
