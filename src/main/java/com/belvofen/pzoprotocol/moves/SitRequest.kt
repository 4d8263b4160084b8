/*
 * Declares an empty request contract that carries no fields at all.
 */
package com.belvofen.pzoprotocol.moves

interface SitRequest {

}
