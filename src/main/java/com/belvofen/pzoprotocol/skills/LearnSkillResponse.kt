/*
 * Lists the possible outcomes of a learn-skill request, with no wire encoding.
 */
package com.belvofen.pzoprotocol.skills

enum class LearnSkillResponse {
    SUCCESS,
    NOT_ENOUGH_EXP,
    ALREADY_LEARNED
}
