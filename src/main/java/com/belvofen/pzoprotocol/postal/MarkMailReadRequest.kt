/*
 * Exposes the id of the mail that a mark-read request targets.
 */
package com.belvofen.pzoprotocol.postal

interface MarkMailReadRequest {

    val mailId: Int
}
