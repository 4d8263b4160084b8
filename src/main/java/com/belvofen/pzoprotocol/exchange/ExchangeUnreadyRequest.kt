package com.belvofen.pzoprotocol.exchange

/**
 * Marker for message 213; it carries no fields, matching its empty payload.
 */
interface ExchangeUnreadyRequest

/*
incoming message

id   short   213
data   byte[0]
*/
