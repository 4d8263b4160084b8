/*
 * Keeps a game-server link over TCP with an optional UDP side channel, queuing outgoing packets
 * and buffering incoming ones for the LibGDX game thread. create() starts three background loops:
 * one reopens the TcpClient whenever the field is null, one drains the RPC, combat and move queues
 * onto the socket, and one reads frames, resolves id-tagged replies against waiters and files the
 * rest into a priority or bulk inbox. The game loop calls pumpIncoming to hand inbox messages to
 * the listener, while RPC callbacks are posted to the LibGDX thread. tryConnect and startPingPong
 * run on one scheduled executor, and pong timings feed a smoothed RTT that tunes move-queue
 * thresholds and is reported back to the server.
 */
package com.belvofen.pzocore.connection

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.ConnectRequestBin
import com.belvofen.pzoprotocol.ConnectResponseBin
import com.belvofen.pzoprotocol.ConnectVersionMismatchBin
import com.belvofen.pzoprotocol.DisconnectRequestBin
import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.PongResponseBin
import com.belvofen.pzoprotocol.ReportPingRequestBin
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.UdpSessionTokenRequestBin
import com.belvofen.pzoprotocol.UdpSessionTokenResponseBin
import com.belvofen.pzoprotocol.faction.FactionListResponseBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.moves.AttackBeginRequestBin
import com.belvofen.pzoprotocol.moves.AttackEndRequestBin
import com.belvofen.pzoprotocol.moves.IdleRequestBin
import com.belvofen.pzoprotocol.moves.MoveRequestBin
import com.belvofen.pzoprotocol.moves.ReloadRequestBin
import com.belvofen.pzoprotocol.moves.ShootAtTargetRequestBin
import com.belvofen.pzoprotocol.moves.ShootResponseBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.SwitchMapResponseBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class Connection {
    /**
     * Replaced by the reconnect loop and nulled by either failure handler; the send and receive
     * loops copy it into a local once per pass so one pass uses one socket.
     */
    @Volatile
    private var client: TcpClient? = null
    /**
     * Receives every unmatched inbox message in pumpIncoming and every RPC payload in
     * dispatcherRpcCallback, ahead of the per-request callback.
     */
    private var onResponse: ((BincoInterface) -> Unit)? = null
    
    // Message generator by id for send/response matching
    private val generatorId = AtomicInteger()
    // Monotonic sequence for UDP packets.
    private val udpSeqGenerator = AtomicInteger()
    /**
     * incrementAndGet, so the first sequence number handed out is 1.
     */
    fun nextUdpSeq(): Int = udpSeqGenerator.incrementAndGet()
    
    // Outgoing queues: regular/movement packets and combat packets.
    private val requestQueue = ConcurrentLinkedDeque<BincoInterface>() // movement and other regular packets
    /**
     * Like requestQueue, new items go to the head and the sender polls the tail, so the oldest
     * combat packet leaves first.
     */
    private val combatQueue = ConcurrentLinkedDeque<BincoInterface>()
    
    // Response tracker maps requests by id.
    private val responseWaiters = ConcurrentHashMap<Int, ResponseWaiter>()
    
    /**
     * Handles are kept so a restart or stop can cancel the running schedule.
     */
    private var tryConnectJob: ScheduledFuture<*>? = null
    private var pingJob: ScheduledFuture<*>? = null
    
    /**
     * What getPing reports: the raw sample normally, but the smoothed value while a spike is being
     * damped.
     */
    @Volatile
    private var pingValue: Int = 0

    /** Smoothed RTT; used for the move burst threshold and the ping report. */
    @Volatile
    private var pingSmoothed: Int = 0
    
    /**
     * Wall-clock ms of the last pong or successful handshake; 0 means none, which isActualPing
     * treats as stale.
     */
    private var lastPing = 0L
    /**
     * Loop flag for all three background loops; dispose is the only code here that clears it.
     */
    var isActive = true
    /**
     * Set by the handshake compare-and-set, so repeated SUCCESS replies to the periodic connect
     * requests are acted on once per connection.
     */
    private val connected = AtomicBoolean(false)

    /** Одно логирование при каждом переходе в неактивность. */
    private var staleLogged = false

    /**
     * Makes dispose run once and stops UDP setup and retries afterwards.
     */
    @Volatile
    private var disposed = false

    /** Only one ping request is in flight at a time. */
    @Volatile
    private var pingInFlight = false

    /** UDP channel for move/combat packets; set once bound. */
    @Volatile
    private var udp: UdpChannel? = null

    /**
     * Handshake attempts, ping ticks and UDP retries share this single thread, so none of them run
     * concurrently with each other.
     */
    private val serviceExecuter = Executors.newSingleThreadScheduledExecutor()
    private val singleRequestsExecutor = Executors.newSingleThreadExecutor()
    private val singleResponsesExecutor = Executors.newSingleThreadExecutor()
    /**
     * Hosts the reconnect loop started in create().
     */
    private val requestsExecutor = Executors.newCachedThreadPool()
    private val responsesExecutor = Executors.newSingleThreadExecutor()

    // Bounded-ish incoming queues
    // The priority lane is drained before the bulk lane.
    private val incomingPriority = ConcurrentLinkedQueue<BincoInterface>()
    private val incomingBulk = ConcurrentLinkedQueue<BincoInterface>()
    /**
     * Holds RequestWithIDBin wrappers; the sender drains it before combat and moves, and nothing
     * trims it.
     */
    private val rpcQueue = ConcurrentLinkedQueue<BincoInterface>()

    /** Handshake result callback, called on the LibGDX thread. */
    private var onConnect: ((ConnectHandshakeResult) -> Unit)? = null

    /**
     * Time of the last move or idle packet written to TCP; drives the starve guard in the sender
     * loop.
     */
    @Volatile
    private var lastMoveSendMs = 0L

    /**
     * Must run before any traffic flows; every queue only fills until the loops started here
     * consume it.
     */
    fun create() {
        ClientConnLog.init(SERVER_HOST)
        requestsExecutor.execute {
            while (isActive) {
                // A non-null client just idles here; when a send or receive failure nulls it, the
                // next pass opens a new socket.
                if (client != null) {
                    // Stays alive while connected, so a dropped client is replaced.
                    Thread.sleep(TCP_CONNECT_RETRY_MS)
                    continue
                }
                // Connect time is measured only for the log line.
                val t0 = System.currentTimeMillis()
                val probed = TcpClient.tryConnect(SERVER_HOST, SERVER_PORT)
                val dt = System.currentTimeMillis() - t0
                if (probed != null) {
                    ClientConnLog.log("TCP_CONNECT_OK", "$SERVER_HOST:$SERVER_PORT за $dt мс")
                    client = probed
                    continue
                }
                ClientConnLog.log(
                    "TCP_CONNECT_FAIL",
                    "$SERVER_HOST:$SERVER_PORT за $dt мс, повтор через $TCP_CONNECT_RETRY_MS мс"
                )
                // Executor shutdown() does not interrupt, so this loop normally ends through
                // isActive; an interrupt during the retry sleep also ends it.
                try {
                    Thread.sleep(TCP_CONNECT_RETRY_MS)
                } catch (_: InterruptedException) {
                    break
                }
            }
        }

        // Sender loop, the only code that writes queued packets to the TCP socket.
        singleRequestsExecutor.submit {
            // RPCs first, then combat before moves; moves go first when none was sent for MOVE_STARVE_GUARD_MS.
            val moveStarveGuardMs = MOVE_STARVE_GUARD_MS
            while (isActive) {
                val c = client
                if (c == null) {
                    Thread.sleep(20)
                    continue
                }
                val now = System.currentTimeMillis()
                // Example: moves are queued and the last move went out 50 ms ago, which is over
                // the 40 ms guard, so a move goes before any waiting combat packet; RPCs still
                // come first either way.
                val prioritizeMoveFirst = requestQueue.isNotEmpty() && (now - lastMoveSendMs > moveStarveGuardMs)
                var bi: BincoInterface? = rpcQueue.poll() ?: if (prioritizeMoveFirst) {
                    // pollLast takes the oldest entry because send and sendCombat add at the head.
                    requestQueue.pollLast() ?: combatQueue.pollLast()
                } else {
                    combatQueue.pollLast() ?: if (requestQueue.isNotEmpty()) requestQueue.pollLast() else null
                }
                if (bi == null) {
                    Thread.sleep(1)
                    continue
                }
                // Uses the time taken before the poll, so the starve guard measures from when the
                // move was picked.
                if (isMoveLike(bi)) lastMoveSendMs = now
                if (bi is RequestWithIDBin) {
                    // Stamps the real send time so the RTT leaves out time spent queued; the
                    // waiter may already have expired, hence the safe call.
                    responseWaiters[bi.id]?.sentAtMs = System.currentTimeMillis()
                }
                try {
                    c.send(bi.toMessage())
                    // If movement burst grows, also send the oldest queued move right away.
                    if (requestQueue.size > moveBurstThreshold() && isMoveLike(bi) && requestQueue.size > MIN_MOVE_QUEUE_KEEP) {
                        // Another thread may have emptied the queue since the size check; continue
                        // then skips to the next pass.
                        val cleanup = requestQueue.pollLast() ?: continue
                        if (isMoveLike(cleanup)) {
                            c.send(cleanup.toMessage())
                        } else {
                            // A non-move is put back at the tail so it stays the next item sent.
                            requestQueue.addLast(cleanup)
                        }
                    }
                } catch (e: Exception) {
                    if (isActive) {
                        handleSendFailure(e)
                    } else {
                        // After dispose, a send failure just ends the loop without logging.
                        break
                    }
                }
            }
        }

        // Receiver loop; receive blocks until a frame arrives or the socket fails.
        singleResponsesExecutor.submit {
            while (isActive) {
                val c = client
                if (c == null) {
                    Thread.sleep(20)
                    continue
                }
                try {
                    val raw = tolerateLegacyFactionList(c.receive())
                    val bi = BincoDecoder.decode(raw)
                    // Removing the waiter by id means each reply resolves at most one callback.
                    if (bi.bincoId == ResponseWithIDBin.BINCO_ID) {
                        val data = bi as ResponseWithIDBin
                        val response = data.response
                        val waiter = responseWaiters.remove(data.id)
                        if (waiter != null) {
                            // Pongs from ping requests are consumed here and never dispatched,
                            // which is why startPingPong passes an empty callback.
                            if (waiter.measurePingOnReceive && response is PongResponseBin) {
                                // sentAtMs is still 0 if the pong beat the sender's stamp, so the
                                // waiter's creation time is used instead.
                                val sendTime = waiter.sentAtMs.takeIf { it > 0L } ?: waiter.dataTime
                                applyPingSample((System.currentTimeMillis() - sendTime).toInt())
                                pingInFlight = false
                                continue
                            }
                            // Matched replies skip the inbox and go straight to the LibGDX thread.
                            dispatcherRpcCallback(waiter.onResponse, response)
                        } else {
                            // No waiter means it expired or never existed; the unwrapped payload
                            // then goes to the inbox like an unsolicited message.
                            enqueueIncoming(response)
                        }
                    } else {
                        enqueueIncoming(bi)
                    }
                } catch (e: Exception) {
                    if (isActive) {
                        ClientConnLog.tcpDrops.incrementAndGet()
                        // -1 when no pong has arrived yet.
                        val ageSincePong = if (lastPing > 0L) System.currentTimeMillis() - lastPing else -1L
                        ClientConnLog.log(
                            "TCP_RECV_FAIL",
                            "${e.javaClass.simpleName}: ${e.message} (сервер/сеть закрыли TCP; пинг=$pingValue мс, с последнего pong $ageSincePong мс)"
                        )
                        // Nulling the client lets the reconnect loop open a new socket, and
                        // clearing connected lets the next SUCCESS handshake through.
                        client?.dispose()
                        client = null
                        connected.set(false)
                        // regular disconnects are not printed
                        if (e is IOException && e.message == "connection closed") {
                            // server closed connection normally
                        } else {
                            e.printStackTrace()
                        }
                    } else {
                        break
                    }
                }
            }
        }
    }

    // Zero-pads a 58-byte FactionListResponseBin frame to the 82-byte layout.
    private fun tolerateLegacyFactionList(frame: ByteArray): ByteArray {
        // Works out to 58 bytes; frames of any other size are returned as the same array.
        val truncated = 9 + 16 + 16 + 16 + 1
        val full = truncated + 24
        if (frame.size != truncated) return frame
        // First two bytes read as a big-endian unsigned id; bytes 0x01 0x02 give 258.
        val id = ((frame[0].toInt() and 0xFF) shl 8) or (frame[1].toInt() and 0xFF)
        if (id != FactionListResponseBin.BINCO_ID) return frame
        val padded = ByteArray(full)
        System.arraycopy(frame, 0, padded, 0, frame.size) // tail bytes already zero
        return padded
    }

    /**
     * Priority messages are always accepted, then bulk is trimmed; bulk messages are silently
     * dropped once the combined total reaches MAX_INCOMING_TOTAL.
     */
    private fun enqueueIncoming(msg: BincoInterface) {
        if (isIncomingPriority(msg)) {
            incomingPriority.add(msg)
            trimIncomingBulk()
            return
        }
        if ((incomingPriority.size + incomingBulk.size) >= MAX_INCOMING_TOTAL) return
        incomingBulk.add(msg)
    }

    private fun trimIncomingBulk() {
        // Example: 200 priority plus 9,000 bulk trims bulk to 6,300; if priority alone exceeds the
        // target the loop stops when bulk is empty.
        while ((incomingPriority.size + incomingBulk.size) > INCOMING_TRIM_TARGET) {
            if (incomingBulk.poll() == null) break
        }
    }

    private fun isIncomingPriority(msg: BincoInterface): Boolean {
        // Messages of these types are never dropped by the caps above.
        return msg is SyncFieldsResponseBin ||
            msg is NewObjectResponseBin ||
            msg is RemoveObjectFromMapResponseBin ||
            msg is ShootResponseBin ||
            msg is RefreshBulletsResponseBin ||
            msg is SwitchMapResponseBin
    }

    /**
     * Convenience overload with a 300-message cap.
     */
    fun pumpIncoming(maxPerFrame: Int = 300) {
        // Time-capped at PUMP_TIME_BUDGET_MS per call.
        pumpIncoming(maxPerFrame, PUMP_TIME_BUDGET_MS)
    }

    /**
     * Подбирает лимит сообщений и времени на кадр по размеру бэклога.
     */
    fun pumpIncomingAdaptive() {
        val pending = incomingBacklogApprox()
        // Example: a backlog of 4,000 gets 380 messages within 5 ms, a backlog of 500 gets 560
        // within 8 ms; larger backlogs get smaller caps so frame time stays bounded.
        val capMaxMsgs = when {
            pending > 6000 -> 280
            pending > 3000 -> 380
            pending > 1200 -> 480
            else -> 560
        }
        val budgetMs = when {
            pending > 6000 -> 3L
            pending > 3000 -> 5L
            else -> PUMP_TIME_BUDGET_MS
        }
        pumpIncoming(capMaxMsgs, budgetMs)
    }

    /**
     * Invokes onResponse directly, so it must be called on the thread that owns game state; the
     * deadline is checked before each message, so one slow handler can overrun it.
     */
    fun pumpIncoming(maxPerFrame: Int, timeBudgetMs: Long) {
        val deadlineNs = System.nanoTime() + timeBudgetMs * 1_000_000L
        var processed = 0
        while (processed < maxPerFrame && System.nanoTime() < deadlineNs) {
            // The priority lane is emptied completely before any bulk message is handled.
            val msg = incomingPriority.poll() ?: incomingBulk.poll() ?: break
            processed++
            try {
                // The TCP reader unwraps these before queuing, so wrapped replies reach the inbox
                // only through offerIncomingFromUdp.
                if (msg.bincoId == ResponseWithIDBin.BINCO_ID) {
                    val data = msg as ResponseWithIDBin
                    val waiter = responseWaiters.remove(data.id)
                    val response = data.response
                    dispatcherRpcCallback(waiter?.onResponse, response)
                } else {
                    onResponse?.invoke(msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The callback later runs on the LibGDX thread, after the onResponse listener.
     */
    fun request(message: BincoInterface, onResponse: (BincoInterface) -> Unit) {
        request(message, measurePingOnReceive = false, onResponse = onResponse)
    }

    private fun request(
        message: BincoInterface,
        measurePingOnReceive: Boolean,
        onResponse: (BincoInterface) -> Unit
    ) {
        // Ids start at 0; the waiter is registered before the request is queued so the reply can
        // never arrive ahead of it.
        val id = generatorId.getAndIncrement()
        responseWaiters[id] = ResponseWaiter(
            dataTime = System.currentTimeMillis(),
            onResponse = onResponse,
            measurePingOnReceive = measurePingOnReceive
        )
        // rpcQueue is FIFO, so RPCs leave in call order and always over TCP.
        rpcQueue.offer(RequestWithIDBin(id, message))
    }

    private fun applyPingSample(rttRaw: Int) {
        // Clamped to 0..60,000 ms.
        val rtt = rttRaw.coerceIn(0, 60_000)
        if (rtt >= 1000) {
            val udpBound = udp?.isBound == true
            ClientConnLog.log(
                "PING_SPIKE",
                "rtt=$rtt мс backlog=${incomingBacklogApprox()} udpBound=$udpBound"
            )
        }
        lastPing = System.currentTimeMillis()
        // Example of a spike: smoothed 100, sample 400 exceeds 280 and 100, so smoothed becomes
        // (500 + min(400, 300)) / 6 = 133 and the report shows 133.
        if (pingSmoothed > 0 && rtt > pingSmoothed * 2.8f && rtt > 100) {
            pingSmoothed = ((pingSmoothed * 5) + rtt.coerceAtMost(pingSmoothed * 3)) / 6
            pingValue = pingSmoothed
        } else {
            // Example of a normal sample: smoothed 100, sample 130 reports 130 and moves smoothed
            // to (200 + 130) / 3 = 110; the first sample sets both directly.
            pingValue = rtt
            pingSmoothed = if (pingSmoothed > 0) ((pingSmoothed * 2) + rtt) / 3 else rtt
        }
        val smoothForServer = pingSmoothed.takeIf { it > 0 } ?: pingValue
        // Goes through send(), so the report uses the regular TCP queue rather than UDP.
        send(ReportPingRequestBin(smoothForServer))
    }

    /**
     * Eligible move and combat packets go over a bound UDP channel; everything else joins the
     * regular TCP queue.
     */
    fun send(message: BincoInterface) {
        if (sendViaUdpIfEligible(message)) return
        // New messages go to the head; the sender polls from the tail, oldest first.
        requestQueue.addFirst(message)
        // Trimming runs after the add, so the newest packet is never the one dropped.
        trimStaleMovePacketsIfNeeded()
    }

    /** Bullet / combat — normally sent ahead of movement. */
    fun sendCombat(message: BincoInterface) {
        // Trimming runs before the add and only drops moves, so the combat packet itself is never
        // discarded.
        if (sendViaUdpIfEligible(message)) return
        // Drop stale moves while outbound queues are under pressure.
        trimStaleMovePacketsForCombat()
        combatQueue.addFirst(message)
    }

    /** Uses UDP only when a valid session is established and the message is on the fast whitelist. */
    private fun sendViaUdpIfEligible(message: BincoInterface): Boolean {
        // udp is published only after a successful bind, but isBound is rechecked on every send
        // since the channel can lose its binding.
        val ch = udp ?: return false
        if (ch.isBound && isUdpEligible(message)) {
            ch.send(message)
            return true
        }
        return false
    }

    /** Move and combat packets that may ride the unreliable datagram path. */
    private fun isUdpEligible(message: BincoInterface): Boolean {
        return message is MoveRequestBin
            || message is IdleRequestBin
            || message is ShootAtTargetRequestBin
            || message is AttackBeginRequestBin
            || message is AttackEndRequestBin
            || message is ReloadRequestBin
    }

    /** Requests a UDP session token and opens + binds the datagram channel. */
    fun setupUdpChannel() {
        // Token RPC over TCP first, then bind; every failure path reschedules this method, so
        // attempts continue until bound, disposed or inactive.
        if (disposed || !isActive) return
        request(UdpSessionTokenRequestBin()) { response ->
            if (response !is UdpSessionTokenResponseBin) {
                println("[Connection] setupUdpChannel: unexpected response $response")
                ClientConnLog.log("UDP_SETUP_BAD_RESPONSE", response.toString())
                scheduleUdpRetry()
                return@request
            }
            val token = response.token
            // A blank token is treated like a failed request and retried.
            if (token.isBlank()) {
                println("[Connection] setupUdpChannel: server returned empty token (player not resolved on main conn)")
                ClientConnLog.log("UDP_TOKEN_EMPTY", "сервер не выдал токен")
                scheduleUdpRetry()
                return@request
            }
            // onDead clears udp so later sends fall back to the TCP queues at once.
            val channel = UdpChannel(
                onIncoming = { msg -> offerIncomingFromUdp(msg) },
                onDead = {
                    ClientConnLog.udpDeaths.incrementAndGet()
                    ClientConnLog.log("UDP_DEAD", "канал умер, переподключение через $UDP_RETRY_MS мс")
                    udp = null
                    scheduleUdpRetry()
                }
            )
            channel.connectAndBind(SERVER_HOST, SERVER_PORT, token) { ok ->
                if (ok) {
                    ClientConnLog.log("UDP_BOUND", "$SERVER_HOST:$SERVER_PORT")
                    // Only a bound channel is published, so sendViaUdpIfEligible never sees a
                    // half-set-up one.
                    udp = channel
                } else {
                    ClientConnLog.log(
                        "UDP_BIND_FAIL",
                        "$SERVER_HOST:$SERVER_PORT (UDP может быть заблокирован сетью), повтор через $UDP_RETRY_MS мс"
                    )
                    println("[Connection] setupUdpChannel: bind failed, retrying in ${UDP_RETRY_MS}ms")
                    // The failed channel is closed before the retry creates a new one.
                    channel.dispose()
                    scheduleUdpRetry()
                }
            }
        }
    }

    /** Schedules a UDP reconnect a couple of seconds in future (best effort, silent if executor shut down). */
    private fun scheduleUdpRetry() {
        // After shutdown, schedule throws RejectedExecutionException; it is swallowed so a late
        // retry does nothing.
        if (disposed || !isActive) return
        try {
            serviceExecuter.schedule({ setupUdpChannel() }, UDP_RETRY_MS, TimeUnit.MILLISECONDS)
        } catch (_: Throwable) {
        }
    }

    /** UDP frames enter the exact same incoming queue as TCP. */
    fun offerIncomingFromUdp(msg: BincoInterface) {
        enqueueIncoming(msg)
    }

    fun sendPriority(message: BincoInterface) {
        // addLast puts the message at the tail, so the sender takes it next from this queue, still
        // after RPCs and usually after combat; a non-move at the tail also halts both trim loops.
        requestQueue.addLast(message)
    }

    /** Self-initiated quit only. */
    fun sendDisconnect() {
        try {
            // After dispose, nothing is queued; dispose sends its own disconnect directly on the
            // socket.
            if (disposed) return
            ClientConnLog.log("SEND_DISCONNECT", "клиент сам сообщил серверу об отключении")
            sendPriority(DisconnectRequestBin())
        } catch (_: Throwable) {
        }
    }

    fun setOnConnect(onConnect: (ConnectHandshakeResult) -> Unit) {
        this.onConnect = onConnect
    }

    fun setOnResponseListener(onResponse: (BincoInterface) -> Unit) {
        this.onResponse = onResponse
    }

    fun isActualPing(): Boolean {
        // Example: with lastPing 0 the sum is 30,000, far below the current time, so the check
        // fails.
        val alive = lastPing + PING_TIMEOUT > System.currentTimeMillis()
        // Logs and counts once per stale period; the flag rearms when a pong makes the link alive
        // again.
        if (!alive && !staleLogged) {
            staleLogged = true
            ClientConnLog.staleKicks.incrementAndGet()
            // seconds since the last pong, -1 if none yet
            val age = if (lastPing > 0L) (System.currentTimeMillis() - lastPing) / 1000 else -1L
            ClientConnLog.log(
                "PONG_TIMEOUT_KICK",
                "нет pong $age с (порог ${PING_TIMEOUT / 1000} с), tcp=${client != null} udpBound=${udp?.isBound == true} backlog=${incomingBacklogApprox()} → экран подключения"
            )
        } else if (alive) {
            staleLogged = false
        }
        return alive
    }

    fun isUdpBound(): Boolean = udp?.isBound == true

    // Makes the next isActualPing() check treat the ping as stale.
    fun forceRecheckPing() {
        ClientConnLog.log("FORCE_RECHECK_PING", "после долгой паузы приложения")
        // Zero makes the next isActualPing() fail at once.
        lastPing = 0L
    }

    /**
     * Ticks every 1000 ms starting immediately; waiter expiry runs on these ticks, so it happens
     * only while pinging.
     */
    fun startPingPong() {
        pingJob?.cancel(true)
        pingInFlight = false
        pingJob = serviceExecuter.scheduleAtFixedRate({
            cleanupExpiredWaiters()
            // Only one ping is outstanding; the flag clears on the pong or when its waiter expires
            // after 5 s.
            if (pingInFlight) return@scheduleAtFixedRate
            pingInFlight = true
            request(PingRequestBin(), measurePingOnReceive = true) {}
        }, 0, PING_PERIOD, TimeUnit.MILLISECONDS)
    }

    fun stopPingPong() {
        pingJob?.cancel(true)
    }

    /**
     * Sends a new connect request every 2 s until a terminal reply; each attempt has its own
     * waiter, so several replies can arrive.
     */
    fun tryConnect() {
        tryConnectJob?.cancel(true)
        tryConnectJob = serviceExecuter.scheduleAtFixedRate({
            request(ConnectRequestBin(58)) { bi ->
                when {
                    bi.bincoId == ConnectVersionMismatchBin.BINCO_ID -> {
                        val m = bi as ConnectVersionMismatchBin
                        ClientConnLog.log("HANDSHAKE_VERSION_MISMATCH", "сервер=${m.serverVersion} клиент=58")
                        stopTryConnect()
                        // Callbacks here already run on the LibGDX thread through
                        // dispatcherRpcCallback.
                        onConnect?.invoke(ConnectHandshakeResult.NeedsUpdate(m.serverVersion, m.downloadUrl))
                    }
                    bi.bincoId == ConnectResponseBin.BINCO_ID -> {
                        val msg = bi as ConnectResponseBin
                        ClientConnLog.log("HANDSHAKE", if (msg == ConnectResponseBin.SUCCESS) "SUCCESS" else "BAD_VERSION")
                        if (msg == ConnectResponseBin.SUCCESS) {
                            // Only the first SUCCESS passes; later duplicates return without
                            // calling onConnect.
                            if (!connected.compareAndSet(false, true)) return@request
                            // Seeds the pong clock so isActualPing does not report stale before
                            // the first pong.
                            lastPing = System.currentTimeMillis()
                            stopTryConnect()
                        } else if (msg == ConnectResponseBin.BAD_VERSION) {
                            stopTryConnect()
                        }
                        val result = when (msg) {
                            ConnectResponseBin.SUCCESS     -> ConnectHandshakeResult.Success
                            ConnectResponseBin.BAD_VERSION -> ConnectHandshakeResult.BadVersionLegacy
                        }
                        onConnect?.invoke(result)
                    }
                }
            }
        }, 0, TRY_CONNECT_PERIOD, TimeUnit.MILLISECONDS)
    }

    fun markDisconnected() {
        // Only clears the flag so a later SUCCESS is accepted again; sockets and jobs are
        // untouched.
        connected.set(false)
    }

    /** Full connection reset on close/reconnect; also drops the UDP channel. */
    fun resetConnectionState() {
        // Clears the inbox and combat queue but keeps requestQueue, rpcQueue, waiters and the TCP
        // client; UDP disposal is guarded so a failure there does not abort the reset.
        ClientConnLog.log("RESET_CONNECTION_STATE", "tcp=${client != null} udpBound=${udp?.isBound == true}")
        connected.set(false)
        stopTryConnect()
        stopPingPong()
        pingInFlight = false
        incomingPriority.clear()
        incomingBulk.clear()
        combatQueue.clear()
        try { udp?.dispose() } catch (_: Throwable) {}
        udp = null
    }

    fun stopTryConnect() {
        tryConnectJob?.cancel(true)
    }

    fun getPing(): Int {
        return pingValue
    }

    private fun dispatcherRpcCallback(callback: ((BincoInterface) -> Unit)?, payload: BincoInterface) {
        // The listener runs first; an exception from it skips the per-request callback, since both
        // share one try block.
        Gdx.app.postRunnable {
            try {
                onResponse?.invoke(payload)
                callback?.invoke(payload)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun dispose() {
        // Order matters: jobs are cancelled, a disconnect is written straight to the socket past
        // the queues, then isActive drops so the loops exit, and only then are sockets and
        // executors closed.
        if (disposed) return
        ClientConnLog.log("CONNECTION_DISPOSE", "приложение закрывается")
        disposed = true
        try { pingJob?.cancel(true) } catch (_: Throwable) {}
        try { tryConnectJob?.cancel(true) } catch (_: Throwable) {}
        try { client?.send(DisconnectRequestBin().toMessage()) } catch (_: Throwable) {}
        isActive = false
        try { serviceExecuter.shutdown() } catch (_: Throwable) {}
        try { client?.dispose() } catch (_: Throwable) {}
        client = null
        try { udp?.dispose() } catch (_: Throwable) {}
        udp = null
        try { singleRequestsExecutor.shutdown() } catch (_: Throwable) {}
        try { singleResponsesExecutor.shutdown() } catch (_: Throwable) {}
        try { requestsExecutor.shutdown() } catch (_: Throwable) {}
        try { responsesExecutor.shutdown() } catch (_: Throwable) {}
        incomingPriority.clear()
        incomingBulk.clear()
        combatQueue.clear()
    }

    /**
     * Collects first, then removes each key, so iteration and removal stay separate.
     */
    private fun cleanupExpiredWaiters() {
        val now = System.currentTimeMillis()
        val iterator = responseWaiters.entries
        val expired = mutableMapOf<Int, ResponseWaiter>()
        for (entry in iterator) {
            val w = entry.value
            // Ping waiters expire after 5 s, all others after 90 s, both counted from creation
            // rather than send time.
            val timeoutMs = if (w.measurePingOnReceive) PING_INFLIGHT_TIMEOUT else REQUEST_TIMEOUT
            if (now - w.dataTime > timeoutMs) {
                expired[entry.key] = entry.value
            }
        }
        for ((key, _) in expired) {
            val removed = responseWaiters.remove(key)
            // Other expired waiters are dropped silently; a late reply then lands in the inbox
            // unmatched.
            if (removed?.measurePingOnReceive == true) {
                pingInFlight = false
                ClientConnLog.pingLosses.incrementAndGet()
                ClientConnLog.log(
                    "PING_LOST",
                    "pong не пришёл за ${PING_INFLIGHT_TIMEOUT / 1000} с; tcp=${client != null} udpBound=${udp?.isBound == true}"
                )
            }
        }
    }

    private fun isMoveLike(msg: BincoInterface): Boolean {
        return msg is MoveRequestBin || msg is IdleRequestBin
    }

    private fun moveBurstThreshold(): Int {
        // Example: smoothed 180 gives 110, 250 gives 80, and 0 with no raw sample gives 140.
        val rtt = if (pingSmoothed > 0) pingSmoothed else pingValue
        return when {
            rtt > 220 -> 80
            rtt > 140 -> 110
            else -> MOVE_BURST_THRESHOLD
        }
    }

    private fun trimStaleMovePacketsForCombat() {
        var dropped = 0
        // Example: 100 moves plus 5 combat packets drop 9 oldest moves, leaving a total of 96; at
        // most 24 per call and never below 8 queued moves.
        while (requestQueue.size + combatQueue.size > OUTBOUND_PRESSURE_THRESHOLD && requestQueue.size > MIN_MOVE_QUEUE_KEEP && dropped < 24) {
            dropped++
            val old = requestQueue.pollLast() ?: break
            if (!isMoveLike(old)) {
                // A non-move at the tail is put back and trimming stops, so only move packets are
                // discarded.
                requestQueue.addLast(old)
                break
            }
        }
    }

    private fun trimStaleMovePacketsIfNeeded() {
        var dropped = 0
        // Example: 80 queued drops the 8 oldest moves down to 72; at most 16 per call.
        while (requestQueue.size > MAX_MOVE_QUEUE_SIZE && dropped < 16) {
            dropped++
            val old = requestQueue.pollLast() ?: break
            if (!isMoveLike(old)) {
                requestQueue.addLast(old)
                break
            }
        }
    }

    /**
     * Same teardown as a receive failure: the reconnect loop reopens the socket, and the packet
     * that failed is not re-queued.
     */
    private fun handleSendFailure(e: Exception) {
        ClientConnLog.tcpDrops.incrementAndGet()
        ClientConnLog.log("TCP_SEND_FAIL", "${e.javaClass.simpleName}: ${e.message}")
        client?.dispose()
        client = null
        connected.set(false)
        if (e is IOException && e.message == "connection closed") {
            // server closed connection normally
        } else {
            e.printStackTrace()
        }
    }

    /** Total pending incoming (priority + bulk). */
    fun incomingBacklogApprox(): Int =
        incomingPriority.size + incomingBulk.size

    companion object {
        /**
         * Host and port can be overridden with the pzo.host and pzo.port system properties.
         */
        private val SERVER_HOST: String = System.getProperty("pzo.host", "203.0.113.10")
        private val SERVER_PORT: Int = Integer.getInteger("pzo.port", 4041)
        private const val TRY_CONNECT_PERIOD = 2000L
        private const val TCP_CONNECT_RETRY_MS = 2000L
        private const val UDP_RETRY_MS = 2000L

        /**
         * JvmStatic lets Java callers use these as plain static methods.
         */
        @JvmStatic fun serverHost(): String = SERVER_HOST
        @JvmStatic fun serverPort(): Int = SERVER_PORT
        private const val PING_PERIOD = 1000L
        /** Без pong дольше этого соединение считается потерянным. */
        private const val PING_TIMEOUT = 30_000L
        /**
         * Much shorter than PING_TIMEOUT, so several lost pings fit inside one staleness window.
         */
        private const val PING_INFLIGHT_TIMEOUT = 5_000L
        private const val REQUEST_TIMEOUT = 90_000L
        /** Time budget per pump call. */
        private const val PUMP_TIME_BUDGET_MS = 8L
        private const val MOVE_BURST_THRESHOLD = 140
        private const val MOVE_STARVE_GUARD_MS = 40L
        private const val MAX_MOVE_QUEUE_SIZE = 72
        private const val MIN_MOVE_QUEUE_KEEP = 8
        private const val OUTBOUND_PRESSURE_THRESHOLD = 96
        private const val MAX_INCOMING_TOTAL = 10_000
        private const val INCOMING_TRIM_TARGET = 6_500
    }
}
