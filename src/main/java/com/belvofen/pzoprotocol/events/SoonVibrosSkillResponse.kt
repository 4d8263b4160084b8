/*
 * Marker interface with no members, so implementers supply nothing.
 */
package com.belvofen.pzoprotocol.events

interface SoonVibrosSkillResponse
