/*
 * The two connect outcomes: accepted, or rejected because of the version.
 */
package com.belvofen.pzoprotocol

enum class ConnectResponse {
    SUCCESS,
    BAD_VERSION
}
