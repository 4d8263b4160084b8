/*
 * Marker interface for a ping request; it declares no members at all.
 */
package com.belvofen.pzoprotocol

interface PingRequest
