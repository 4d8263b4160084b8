/*
 * Declares a request contract exposing only the integer id of a mail.
 */
package com.belvofen.pzoprotocol.postal

interface ClaimMailRequest {
  val mailId: Int
}
