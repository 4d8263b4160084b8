/*
 * Lists the possible outcomes of claiming a mail, without any wire encoding.
 */
package com.belvofen.pzoprotocol.postal

enum class ClaimMailResponse {
  SUCCESS,
  NOT_FOUND,
  NO_SPACE,
  ALREADY_CLAIMED,
  NOTHING_TO_CLAIM,
}
