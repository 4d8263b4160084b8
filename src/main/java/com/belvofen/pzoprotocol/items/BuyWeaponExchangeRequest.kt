/*
 * Exposes a trader id and an item type string as read-only properties.
 */
package com.belvofen.pzoprotocol.items

interface BuyWeaponExchangeRequest {
  val traderId: Int
  val itemType: String
}
