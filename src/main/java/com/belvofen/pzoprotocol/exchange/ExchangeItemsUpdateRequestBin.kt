/*
 * Encodes a list of Int values and two Int amounts into a tagged binary message. toBin writes the
 * list as a count followed by each element, then money, then donatMoney. toMessage prepends
 * BINCO_ID as a short.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ExchangeItemsUpdateRequestBin  (
    private val itemsList: List<Int>,
    private val money: Int,
    private val donatMoney: Int
) : BincoInterface{

    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        // The count comes first so a reader knows how many elements follow. For example, itemsList
        // [7, 9] gives 2, then 7, then 9, then money.
        DecodeUtils.intToBin(itemsList.size).forEach {
            bin.add(it)
        }
        // An empty list writes nothing here, which leaves only the count 0 before money.
        itemsList.forEach {
            DecodeUtils.intToBin(it).forEach {
                bin.add(it)
            }
        }
        DecodeUtils.intToBin(money).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(donatMoney).forEach {
            bin.add(it)
        }
        return bin.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes : MutableList<Byte> = mutableListOf()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            bytes.add(it)
        }
        toBin().forEach {
            bytes.add(it)
        }
        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    fun getItemsList(): List<Int> {
        return this.itemsList
    }

    fun getMoney(): Int {
        return this.money
    }

    fun getDonatMoney(): Int {
        return this.donatMoney
    }

    companion object{
        val BINCO_ID : Int = 204
    }
}
