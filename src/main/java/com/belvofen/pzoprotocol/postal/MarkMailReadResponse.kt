/*
 * Two outcomes of marking mail read, with no wire encoding here.
 */
package com.belvofen.pzoprotocol.postal

enum class MarkMailReadResponse {
    SUCCESS,
    NOT_FOUND
}
