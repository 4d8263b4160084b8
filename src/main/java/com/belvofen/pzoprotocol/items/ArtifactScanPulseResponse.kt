/*
 * Declares the single float radius of an artifact scan pulse.
 */
package com.belvofen.pzoprotocol.items

interface ArtifactScanPulseResponse {

    val radius: Float
}
