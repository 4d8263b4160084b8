package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class KickFromClanResponseBin (
    ): BincoInterface {
    /**
        * Преобразование любого запроса в массив байт, для передачи данных
    */
    override fun toBin(): ByteArray {
        val list = arrayListOf<Byte>()
        // The body is always empty. The reply is signalled by id 114 alone.
        return list.toByteArray()
    }
    /**
        * Преобразование подготовленного запроса в массив байт, для передачи данных
    */
    override fun toMessage(): ByteArray {
        val list = arrayListOf<Byte>()
        // The full message is just the encoded id, because toBin contributes no bytes.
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
        val BINCO_ID = 114
    }
}
