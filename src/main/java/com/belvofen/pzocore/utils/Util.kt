/*
 * Holds process-wide client settings: a version label and a version code that can be changed and
 * are exposed to Java as plain fields, fixed page addresses, and a replaceable LocalSave instance.
 */
package com.belvofen.pzocore.utils

object Util {
    const val gv = 58

    /** Отображаемая версия клиента. */
    @JvmField
    var clientVersionLabel = "2.8.53"

    /** Номер версии клиента. */
    @JvmField
    var clientVersionCode = 147

    const val clientDownloadPageUrl: String = "https://game-portal.example"

    /** Страница доната/оплаты. */
    const val donateTopupPageUrl: String = "https://game-portal.example"

    var localSave = LocalSave()

}
