/*
 * Declares an empty marker type for a clan quest state request, with no fields.
 */
package com.belvofen.pzoprotocol.faction

interface FactionClanQuestStateRequest
