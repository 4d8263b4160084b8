/*
 * Keeps an in-game clock in seconds that run advances by the frame delta, clamped to 0–0.25, times
 * 12. The getters wrap that total into hours, minutes and seconds, and night covers 18:00 to
 * 05:59.
 */
package com.belvofen.pzocore.game

class Time {
    var time = 0.0

    fun run(delta: Float) {
        val dt = delta.coerceIn(0f, 0.25f)
        time += dt * TIME_FLOW_SPEED
    }

    fun getSeconds(): Int = (time % 60).toInt().coerceIn(0, 59)
    fun getMinutes(): Int = (time / 60 % 60).toInt().coerceIn(0, 59)
    fun getHours(): Int = (time / 3600 % 24).toInt().coerceIn(0, 23)

    fun isNight(): Boolean {
        val hours = getHours()
        return hours >= 18 || hours < 6
    }

    fun setTime(time: Int) {
        this.time = time.toDouble()
    }

    companion object {
        private const val TIME_FLOW_SPEED = 12f
    }
}
