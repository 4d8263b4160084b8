package com.belvofen.pzoprotocol.stash

/**
 * Запрос на открытие стационарного склада возле NPC.
 */
interface OpenStashRequest {
    /** ID NPC */
    val npcId: Int
}
