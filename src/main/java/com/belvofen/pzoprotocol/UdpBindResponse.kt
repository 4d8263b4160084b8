/*
 * Two-value outcome, success or invalid, with no encoding of its own.
 */
package com.belvofen.pzoprotocol

enum class UdpBindResponse {
    SUCCESS,
    INVALID,
}
