/*
 * Two-valued restore result, SUCCESS or FAIL, with no byte encoding here.
 */
package com.belvofen.pzoprotocol.items

enum class WorkbenchRestoreResponse {
    SUCCESS,
    FAIL,
}
