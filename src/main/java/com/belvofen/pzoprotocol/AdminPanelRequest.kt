/*
 * Shape of an admin panel request: an operation code, a target player name, one string parameter
 * and two integer parameters.
 */
package com.belvofen.pzoprotocol

interface AdminPanelRequest {
    val operation: Int
    val targetPlayerName: String
    val stringParam: String
    val intParam1: Int
    val intParam2: Int
}
