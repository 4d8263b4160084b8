/*
 * Lists the two outcomes of an artifact charge: success or failure.
 */
package com.belvofen.pzoprotocol.items

enum class ArtifactChargeResponse {
    SUCCESS,
    FAIL
}
