package com.belvofen.pzoprotocol.exchange

/**
 * Request for message 208; playerId is its only field.
 */
interface NewExchangeRequest {
  val playerId: Int
}

/*
incoming message

id   short   208
data   byte[]

incoming binco
playerId   int
*/
