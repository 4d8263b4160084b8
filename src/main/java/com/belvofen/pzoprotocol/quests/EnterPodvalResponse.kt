package com.belvofen.pzoprotocol.quests

/**
 * Plain result shape; the wire codes live in EnterPodvalResponseBin.
 */
enum class EnterPodvalResponse {
    SUCCESS,
    // Нет ключа от скита
    NO_KEY,
    //Слишком далеко
    TOO_FAR,
    //Закрыто
    LOCKED,
    LOW_LEVEL
}
