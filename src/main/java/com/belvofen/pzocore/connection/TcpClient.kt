/*
 * Wraps a connected socket in length-prefixed framing. send writes a 4-byte length, then the
 * payload, then flushes. receive reads the length, checks it, and blocks until exactly that many
 * bytes arrive. Instances come only from tryConnect, which sets up the socket, or logs the failure
 * and returns null. send is synchronized so frames from concurrent callers cannot interleave,
 * while receive takes no lock.
 */
package com.belvofen.pzocore.connection

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class TcpClient private constructor(
    private val socket: Socket
) {
    /**
     * Buffered so the length prefix and payload leave together on the single flush.
     */
    private val out = socket.getOutputStream().buffered(8 * 1024).let(::DataOutputStream)
    private val input = DataInputStream(socket.getInputStream())

    @Synchronized
    fun send(data: ByteArray) {
        // The 16 MiB cap matches the limit receive enforces on incoming frames.
        require(data.size <= 16 * 1024 * 1024) { "Binco payload too large: ${data.size}" }
        out.writeInt(data.size)
        out.write(data)
        out.flush()
    }

    fun receive(): ByteArray {
        val len = try {
            input.readInt()
        } catch (e: EOFException) {
            // A stream that ends before a full length prefix is reported as a closed connection.
            throw IOException("connection closed", e)
        }
        if (len < 0 || len > 16 * 1024 * 1024) {
            throw IOException("invalid frame length: $len")
        }

        val buffer = ByteArray(len)
        var offset = 0
        // read may return fewer bytes than asked, so this loops. For example, len 10000 may arrive
        // as 8192 bytes and then 1808.
        while (offset < len) {
            val read = input.read(buffer, offset, len - offset)
            if (read < 0) throw IOException("connection closed")
            offset += read
        }
        return buffer
    }

    fun dispose() {
        runCatching { socket.close() }
    }

    companion object {
        fun tryConnect(
            host: String,
            port: Int,
            connectTimeoutMs: Int = 20_000,
            soTimeoutMs: Int = 0
        ): TcpClient? {
            return try {
                val socket = Socket()
                // A soTimeout of 0 makes reads block with no limit. connectTimeoutMs bounds only
                // the connect.
                socket.soTimeout = soTimeoutMs
                socket.tcpNoDelay = true
                socket.keepAlive = true
                socket.connect(InetSocketAddress(host, port), connectTimeoutMs)
                TcpClient(socket)
            } catch (e: IOException) {
                ClientConnLog.log("TCP_CONNECT_EXCEPTION", "$host:$port ${e.javaClass.simpleName}: ${e.message}")
                null
            }
        }
    }
}
