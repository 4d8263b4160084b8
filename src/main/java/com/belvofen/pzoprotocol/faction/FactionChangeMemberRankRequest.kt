/*
 * Declares the shape of a request with a login string and an integer named direction.
 */
package com.belvofen.pzoprotocol.faction

interface FactionChangeMemberRankRequest {
    val memberLogin: String
    val direction: Int
}
