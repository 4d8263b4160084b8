package com.belvofen.pzocore.connection

import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.PongResponseBin
import com.belvofen.pzoprotocol.UdpBindRequestBin
import com.belvofen.pzoprotocol.UdpBindResponseBin
import com.belvofen.pzoprotocol.moves.IdleRequestBin
import com.belvofen.pzoprotocol.moves.MoveRequestBin
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Datagram channel that carries gameplay traffic alongside the TCP
 * [ClientConnection].
 *
 * ## Binding
 * The channel first sends a [UdpBindRequestBin] and waits for the server's
 * ack. Until [isBound] is `true`, everything sent through [send] is silently
 * dropped.
 *
 * ## Threading
 *  * Outgoing datagrams are queued and drained by a dedicated send loop —
 *    the caller's thread never blocks on a socket write.
 *  * Incoming datagrams are read on a dedicated blocking receive loop.
 *
 * ## Transport-death detection
 * If nothing at all (gameplay echo, heartbeat response, or any other
 * datagram) arrives from the server for [READ_TIMEOUT_MS], the UDP transport
 * is considered dead. A heartbeat is sent every [HEARTBEAT_PERIOD_MS] so a
 * quiet link still receives replies. [markDead] is called and [onDead]
 * fires; it does NOT touch the TCP [ClientConnection].
 *
 * [markDead] is also called when the receive loop hits any other exception
 * (bad datagram, socket error), when the send loop fails to write a queued
 * datagram, or when a heartbeat cannot be sent.
 */
class UdpChannel(
    private val onIncoming: (BincoInterface) -> Unit,
    private val onDead: () -> Unit,
) {
    @Volatile
    private var socket: DatagramSocket? = null

    @Volatile
    var isBound: Boolean = false
        private set

    private val active = AtomicBoolean(true)

    private val sendExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val outQueue = LinkedBlockingQueue<BincoInterface>()

    private val READ_TIMEOUT_MS = 8_000

    /**
     * Keep-alive cadence, below [READ_TIMEOUT_MS] so a quiet link still
     * receives replies before the read timeout fires.
     */
    private val HEARTBEAT_PERIOD_MS = 4_000L

    private val BIND_ACK_TIMEOUT_MS = 800
    private val BIND_ATTEMPTS = 4
    private val MAX_DATAGRAM_BYTES = 1200
    private var heartbeatExecutor: ScheduledExecutorService? = null

    /** Tears down the bound channel after a failure and notifies [onDead]. */
    private fun markDead(reason: String, e: Throwable? = null) {
        // The isBound check makes teardown run at most once in the usual case, so onDead fires
        // once even when the receive, send and heartbeat threads each fail at about the same time.
        // The check and the write below are not one atomic step.
        if (!isBound) return
        isBound = false
        println("[UdpChannel] channel marked DEAD: $reason")
        ClientConnLog.log("UDP_MARKED_DEAD", "$reason ${e?.let { "(${it::class.java.simpleName}: ${it.message})" } ?: ""}")
        e?.printStackTrace()
        runCatching { socket?.close() }
        runCatching { heartbeatExecutor?.shutdownNow() }
        runCatching { sendExecutor.shutdownNow() }
        onDead()
    }

    /**
     * Opens the socket, connects the UDP socket to [host]:[port], sends
     * [UdpBindRequestBin] carrying [token], and waits for a successful
     * [UdpBindResponseBin] ack before declaring the channel bound. TCP
     * gameplay is left untouched either way; this resolves `false` on
     * timeout, rejection or socket error.
     *
     * Runs on a background thread and calls [onResult] from there.
     */
    fun connectAndBind(host: String, port: Int, token: String, onResult: (Boolean) -> Unit) {
        Thread({
            println("[UdpChannel] binding to $host:$port ...")
            val s = try {
                DatagramSocket().apply {
                    receiveBufferSize = 1024 * 1024
                    sendBufferSize = 1024 * 1024
                    connect(InetAddress.getByName(host), port)
                }
            } catch (e: Exception) {
                println("[UdpChannel] socket create/connect failed")
                ClientConnLog.error("UDP_SOCKET_FAIL", e)
                e.printStackTrace()
                onResult(false)
                return@Thread
            }

            val bindReq = UdpBindRequestBin(token).toMessage()
            var success = false
            try {
                s.soTimeout = BIND_ACK_TIMEOUT_MS
                // Up to four attempts with an 800 ms wait each, so a silent server gives up after
                // about 3.2 s. A timeout resends the request. A non-success reply is logged and
                // the loop also moves on to the next attempt.
                for (attempt in 0 until BIND_ATTEMPTS) {
                    if (success) break
                    try {
                        s.send(DatagramPacket(bindReq, bindReq.size))
                        val buffer = ByteArray(MAX_DATAGRAM_BYTES)
                        val packet = DatagramPacket(buffer, buffer.size)
                        s.receive(packet)
                        val decoded = BincoDecoder.decode(buffer.copyOf(packet.length))
                        // Only the SUCCESS value counts as an ack. Any other decoded reply,
                        // including another UdpBindResponseBin value, is treated as a rejection
                        // for this attempt.
                        if (decoded is UdpBindResponseBin && decoded == UdpBindResponseBin.SUCCESS) {
                            success = true
                        } else {
                            println("[UdpChannel] bind rejected, reply=$decoded (attempt ${attempt + 1})")
                            ClientConnLog.log("UDP_BIND_REJECTED", "reply=$decoded attempt=${attempt + 1}")
                        }
                    } catch (_: SocketTimeoutException) {
                        // retry
                    }
                }
            } catch (e: Exception) {
                println("[UdpChannel] bind handshake failed")
                ClientConnLog.error("UDP_BIND_ERROR", e)
                e.printStackTrace()
            }

            if (!success) {
                s.close()
                onResult(false)
                return@Thread
            }

            // The socket is published before isBound is set, so sendRaw never sees a bound channel
            // with a null socket.
            socket = s
            isBound = true
            println("[UdpChannel] bound successfully to $host:$port")
            // onResult runs before the loops start. Anything passed to send from the callback is
            // queued and goes out once the send loop begins.
            onResult(true)
            startSendLoop()
            startReceiveLoop(s)
            startHeartbeat()
        }, "udp-channel-bind").apply { isDaemon = true }.start()
    }

    /**
     * Sends [PingRequestBin] every [HEARTBEAT_PERIOD_MS]. The server's
     * [PongResponseBin] reply arrives through the normal receive loop, where
     * it resets the read timeout without being passed to [onIncoming].
     */
    private fun startHeartbeat() {
        val executor = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "udp-channel-heartbeat").apply { isDaemon = true }
        }
        heartbeatExecutor = executor
        executor.scheduleAtFixedRate({
            // Once the channel is disposed or marked dead, scheduled ticks do nothing, even if
            // they were queued before shutdown.
            if (!active.get() || !isBound) return@scheduleAtFixedRate
            try {
                sendRaw(PingRequestBin())
            } catch (e: Exception) {
                markDead("heartbeat send failed", e)
            }
        }, HEARTBEAT_PERIOD_MS, HEARTBEAT_PERIOD_MS, TimeUnit.MILLISECONDS)
    }

    private fun sendRaw(message: BincoInterface) {
        val s = socket ?: return
        val bytes = message.toMessage()
        // Payloads larger than the 1200 byte receive buffer are dropped here with only a warning.
        // The caller gets no error and the channel stays alive.
        if (bytes.size > MAX_DATAGRAM_BYTES) {
            println("[UdpChannel] WARNING: dropping oversized datagram ${message::class.java.simpleName} size=${bytes.size}")
            return
        }
        s.send(DatagramPacket(bytes, bytes.size))
    }

    private fun startSendLoop() {
        sendExecutor.submit {
            // The 200 ms poll timeout lets the loop see active or isBound turn false within about
            // that long, even with an empty queue.
            while (active.get() && isBound) {
                val message = try {
                    outQueue.poll(200, TimeUnit.MILLISECONDS)
                } catch (_: InterruptedException) {
                    null
                } ?: continue

                try {
                    sendRaw(message)
                } catch (e: Exception) {
                    markDead("send loop failed while sending ${message::class.java.simpleName}", e)
                }
            }
            println("[UdpChannel] send loop exited (active=${active.get()} isBound=$isBound)")
        }
    }

    private fun startReceiveLoop(s: DatagramSocket) {
        val thread = Thread({
            val buffer = ByteArray(MAX_DATAGRAM_BYTES)
            while (active.get() && isBound) {
                try {
                    val packet = DatagramPacket(buffer, buffer.size)
                    s.receive(packet)
                    // The buffer is reused across reads, so it is copied to the received length
                    // before decoding.
                    val data = buffer.copyOf(packet.length)
                    val decoded = BincoDecoder.decode(data)
                    // Heartbeat pongs only keep the read timeout alive;
                    // they are not passed on to the gameplay handler.
                    if (decoded is PongResponseBin) continue
                    onIncoming(decoded)
                } catch (e: SocketTimeoutException) {
                    // A timeout here counts as transport death rather than a retry. Because a ping
                    // goes out every 4 000 ms, 8 000 ms of silence means about two pings went
                    // unanswered.
                    markDead("receive timed out after ${READ_TIMEOUT_MS}ms without data", e)
                } catch (e: Exception) {
                    markDead("receive loop failed", e)
                }
            }
            println("[UdpChannel] receive loop exited (active=${active.get()} isBound=$isBound)")
        }, "udp-channel-receive").apply { isDaemon = true }
        // Set before the thread starts so the first receive already uses the 8 000 ms read timeout
        // instead of the 800 ms bind timeout left over from the handshake.
        s.soTimeout = READ_TIMEOUT_MS
        thread.start()
    }

    /**
     * Queues [message] for datagram delivery. Silently dropped until the
     * channel is bound.
     *
     * Only one outgoing move/idle packet is allowed to wait at a time;
     * any newer one replaces it.
     */
    fun send(message: BincoInterface) {
        if (!isBound) return

        if (message is MoveRequestBin || message is IdleRequestBin) {
            // Coalesces movement: any queued move or idle packet is removed before the new one is
            // offered, so at most one waits at a time. Other message types always queue in order
            // and are never replaced.
            outQueue.removeIf { it is MoveRequestBin || it is IdleRequestBin }
        }
        outQueue.offer(message)
    }

    fun dispose() {
        // Unlike markDead, dispose never calls onDead. Clearing active stops all three loops, and
        // closing the socket wakes up a receive that is blocked.
        active.set(false)
        isBound = false
        runCatching { socket?.close() }
        socket = null
        runCatching { sendExecutor.shutdownNow() }
        runCatching { heartbeatExecutor?.shutdownNow() }
    }
}
