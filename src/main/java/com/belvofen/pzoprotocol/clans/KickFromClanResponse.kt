/*
 * Declares an interface with no members, so implementing it requires no fields or methods.
 */
package com.belvofen.pzoprotocol.clans

interface KickFromClanResponse {
}
