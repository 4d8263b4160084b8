/*
 * Declares the two values a gear exchange request carries: a category name and an index.
 */
package com.belvofen.pzoprotocol.items

interface GearExchangeRequest {
    val category: String
    val index: Int
}
