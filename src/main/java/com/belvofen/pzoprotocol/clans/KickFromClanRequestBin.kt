package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
* Запрос на исключение игрока из клана-имплемент
* @property clanName клан
*/
class KickFromClanRequestBin (
    val clanName: String,
    ): BincoInterface {
    /**
        * Преобразование любого запроса в массив байт, для передачи данных
    */
    override fun toBin(): ByteArray {
        val list = arrayListOf<Byte>()
        // The body is the single encoded clan name and nothing else, so a reader needs no count or
        // prefix beyond what stringToBin writes.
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
        // The header holds id 113 as a short. Swapping this with the toBin step would break any
        // reader that expects the id first.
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
        val BINCO_ID = 113
    }
}
