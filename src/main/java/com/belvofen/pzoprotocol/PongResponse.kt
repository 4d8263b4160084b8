/*
 * Marker interface for the pong reply; like PingRequest, it declares no members.
 */
package com.belvofen.pzoprotocol

interface PongResponse
