/*
 * Drives MainActivity under Robolectric with a fake accelerometer and checks what its views show.
 * Each test launches the screen, presses the pause button to start measuring, feeds Spin's sine
 * signal and reads the labels, graph, sensor listener, timer, orbiting dots and circle tint.
 * Spin.feed advances the main looper 125 ms per 64 samples, so 512 samples stand for one second of
 * both sensor data and timer time. The accelerometer is added before every launch, and comeBack
 * runs the lifecycle an activity gets when another screen covers it and then closes.
 */
package com.example.vibesensing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.hardware.Sensor
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var sensor: Sensor
    private lateinit var activity: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * The sensor must be registered with the sensor manager before the activity is created, or the
     * activity finds no accelerometer to listen to.
     */
    @Before
    fun addAccelerometer() {
        sensor = Spin.addAccelerometer()
    }

    private fun launch() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    /** Another screen covers the main screen and is closed again. */
    private fun comeBack() {
        // Runs the same lifecycle steps as a covering screen opening and then closing, so a test
        // can check what the activity restores on its way back.
        controller.pause().stop().restart().start().resume()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun type(id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs whatever the click posted to the main looper before the next assertion reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun graph() = activity.findViewById<LineChart>(R.id.psdGraph).data!!

    /**
     * True only while the activity is registered as this accelerometer's listener, meaning it is
     * measuring.
     */
    private fun listening() = shadowOf(Spin.sensorManager).hasListener(activity, sensor)

    @Test
    fun `main screen opens paused with the default inputs and the saved MOI`() {
        // commit writes synchronously, so the saved MOI is already in place when the activity
        // reads it during launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE)
            .edit().putFloat("savedMOI", 6489f).commit()
        launch()
        assertEquals("Start", text(R.id.pauseButton))
        assertEquals(listOf("0:00:0", "0:00:0", "0.0"), listOf(R.id.timerText, R.id.timerTopText, R.id.inertiaOutput).map(::text))
        assertEquals(listOf("10", "5", "40", "15"),
            listOf(R.id.coreMassInput, R.id.coreRadiusInput, R.id.ringMassInput, R.id.ringRadiusInput).map(::text))
        assertEquals("MOI: 6489 g·mm²", text(R.id.moiDisplay))
    }

    @Test
    fun `typed speeds show as frequencies and other text clears them`() {
        launch()
        type(R.id.minSpeedInput, "1500")
        type(R.id.maxSpeedInput, "6000")
        assertEquals("25.0 Hz", text(R.id.minSpeedResult))
        assertEquals("100.0 Hz", text(R.id.maxSpeedResult))
        type(R.id.maxSpeedInput, "fast")
        assertEquals("", text(R.id.maxSpeedResult))
    }

    @Test
    fun `a 50 Hz vibration reads 3000 RPM and its energy, a flat signal reads 0`() {
        launch()
        // The button first reads "Start", and this click starts measuring.
        click(R.id.pauseButton)
        // 1024 samples at 512 per second are two seconds of a 50 Hz wave, and 50 Hz × 60 gives the
        // 3000 RPM expected below.
        Spin.feed(sensor, 50.0)
        assertEquals(listOf("3000", "3000", " BEST 3000 ", "0.0"),
            listOf(R.id.rpmDisp, R.id.rpmTopText, R.id.rpmMaxText, R.id.rpmDecay).map(::text))
        // This agrees with ½·I·ω², taking I = ½·10·5² + ½·40·15² = 4625 g·mm² from the default
        // inputs and ω = 2π·50 rad/s: ½ · 4.625e-6 kg·m² · 98696 s⁻² ≈ 0.22823 J.
        assertEquals("228.23 mJ", text(R.id.kineticEnergyOutput))
        assertEquals("228.23 mJ", text(R.id.KEMaxValue))
        assertTrue(text(R.id.vibrationStrength).toInt() > 1000)
        assertEquals(listOf("Peak Frequency (Hz)", "Rolling Avg (Hz)"), graph().dataSets.map { it.label })
        assertEquals(listOf(50f, 50f), graph().dataSets.map { it.entries.single().y })

        // With a flat signal the speed and strength drop to 0. The best reading is not checked
        // here.
        Spin.feed(sensor, 0.0)
        assertEquals(listOf("0", "0", "0"), listOf(R.id.rpmDisp, R.id.rpmTopText, R.id.vibrationStrength).map(::text))
    }

    @Test
    fun `the search reaches up to half the sample rate`() {
        launch()
        // Raises the search ceiling above 180 Hz, so the only limit left is half of the 512
        // samples-per-second rate, which is 256 Hz. 180 Hz × 60 gives 10800.
        activity.maxFreqHz = 200.0
        click(R.id.pauseButton)
        Spin.feed(sensor, 180.0)
        assertEquals("10800", text(R.id.rpmDisp))
    }

    @Test
    fun `the pause button starts, pauses and resumes sensor delivery`() {
        launch()
        assertFalse(listening())
        // Each click flips the label, and the listener is registered only while the label offers
        // "Pause", that is, while measuring.
        for (label in listOf("Pause", "Resume", "Pause")) {
            click(R.id.pauseButton)
            assertEquals(label, text(R.id.pauseButton))
            assertEquals(label == "Pause", listening())
        }
        // Once paused, the screen must not start listening again when it returns from being
        // covered.
        click(R.id.pauseButton)
        comeBack()
        assertFalse(listening())
    }

    @Test
    fun `the timer counts while measuring, holds while paused and goes on after resume`() {
        launch()
        click(R.id.pauseButton)
        // 768 samples advance the looper 12 × 125 ms = 1.5 s, which shows as "0:01:5".
        Spin.feed(sensor, 50.0, 768)
        assertEquals("0:01:5", text(R.id.timerText))
        assertEquals("0:01:5", text(R.id.timerTopText))
        click(R.id.pauseButton)
        // Two seconds pass while paused, and the held time must not grow.
        idleFor(2000)
        assertEquals("0:01:5", text(R.id.timerText))
        click(R.id.pauseButton)
        // Resuming continues from the 1.5 s held, so one more second reads 2.5 s.
        idleFor(1000)
        assertEquals("0:02:5", text(R.id.timerText))
        // After returning from a covering screen, the timer counts from zero again: one second of
        // samples reads "0:01:0", not 3.5 s.
        comeBack()
        Spin.feed(sensor, 50.0, 512)
        assertEquals("0:01:0", text(R.id.timerText))
    }

    @Test
    fun `reset clears the readings and the graph, stays paused and then measures afresh`() {
        launch()
        click(R.id.pauseButton)
        Spin.feed(sensor, 50.0)
        click(R.id.resetButton)
        // Gives any work posted after the reset a second to run before the placeholders are
        // checked.
        idleFor(1000)
        assertEquals(listOf(".....", " PREPARE.. ", "0", "0:00:0", "0:00:0", "Start"),
            listOf(R.id.rpmDisp, R.id.rpmMaxText, R.id.rpmTopText, R.id.timerText, R.id.timerTopText, R.id.pauseButton).map(::text))
        assertEquals(0, graph().dataSetCount)
        assertFalse(listening())

        click(R.id.pauseButton)
        Spin.feed(sensor, 40.0)
        // The best becomes 2400 (40 Hz × 60), not the earlier 3000, so the reset cleared the
        // maximum.
        assertEquals(" BEST 2400 ", text(R.id.rpmMaxText))
        assertEquals(listOf(40f), graph().getDataSetByIndex(0).entries.map { it.y })
    }

    /** What one onDraw of the orbiting dots puts on the screen. */
    private inner class Frame : Canvas() {
        var background = 0
        var dotColor = 0
        var wave = false
        val dots = mutableListOf<Pair<Float, Float>>()

        init {
            // Drawing happens in init, so every new Frame captures the view's current state. The
            // activity must already be launched.
            activity.findViewById<View>(R.id.orbitingDotsView).draw(this)
        }

        override fun drawColor(color: Int) {
            background = color
        }

        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
            // Stroked circles are taken as the wave ring, and filled ones as dots, keeping the
            // colour of the last dot drawn.
            if (paint.style == Paint.Style.STROKE) {
                wave = true
            } else {
                dotColor = paint.color
                dots += cx to cy
            }
        }
    }

    @Test
    fun `the dots turn and lighten with the speed and stop grey when paused`() {
        launch()
        val still = Frame()
        assertEquals(Color.rgb(180, 170, 255), still.background)
        assertEquals(Color.LTGRAY, still.dotColor)
        // Expects 132 filled dots (12 × 11) when the screen is idle.
        assertEquals(12 * 11, still.dots.size)
        assertFalse(still.wave)

        click(R.id.pauseButton)
        Spin.feed(sensor, 50.0)
        val spinning = Frame()
        // The background's red channel moves from 180 when still to about 225 at 3000 RPM.
        assertEquals(225f, Color.red(spinning.background).toFloat(), 1f)
        assertEquals(Color.WHITE, spinning.dotColor)
        assertTrue(spinning.wave)
        // While spinning, two frames drawn one after the other differ. While paused, they match.
        assertNotEquals(spinning.dots, Frame().dots)

        click(R.id.pauseButton)
        val paused = Frame()
        assertEquals(Color.LTGRAY, paused.dotColor)
        assertEquals(paused.dots, Frame().dots)
    }

    @Test
    fun `the circle's tint steps at a rate tied to the speed and stops when paused`() {
        launch()
        val circle = activity.findViewById<ImageView>(R.id.spinningTopCircle)
        fun tint(hex: String) = PorterDuffColorFilter(Color.parseColor(hex), PorterDuff.Mode.SRC_IN)
        click(R.id.pauseButton)
        // The tint is checked right after start and again after 1.2 s with no signal, when it has
        // moved to the next expected colour.
        assertEquals(tint("#8A59FF"), circle.colorFilter)
        idleFor(1200)
        assertEquals(tint("#6F79FF"), circle.colorFilter)

        Spin.feed(sensor, 50.0)
        idleFor(1200)
        val before = circle.colorFilter
        // Once the speed is 3000 RPM, the tint changes within 40 ms.
        idleFor(40)
        assertNotEquals(before, circle.colorFilter)

        click(R.id.pauseButton)
        val held = circle.colorFilter
        // After pausing, three seconds go by with no change to the tint.
        idleFor(3000)
        assertEquals(held, circle.colorFilter)
    }
}
