package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
* Запрос на выход из клана-имплемент
* @property clanName название клана
*/
class LeaveClanRequestBin (
    val clanName: String,
    ): BincoInterface {
    /**
        * Преобразование любого запроса в массив байт, для передачи данных
    */
    override fun toBin(): ByteArray {
        val list = arrayListOf<Byte>()
        // The body holds the clan name alone, encoded by stringToBin.
        DecodeUtils.stringToBin(clanName).forEach {
            list.add(it)
        }
        return list.toByteArray()
    }
    /**
        * Преобразование подготовленного запроса в массив байт, для передачи данных
    */
    override fun toMessage(): ByteArray {
        val list = arrayListOf<Byte>()
        // Id 115 comes first, then the body. A reader relies on this order.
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
        val BINCO_ID = 115
    }
}
