package com.example.vibesensing

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView

/**
 * Shows the elapsed time as minutes:seconds:tenths ("0:01:5" after 1.5 s) in both views, updated
 * on the main looper every tenth of a second while it runs.
 */
class TimerManager(private val timerText: TextView, private val timerTopText: TextView) {

    private val handler = Handler(Looper.getMainLooper())
    private var startTime = 0L
    private var heldTime = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            show(SystemClock.elapsedRealtime() - startTime)
            handler.postDelayed(this, 100)
        }
    }

    fun startTimer() {
        heldTime = 0L
        resumeTimer()
    }

    /** Goes on from the held time; with nothing held, as after stopTimer, counts from zero. */
    fun resumeTimer() {
        handler.removeCallbacks(tick)
        startTime = SystemClock.elapsedRealtime() - heldTime
        running = true
        handler.post(tick)
    }

    fun pauseTimer() {
        handler.removeCallbacks(tick)
        if (running) {
            heldTime = SystemClock.elapsedRealtime() - startTime
            show(heldTime)
        }
        running = false
    }

    fun stopTimer() {
        handler.removeCallbacks(tick)
        running = false
        heldTime = 0L
    }

    private fun show(elapsedMs: Long) {
        val text = String.format("%d:%02d:%d", elapsedMs / 60_000, elapsedMs / 1000 % 60, elapsedMs / 100 % 10)
        timerText.text = text
        timerTopText.text = text
    }
}
