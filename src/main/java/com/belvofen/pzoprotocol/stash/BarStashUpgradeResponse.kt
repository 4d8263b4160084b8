package com.belvofen.pzoprotocol.stash

/**
 * Ответ на улучшение склада бара.
 */
interface BarStashUpgradeResponse {
    /** Успех операции */
    val ok: Boolean

    /** Код ошибки (см. ERR_*) */
    val errorCode: Int

    /** Цена улучшения ресурсами */
    val upgradeRes: Int

    /** Цена улучшения аномалитами */
    val upgradeDonat: Int

    /** Максимальное количество слотов */
    val maxSlots: Int

    /** Донат-валюта игрока */
    val donatMoney: Int

    /**
     * Values carried in errorCode; ERR_NONE means no error.
     */
    companion object {
        const val ERR_NONE = 0
        const val ERR_MAX = 1
        const val ERR_RESOURCES = 2
        const val ERR_ANOMALITES = 3
    }
}
