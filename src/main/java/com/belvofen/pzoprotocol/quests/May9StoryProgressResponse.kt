package com.belvofen.pzoprotocol.quests

/**
 * Plain result shape; the wire codes live in May9StoryProgressResponseBin.
 */
enum class May9StoryProgressResponse {
    SUCCESS,
    FAIL //у игрока не было этапа
}
