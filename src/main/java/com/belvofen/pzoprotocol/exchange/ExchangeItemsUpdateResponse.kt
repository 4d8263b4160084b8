/*
 * Read-only view of Int values, two Int amounts and a list of Item objects.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.pzoprotocol.items.Item

interface ExchangeItemsUpdateResponse
{

    fun getItemsList() : List<Int>

    fun getMoney() : Int

    fun getItemsBinList() : List<Item>

    fun getDonatMoney() : Int
}
