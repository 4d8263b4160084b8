/*
 * Two plain outcomes, success or failure, with no byte encoding.
 */
package com.belvofen.pzoprotocol.items

enum class ContainerPourResponse {
  SUCCESS,
  FAIL
}
