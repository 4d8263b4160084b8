/*
 * Describes a mailbox listing as a nullable list of entries. Each entry exposes a mail's fields,
 * its attachment values, and claimed, read and outgoing flags.
 */
package com.belvofen.pzoprotocol.postal

interface GetMailboxResponse {
  val messages: List<Entry>?

  interface Entry {
    val id: Int
    val from: String?
    val body: String?
    val itemType: String?
    val itemCount: Int
    val money: Int
    val claimed: Boolean
    val read: Boolean
    val outgoing: Boolean
    val createdMs: Long
  }
}
