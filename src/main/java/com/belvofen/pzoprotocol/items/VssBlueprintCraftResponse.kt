/*
 * Two-valued result, SUCCESS or FAIL, with no byte encoding attached.
 */
package com.belvofen.pzoprotocol.items

enum class VssBlueprintCraftResponse {
    SUCCESS,
    FAIL,
}
