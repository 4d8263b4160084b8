/*
 * Checks how another player's rename and an achievement reach the client, and the level math the
 * PDA shows. The player is created and renamed by pushes, each followed by render and act. The
 * achievement is a chat line with an @@ACH| prefix that lands in state.hudPopups without any
 * render. BranchProgression turns total experience into a level, the cost of the next level and
 * the progress into the current one.
 */
package com.belvofen.pzocore.skills

import com.badlogic.gdx.graphics.OrthographicCamera
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.map.Map
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.BranchProgression
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The character's changes as other clients and the HUD take them: a new name, an achievement reached. */
class SkillsTest {
    /**
     * Touching TestGdx runs its object initializer before the fields below build the state and the
     * map.
     */
    init { TestGdx }
    private val app = AppContext()
    private val state = GameState(app)
    private val map = Map(state, FontSerializer.getSkin("styles/pzostyle.json"), OrthographicCamera())

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun renameAndAchievementReachTheClient() {
        push(NewObjectResponseBin(8, "Player", listOf(StringFieldBin(1, "IDLE"), FloatFieldBin(2, 100f),
            FloatFieldBin(3, 100f), StringFieldBin(7, "Волк"))))
        app.render()
        map.act(0f)
        // Field 7 carries the name; nonce 1 is the first sync for object 8.
        push(SyncFieldsResponseBin(8, 1, listOf(StringFieldBin(7, "Серый"))))
        app.render()
        map.act(0f)
        assertEquals("Серый", (state.remoteObjectProcessor.getObject(8) as Player).name)
        push(BesideChatMessageResponseBin(8, "@@ACH|Зачистка"))
        // Checked right after the push, with no render or act.
        assertEquals(listOf(GameState.HudPopup.Achievement("Зачистка")), state.hudPopups.toList())
    }

    @Test
    fun branchLevelsThePdaShows() {
        // From level L to L+1 takes ceil(150 × L^1.5): 150, then 425.
        assertEquals(listOf(1, 2, 2, 3), listOf(149, 150, 574, 575).map(BranchProgression::levelFromTotalXp))
        // ceil(150 × 2^1.5) = ceil(424.26) = 425.
        assertEquals(425, BranchProgression.xpToNextFromLevel(2))
        // 575 is exactly the start of level 3, so nothing has been earned into it yet.
        assertEquals(0, BranchProgression.xpIntoCurrentLevel(575))
    }
}
