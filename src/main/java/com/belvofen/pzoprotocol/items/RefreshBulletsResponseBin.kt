/*
 * Encodes a weapon ammo update as three ints, bullets, dur and durMax, followed by the loaded ammo
 * type string. toMessage prefixes the id 257 as a short.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RefreshBulletsResponseBin(val bullets: Int,
                                val dur: Int,
                                val durMax: Int,
                                val loadedAmmoType: String) : BincoInterface {
    companion object {
        const val BINCO_ID = 257
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val arrayList = ArrayList<Byte>()
        DecodeUtils.intToBin(bullets).forEach { arrayList.add(it) }
        DecodeUtils.intToBin(dur).forEach { arrayList.add(it) }
        DecodeUtils.intToBin(durMax).forEach { arrayList.add(it) }
        // This uses the same stringToBin call as ItemBin's loadedAmmoType field, so both messages
        // carry the ammo type in the same string format.
        DecodeUtils.stringToBin(loadedAmmoType).forEach { arrayList.add(it) }
        return arrayList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binMessage = ArrayList<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binMessage.add(it) }
        toBin().forEach { binMessage.add(it) }
        return binMessage.toByteArray()
    }
}
