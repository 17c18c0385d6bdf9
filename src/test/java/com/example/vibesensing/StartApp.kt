package com.example.vibesensing

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start command's host, not a test: Robolectric starts the app from its manifest's launcher
 * entry with an accelerometer in its sensor stand-in, Start is pressed, a top spinning at $RPM
 * (3000 if unset) is fed for six seconds, and the main screen's readings are printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val sensor = Spin.addAccelerometer()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screenClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(screenClass, launch).setup().get()
        screen.findViewById<View>(R.id.pauseButton).performClick()
        Spin.feed(sensor, (System.getenv("RPM") ?: "3000").toDouble() / 60, 6 * 512)
        val shown = mapOf(
            "rpmDisp" to R.id.rpmDisp, "rpmMaxText" to R.id.rpmMaxText, "rpmDecay" to R.id.rpmDecay,
            "kineticEnergyOutput" to R.id.kineticEnergyOutput, "KEMaxValue" to R.id.KEMaxValue,
            "timerText" to R.id.timerText, "vibrationStrength" to R.id.vibrationStrength
        )
        for ((name, id) in shown) println("$name: \"${screen.findViewById<TextView>(id).text}\"")
    }
}
