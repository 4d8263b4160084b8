package com.belvofen.pzoprotocol.exchange

/**
 * Marker for message 214; it carries no fields, matching its empty payload.
 */
interface ExchangeUnreadyResponse

/*
incoming message

id   short   214
data   byte[0]
*/
