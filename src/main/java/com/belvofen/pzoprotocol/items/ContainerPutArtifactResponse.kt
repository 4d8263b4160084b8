/*
 * Two plain outcomes, success or failure, with no byte encoding.
 */
package com.belvofen.pzoprotocol.items

enum class ContainerPutArtifactResponse {
  SUCCESS,
  FAIL
}
