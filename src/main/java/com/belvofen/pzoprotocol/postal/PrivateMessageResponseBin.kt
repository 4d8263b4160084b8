/*
 * Serializes conversations grouped by sender: the outer toBin writes a message count and then each
 * message's body, and each message writes its sender followed by a counted list of history
 * strings. Nested messages are written with toBin, so their own ID 354 never appears inside the
 * outer payload; only the outer toMessage adds ID 353.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils.intToBin
import com.belvofen.binco.DecodeUtils.shortToBin
import com.belvofen.binco.DecodeUtils.stringToBin

class PrivateMessageResponseBin(
    val messages: List<MessageBin>
) : BincoInterface {

    class MessageBin(
        val from: String,
        val history: List<String>
    ) : BincoInterface {

        override fun toBin(): ByteArray {
            val data = ArrayList<Byte>()

            data += stringToBin(from).toList()

            // The count comes before the strings so a reader knows how many to decode; a history
            // of "a" and "b" becomes count 2, then "a", then "b".
            data += intToBin(history.size).toList()
            history.forEach { entry ->
                data += stringToBin(entry).toList()
            }

            return data.toByteArray()
        }

        override fun toMessage(): ByteArray {
            val data = ArrayList<Byte>()
            data += shortToBin(BINCO_ID.toShort()).toList()
            data += this.toBin().toList()
            return data.toByteArray()
        }

        override fun getBincoId(): Int = BINCO_ID

        companion object {
            const val BINCO_ID: Int = 354
        }
    }

    override fun toBin(): ByteArray {
        val data = ArrayList<Byte>()

        data += intToBin(messages.size).toList()
        messages.forEach { entry ->
            data += entry.toBin().toList()
        }

        return data.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val data = ArrayList<Byte>()
        data += shortToBin(BINCO_ID.toShort()).toList()
        data += this.toBin().toList()
        return data.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    companion object {
        const val BINCO_ID: Int = 353
    }
}
