package com.example.vibesensing

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/** A phone lying beside a spinning top, through Robolectric's sensor stand-in. */
object Spin {
    val sensorManager get() =
        RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /** Adds the accelerometer; call it before the activity is created. */
    fun addAccelerometer(): Sensor =
        SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build().also { shadowOf(sensorManager).addSensor(it) }

    /**
     * Sends z = 9.8 + 3·sin(2π·hz·n/512), sampled 512 times a second as the app assumes, and moves
     * the main looper's clock on with it; hz = 0 is a flat signal.
     */
    fun feed(sensor: Sensor, hz: Double, samples: Int = 1024) {
        for (n in 0 until samples) {
            val z = (9.8 + 3 * sin(2 * PI * hz * n / 512)).toFloat()
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, 0f, z)).build())
            if (n % 64 == 63) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125))
        }
    }
}
