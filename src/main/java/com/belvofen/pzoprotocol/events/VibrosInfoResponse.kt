/*
 * Read-only view of four numbers: three Int values and one Float.
 */
package com.belvofen.pzoprotocol.events

interface VibrosInfoResponse
{

    fun getIterations() : Int

    fun getOst() : Int

    fun getVibrostime() : Float

    fun getTimeuron() : Int
}
