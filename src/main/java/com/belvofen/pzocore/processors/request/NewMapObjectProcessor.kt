/*
 * Holds a game state reference and declares no behaviour of its own.
 */
package com.belvofen.pzocore.processors.request

import com.belvofen.pzocore.game.GameState

class NewMapObjectProcessor(val gameState: GameState)
