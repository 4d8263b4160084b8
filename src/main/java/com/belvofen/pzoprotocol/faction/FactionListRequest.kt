/*
 * Declares an empty interface with no members to implement.
 */
package com.belvofen.pzoprotocol.faction

interface FactionListRequest {

}
