/*
 * Answers whether a quest may be taken only once by checking its id against a fixed private set.
 * The object holds no other state, so the answer depends on the id alone.
 */
package com.belvofen.pzoprotocol.quests

object QuestRepeatability {

    // квесты из этого списка доступны только один раз
    private val ONE_TIME_QUEST_IDS: Set<Int> = setOf(
        816, 2, 13, 31, 17, 100,
        101, 102, 103,
        900, 901, 902, 903, 904, 905, 906, 907,
        909, 910, 911,
        45, 46, 47, 48, 49, 50,
        501, 502, 503, 504, 505, 506,
        509, 510, 511, 512,
        517, 526, 529, 532, 533, 534, 535, 536, 537, 538,
        542, 543, 544, 550, 559, 560, 561, 562,
        825, 817, 818, 819, 820, 821, 822, 823, 824,
        863, 864, 865, 866, 867, 868, 869, 870,
        564, 569, 570, 571, 572,
    )

    /**
     * This is a plain set membership test: an id such as 3 is not listed and returns false, while
     * 100 returns true.
     */
    fun isOneTimeQuest(questId: Int): Boolean = questId in ONE_TIME_QUEST_IDS
}
