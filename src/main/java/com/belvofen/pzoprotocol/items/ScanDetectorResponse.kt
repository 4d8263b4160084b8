/*
 * Lists the five outcomes a detector scan can report back.
 */
package com.belvofen.pzoprotocol.items

enum class ScanDetectorResponse {
    SUCCESS,
    NO_DETECTOR,
    NO_CHARGE,
    ON_COOLDOWN,
    INVALID
}
