package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
* Запрос отклонения запроса вступления в клан-имплемент
* @property clanName клан
* @property player игрок
*/
class RejectRequestToClanRequestBin (
    val clanName: String,
    val player: String,
    ): BincoInterface {
    /**
        * Преобразование любого запроса в массив байт, для передачи данных
    */
    override fun toBin(): ByteArray {
        val list = arrayListOf<Byte>()
        // The clan name goes first and the player second. A reader must decode in this order,
        // because two strings placed side by side are only told apart by their own encoding.
        DecodeUtils.stringToBin(clanName).forEach {
            list.add(it)
        }
        DecodeUtils.stringToBin(player).forEach {
            list.add(it)
        }
        return list.toByteArray()
    }
    /**
        * Преобразование подготовленного запроса в массив байт, для передачи данных
    */
    override fun toMessage(): ByteArray {
        val list = arrayListOf<Byte>()
        // The header holds id 117 as a short, placed before the two strings.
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
        val BINCO_ID = 117
    }
}
