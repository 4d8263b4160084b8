package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
* Ответ на запрос информации о клане
* @property clanName название клана
* @property adminName администратор клана
* @property membersList список участников клана
*/
class GetClanInfoResponseBin (
    val clanName: String,
    val adminName: String,
    val membersList: List<String>,
    ): BincoInterface {
    /**
        * Преобразование любого запроса в массив байт, для передачи данных
    */
    override fun toBin(): ByteArray {
        // The field order is clan name, admin name, member count, then members. A reader must
        // decode in this same order, so reordering these steps changes the wire format.
        val list = arrayListOf<Byte>()
        DecodeUtils.stringToBin(clanName).forEach {
            list.add(it)
        }
        DecodeUtils.stringToBin(adminName).forEach {
            list.add(it)
        }
        // The count goes before the names so a reader knows how many strings follow. An empty list
        // writes only the count, which is zero.
        DecodeUtils.intToBin(membersList.size).forEach {
            list.add(it)
        }
        membersList.forEach {
            // Each member is encoded on its own, one after another, in list order, with no
            // separator beyond what stringToBin itself writes.
            DecodeUtils.stringToBin(it).forEach {
                list.add(it)
            }
        }
        return list.toByteArray()
    }
    /**
        * Преобразование подготовленного запроса в массив байт, для передачи данных
    */
    override fun toMessage(): ByteArray {
        val list = arrayListOf<Byte>()
        // The message is the id as a short, followed by the body from toBin. BINCO_ID must fit in
        // a short, because toShort keeps only the low 16 bits.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            list.add(it)
        }
        toBin().forEach {
            list.add(it)
        }
        return list.toByteArray()
    }
    override fun getBincoId(): Int = BINCO_ID
    companion object {
        /**
         * This id selects the message type on the wire. It must differ from the other ids in this
         * package (111 to 118).
         */
        val BINCO_ID = 110
    }
}
