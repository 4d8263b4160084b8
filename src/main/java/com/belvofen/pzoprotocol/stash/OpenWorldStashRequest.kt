package com.belvofen.pzoprotocol.stash

/**
 * Запрос на открытие склада, разложенного в мире.
 */
interface OpenWorldStashRequest {
    /** Уникальный ID сташа в мире */
    val stashId: Int
}
