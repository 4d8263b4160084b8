/*
 * Exposes one read-only String property, the login of a member.
 */
package com.belvofen.pzoprotocol.faction

interface FactionKickMemberRequest {
    val memberLogin : String
}
