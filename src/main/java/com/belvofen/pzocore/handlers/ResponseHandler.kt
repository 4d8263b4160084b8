/*
 * Contract for handlers that receive one decoded BincoInterface message and act on it.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface

interface ResponseHandler {
    fun process(response: BincoInterface)
}
