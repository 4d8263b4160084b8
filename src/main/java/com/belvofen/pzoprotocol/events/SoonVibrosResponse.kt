/*
 * Empty marker interface that declares nothing for its implementers to provide.
 */
package com.belvofen.pzoprotocol.events

interface SoonVibrosResponse
