/*
 * Read-only view of a request that names a trader, a part type string and a count.
 */
package com.belvofen.pzoprotocol.items

interface ExchangeOldPartsRequest {
    val traderId: Int

    val gunpartType: String

    val count: Int

}
