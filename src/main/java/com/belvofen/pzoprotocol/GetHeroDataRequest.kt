/*
 * Marker interface declaring no members for the hero-data request.
 */
package com.belvofen.pzoprotocol

interface GetHeroDataRequest {
}
