package com.belvofen.pzoprotocol

/** TCP frame limits. */
object BincoTcpFraming {
    /**
     * Upper bound for one frame's payload, 16 MiB, that is 16 * 1024 * 1024 bytes.
     */
    const val MAX_PAYLOAD_BYTES = 16 * 1024 * 1024
}
