/*
 * Exposes the single color field that a nick color request carries.
 */
package com.belvofen.pzoprotocol.auth

interface NickColorRequest {
    val color: String
}
