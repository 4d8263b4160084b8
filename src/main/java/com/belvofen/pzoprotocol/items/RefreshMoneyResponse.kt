/*
 * Response exposing a single integer money amount.
 */
package com.belvofen.pzoprotocol.items

interface RefreshMoneyResponse {
    val money: Int
}
