package com.belvofen.pzoprotocol.exchange

/**
 * Response for message 209; fields arrive in declared order.
 */
interface NewExchangeResponse {
  val exchangeId: Int
  val playerName: String
}

/*
incoming message

id   short   209
data   byte[]

incoming binco
exchangeId   int
playerName   String
*/
