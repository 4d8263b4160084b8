/*
 * Marker interface with no members, for an empty message.
 */
package com.belvofen.pzoprotocol.items

interface EmptyField {

}
