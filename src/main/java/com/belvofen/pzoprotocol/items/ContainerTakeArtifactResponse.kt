/*
 * Two possible outcomes, success or failure, with no wire encoding here.
 */
package com.belvofen.pzoprotocol.items

enum class ContainerTakeArtifactResponse {
    SUCCESS,
    FAIL,
}
