/*
 * Contract for a response carrying a single integer time value.
 */
package com.belvofen.pzoprotocol

interface TimeResponse {
    val time: Int
}
