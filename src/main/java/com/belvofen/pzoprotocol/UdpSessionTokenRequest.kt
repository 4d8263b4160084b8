/*
 * Marker contract for a request that carries no fields.
 */
package com.belvofen.pzoprotocol

interface UdpSessionTokenRequest
