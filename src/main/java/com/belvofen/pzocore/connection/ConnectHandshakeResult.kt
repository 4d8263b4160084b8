package com.belvofen.pzocore.connection

/** Результат рукопожатия при подключении. */
sealed class ConnectHandshakeResult {
    /**
     * The handshake succeeded.
     */
    object Success : ConnectHandshakeResult()

    /** Нужно обновление клиента. [downloadUrl] — куда качать. */
    data class NeedsUpdate(val serverVersion: Int, val downloadUrl: String) : ConnectHandshakeResult()

    object BadVersionLegacy : ConnectHandshakeResult()
}
