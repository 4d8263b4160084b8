/*
 * Interface that exposes a single Int value through getId.
 */
package com.belvofen.pzoprotocol.exchange

interface DiscardExchangeRequest
{

    fun getId() : Int
}
