/*
 * Describes submitting the string code to the terminal terminalId.
 */
package com.belvofen.pzoprotocol.items

interface TerminalCodeRequest {
    val terminalId: Int
    val code: String
}
