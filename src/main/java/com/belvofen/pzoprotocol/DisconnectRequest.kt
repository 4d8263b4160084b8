/*
 * Marker interface with no members; implementers need to add nothing.
 */
package com.belvofen.pzoprotocol

interface DisconnectRequest {
}
