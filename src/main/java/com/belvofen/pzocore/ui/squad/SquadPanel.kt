/*
 * Shows the squad members other than the local hero in a scene2d table. The table has a header
 * with a title and a leave icon, a thin separator, and a container of member rows. The init block
 * lays out the header once, and refresh() clears and rebuilds only the member rows from gameState.
 * The leave and kick icons only call the supplied callbacks, so any change to the squad happens
 * outside this panel.
 */
package com.belvofen.pzocore.ui.squad

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.DrawUtils
import kotlin.UninitializedPropertyAccessException

class SquadPanel(
    private val skin: Skin,
    private val gameState: GameState,
    private val onLeaveRequest: () -> Unit,
    private val onKickRequest: (playerId: Int, playerName: String) -> Unit
) : Table(skin) {

    private val titleLabel = Label(tr("Отряд"), skin).apply {
        setFontScale(0.98f)
        color = Color(0.75f, 0.95f, 0.7f, 1f)
    }

    /**
     * The texture is loaded once and shared by the leave button and every kick icon that refresh
     * creates.
     */
    private val windoutTexture = Texture(Gdx.files.internal("windout.png"))
    private val leaveButton = Image(windoutTexture).apply {
        setSize(28f, 28f)
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                onLeaveRequest()
            }
        })
    }

    /**
     * This container is the only part that refresh clears and refills; the header rows added in
     * init stay in place.
     */
    private val membersContainer = Table().apply { left().top() }

    init {
        left().top()
        background = DrawUtils.generateDrawableColor(Color(0.06f, 0.09f, 0.06f, 0.95f))
        pad(10f, 10f, 10f, 10f)

        add(titleLabel).left().padRight(12f)
        add(leaveButton).size(28f, 28f).top().right().row()

        val separatorColor = Color(1f, 1f, 1f, 0.1f)
        // colspan(2) lets the line span both header columns, the title and the leave icon.
        add(Image(DrawUtils.generateDrawableColor(separatorColor))).colspan(2).height(1f).growX().padTop(4f).padBottom(4f).row()

        add(membersContainer).left().top().colspan(2).row()

        // Sizes the panel to the header alone, before refresh adds any member rows.
        pack()
    }

    /**
     * Returns early and keeps the old rows when gameState.skin is null or not yet initialized.
     * Labels use that skin, not the constructor's one.
     */
    fun refresh() {
        val skin = try {
            gameState.skin ?: return
        } catch (_: UninitializedPropertyAccessException) {
            return
        }
        membersContainer.clearChildren()

        // -1 stands for no hero; amILeader then stays false, so no kick buttons are built.
        val myId = gameState.hero?.playerId ?: -1
        val leaderId = gameState.squadLeaderId
        val amILeader = myId != -1 && myId == leaderId

        var first = true
        gameState.squadMemberIds.toList().forEach { rawMemberId ->
            val memberId = rawMemberId.toInt()
            // The hero's own id is skipped, so only the other members get rows.
            if (memberId == myId) return@forEach

            // An id with no object, or with a non-Player object, still gets a row, for example
            // "Игрок 42" with "HP: —".
            val obj = gameState.remoteObjectProcessor.getObject(memberId)
            val player = obj as? Player
            val memberName = player?.name ?: "Игрок $memberId"
            // toInt truncates, so life 37.6 with maxLife 100 shows "HP: 37/100".
            val hpText = if (player != null) "HP: ${player.life.life.toInt()}/${player.life.maxLife.toInt()}" else "HP: —"
            val isLeader = memberId == leaderId

            // A separator goes before every row except the first, so three members get two
            // separators.
            if (!first) {
                val separatorColor = Color(1f, 1f, 1f, 0.06f)
                membersContainer.add(Image(DrawUtils.generateDrawableColor(separatorColor)))
                    .colspan(2).height(1f).growX().padBottom(2f).row()
            }
            first = false

            val row = Table().apply {
                touchable = Touchable.enabled
                pad(0f, 0f, 6f, 4f)
            }

            val leftCell = Table()
            leftCell.add(Label(memberName, skin).apply {
                setFontScale(0.9f)
                color = Color(0.5f, 1f, 0.55f, 1f)
            }).left().padRight(4f)

            if (isLeader) {
                leftCell.add(Label(tr("Лидер"), skin).apply {
                    setFontScale(0.72f)
                    color = Color(1f, 0.9f, 0.45f, 1f)
                }).left()
            }
            row.add(leftCell).left().padRight(6f)

            val hpLabel = Label(hpText, skin).apply {
                setFontScale(0.8f)
                color = Color(0.85f, 0.85f, 0.8f, 1f)
            }
            row.add(hpLabel).left().expandX().padRight(4f)

            // Only a leader sees kick buttons, and the leader's own row never gets one.
            if (amILeader && !isLeader) {
                val kickIcon = Image(windoutTexture).apply {
                    setSize(20f, 20f)
                    color = Color(1f, 0.55f, 0.45f, 1f)
                }
                val kickButton = Table().apply {
                    touchable = Touchable.enabled
                    add(kickIcon).center()
                    addListener(object : ClickListener() {
                        override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                            // Stopping the event keeps the press from reaching the row's and
                            // panel's listeners. Returning true makes this listener receive the
                            // matching touchUp, and the lowered alpha shows the press.
                            event.stop()
                            kickIcon.color.a = 0.6f
                            return true
                        }

                        override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                            event.stop()
                            kickIcon.color.a = 1f
                            // touchUp fires even when the pointer is released outside the icon; only
                            // a release over it asks for the kick.
                            if (isOver(event.listenerActor, x, y)) onKickRequest(memberId, memberName)
                        }
                    })
                }
                row.add(kickButton).width(28f).right()
            }

            membersContainer.add(row).left().row()
        }

        // Repacks so the panel's size follows the current number of rows.
        pack()
    }
}
