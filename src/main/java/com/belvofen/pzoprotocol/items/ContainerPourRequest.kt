/*
 * Exposes a container id and a solution id as read-only properties.
 */
package com.belvofen.pzoprotocol.items

interface ContainerPourRequest {
  val containerId: Int
  val solutionId: Int
}
