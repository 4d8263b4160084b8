/*
 * Serializes a mailbox listing into binco bytes: the outer toBin writes an entry count and then
 * each entry's fields, and toMessage prepends the outer ID 367 as a short. Entries are written
 * through their own toBin, so their ID 368 never appears inside the listing. The append order in
 * each toBin is the layout a reader must follow.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils.boolToBin
import com.belvofen.binco.DecodeUtils.intToBin
import com.belvofen.binco.DecodeUtils.longToBin
import com.belvofen.binco.DecodeUtils.shortToBin
import com.belvofen.binco.DecodeUtils.stringToBin

class GetMailboxResponseBin(
    val messages: List<EntryBin>,
) : BincoInterface {
    class EntryBin(
        val id: Int,
        val from: String,
        val body: String,
        val money: Int,
        val itemType: String,
        val itemCount: Int,
        val claimed: Boolean,
        val read: Boolean,
        val createdMs: Long,
        val outgoing: Boolean,
    ) : BincoInterface {
        /**
         * Fields go out in declaration order; swapping any two appends changes the layout that
         * readers depend on.
         */
        override fun toBin(): ByteArray {
            val data = ArrayList<Byte>()
            data += intToBin(id).toList()
            data += stringToBin(from).toList()
            data += stringToBin(body).toList()
            data += intToBin(money).toList()
            data += stringToBin(itemType).toList()
            data += intToBin(itemCount).toList()
            data += boolToBin(claimed).toList()
            data += boolToBin(read).toList()
            data += longToBin(createdMs).toList()
            data += boolToBin(outgoing).toList()
            return data.toByteArray()
        }

        override fun toMessage(): ByteArray {
            val data = ArrayList<Byte>()
            data += shortToBin(BINCO_ID.toShort()).toList()
            data += this.toBin().toList()
            return data.toByteArray()
        }

        companion object {
            const val BINCO_ID: Int = 368
        }

        override fun getBincoId(): Int = BINCO_ID
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val data = ArrayList<Byte>()
        // The count leads so a reader knows how many entries follow: two entries give count 2,
        // then entry one's fields, then entry two's; an empty list yields only count 0.
        data += intToBin(messages.size).toList()
        messages.forEach {
            data += it.toBin().toList()
        }
        return data.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val data = ArrayList<Byte>()
        data += shortToBin(BINCO_ID.toShort()).toList()
        data += this.toBin().toList()
        return data.toByteArray()
    }

    companion object {
        const val BINCO_ID: Int = 367
    }
}
