/*
 * Describes a request to learn a single skill, identified by an Int.
 */
package com.belvofen.pzoprotocol.skills

interface LearnSkillRequest {
    val skill: Int;
}
