/*
 * Empty marker type for a new-message notification that declares no members.
 */
package com.belvofen.pzoprotocol.postal

interface NewMessageResponse {  }
