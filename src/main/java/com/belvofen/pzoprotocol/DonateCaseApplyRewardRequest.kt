/*
 * Marker interface declaring no members for the apply-reward request.
 */
package com.belvofen.pzoprotocol

interface DonateCaseApplyRewardRequest {
}
