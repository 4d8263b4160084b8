package com.belvofen.pzocore.entities

/**
 * Nothing here keeps life within 0..maxLife; callers must clamp it.
 */
class Life (
    /**текущий уровень жизни*/
    var life: Float = 0F,
    /**максимальный лимит жизни*/
    var maxLife: Float = 100F
    )
