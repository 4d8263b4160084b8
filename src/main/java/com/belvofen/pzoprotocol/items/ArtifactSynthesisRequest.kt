/*
 * Declares the five item ids an artifact synthesis request carries.
 */
package com.belvofen.pzoprotocol.items

interface ArtifactSynthesisRequest {

    val itemId1: Int
    val itemId2: Int
    val itemId3: Int
    val itemId4: Int
    val itemId5: Int
}
