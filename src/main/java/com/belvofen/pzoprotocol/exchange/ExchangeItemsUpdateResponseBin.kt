/*
 * Encodes two lists and two Int amounts into a tagged binary message. toBin writes itemsList as a
 * count plus its Ints, then money, then itemsBinList as a count plus each ItemBin's own toBin
 * bytes, then donatMoney. toMessage prepends BINCO_ID as a short. The two lists are sized
 * independently, and nothing requires their lengths to match.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils
import com.belvofen.pzoprotocol.items.ItemBin

class ExchangeItemsUpdateResponseBin  (
    private val itemsList: List<Int>,
    private val money: Int,
    private val itemsBinList: List<ItemBin>,
    private val donatMoney: Int
) : BincoInterface{

    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        DecodeUtils.intToBin(itemsList.size).forEach {
            bin.add(it)
        }
        itemsList.forEach {
            DecodeUtils.intToBin(it).forEach {
                bin.add(it)
            }
        }
        DecodeUtils.intToBin(money).forEach {
            bin.add(it)
        }
        // This count gives how many ItemBin bodies follow, not their byte length. A decoder must
        // parse each ItemBin fully to find where the next one starts.
        DecodeUtils.intToBin(itemsBinList.size).forEach {
            bin.add(it)
        }
        itemsBinList.forEach {
            // toBin is called, not toMessage, so each ItemBin goes in without its own id header.
            it.toBin().forEach {
                bin.add(it)
            }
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

    fun getItemsBinList(): List<ItemBin> {
        return this.itemsBinList
    }

    fun getDonatMoney(): Int {
        return this.donatMoney
    }

    companion object{
        val BINCO_ID : Int = 205
    }
}
