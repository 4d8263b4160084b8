/*
 * Checks that Connection hands each server reply to the request that sent it, runs the callbacks
 * on the HeadlessApplication thread, and opens a new socket after the server closes the old one.
 * The test plays the server on TestGdx.server: it reads length-prefixed frames, decodes them with
 * BincoDecoder, and writes ResponseWithIDBin frames that carry each request's id. dispose runs in
 * finally, so the connection is closed even when an assertion fails.
 */
package com.belvofen.pzocore.connection

import com.belvofen.binco.BincoDecoder
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Test

class ConnectionTest {
    @Test
    fun repliesReachTheirRequestsAndADroppedSocketIsReplaced() {
        val server = TestGdx.server
        val connection = Connection()
        // Callbacks run on another thread, so their results go into a blocking queue that the test
        // polls with a timeout.
        val got = LinkedBlockingQueue<String>()
        try {
            connection.create()
            for (asked in listOf("first", "second")) {
                // Each callback records the text it asked with, the text echoed back and the
                // thread it ran on, so one string checks routing and threading together.
                connection.request(GlobalChatMessageRequestBin(asked)) {
                    got.add("$asked <- ${(it as GlobalChatMessageResponseBin).message} on ${Thread.currentThread().name}")
                }
            }
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val out = DataOutputStream(s.getOutputStream())
                // Client frames: 4-byte length, then the message.
                val requests = List(2) { BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) as RequestWithIDBin }
                // Replying in reverse order means a client that matched replies by arrival order
                // would pair first with second's reply; only the id sent back keeps the pairs
                // right.
                for (r in requests.reversed()) {
                    val reply = ResponseWithIDBin(r.id, GlobalChatMessageResponseBin("srv", (r.request as GlobalChatMessageRequestBin).text)).toMessage()
                    out.writeInt(reply.size)
                    out.write(reply)
                }
                out.flush()
                // poll returns null after 5 seconds, so a missing reply fails the assertEquals
                // instead of hanging the test.
                val replies = List(2) { got.poll(5, TimeUnit.SECONDS) }
                assertEquals(listOf("second <- second on HeadlessApplication", "first <- first on HeadlessApplication"), replies)
            }
            // The server closed that socket: the client connects again and sends over the new one.
            server.soTimeout = 10_000
            // Leaving the use block closed the first socket. This accept waits up to ten seconds
            // for the client to reconnect, and the third request has to arrive on the new socket.
            server.accept().use { s ->
                connection.request(GlobalChatMessageRequestBin("third")) {}
                val input = DataInputStream(s.getInputStream())
                val r = BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) as RequestWithIDBin
                assertEquals("third", (r.request as GlobalChatMessageRequestBin).text)
            }
        } finally {
            connection.dispose()
        }
    }
}
