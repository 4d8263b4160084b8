/*
 * Lists the four outcomes a split request can report back.
 */
package com.belvofen.pzoprotocol.items

enum class SplitItemResponse {
    SUCCESS,
    NO_ITEM,
    INVALID_COUNT,
    NO_SPACE
}
