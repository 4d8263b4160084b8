/*
 * Marks a request to reset perks. It carries no data.
 */
package com.belvofen.pzoprotocol.skills

interface ResetPerksRequest {
}
