/*
 * Lists the quest marker an NPC can show, ordered from none to completable.
 */
package com.belvofen.pzocore.quests

enum class NpcQuestMarkerKind {
    NONE,
    AVAILABLE,
    COMPLETABLE,
}
