package com.belvofen.pzoprotocol.quests

/**
 * Plain result shape; the wire codes live in AbandonQuestResponseBin.
 */
enum class AbandonQuestResponse {
    SUCCESS,
    //Квест не активен
    NOT_ACTIVE,
    //Нельзя бросить
    CANNOT_ABANDON
}
