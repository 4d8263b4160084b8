/*
 * setState moves current into beforeState, stores the new state, then calls onUpdatedState with
 * both.
 */
package com.belvofen.pzocore.game

interface HasState<T> {
    var beforeState: T
    var currentState: T
    fun onUpdatedState(beforeState: T, newState: T)

    fun setState(state: T) {
        beforeState = currentState
        currentState = state
        onUpdatedState(beforeState, currentState)
    }
}
