package com.belvofen.pzoprotocol.quests

/**
 * Plain result shape; the wire codes live in EndQuestResponseBin.
 */
enum class EndQuestResponse {
    SUCCESS,
    NO_NEEDED_ITEMS, // нет квестовых предметов
    NO_STASH_SLOTS //нет мест в тайнике
}
