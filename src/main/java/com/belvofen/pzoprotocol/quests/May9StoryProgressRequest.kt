/*
 * Declares the step number carried by a story progress request.
 */
package com.belvofen.pzoprotocol.quests

interface May9StoryProgressRequest {
    val step: Int
}
