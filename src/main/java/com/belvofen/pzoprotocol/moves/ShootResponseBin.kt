/*
 * Serializes a shoot event into the binco wire format under message id 308. toBin writes the
 * fields through DecodeUtils in declaration order: id, the four coordinates, gunType, hitEntityId,
 * then weaponTypeItem. toMessage prefixes that payload with the id encoded as a short.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ShootResponseBin(
    val id: Int,
    val sx: Float,
    val sy: Float,
    val ex: Float,
    val ey: Float,
    val gunType: String,
    val hitEntityId: Int,
    val weaponTypeItem: String,
): BincoInterface {
    override fun getBincoId(): Int = BINCO_ID

    /**
     * The append order here is the wire layout, so a reader must consume the same sequence.
     * Reordering or inserting a field breaks decoding on the other side.
     */
    override fun toBin(): ByteArray {
        val result: ArrayList<Byte> = ArrayList()

        DecodeUtils.intToBin(id).forEach { result.add(it) }

        DecodeUtils.floatToBin(sx).forEach { result.add(it) }

        DecodeUtils.floatToBin(sy).forEach { result.add(it) }

        DecodeUtils.floatToBin(ex).forEach { result.add(it) }

        DecodeUtils.floatToBin(ey).forEach { result.add(it) }

        DecodeUtils.stringToBin(gunType).forEach { result.add(it) }

        DecodeUtils.intToBin(hitEntityId).forEach { result.add(it) }

        DecodeUtils.stringToBin(weaponTypeItem).forEach { result.add(it) }

        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result: ArrayList<Byte> = ArrayList()

        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }

        toBin().forEach { result.add(it) }

        return result.toByteArray()
    }

    companion object {
        val BINCO_ID: Int = 308
    }
}
