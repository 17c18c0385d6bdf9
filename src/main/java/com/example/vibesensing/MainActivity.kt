/*
 * Turns accelerometer readings into a live spin-speed readout. Each z sample, less gravity, feeds
 * a 100-sample RMS vibration meter; while measuring, it also goes into a buffer that is analysed
 * by FFT once it holds selectedFftSize samples. calculateRPMFromFFT finds the strongest bin
 * between minFreqHz and maxFreqHz, turns it into RPM, smooths it, tracks the best value and the
 * decay, computes kinetic energy from the core and ring inputs, and redraws the peak-frequency
 * chart. Measuring follows the listener registration: pauseEverything and resumeEverything switch
 * it together with the timer, the orbiting dots and the flashing circle, and the activity starts
 * paused until Start is pressed. Settings go to SettingsActivity as intent extras and come back
 * through onActivityResult.
 */
package com.example.vibesensing

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import com.example.vibesensing.SettingsActivity.MaterialData

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import org.jtransforms.fft.DoubleFFT_1D

import kotlin.math.cos
import kotlin.math.sqrt

/**
 * The activity is its own SensorEventListener, so every register and unregister call passes this.
 */
class MainActivity : AppCompatActivity(), SensorEventListener {

    private lateinit var rpmDisp: TextView
    private lateinit var kineticEnergyOutput: TextView
    private lateinit var KEMaxValue: TextView
    private lateinit var inertiaOutput: TextView
    private lateinit var rpmMaxTextView: TextView
    private lateinit var rpmTopTextView: TextView
    private lateinit var pauseButton: Button
    private lateinit var quitButton: Button
    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private lateinit var timerTextView: TextView
    private lateinit var timerTopTextView: TextView
    private var rpm: Int = 0
    /**
     * Highest unsmoothed RPM since the last reset, shown as BEST.
     */
    private var rpmMax: Float = 0f
    private var isTimerRunning = false

    /**
     * Filled from the settings result's moiValue and only displayed; the kinetic energy uses
     * totalInertia instead.
     */
    private var moi: Double = 0.0

    /**
     * onCreate sets this to true, and the pause button and reset keep it in step with the button
     * text.
     */
    private var isPaused: Boolean = false
    /**
     * In joules; it is only ever raised, in calculateRPMFromFFT.
     */
    private var kineticEnergyMax: Double = 0.0

    private lateinit var orbitingDotsView: OrbitingDotsView

    private lateinit var coreMassInput: EditText
    private lateinit var coreRadiusInput: EditText
    private lateinit var ringMassInput: EditText
    private lateinit var ringRadiusInput: EditText
    /**
     * In kg·m², recomputed from the four text inputs on every analysed frame.
     */
    private var totalInertia: Float = 0f

    /**
     * Whole-Hz peak frequencies, one per analysed frame, capped at the newest 512 and plotted
     * against their index.
     */
    private val peakFrequencyList = mutableListOf<Float>()
    private var startTime: Long = 0L
    private lateinit var settingsButton: Button

    private var timerRunning = false
    private lateinit var timerManager: TimerManager
    private lateinit var psdGraph: LineChart
    private lateinit var graphDataSet: LineDataSet
    private lateinit var spinningTopCircle: ImageView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read by the flash runnable; once it is true the runnable stops reposting itself and the loop
     * ends.
     */
    private var isFlashingPaused = false


    private var lineData: LineData? = null
    private var hasStarted = false


    private var isRunning = true // gates sensor data collection
    /**
     * Samples gathered since the last FFT. It is cleared after each analysis, so frames never
     * overlap: at the assumed 512 Hz, a 1024-sample frame spans 2 s.
     */
    private val sensorDataBuffer = ArrayList<Float>()


    // For smooth rpm

    val smoothingWindowSize = 4
    /**
     * Last smoothingWindowSize raw RPM values; the same window size sets the chart's rolling
     * average.
     */
    val rpmHistory = mutableListOf<Float>()
    /**
     * Last maxBufferSize z values for the vibration RMS, kept whether or not a measurement is
     * running.
     */
    private val zBuffer = ArrayDeque<Float>()
    private val maxBufferSize = 100



    private var lastRPMUpdateTime: Long = System.currentTimeMillis()
    private val decayHistory = mutableListOf<Double>() // Store decay percentages
    private val maxDecayHistorySize = 16 // Number of samples to average
    /**
     * displayedRPM as it stood before the latest in-range update; it is the base of the decay
     * percentage.
     */
    private var previousRPM: Double = 0.0
    /**
     * Last RPM from a peak in 3..120 Hz, or 0 after a frame below the PSD threshold; it drives the
     * flash rate and the orbiting dots.
     */
    private var displayedRPM = 0.0


    /**
     * Sets the bin-to-Hz mapping. The code takes this rate as given and does not time the sensor
     * events.
     */
    private var selectedSampleRate : Int = 512
    /**
     * Frame length, and also how many samples are collected before each analysis; at 512 Hz it
     * makes each bin 0.5 Hz wide.
     */
    private var selectedFftSize : Int = 1024


    /**
     * Search band for the FFT peak: with the defaults this is bins 4 to 320.
     */
    var minFreqHz = 2.0
    var maxFreqHz = 160.0

    /**
     * True until the first onResume, which uses it to undo the registration made at the end of
     * onCreate.
     */
    private var startPaused = true

    /**
     * RPM limits for the chart's left axis, converted through rpmToHz; they are sent to and read
     * back from SettingsActivity.
     */
    private var minSpeed: Double = 400.0
    private var maxSpeed: Double = 8000.0
    private val SETTINGS_REQUEST_CODE = 1


    // Material selection and properties
    private var coreMaterial: String = "Aluminum"
    /**
     * These sizes and materials are only passed to SettingsActivity and updated from its result;
     * the inertia here comes from the text inputs.
     */
    private var ringMaterial: String = "Bronze"
    private var coreDiameter: Double = 10.0  // mm
    private var coreHeight: Double = 40.0     // mm
    private var ringDiameter: Double = 31.0   // mm
    private var ringHeight: Double = 8.0     // mm

    /**
     * Lookups by a name absent from this map give null.
     */
    val materialDensities = mapOf(
        "ABS" to MaterialData(1040.0, "#CCCCCC"),
        "Acrylic" to MaterialData(1200.0, "#D1E0FF"),
        "Aerogel" to MaterialData(3.0, "#E0FFFF"),
        "Aluminum" to MaterialData(2700.0, "#B0B0B0"),
        "Brass" to MaterialData(8500.0, "#FFD700"),
        "Bronze" to MaterialData(8800.0, "#CD7F32"),
        "Copper" to MaterialData(8900.0, "#B87333"),
        "Delrin" to MaterialData(1410.0, "#F5F5F5"),
        "Foam Closed Cell" to MaterialData(60.0, "#EFEFEF"),
        "Foam Open Cell" to MaterialData(30.0, "#DFDFDF"),
        "Glass" to MaterialData(2500.0, "#A0C8F0"),
        "Hardwood" to MaterialData(800.0, "#8B4513"),
        "HDPE" to MaterialData(950.0, "#F8F8FF"),
        "PETG" to MaterialData(1270.0, "#D0D0FF"),
        "PLA" to MaterialData(1250.0, "#FFD8E0"),
        "Resin" to MaterialData(1200.0, "#C8C8FF"),
        "Softwood" to MaterialData(600.0, "#DEB887"),
        "Steel" to MaterialData(7800.0, "#888888"),
        "Titanium" to MaterialData(4500.0, "#A9A9A9"),
        "Tungsten" to MaterialData(19300.0, "#4F4F4F")
    )


    /**
     * Fixes the left axis to the speed range in Hz: 600 to 3000 RPM gives 10 to 50 Hz. The chart
     * plots peak frequencies, so points outside that band lie beyond the fixed limits.
     */
    fun updateGraphYAxis() {
        val minHz = rpmToHz(minSpeed)
        val maxHz = rpmToHz(maxSpeed)

        Log.d("FFT_Debug", "Updating Graph Y-Axis: Min Hz = $minHz, Max Hz = $maxHz")

        psdGraph.axisLeft.apply {
            setStartAtZero(false) // clears the minimum, so the limits are set after it
            axisMinimum = minHz.toFloat()
            axisMaximum = maxHz.toFloat()
            isGranularityEnabled = true
            // Axis steps are at least 1 Hz apart.
            granularity = 1f
            setDrawGridLines(true)
            setDrawLabels(true)
            setDrawAxisLine(true)
        }
        psdGraph.invalidate() // Refresh Graph
    }

    /**
     * Stops event delivery, the timer and the dots, and sets isFlashingPaused so the flash loop
     * ends at its next step. isPaused and the button text are left to the callers.
     */
    private fun pauseEverything() {
        sensorManager.unregisterListener(this)

        timerManager.pauseTimer()

        orbitingDotsView.pause()         // Pause animation


        // Pause state flags
        isTimerRunning = false
      isFlashingPaused = true

    }

    /**
     * isFlashingPaused must be cleared before startFlashingCircle, or the new runnable would find
     * it set and stop at once. Without an accelerometer, registration is skipped but the timer,
     * dots and flashing still resume.
     */
    private fun resumeEverything() {
        accelerometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_FASTEST)
        }

        timerManager.resumeTimer()
        isTimerRunning = true

        orbitingDotsView.resume()

        isFlashingPaused = false
        startFlashingCircle()

        hasStarted = false
    }


    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}



    /**
     * Revolutions per minute to per second: 3000 gives 50.
     */
    fun rpmToHz(rpm: Double): Double {
        return rpm / 60.0
    }

    /**
     * Percentage drop from previous to current: 3000 then 2940 gives 2.0. A rise gives a negative
     * value, and a previous value of 0 gives 0 instead of a division by zero.
     */
    private fun calculateRPMDecay(previousRPM: Float, currentRPM: Float): Double {
        return if (previousRPM > 0) ((previousRPM - currentRPM) / previousRPM) * 100.0 else 0.0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Keeps the display on while this activity's window is shown, so the screen timeout does
        // not cut a measurement short.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        // Find views
        val resetButton = findViewById<Button>(R.id.resetButton)
        kineticEnergyOutput = findViewById(R.id.kineticEnergyOutput)
        KEMaxValue = findViewById(R.id.KEMaxValue)
        inertiaOutput = findViewById(R.id.inertiaOutput)
        coreMassInput = findViewById(R.id.coreMassInput)
        coreRadiusInput = findViewById(R.id.coreRadiusInput)
        ringMassInput = findViewById(R.id.ringMassInput)
        ringRadiusInput = findViewById(R.id.ringRadiusInput)
        rpmDisp = findViewById(R.id.rpmDisp)
        rpmMaxTextView = findViewById(R.id.rpmMaxText)
        rpmTopTextView= findViewById(R.id.rpmTopText)

        timerTextView = findViewById(R.id.timerText)
        timerTopTextView = findViewById(R.id.timerTopText)

        pauseButton = findViewById(R.id.pauseButton)
        quitButton = findViewById(R.id.quitButton)
        psdGraph = findViewById(R.id.psdGraph)

        // Initialize the SensorManager and Accelerometer
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        timerManager = TimerManager(timerTextView, timerTopTextView)


        settingsButton = findViewById(R.id.settingsButton)

        orbitingDotsView = findViewById(R.id.orbitingDotsView)
        spinningTopCircle = findViewById(R.id.spinningTopCircle)

        // Open Settings Screen
        settingsButton.setOnClickListener {
            // The current settings go out as extras; onActivityResult reads its results under the
            // same keys.
            val intent = Intent(this, SettingsActivity::class.java)

            // Pass current values to SettingsActivity
            intent.putExtra("minSpeed", minSpeed)
            intent.putExtra("maxSpeed", maxSpeed)
            intent.putExtra("coreMaterial", coreMaterial)
            intent.putExtra("ringMaterial", ringMaterial)
            intent.putExtra("coreDiameter", coreDiameter)
            intent.putExtra("coreHeight", coreHeight)
            intent.putExtra("ringDiameter", ringDiameter)
            intent.putExtra("ringHeight", ringHeight)

            // The request code lets onActivityResult tell this result apart.
            startActivityForResult(intent, SETTINGS_REQUEST_CODE)
        }


        // Setup the graph with initial data
        graphDataSet = LineDataSet(mutableListOf(), "Smoothed RPM").apply {
            color = Color.MAGENTA
            lineWidth = 2f
            setDrawCircles(false)
            setDrawValues(false)
        }
        psdGraph.data = LineData(graphDataSet)

        // click on info icon -> info appear

        val infoButton: Button = findViewById(R.id.infoButton)
        infoButton.setOnClickListener {
            val intent = Intent(this, InfoActivity::class.java)
            startActivity(intent)
        }

        // The stored MOI is shown only if it is positive and the moiDisplay view exists in this
        // layout, since the lookup is typed as nullable.
        val prefs = getSharedPreferences("VibeSensingPrefs", MODE_PRIVATE)
        val storedMOI = prefs.getFloat("savedMOI", -1f)

        val moiTextView: TextView? = findViewById(R.id.moiDisplay)
        if (storedMOI > 0 && moiTextView != null) {
            moiTextView.text = String.format("MOI: %.0f g·mm²", storedMOI)
        }

        // moi is still 0.0 at this point, so the label reads 0.0 until settings return a value.
        if (moi > 0.0) {
            inertiaOutput.text = String.format("MOI: %.0f g/mm²", moi)
        } else {
            inertiaOutput.text = "0.0"
        }
        timerTextView.text = "0:00:0"
        timerTopTextView.text = "0:00:0"


        // The listener registered at the end of onCreate is removed on the first onResume, so no
        // samples are collected until Start.
        isPaused = true // start paused
        pauseButton.text = "Start" // set button text accordingly

        // Each press flips isPaused and then pauses or resumes everything to match it.
        pauseButton.setOnClickListener {
            isPaused = !isPaused
            if (isPaused) {
                pauseEverything()
                pauseButton.text = "Resume"
            } else {
                resumeEverything()
                pauseButton.text = "Pause"
            }
        }


        quitButton.setOnClickListener { quitApp() }

        // Set default values for materials
        coreMassInput.setText("10")    // Example default value
        coreRadiusInput.setText("5")   // Example default value
        ringMassInput.setText("40")    // Example default value
        ringRadiusInput.setText("15")  // Example default value


        val minSpeedInput = findViewById<EditText>(R.id.minSpeedInput)
        val maxSpeedInput = findViewById<EditText>(R.id.maxSpeedInput)

        // TextViews for speed results
        val minSpeedResult = findViewById<TextView>(R.id.minSpeedResult)
        val maxSpeedResult = findViewById<TextView>(R.id.maxSpeedResult)



        // Add listeners for real-time frequency calculation
        minSpeedInput.doAfterTextChanged { text ->
            val speedRpm = text?.toString()?.toDoubleOrNull()
            minSpeedResult.text = if (speedRpm != null) String.format("%.1f Hz", rpmToHz(speedRpm)) else ""
        }
        maxSpeedInput.doAfterTextChanged { text ->
            val speedRpm = text?.toString()?.toDoubleOrNull()
            maxSpeedResult.text = if (speedRpm != null) String.format("%.1f Hz", rpmToHz(speedRpm)) else ""
        }

        // Clears readings, the timer, the sample buffer and the peak list, empties the chart, and
        // then pauses. The chart stays empty until the next frame rebuilds its data.
        resetButton.setOnClickListener {
            rpm = 0
            rpmDisp.text = "....."
            rpmMax = 0f
            rpmMaxTextView.text = " PREPARE.. "
            rpmTopTextView.text = "0"


            timerManager.stopTimer()
            timerRunning = false

            startTime = 0L
            timerTextView.text = "0:00:0"
            timerTopTextView.text = "0:00:0"

            sensorDataBuffer.clear()
            peakFrequencyList.clear() // Clear stored peak frequencies

            psdGraph.setBackgroundColor(Color.parseColor("#E6E6FA"))


            // Clear current graph data
            val lineData = psdGraph.data
            lineData?.clearValues()

            if (lineData != null && lineData.dataSetCount > 0) {
                val dataSet = lineData.getDataSetByIndex(0) as? LineDataSet
                dataSet?.apply {
                    setDrawCircles(true)
                    setCircleColor(Color.RED)
                    setCircleRadius(5f)
                }
            }
            psdGraph.xAxis.setDrawLabels(false)

            psdGraph.description.isEnabled = true

            psdGraph.axisLeft.setDrawLabels(true)
            psdGraph.axisRight.setDrawLabels(true) // optional

            // clear() drops the chart's data, and the empty LineData put back in its place gives
            // the later calls an object to work on.
            psdGraph.clear()
            psdGraph.data = LineData() // Optional: ensures empty data
            psdGraph.notifyDataSetChanged()


            psdGraph.invalidate()

            isPaused = true
            pauseButton.text = "Start"

            // Stop sensors, timer and animation
            pauseEverything()

        }


            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST)
            Log.d("FFT_Debug", "Sensor listener registered at startup")


    }

    /**
     * finishAffinity closes this task's activities, and System.exit then ends the process.
     */
    private fun quitApp() {
        finishAffinity()
        System.exit(0)
    }

    // Cycles the circle's tint at a rate tied to the displayed RPM
    private fun startFlashingCircle() {
        // Ten tints, the second half mirroring the first. One full cycle takes ten intervals, for
        // example 400 ms at 3000 RPM.
        val colors = listOf(
            Color.parseColor("#8A59FF"),
            Color.parseColor("#6F79FF"),
            Color.parseColor("#A1A6FF"),
            Color.parseColor("#A2C2FF"),
            Color.parseColor("#B3A7FF"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#B3A7FF"),
            Color.parseColor("#A2C2FF"),
            Color.parseColor("#A1A6FF"),
            Color.parseColor("#6F79FF")
        )

        // Captured by the runnable, so each call to startFlashingCircle starts again at index 0.
        var colorIndex = 0

        fun scheduleFlash() {
            handler.removeCallbacksAndMessages(null) // ends a loop still pending from before a pause
            handler.post(object : Runnable {
                override fun run() {
                    if (!isFlashingPaused) {
                        val currentColor = colors[colorIndex]
                        spinningTopCircle.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
                        colorIndex = (colorIndex + 1) % colors.size

                        // Calculate flash rate
                        // Rate is RPM / 120 with a 100 RPM floor: 3000 RPM gives 25 Hz and a 40 ms
                        // step; 100 RPM or less gives 1200 ms. The interval is held between 5 and
                        // 1500 ms.
                        val flashRateHz = displayedRPM.coerceAtLeast(100.0) / 120.0
                        val flashInterval = (1000.0 / flashRateHz).coerceIn(5.0, 1500.0).toLong()

                        // Schedule next frame
                        handler.postDelayed(this, flashInterval)
                    }
                }
            })
        }

        scheduleFlash() // start flashing loop

    }



    // Resume the screen and FFT data collection
    override fun onResume() {
        super.onResume()

        spinningTopCircle = findViewById(R.id.spinningTopCircle)

        // Lifecycle order is onCreate, onStart, onResume, so on the first resume pauseEverything
        // removes the listener registered in onCreate; later resumes register it again unless
        // measuring is paused.
        if (startPaused) {
            pauseEverything()
            startPaused = false // Allow resume after this
        } else if (!isPaused) {
            accelerometer?.also {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_FASTEST)
                Log.d("FFT_Debug", "Accelerometer listener registered at onResume()")
            } ?: Log.e("FFT_Debug", "Accelerometer not initialized!")
        }

    }

    /**
     * Drops pending flash steps so the runnable does not keep touching the view after the activity
     * is gone.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Registers at the FFT's rate: a later registration of the same listener is ignored.
        if (!isPaused) accelerometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_FASTEST)
            Log.d("FFT_Debug", "Sensor listener registered, starting to receive data...")
        } ?: run {
            Log.d("FFT_Debug", "Accelerometer not available.")
        }
    }


    // Pause the screen and stop FFT data collection
    override fun onPause() {
        // No samples arrive while paused in the background. The buffer keeps what it has, and
        // onStart and onResume register again only when measuring is not paused.
        super.onPause()
        sensorManager.unregisterListener(this)
        timerManager.stopTimer()
        timerRunning = false // the next sample starts the timer again
    }




    /**
     * Every event updates the vibration meter; a sample enters the FFT buffer only while
     * isRunning.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            // Subtracting gravity assumes the device lies flat with z upward: at rest z reads
            // about 9.8, which leaves about 0.
            val zEstimated = event.values[2] - 9.8f

            // Add Z value to buffer
            zBuffer.addLast(zEstimated)
            // Keeps the newest 100 values by dropping the oldest.
            if (zBuffer.size > maxBufferSize) zBuffer.removeFirst()

            // Calculate vibration level (RMS of buffered z)
            val rms = sqrt(zBuffer.map { it * it }.average()).toFloat()
            // 0.2 is subtracted from the RMS as a floor and the rest is scaled by 1000: an RMS of
            // 0.5 shows 300, and any RMS below 0.2 shows 0.
            val vibrationLevel = ((rms - 0.2f) * 1000).coerceAtLeast(0f)

            // Show current vibration
            runOnUiThread {
                findViewById<TextView>(R.id.vibrationStrength).text = String.format("%.0f", vibrationLevel)
            }

            // On that scale, 1000 corresponds to an RMS of 1.2.
            val vibrationThreshold = 1000f

            // Auto start with higher vibration
            if (!isRunning && vibrationLevel > vibrationThreshold) {
                Log.d("FFT_Debug", "Auto-start triggered by vibration!")
                resumeEverything()
                isRunning = true
            }

            if (isRunning) {
                sensorDataBuffer.add(zEstimated)

                // The first sample after a reset or an onPause starts the timer again.
                if (!timerRunning) {
                    timerManager.startTimer()
                    timerRunning = true
                }

                // With the defaults the buffer holds exactly 1024 samples here, so takeLast copies
                // all of them; clearing it means the next frame starts from new samples only.
                if (sensorDataBuffer.size >= selectedFftSize) {
                    val sampledZ = sensorDataBuffer.takeLast(selectedFftSize).toFloatArray() // use latest values
                    calculateRPMFromFFT(sampledZ)
                    sensorDataBuffer.clear()
                }

            }
        }
    }

    /**
     * Works on the array in place. It returns early on frames below the PSD threshold, and any
     * exception is logged while the readouts stay as they were.
     */
    private fun calculateRPMFromFFT(zSamples: FloatArray) {
        try {
            for (i in zSamples.indices) {
                // A Hann window: it tapers both ends of the frame to 0 and leaves the middle at 1,
                // which reduces leakage from the frame edges.
                zSamples[i] *= (0.5 * (1 - cos(2 * Math.PI * i / (zSamples.size - 1)))).toFloat()
            }

            val fft = DoubleFFT_1D(zSamples.size.toLong())
            // complexForward transforms interleaved real and imaginary pairs in place, so the real
            // input is given zero imaginary parts.
            val fftData = DoubleArray(zSamples.size * 2)

            for (i in zSamples.indices) {
                fftData[2 * i] = zSamples[i].toDouble()
                fftData[2 * i + 1] = 0.0
            }

            fft.complexForward(fftData)

            // Only the first half is kept, because for real input the upper half mirrors it. The
            // power is unscaled, so the 1.2 threshold below is in raw squared units of the
            // windowed samples.
            val psd = DoubleArray(zSamples.size / 2)
            for (i in psd.indices) {
                val re = fftData[2 * i]
                val im = fftData[2 * i + 1]
                psd[i] = re * re + im * im
            }

            // Log sample rate and fft size
            Log.d("FFT_Debug", "Using selectedsampleRate=$selectedSampleRate, fftSize=$selectedFftSize for FFT")

            // Upper bound for the searched frequency range
            val nyquistFreq = selectedSampleRate / 2
            val effectiveMaxFreq = Math.min(maxFreqHz.toInt(), nyquistFreq)

            if (maxFreqHz > nyquistFreq) {
                Log.w("FFT_Debug", "Requested max frequency $maxFreqHz Hz is too high for sample rate $selectedSampleRate Hz. Clamping to $effectiveMaxFreq Hz.")
            }

            // Width of one bin: 512 / 1024 = 0.5 Hz per bin with the defaults.
            val binWidthHz = if (zSamples.isNotEmpty()) selectedSampleRate.toDouble() / zSamples.size else 1.0

            // With the defaults, minIndex is 2 / 0.5 = 4 and maxIndex is 160 / 0.5 = 320.
            val minIndex = if (binWidthHz > 0) (minFreqHz / binWidthHz).toInt() else 0
            val maxIndex = if (binWidthHz > 0) (effectiveMaxFreq / binWidthHz).toInt() else psd.lastIndex

            Log.d("FFT_Debug", "Bin width: $binWidthHz Hz")

            // Clamping keeps both ends inside psd. If the band is inverted, the range is empty and
            // maxByOrNull falls back to bin 0.
            val validMinIndex = minIndex.coerceIn(0, psd.lastIndex)
            val validMaxIndex = maxIndex.coerceIn(0, psd.lastIndex)

            Log.d("FFT_Debug", "Search range: $validMinIndex..$validMaxIndex (bin width: $binWidthHz Hz)")

            var peakIndex = (validMinIndex..validMaxIndex).maxByOrNull { psd[it] } ?: 0

            // Integer arithmetic truncates to whole Hz: bin 101 gives 101 * 512 / 1024 = 50 Hz,
            // not 50.5.
            val peakFreqHz = peakIndex * selectedSampleRate / zSamples.size
            Log.d("FFT_Debug", "Peak Frequency: $peakFreqHz Hz")

            val peakPsdValue = psd[peakIndex]

            // Set the minimum valid PSD threshold
            val minValidPsd = 1.2

            // A frame whose peak is below the threshold shows 0 RPM and skips the history, chart,
            // smoothing and energy updates.
            if (peakPsdValue < minValidPsd) {
                Log.d("FFT_Debug", "PSD at peak frequency too low: $peakPsdValue, treating as noise.")
                displayedRPM = 0.0
                runOnUiThread {
                    rpmDisp.text = "0"
                    rpmTopTextView.text = "0"
                    rpmMaxTextView.text = String.format("BEST %.0f ", rpmMax)
                    timerTopTextView.text = "timer"

                }
                return
            }

            // Only peaks from 3 to 120 Hz, that is 180 to 7200 RPM, update displayedRPM and the
            // decay average. Peaks outside that range still reach the chart and the smoothed
            // readout below.
            if (peakFreqHz in 3..120) {
                val newRPM = peakFreqHz * 60.0
                val now = System.currentTimeMillis()
                previousRPM = displayedRPM
                displayedRPM = newRPM
                lastRPMUpdateTime = now

                val rpmDecay = calculateRPMDecay(previousRPM.toFloat(), displayedRPM.toFloat())
                decayHistory.add(rpmDecay)
                if (decayHistory.size > maxDecayHistorySize) {
                    decayHistory.removeAt(0)
                }
                // Average of up to 16 decay values: a steady 2% drop per frame reads 2.0.
                val avgDecay = decayHistory.average()
                updateDecayDisplay(avgDecay)
            }

            peakFrequencyList.add(peakFreqHz.toFloat())
            // Keeps the newest 512 entries, which bounds the chart's rebuild cost.
            if (peakFrequencyList.size > 512) {
                peakFrequencyList.removeAt(0)
            }

            // Frequency to RPM conversion
            val newRpm = peakFreqHz * 60
            val smoothedRPM = updateSmoothedRpm(newRpm.toFloat())
            Log.d("FFT_Debug", "Calculated RPM: $newRpm")
            Log.d("FFT_Debug", "Smoothed RPM: $smoothedRPM")

            // Update Orbiting Dots Animation Based on RPM
            orbitingDotsView.updateRPM(displayedRPM.toFloat())


            // rpmMax follows the raw newRpm rather than the smoothed value, so BEST can exceed
            // every smoothed reading shown.
            if(newRpm > rpmMax)
                rpmMax = newRpm.toFloat()

            // These names come from the intent that launched this activity, not from the
            // coreMaterial and ringMaterial fields that onActivityResult updates; a missing extra
            // becomes ABS.
            val coreMaterial = intent.getStringExtra("coreMaterial") ?: "ABS"
            val ringMaterial = intent.getStringExtra("ringMaterial") ?: "ABS"
            val coreProperties = materialDensities[coreMaterial]
            val ringProperties = materialDensities[ringMaterial]

            val coreMass = coreMassInput.text.toString().toFloatOrNull() ?: 0f
            val coreRadius = coreRadiusInput.text.toString().toFloatOrNull() ?: 0f
            val ringMass = ringMassInput.text.toString().toFloatOrNull() ?: 0f
            val ringRadius = ringRadiusInput.text.toString().toFloatOrNull() ?: 0f

            val coreMassKg = coreMass / 1000f
            val coreRadiusM = coreRadius / 1000f
            val ringMassKg = ringMass / 1000f
            val ringRadiusM = ringRadius / 1000f

            // Each part is a solid cylinder, ½·m·r², as in the settings' model. With the default
            // inputs: 0.5 * 0.010 * 0.005² = 1.25e-7, plus 0.5 * 0.040 * 0.015² = 4.5e-6, total
            // 4.625e-6 kg·m². Text that does not parse counts as 0.
            totalInertia = (0.5f * coreMassKg * coreRadiusM * coreRadiusM) +
                    (0.5f * ringMassKg * ringRadiusM * ringRadiusM)

            // --- KINETIC ENERGY & TOTAL INERTIA CALCULATIONS ---
            Log.d("FFT_Debug", "Moment of Inertia (MOI): $totalInertia")
            if (totalInertia > 0f) {
                // Example: 3000 RPM gives ω = 314.16 rad/s, and with 4.625e-6 kg·m² KE = 0.5 *
                // 4.625e-6 * 98696 ≈ 0.228 J, shown as 228.23 mJ.
                val omega = (2.0 * Math.PI * smoothedRPM) / 60.0
                val kineticEnergy = 0.5 * totalInertia * omega * omega
                val kineticEnergy_in_mJ = kineticEnergy * 1000
                // Compared in joules; the label multiplies by 1000 to show mJ.
                if (kineticEnergy > kineticEnergyMax) {
                    kineticEnergyMax = kineticEnergy
                }


                Log.d("FFT_Debug", "RPM: $smoothedRPM | ω: ${String.format("%.2f", omega)} rad/s")
                Log.d("FFT_Debug", "MOI: ${String.format("%.6e", totalInertia)} kg·m²")
                Log.d("FFT_Debug", "KE: ${String.format("%.4f", kineticEnergy)} J")

                runOnUiThread {
                    kineticEnergyOutput.text = String.format("%.2f mJ", kineticEnergy_in_mJ)
                    KEMaxValue.text = String.format("%.2f mJ", kineticEnergyMax * 1000)
                    // This label shows moi from the settings, not the totalInertia used for the
                    // energy above.
                    inertiaOutput.text = String.format("%.0f g/mm²", moi)
                }
            } else {
                // All four inputs empty or zero leave totalInertia at 0, and the energy labels
                // then keep their last values.
                Log.w("FFT_Debug", "Total inertia is zero — skipping KE calculation")
            }

            // The graph is rebuilt from the full peak list each frame, together with the smoothed
            // readouts.
            runOnUiThread {
                rpmDisp.text = String.format("%.0f", smoothedRPM)
                updateGraphWithPeakFrequencies(peakFrequencyList)
                rpmMaxTextView.text = String.format(" BEST %.0f ", rpmMax)
                rpmTopTextView.text = String.format("%.0f", smoothedRPM)
                timerTopTextView.text = "timer"
            }

        } catch (e: Exception) {
            Log.e("FFT_Debug", "Error in calculateRPMFromFFT", e)
        }
    }

    /**
     * Shows one decimal, where a positive value means slowing down. It is called directly from
     * calculateRPMFromFFT, not through runOnUiThread.
     */
    private fun updateDecayDisplay(rpmDecay: Double) {
        val textView = findViewById<TextView>(R.id.rpmDecay)
        textView.text = String.format("%.1f", rpmDecay)
    }


    /**
     * Rebuilds both data sets from the whole list on every frame, with x as the frame index and y
     * as the peak in Hz. The cost grows with the list up to its 512-entry cap.
     */
    private fun updateGraphWithPeakFrequencies(frequencies: List<Float>) {
        // Prepare raw entries
        val entries = frequencies.mapIndexed { index, frequency -> Entry(index.toFloat(), frequency) }

        // Smooth with moving average
        // Trailing average of up to 4 points; the first points average fewer, e.g. 100, 104, 96,
        // 100 gives 100, 102, 100, 100.
        val smoothedFrequencies = frequencies.mapIndexed { index, _ ->
            val start = maxOf(0, index - smoothingWindowSize + 1)
            val end = index + 1
            frequencies.subList(start, end).average().toFloat()
        }

        // Prepare smoothed entries
        val smoothedEntries = smoothedFrequencies.mapIndexed { index, frequency ->
            Entry(index.toFloat(), frequency)
        }

        // Raw data set (thin, normal color)
        val dataSet = LineDataSet(entries, "Peak Frequency (Hz)").apply {
            color = Color.parseColor("#D8B0FF") // Light purple for raw line
            valueTextColor = Color.BLACK
            setCircleColor(Color.parseColor("#D8B0FF"))
            setDrawValues(false)
            setDrawCircles(false)
        }

        // Smoothed data set (thin, darker line)
        val smoothedDataSet = LineDataSet(smoothedEntries, "Rolling Avg (Hz)").apply {
            color = Color.parseColor("#800080") // Darker purple for smoothed line
            setDrawValues(false)
            setCircleColor(Color.parseColor("#800080"))
            setDrawCircles(false)
            lineWidth = 2f // Slightly thicker for better visibility
        }

        // Y-axis formatting
        val leftAxis = psdGraph.axisLeft
        // Left-axis labels become whole hertz, for example 50 Hz.
        leftAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return String.format("%.0f Hz", value)
            }
        }

        // Chart settings
        psdGraph.setBackgroundColor(Color.parseColor("#E6E6FA"))
        psdGraph.xAxis.setDrawLabels(false)
        psdGraph.description.isEnabled = false

        // LineData with both sets
        val lineData = LineData(dataSet, smoothedDataSet)
        psdGraph.data = lineData
        psdGraph.invalidate()
    }



    /**
     * Moving average of the last four raw values: 3000, 2940, 2880 gives 2940. Until four values
     * have arrived, it averages fewer.
     */
    fun updateSmoothedRpm(newRpm: Float): Float {
        rpmHistory.add(newRpm)
        if (rpmHistory.size > smoothingWindowSize) {
            rpmHistory.removeAt(0)
        }
        return rpmHistory.average().toFloat()
    }


    /**
     * Applies values only when SettingsActivity returned RESULT_OK for this request. A missing
     * extra keeps the current value, except the materials, which fall back to Aluminum.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            // Update settings from bundle
            val newMaxSpeed = data?.getDoubleExtra("maxSpeed", maxSpeed) ?: maxSpeed
            val newMinSpeed = data?.getDoubleExtra("minSpeed", minSpeed) ?: minSpeed

            val newCoreMaterial = data?.getStringExtra("coreMaterial") ?: "Aluminum"
            val newRingMaterial = data?.getStringExtra("ringMaterial") ?: "Aluminum"

            // -1 marks a missing moiValue; only non-negative values replace moi.
            val moi = data?.getDoubleExtra("moiValue", -1.0) ?: -1.0

            if (moi >= 0) {
                this.moi = moi // kept for the readings written while measuring
                inertiaOutput.text = String.format("%.0f g/mm²", moi) // Display MOI
            }

            // Update fields with new values
            coreMaterial = newCoreMaterial
            ringMaterial = newRingMaterial

            coreDiameter = data?.getDoubleExtra("coreDiameter", coreDiameter) ?: coreDiameter
            coreHeight = data?.getDoubleExtra("coreHeight", coreHeight) ?: coreHeight

            // Set ring diameter and height
            ringDiameter = data?.getDoubleExtra("ringDiameter", ringDiameter) ?: ringDiameter
            ringHeight = data?.getDoubleExtra("ringHeight", ringHeight) ?: ringHeight

            // These are set before updateUIWithNewSettings runs, and its loadSettings call then
            // replaces them from the default preferences.
            minSpeed = newMinSpeed
            maxSpeed = newMaxSpeed

            // Update UI accordingly
            updateUIWithNewSettings()
        }
    }





    /**
     * Reads the ints min_speed and max_speed from the default SharedPreferences, using 600 and
     * 3000 when they are absent.
     */
    fun loadSettings() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        minSpeed = prefs.getInt("min_speed", 600).toDouble()
        maxSpeed = prefs.getInt("max_speed", 3000).toDouble()

    }


    /**
     * The axis follows the preference values loaded here; the invalidate below repeats the one in
     * updateGraphYAxis.
     */
    private fun updateUIWithNewSettings() {
        // Re-fetch settings
        loadSettings()

        // Update Y-axis scaling
        updateGraphYAxis()

        // Refresh the graph UI
        psdGraph.invalidate()

    }


}
