package com.belvofen.pzoprotocol.stash

/**
 * Запрос на улучшение склада бара.
 */
interface BarStashUpgradeRequest {
    /** Способ оплаты (см. PAY_*) */
    val paymentType: Int

    /**
     * Allowed values for paymentType.
     */
    companion object {
        const val PAY_RESOURCES = 1
        const val PAY_ANOMALITES = 2
    }
}
