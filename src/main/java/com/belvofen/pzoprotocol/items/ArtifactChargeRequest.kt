/*
 * Declares the two item ids an artifact charge request carries.
 */
package com.belvofen.pzoprotocol.items

interface ArtifactChargeRequest {

    val artifactId: Int
    val mglaItemId: Int
}
