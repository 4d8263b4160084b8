/*
 * Exposes the single newName field that a rename request carries.
 */
package com.belvofen.pzoprotocol.auth

interface RenameRequest {
    val newName: String
}
