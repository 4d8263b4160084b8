package com.belvofen.pzoprotocol.exchange

/**
 * Marker for message 211; it carries no fields, matching its empty payload.
 */
interface SubmitExchangeRequestResponse

/*
incoming message

id   short   211
data   byte[0]
*/
