/*
 * Declares a request contract exposing only the integer id of the mail to delete.
 */
package com.belvofen.pzoprotocol.postal

interface DeleteMailRequest {
  val mailId: Int
}
