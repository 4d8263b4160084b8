/*
 * Read-only view of a drop result that lists the affected item ids.
 */
package com.belvofen.pzoprotocol.items

interface DropItemResponse {
    val itemsId: List<Int>

}
