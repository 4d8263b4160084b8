/*
 * Lists the six outcomes of an injector craft, with no wire encoding.
 */
package com.belvofen.pzoprotocol.items

enum class InjectorCraftResponse {
    SUCCESS, FAIL, NOT_AT_WORKBENCH, INVALID, NOT_ENOUGH, NO_SPACE
}
