/*
 * Exposes only a container id as a read-only property.
 */
package com.belvofen.pzoprotocol.items

interface ContainerTakeArtifactRequest {
  val containerId: Int
}
