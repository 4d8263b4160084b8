/*
 * Marker type for the enter request, which carries no fields.
 */
package com.belvofen.pzoprotocol.quests

interface EnterPodvalRequest
