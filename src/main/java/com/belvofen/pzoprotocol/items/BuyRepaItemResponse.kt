/*
 * Four plain outcome values with no byte encoding of their own.
 */
package com.belvofen.pzoprotocol.items

enum class BuyRepaItemResponse {
  SUCCESS,
  NO_REPA,
  NO_SPACE,
  INVALID
}
