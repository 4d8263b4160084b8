/*
 * Marker type for an attack-end request; it declares no members.
 */
package com.belvofen.pzoprotocol.moves

interface AttackEndRequest
