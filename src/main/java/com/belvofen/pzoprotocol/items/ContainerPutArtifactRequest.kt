/*
 * Exposes a container id and an artifact id as read-only properties.
 */
package com.belvofen.pzoprotocol.items

interface ContainerPutArtifactRequest {
  val containerId: Int
  val artifactId: Int
}
