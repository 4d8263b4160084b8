/*
 * Declares an ammo reward pick request that holds one caliber index.
 */
package com.belvofen.pzoprotocol.rewards

interface PickAmmoRewardRequest {
    val caliberIndex: Int
}
