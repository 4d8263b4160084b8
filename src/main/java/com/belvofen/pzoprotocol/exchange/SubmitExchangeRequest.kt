package com.belvofen.pzoprotocol.exchange

/**
 * Request for message 210; id is its only field.
 */
interface SubmitExchangeRequest {
  val id: Int
}

/*
incoming message

id   short   210
data   byte[]

incoming binco
id   int
*/
