/*
 * Read-only fields of a shoot response: two strings, four floats and two ints.
 */
package com.belvofen.pzoprotocol.moves

interface ShootResponse {
    val id : Int
    val gunType : String
    val weaponTypeItem : String
    val sx : Float
    val sy : Float
    val ex : Float
    val ey : Float
    val hitEntityId : Int
}
