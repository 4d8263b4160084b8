/*
 * Declares an empty request contract with no fields.
 */
package com.belvofen.pzoprotocol.postal

interface GetMailboxRequest {

}
