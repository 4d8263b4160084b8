/*
 * Declares a marker request type with no members or fields.
 */
package com.belvofen.pzoprotocol.moves

interface SwitchWeaponSlotRequest
