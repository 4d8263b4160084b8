// Stand-in game server for local runs and tests; not the real server.
package com.belvofen.stub

import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.PongResponseBin
import com.belvofen.pzoprotocol.TimeResponseBin
import com.belvofen.pzoprotocol.UdpBindRequestBin
import com.belvofen.pzoprotocol.UdpBindResponseBin
import com.belvofen.pzoprotocol.WeatherStateResponseBin
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketAddress
import kotlin.random.Random

private const val HOST = "127.0.0.1"
private const val TIME_PERIOD_MS = 10_000L
private const val WEATHER_PERIOD_MS = 60_000L
private const val MOVE_PERIOD_MS = 50L

fun main() {
    val port = Integer.getInteger("pzo.port", 4041)
    val address = InetAddress.getByName(HOST)
    val tcp = ServerSocket(port, 50, address)
    val udp = DatagramSocket(InetSocketAddress(address, port))
    log("stand-in server (not the real server) listening on $HOST:$port (TCP and UDP), version $SERVER_VERSION")

    Thread({ udpLoop(udp) }, "stub-udp").apply { isDaemon = true }.start()
    Thread({ clockLoop() }, "stub-clock").apply { isDaemon = true }.start()
    Thread({ moveLoop() }, "stub-move").apply { isDaemon = true }.start()
    Thread({ Combat.loop() }, "stub-combat").apply { isDaemon = true }.start()
    Thread({ Rewards.offerLoop() }, "stub-blessing").apply { isDaemon = true }.start()
    Thread({ worldLoop() }, "stub-world").apply { isDaemon = true }.start()

    while (true) {
        val socket = tcp.accept()
        socket.tcpNoDelay = true
        val session = Session(socket)
        World.sessions.add(session)
        Thread(session, "stub-client-${socket.port}").apply { isDaemon = true }.start()
    }
}

/**
 * One datagram is one message with no length prefix. A bind ties the sender's address to the
 * session that got the token; later datagrams from that address are handled as that session's.
 */
private fun udpLoop(udp: DatagramSocket) {
    val buffer = ByteArray(1500)
    while (true) {
        val packet = DatagramPacket(buffer, buffer.size)
        udp.receive(packet)
        val from = packet.socketAddress
        val msg = try {
            BincoDecoder.decode(buffer.copyOf(packet.length))
        } catch (e: Exception) {
            log("udp $from: cannot decode (${e.message}), ignored")
            continue
        }
        when (msg) {
            is UdpBindRequestBin -> {
                val session = World.sessions.firstOrNull { it.udpToken != null && it.udpToken == msg.token }
                if (session != null) {
                    World.sessions.filter { it !== session && it.udpAddress == from }.forEach { it.udpAddress = null }
                    session.udpAddress = from
                    log("udp $from bound to ${session.account?.login}")
                }
                sendUdp(udp, from, if (session != null) UdpBindResponseBin.SUCCESS else UdpBindResponseBin.INVALID)
            }
            is PingRequestBin -> sendUdp(udp, from, PongResponseBin())
            else -> {
                val session = World.sessions.firstOrNull { it.udpAddress == from }
                if (session == null) log("udp $from: ${msg::class.java.simpleName} from an unbound address, ignored")
                else session.receive(msg)
            }
        }
    }
}

private fun sendUdp(udp: DatagramSocket, to: SocketAddress, msg: BincoInterface) {
    val bytes = msg.toMessage()
    runCatching { udp.send(DatagramPacket(bytes, bytes.size, to)) }
}

private fun moveLoop() {
    while (true) {
        Thread.sleep(MOVE_PERIOD_MS)
        synchronized(World) { World.sessions.forEach { it.advance(MOVE_PERIOD_MS / 1000f) } }
    }
}

/** Pushes the game time every 10 s; the weather now and then changes and is pushed every minute. */
private fun clockLoop() {
    var sinceWeather = 0L
    while (true) {
        Thread.sleep(TIME_PERIOD_MS)
        val inWorld = World.sessions.filter { it.inWorld }
        val time = TimeResponseBin(World.gameTimeSec())
        inWorld.forEach { it.send(time) }
        inWorld.forEach { it.checkAchievements() }
        sinceWeather += TIME_PERIOD_MS
        if (sinceWeather >= WEATHER_PERIOD_MS) {
            sinceWeather = 0L
            if (Random.nextInt(4) == 0) World.rain = !World.rain
            val weather = WeatherStateResponseBin(World.rain, World.nightAlpha())
            inWorld.forEach { it.send(weather) }
        }
    }
}
