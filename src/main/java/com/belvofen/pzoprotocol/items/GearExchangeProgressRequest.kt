/*
 * Marker interface with no members, for a progress request.
 */
package com.belvofen.pzoprotocol.items

interface GearExchangeProgressRequest {

}
