/*
 * Lets the user edit a spin speed range and a two-part rotor made of a core and a ring, each a
 * cylinder with its own material, and shows the rotor's mass and moment of inertia. onCreate fills
 * the inputs and spinners from the launching intent's extras, with defaults, and computes the
 * readout once. On save it parses the fields, recomputes the MOI, writes it and the speeds to
 * preferences, returns every value in the result intent and finishes. calculateMass and
 * calculateMOI share the density table and take dimensions in millimetres.
 */
package com.example.vibesensing

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.PI
import kotlin.math.pow

class SettingsActivity : AppCompatActivity() {

    /**
     * View references are bound in onCreate; touching them before setContentView and findViewById
     * run throws for an uninitialized lateinit.
     */
    private lateinit var minSpeedInput: EditText
    private lateinit var maxSpeedInput: EditText
    private lateinit var saveSettingsButton: Button
    private lateinit var coreSpinner: Spinner
    private lateinit var ringSpinner: Spinner
    private lateinit var coreDiameterInput: EditText
    private lateinit var coreHeightInput: EditText
    private lateinit var ringDiameterInput: EditText
    private lateinit var ringHeightInput: EditText
    private lateinit var massDisplay: TextView
    private lateinit var moiDisplay: TextView

    /**
     * Density is read in kg/m³, which is the unit the mass and MOI code multiplies by cubic
     * metres.
     */
    data class MaterialData(val density: Double, val colorHex: String)

    /**
     * Keys double as spinner labels and as the names passed through intents, so renaming a key
     * changes which saved names still match.
     */
    private val materialDensities = mapOf(
        "Aerogel" to MaterialData(3.0, "#E0FFFF"),
        "Foam Open Cell" to MaterialData(30.0, "#DFDFDF"),
        "Foam Closed Cell" to MaterialData(60.0, "#EFEFEF"),
        "Delrin" to MaterialData(1410.0, "#F5F5F5"),
        "ABS" to MaterialData(1040.0, "#CCCCCC"),
        "Resin" to MaterialData(1200.0, "#C8C8FF"),
        "PETG" to MaterialData(1270.0, "#D0D0FF"),
        "PLA" to MaterialData(1250.0, "#FFD8E0"),
        "Acrylic" to MaterialData(1200.0, "#D1E0FF"),
        "HDPE" to MaterialData(950.0, "#F8F8FF"),
        "Softwood" to MaterialData(600.0, "#DEB887"),
        "Hardwood" to MaterialData(800.0, "#8B4513"),
        "Aluminum" to MaterialData(2700.0, "#B0B0B0"),
        "Glass" to MaterialData(2500.0, "#A0C8F0"),
        "Titanium" to MaterialData(4500.0, "#A9A9A9"),
        "Brass" to MaterialData(8500.0, "#FFD700"),
        "Bronze" to MaterialData(8800.0, "#CD7F32"),
        "Copper" to MaterialData(8900.0, "#B87333"),
        "Steel" to MaterialData(7800.0, "#888888"),
        "Tungsten" to MaterialData(19300.0, "#4F4F4F")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        val backButton = findViewById<Button>(R.id.backButton)
        val aboutButton = findViewById<Button>(R.id.aboutButton)
        val physicsButton = findViewById<Button>(R.id.physicsButton)
        val energyButton = findViewById<Button>(R.id.energyButton)

        backButton.setOnClickListener { finish() }

        aboutButton.setOnClickListener {
            val intent = Intent(this, InfoActivity::class.java)
            startActivity(intent)
        }

        physicsButton.setOnClickListener {
            val intent = Intent(this, PhysicsConceptsActivity::class.java)
            startActivity(intent)
        }

        energyButton.setOnClickListener {
            val intent = Intent(this, ConservationActivity::class.java)
            startActivity(intent)
        }

        minSpeedInput = findViewById(R.id.minSpeedInput)
        maxSpeedInput = findViewById(R.id.maxSpeedInput)
        saveSettingsButton = findViewById(R.id.saveSettingsButton)

        coreSpinner = findViewById(R.id.coreMaterialSpinner)
        ringSpinner = findViewById(R.id.ringMaterialSpinner)

        coreDiameterInput = findViewById(R.id.coreDiameterInput)
        coreHeightInput = findViewById(R.id.coreHeightInput)
        ringDiameterInput = findViewById(R.id.ringDiameterInput)
        ringHeightInput = findViewById(R.id.ringHeightInput)

        massDisplay = findViewById(R.id.massDisplay)
        moiDisplay = findViewById(R.id.moiDisplay)

        /**
         * Both spinners share this alphabetically sorted list, and the indexOf lookups and
         * selectedItem reads below depend on its order.
         */
        val materials = materialDensities.keys.sorted()
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, materials).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        coreSpinner.adapter = adapter
        ringSpinner.adapter = adapter

        /**
         * These are the fallbacks when the caller passes no extras; dimensions are in millimetres.
         */
        val currentMinSpeed = intent.getDoubleExtra("minSpeed", 500.0)
        val currentMaxSpeed = intent.getDoubleExtra("maxSpeed", 4000.0)
        val currentCoreMaterial = intent.getStringExtra("coreMaterial") ?: "Aluminum" // Default to "Aluminum"
        val currentRingMaterial = intent.getStringExtra("ringMaterial") ?: "Aluminum" // Default to "Aluminum"
        val coreDiameter = intent.getDoubleExtra("coreDiameter", 7.5)
        val coreHeight = intent.getDoubleExtra("coreHeight", 40.0)
        val ringDiameter = intent.getDoubleExtra("ringDiameter", 31.0)
        val ringHeight = intent.getDoubleExtra("ringHeight", 8.0)

        minSpeedInput.setText(currentMinSpeed.toString())
        maxSpeedInput.setText(currentMaxSpeed.toString())
        coreDiameterInput.setText(coreDiameter.toString())
        coreHeightInput.setText(coreHeight.toString())
        ringDiameterInput.setText(ringDiameter.toString())
        ringHeightInput.setText(ringHeight.toString())

        // Select the current materials, falling back to the first entry if unknown
        coreSpinner.setSelection(materials.indexOf(currentCoreMaterial).coerceAtLeast(0))
        /**
         * An unknown name gives index -1, which is clamped to 0 so the first sorted material is
         * shown instead.
         */
        ringSpinner.setSelection(materials.indexOf(currentRingMaterial).coerceAtLeast(0))

        /**
         * The readout is computed once here from the incoming values, including a material name
         * that may not be in the table; nothing shown recomputes it when fields or spinners
         * change.
         */
        updateMassAndMOIDisplay(coreDiameter, coreHeight, ringDiameter, ringHeight, currentCoreMaterial, currentRingMaterial)

        saveSettingsButton.setOnClickListener {
            // Empty or unparsable text keeps the incoming value, so "abc" leaves the minimum speed
            // unchanged. The Int stored below truncates, so 1234.9 becomes 1234.
            val updatedMinSpeed = minSpeedInput.text.toString().toDoubleOrNull() ?: currentMinSpeed
            val updatedMaxSpeed = maxSpeedInput.text.toString().toDoubleOrNull() ?: currentMaxSpeed
            // The adapter holds plain strings, so toString yields the material name exactly as it
            // appears in the table.
            val selectedCoreMaterial = coreSpinner.selectedItem.toString()
            val selectedRingMaterial = ringSpinner.selectedItem.toString()
            val updatedCoreDiameter = coreDiameterInput.text.toString().toDoubleOrNull() ?: coreDiameter
            val updatedCoreHeight = coreHeightInput.text.toString().toDoubleOrNull() ?: coreHeight
            val updatedRingDiameter = ringDiameterInput.text.toString().toDoubleOrNull() ?: ringDiameter
            val updatedRingHeight = ringHeightInput.text.toString().toDoubleOrNull() ?: ringHeight

            // The MOI is rebuilt from the edited values, not taken from the on-screen readout.
            val moiValue = calculateMOI(
                updatedCoreDiameter,
                updatedCoreHeight,
                updatedRingDiameter,
                updatedRingHeight,
                selectedCoreMaterial,
                selectedRingMaterial
            )

            // The MOI is stored narrowed to Float, about 7 significant digits. The
            // caller gets the full Double and every other setting through the result intent.
            val sharedPreferences = getSharedPreferences("VibeSensingPrefs", MODE_PRIVATE)
            sharedPreferences.edit().putFloat("savedMOI", moiValue.toFloat()).apply()
            // The main screen's loadSettings reads the speeds from the default preferences, as Int.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("min_speed", updatedMinSpeed.toInt()).putInt("max_speed", updatedMaxSpeed.toInt()).apply()

            val resultIntent = Intent().apply {
                putExtra("minSpeed", updatedMinSpeed)
                putExtra("maxSpeed", updatedMaxSpeed)
                putExtra("coreMaterial", selectedCoreMaterial)
                putExtra("ringMaterial", selectedRingMaterial)
                putExtra("coreDiameter", updatedCoreDiameter)
                putExtra("coreHeight", updatedCoreHeight)
                putExtra("ringDiameter", updatedRingDiameter)
                putExtra("ringHeight", updatedRingHeight)
                putExtra("moiValue", moiValue)
            }

            // The result has to be set before finish so it is delivered to the caller along with
            // the closing activity.
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    /**
     * Treats core and ring as solid cylinders, V = π(d/2)²h, after converting millimetres to
     * metres, and multiplies each volume by its density to get kilograms. With the defaults (core
     * 7.5×40 mm, ring 31×8 mm, both Aluminum) this gives about 0.00477 + 0.01630 ≈ 0.02107 kg.
     */
    private fun calculateMass(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        coreMaterial: String,
        ringMaterial: String
    ): Double {
        val dimensionFactor = 1000.0

        val coreDiameterM = coreDiameter / dimensionFactor
        val coreHeightM = coreHeight / dimensionFactor
        val ringDiameterM = ringDiameter / dimensionFactor
        val ringHeightM = ringHeight / dimensionFactor

        val coreVolume = PI * (coreDiameterM / 2).pow(2) * coreHeightM
        val ringVolume = PI * (ringDiameterM / 2).pow(2) * ringHeightM

        Log.d("SettingsActivity", "coreMaterial: $coreMaterial, ringMaterial: $ringMaterial")

        // A name missing from the table falls back to 2700 kg/m³, the same figure the Aluminum
        // entry uses.
        val coreDensity = materialDensities[coreMaterial]?.density ?: 2700.0
        val ringDensity = materialDensities[ringMaterial]?.density ?: 2700.0

        Log.d("SettingsActivity", "coreDensity: $coreDensity, ringDensity: $ringDensity")

        return (coreVolume * coreDensity) + (ringVolume * ringDensity)
    }

    /**
     * Models each part as a solid cylinder spinning about its own axis and sums the two ½·m·r²
     * terms. Height only enters through the mass. The result is in g·mm², not SI units.
     */
    private fun calculateMOI(
        coreDiameter: Double,
        coreHeight: Double,
        ringDiameter: Double,
        ringHeight: Double,
        coreMaterial: String,
        ringMaterial: String
    ): Double {
        // Convert to meters for area and volume calculations
        val dimensionFactor = 1000.0

        val coreRadiusM = coreDiameter / 2 / dimensionFactor
        val ringRadiusM = ringDiameter / 2 / dimensionFactor
        val coreHeightM = coreHeight / dimensionFactor
        val ringHeightM = ringHeight / dimensionFactor

        // Calculate volumes in cubic meters
        val coreVolume = PI * coreRadiusM.pow(2) * coreHeightM
        val ringVolume = PI * ringRadiusM.pow(2) * ringHeightM

        // Get densities (kg/m³)
        val coreDensity = materialDensities[coreMaterial]?.density ?: 2700.0
        // This uses the same 2700 fallback as calculateMass, so mass and MOI agree for unknown
        // names.
        val ringDensity = materialDensities[ringMaterial]?.density ?: 2700.0

        // Calculate masses in kilograms
        val coreMass = coreVolume * coreDensity
        val ringMass = ringVolume * ringDensity

        // Calculate MOI in kg·m² (SI units)
        val coreMOI = 0.5 * coreMass * coreRadiusM.pow(2)
        // With the defaults the ring gives 0.5 × 0.01630 kg × 0.0155² m² ≈ 1.958e-6 kg·m² and the
        // core about 3.35e-8. Together that is about 1.992e-6, which becomes roughly 1992 g·mm².
        val ringMOI = 0.5 * ringMass * ringRadiusM.pow(2)

        // Total MOI in kg·m²
        val totalMOI = coreMOI + ringMOI

        // Convert to g·mm² (multiply by 1e9)
        return totalMOI * 1e9
    }

    /**
     * Fills the two readouts from the same formulas used on save, converting mass from kilograms
     * to grams. The MOI needs no conversion because calculateMOI already returns g·mm².
     */
    private fun updateMassAndMOIDisplay(
        coreDiameter: Double, coreHeight: Double,
        ringDiameter: Double, ringHeight: Double,
        coreMaterial: String, ringMaterial: String
    ) {
        // Convert mass to grams for display
        val massGrams = calculateMass(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial) * 1000
        val moi = calculateMOI(coreDiameter, coreHeight, ringDiameter, ringHeight, coreMaterial, ringMaterial)

        // String.format uses the default locale, so some locales show a comma as the decimal
        // separator; with the defaults this reads about "Mass: 21.07 g".
        massDisplay.text = String.format("Mass: %.2f g", massGrams)
        // %.0f rounds to a whole number, so the default rotor shows about "MOI: 1992 g·mm²".
        moiDisplay.text = String.format("MOI: %.0f g·mm²", moi)
    }
}
