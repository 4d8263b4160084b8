/*
 * Plain outcomes of artifact synthesis, with no byte encoding attached.
 */
package com.belvofen.pzoprotocol.items

enum class ArtifactSynthesisResponse {
	SUCCESS,
	FAIL
}
