/*
 * Renders an animated view whose lavender-to-white background, expanding white ring and twelve
 * rings of eleven rotating dots all follow the latest RPM value. Each onDraw paints the current
 * state, advances the ring radius, ring alpha and angle offset, and then calls invalidate to
 * request the next frame unless paused. updateRPM, pause and resume change the fields that onDraw
 * reads, and the wave setters take effect on later frames.
 */
package com.example.vibesensing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class OrbitingDotsView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    private val radii = listOf(160f, 190f, 220f, 255f, 290f, 330f, 370f, 420f, 480f, 540f, 600f, 660f)
    private val numDots = 11
    private var currentRPM = 0f
    private var isPaused = false

    // Toggle for white shine wave
    private var showWave = true

    // Wave speed factor
    private var waveSpeed = 1f

    // Wave fade speed (alpha decay)
    private var waveAlphaDecay = 1

    // Wave max radius factor
    private var waveMaxRadiusFactor = 1.5f

    private val dotPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = Color.WHITE
    }

    private val ringPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 20f
        isAntiAlias = true
    }

    private var ringRadius = 0f
    private var ringAlpha = 255

    private var angleOffset = 90f

    fun setShowWave(enabled: Boolean) {
        showWave = enabled
        invalidate()
    }

    fun setWaveSpeed(multiplier: Float) {
        // None of the wave setters invalidates, so the new value is used only when the next frame
        // is drawn.
        waveSpeed = multiplier.coerceAtLeast(0.1f)
    }

    fun setWaveAlphaDecay(amount: Int) {
        waveAlphaDecay = amount.coerceIn(1, 20)
    }

    fun setWaveMaxRadiusFactor(factor: Float) {
        waveMaxRadiusFactor = factor.coerceIn(0.5f, 3f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cx = width / 2f
        val cy = height / 2f

        val clampedRpm = currentRPM.coerceIn(0f, 5000f)
        // For example, 2500 RPM gives t = 0.5, so the background lands halfway between the two
        // colours.
        val t = (clampedRpm / 5000f).coerceIn(0f, 1f)

        // Background gradient purple -> white as RPM rises
        val bg = blendColors(Color.rgb(180, 170, 255), Color.WHITE, t)
        canvas.drawColor(bg)

        // White shine wave
        if (showWave && !isPaused && clampedRpm > 50f) {
            // The alpha is always positive here, because it is reset as soon as it reaches zero.
            ringPaint.color = Color.argb(ringAlpha, 255, 255, 255)
            canvas.drawCircle(cx, cy, ringRadius, ringPaint)

            // Expand wave using waveSpeed
            ringRadius += (clampedRpm / 200f) * waveSpeed
            // At 1000 RPM with speed 1, the ring grows 5 px per frame. After a reset it restarts
            // at alpha 200 rather than the initial 255.
            ringAlpha -= waveAlphaDecay
            // For a 1080 px short side and factor 1.5, the ring restarts once it passes 720 px.
            if (ringAlpha <= 0 || ringRadius > min(width, height) / waveMaxRadiusFactor) {
                ringRadius = 0f
                ringAlpha = 200
            }
        }

        // Draw orbiting dots
        dotPaint.color = if (isPaused) Color.LTGRAY else Color.WHITE
        for (radius in radii) {
            for (i in 0 until numDots) {
                // Dot i sits at 360/11·i degrees plus the offset, so dot 1 starts near 122.7°.
                val angle = Math.toRadians((360f / numDots * i + angleOffset).toDouble())
                val x = cx + radius * cos(angle)
                val y = cy + radius * sin(angle)
                canvas.drawCircle(x.toFloat(), y.toFloat(), 10f, dotPaint)
            }
        }

        if (!isPaused && clampedRpm > 5f) {
            // At 1200 RPM the dots turn 10° per frame, and the offset wraps back into 0–360.
            angleOffset += clampedRpm / 120f
            if (angleOffset >= 360f) angleOffset -= 360f
            invalidate()
        } else if (!isPaused) {
            invalidate()
        }
    }

    fun updateRPM(rpm: Float) {
        currentRPM = rpm
        // While paused, the RPM is stored but not drawn until resume.
        if (!isPaused) invalidate()
    }

    fun pause() { isPaused = true; invalidate() }
    fun resume() { isPaused = false; invalidate() }

    /**
     * Blends each channel linearly, so t = 0 gives c1 and t = 1 gives c2. Alpha is dropped.
     */
    private fun blendColors(c1: Int, c2: Int, t: Float): Int {
        val r = (Color.red(c1) * (1 - t) + Color.red(c2) * t).toInt()
        val g = (Color.green(c1) * (1 - t) + Color.green(c2) * t).toInt()
        val b = (Color.blue(c1) * (1 - t) + Color.blue(c2) * t).toInt()
        return Color.rgb(r, g, b)
    }
}
