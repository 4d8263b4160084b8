package com.belvofen.pzoprotocol.quests

/**
 * Запрос на проверку тайника Шустрого.
 */
interface ShustriyLootRequest
