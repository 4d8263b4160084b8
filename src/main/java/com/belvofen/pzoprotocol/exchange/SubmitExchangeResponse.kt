package com.belvofen.pzoprotocol.exchange

import com.belvofen.pzoprotocol.items.Item

/**
 * Response for message 212; items come first, then both money fields.
 */
interface SubmitExchangeResponse {
  val itemsList: List<Item>
  val money: Int
  val donatMoney: Int
}

/*
incoming message

id   short   212
data   byte[]

incoming binco
itemsCount   int
  items[]   Item[]
money   int
donatMoney   int
*/
