/*
 * Covers SettingsActivity together with MainActivity and the three text screens under Robolectric.
 * Settings is opened with the intent the main screen started, or with a hand-made one. The test
 * then checks the fields, edits them, saves, and passes the result intent back through
 * receiveResult to see how the main screen applies it. The text screens are reached by clicking
 * buttons and following the next started intent.
 */
package com.example.vibesensing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Opens a screen with the given intent. The default is a plain intent with no extras, so the
     * screen falls back to whatever it uses when no extras are given.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent(app, screen)) =
        Robolectric.buildActivity(screen, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun `settings open with the main screen's values and save them back to it`() {
        val sensor = Spin.addAccelerometer()
        val main = open(MainActivity::class.java)
        main.click(R.id.settingsButton)
        // Takes the intent the main screen sent, so settings opens with the main screen's extras.
        val started = shadowOf(main).nextStartedActivityForResult
        val settings = open(SettingsActivity::class.java, started.intent)
        assertEquals(listOf("400.0", "8000.0", "10.0", "40.0", "31.0", "8.0"),
            listOf(R.id.minSpeedInput, R.id.maxSpeedInput, R.id.coreDiameterInput, R.id.coreHeightInput,
                R.id.ringDiameterInput, R.id.ringHeightInput).map { settings.text(it) })
        val core = settings.findViewById<Spinner>(R.id.coreMaterialSpinner)
        assertEquals("Aluminum", core.selectedItem)
        assertEquals("Bronze", settings.findViewById<Spinner>(R.id.ringMaterialSpinner).selectedItem)
        assertEquals("Mass: 61.62 g", settings.text(R.id.massDisplay))
        assertEquals("MOI: 6489 g·mm²", settings.text(R.id.moiDisplay))

        // Selects Steel by its name, so the test does not depend on the order of the spinner's
        // items.
        core.setSelection((0 until core.count).first { core.getItemAtPosition(it) == "Steel" })
        settings.findViewById<TextView>(R.id.minSpeedInput).text = "1200"
        settings.findViewById<TextView>(R.id.maxSpeedInput).text = "6000"
        settings.click(R.id.saveSettingsButton)
        val result = shadowOf(settings)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The MOI is compared within 1, since it is computed in floating point.
        assertEquals(6689.0, result.resultIntent.getDoubleExtra("moiValue", 0.0), 1.0)
        assertEquals("Steel", result.resultIntent.getStringExtra("coreMaterial"))
        assertEquals(6000.0, result.resultIntent.getDoubleExtra("maxSpeed", 0.0), 0.0)
        // Saving writes the new MOI to the same preferences that the main screen reads at launch.
        val saved = app.getSharedPreferences("VibeSensingPrefs", Context.MODE_PRIVATE).getFloat("savedMOI", 0f)
        assertEquals(6689f, saved, 1f)

        // Hands the result back as if settings had finished, so the main screen applies it.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result.resultIntent)
        assertEquals("6689 g/mm²", main.text(R.id.inertiaOutput))
        val axis = main.findViewById<LineChart>(R.id.psdGraph).axisLeft
        // The graph's axis follows the saved speeds converted from RPM to Hz: 1200 / 60 = 20 and
        // 6000 / 60 = 100.
        assertEquals(20f, axis.axisMinimum)
        assertEquals(100f, axis.axisMaximum)
        main.click(R.id.pauseButton)
        // Measuring must leave the MOI received from settings in place.
        Spin.feed(sensor, 50.0)
        assertEquals("6689 g/mm²", main.text(R.id.inertiaOutput))
    }

    @Test
    fun `back returns no result and text that is no number keeps the value received`() {
        // Only minSpeed is passed, so the other fields start from their defaults.
        val intent = Intent(app, SettingsActivity::class.java).putExtra("minSpeed", 400.0)
        val back = open(SettingsActivity::class.java, intent)
        // Back finishes without calling setResult, and Robolectric then reports RESULT_CANCELED.
        back.click(R.id.backButton)
        assertTrue(back.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)

        val settings = open(SettingsActivity::class.java, intent)
        // "slow" cannot be parsed as a number, so the result keeps the 400 that was received.
        settings.findViewById<TextView>(R.id.minSpeedInput).text = "slow"
        settings.click(R.id.saveSettingsButton)
        assertEquals(400.0, shadowOf(settings).resultIntent.getDoubleExtra("minSpeed", 0.0), 0.0)
    }

    /**
     * Collects the text of every TextView in the tree, depth first, so the test can search the
     * screen's words without knowing their ids.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun `about, physics and energy screens open with their text and close on back`() {
        val main = open(MainActivity::class.java)
        // Settings is opened with no extras here, since only its buttons are used.
        val settings = open(SettingsActivity::class.java)
        // Clicks the button, checks which screen the started intent names, opens that screen and
        // looks for one word on it, then checks that back finishes it.
        fun check(from: Activity, button: Int, screen: Class<out Activity>, word: String) {
            from.click(button)
            val intent = shadowOf(from).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            val opened = open(screen, intent)
            assertTrue(texts(opened.window.decorView).any { word in it })
            opened.click(R.id.backButton)
            assertTrue(opened.isFinishing)
        }
        check(main, R.id.infoButton, InfoActivity::class.java, "accelerometer")
        check(settings, R.id.aboutButton, InfoActivity::class.java, "accelerometer")
        check(settings, R.id.physicsButton, PhysicsConceptsActivity::class.java, "½·m·r²")
        check(settings, R.id.energyButton, ConservationActivity::class.java, "friction")
    }
}
