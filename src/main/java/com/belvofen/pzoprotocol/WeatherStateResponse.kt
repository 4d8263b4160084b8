/*
 * Contract for a weather response made of a rain flag and a float night value.
 */
package com.belvofen.pzoprotocol

interface WeatherStateResponse {
    val rain: Boolean
    val night: Float
}
