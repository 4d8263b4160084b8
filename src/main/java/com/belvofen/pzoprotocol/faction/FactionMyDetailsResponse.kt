/*
 * Declares read-only faction detail properties for implementers to supply.
 */
package com.belvofen.pzoprotocol.faction

interface FactionMyDetailsResponse {
    val factionId: Int
    /**
     * JvmName exposes this to Java as getIsLeader instead of isLeader, and the suppression allows
     * the annotation on an interface member; isDeputy does the same.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getIsLeader")
    val isLeader: Boolean
    val membersCsv: String
    val warsCsv: String
    val leaderName: String
    val memberCount: Int
    val maxMembers: Int
    val membersDetailLines: String
    val peaceOfferFromFactionId: Int
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getIsDeputy")
    val isDeputy: Boolean
}
