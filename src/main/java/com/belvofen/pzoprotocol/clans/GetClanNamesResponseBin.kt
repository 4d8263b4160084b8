package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
* Список имен кланов-имплемент
* @property names список имен кланов
*/
class GetClanNamesResponseBin (
    val names: List<String>,
    ): BincoInterface {
    /**
        * Преобразование любого запроса в массив байт, для передачи данных
    */
    override fun toBin(): ByteArray {
        val list = arrayListOf<Byte>()
        // The element count is written before the strings so a reader knows how many names to
        // read. For two names, this is the count 2 followed by both encoded strings.
        DecodeUtils.intToBin(names.size).forEach {
            list.add(it)
        }
        names.forEach {
            // The names are written back to back in list order. An empty list produces only the
            // count.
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
        // The id header comes first, then the body, so a reader can pick the decoder before
        // reading the count.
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
        val BINCO_ID = 112
    }
}
