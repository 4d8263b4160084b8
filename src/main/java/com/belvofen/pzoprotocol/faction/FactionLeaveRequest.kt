/*
 * Declares an empty interface with no properties or methods.
 */
package com.belvofen.pzoprotocol.faction

interface FactionLeaveRequest {

}
