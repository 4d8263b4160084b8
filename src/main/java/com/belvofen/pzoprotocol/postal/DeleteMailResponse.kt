/*
 * Lists the two possible outcomes of deleting a mail.
 */
package com.belvofen.pzoprotocol.postal

enum class DeleteMailResponse {
  SUCCESS,
  NOT_FOUND,
}
