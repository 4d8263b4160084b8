/*
 * Lists whether a submitted terminal code succeeded or failed.
 */
package com.belvofen.pzoprotocol.items

enum class TerminalCodeResponse {
    SUCCESS,
    FAIL
}
