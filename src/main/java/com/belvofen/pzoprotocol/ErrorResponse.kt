/*
 * Marker interface with no members for error replies.
 */
package com.belvofen.pzoprotocol

interface ErrorResponse {
}
