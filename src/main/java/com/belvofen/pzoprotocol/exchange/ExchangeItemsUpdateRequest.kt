/*
 * Read-only view of a list of Int values plus two Int amounts.
 */
package com.belvofen.pzoprotocol.exchange

interface ExchangeItemsUpdateRequest
{

    fun getItemsList() : List<Int>

    fun getMoney() : Int

    fun getDonatMoney() : Int
}
