/*
 * Four outcomes of the old-parts exchange, with no wire encoding here.
 */
package com.belvofen.pzoprotocol.items

enum class ExchangeOldPartsResponse {

    SUCCESS,
    NOT_ENOUGH,
    NO_SPACE,
    INVALID;

}
