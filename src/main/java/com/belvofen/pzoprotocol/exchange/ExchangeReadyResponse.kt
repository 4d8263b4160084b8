/*
 * Marker interface with no members for implementers to supply.
 */
package com.belvofen.pzoprotocol.exchange

interface ExchangeReadyResponse
