/*
 * Two-valued result of a weapon change: SUCCESS or FAIL.
 */
package com.belvofen.pzoprotocol.items

enum class WeaponModifyResponse {
    SUCCESS,
    FAIL,
}
