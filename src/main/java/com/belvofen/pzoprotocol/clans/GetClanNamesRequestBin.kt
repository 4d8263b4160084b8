package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
* Запрос списка кланов-имплемент
*/
class GetClanNamesRequestBin (
    ): BincoInterface {
    /**
        * Преобразование любого запроса в массив байт, для передачи данных
    */
    override fun toBin(): ByteArray {
        // This request has no fields, so the body is empty and the message is only the id.
        val list = arrayListOf<Byte>()
        return list.toByteArray()
    }
    /**
        * Преобразование подготовленного запроса в массив байт, для передачи данных
    */
    override fun toMessage(): ByteArray {
        val list = arrayListOf<Byte>()
        // The whole message is the two-part header from shortToBin with id 111, since toBin adds
        // nothing.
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
        val BINCO_ID = 111
    }
}
