/*
 * Checks that BincoDecoder reads back what each message writes and rejects malformed bytes.
 * roundTrip requires the same class and a byte-identical re-encoding, so a dropped or reordered
 * field shows up as differing bytes.
 */
package com.belvofen.binco

import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.auth.LoginRequestBin
import com.belvofen.pzoprotocol.auth.LoginResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsResponseBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BincoDecoderTest {
    private fun roundTrip(msg: BincoInterface): BincoInterface {
        val decoded = BincoDecoder.decode(msg.toMessage())
        assertEquals(msg.javaClass, decoded.javaClass)
        assertArrayEquals(msg.toMessage(), decoded.toMessage())
        return decoded
    }

    @Test
    fun messagesOfEachShapeReadBackEqual() {
        // A non-ASCII login checks that strings come back character for character.
        val login = roundTrip(LoginRequestBin("сталкер", "pass")) as LoginRequestBin
        assertEquals("сталкер", login.login)
        // The decoded response equals the constant itself, not just a value with the same bytes.
        assertEquals(LoginResponseBin.USER_ALREADY_AUTHORIZED, roundTrip(LoginResponseBin.USER_ALREADY_AUTHORIZED))
        val quests = roundTrip(BattlePassQuestsResponseBin(1L, 2L, listOf(3, 4), listOf(5, 6), listOf(0, 1),
            listOf(true, false), listOf(false, true), listOf(2, 2), 150, 4)) as BattlePassQuestsResponseBin
        assertEquals(listOf(false, true), quests.premiumOnly)
        assertEquals(4, quests.battlePassLevel)
        // Field subclasses mixed in one list must keep their own types and order.
        val sync = roundTrip(SyncFieldsResponseBin(7, 3, listOf(IntFieldBin(9, 80), StringFieldBin(1, "Run")))) as SyncFieldsResponseBin
        assertEquals("Run", (sync.fields[1] as StringFieldBin).value)
        // The inner request is decoded too, so both the outer id and the inner class are checked.
        val wrapped = roundTrip(RequestWithIDBin(42, PingRequestBin())) as RequestWithIDBin
        assertEquals(42, wrapped.id)
        assertEquals(PingRequestBin::class.java, wrapped.request.javaClass)
    }

    @Test
    fun decoderRejectsBadInput() {
        // This relies on no message being registered under id 712.
        assertEquals("Message not found", assertThrows<Exception> { BincoDecoder.decode(DecodeUtils.shortToBin(712)) }.message)
        // The single zero byte after the login response id must match none of its enum values.
        val badEnum = DecodeUtils.shortToBin(LoginResponseBin.BINCO_ID.toShort()) + byteArrayOf(0)
        assertEquals("Not found enum value", assertThrows<Exception> { BincoDecoder.decode(badEnum) }.message)
        val longList = BattlePassQuestsResponseBin(1L, 2L, listOf(1, 2, 3), listOf(), listOf(), listOf(), listOf(), listOf(), 0, 1).toMessage()
        // A message cut short by 30 bytes must throw instead of decoding with missing fields.
        assertThrows<Exception> { BincoDecoder.decode(longList.copyOf(longList.size - 30)) }
        // The first list claims 1000 entries but only one int follows, so its stated size can
        // never be met.
        val lying = DecodeUtils.shortToBin(BattlePassQuestsResponseBin.BINCO_ID.toShort()) + DecodeUtils.longToBin(1) +
            DecodeUtils.longToBin(2) + DecodeUtils.intToBin(1000) + DecodeUtils.intToBin(1)
        assertEquals("Invalid list size", assertThrows<Exception> { BincoDecoder.decode(lying) }.message)
    }
}
