/*
 * Eight plain outcome values with no byte encoding of their own.
 */
package com.belvofen.pzoprotocol.items

enum class BuyWeaponExchangeResponse {
  SUCCESS,
  NO_LEVEL,
  NO_MONEY,
  NO_REPA,
  NO_RESOURCES,
  NO_PREV_WEAPON,
  NO_SPACE,
  INVALID
}
