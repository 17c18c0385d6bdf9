package com.example.vibesensing

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

/** A screen of text whose back button closes it: the about, physics and energy screens. */
open class TextScreenActivity(layoutId: Int) : AppCompatActivity(layoutId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}

class InfoActivity : TextScreenActivity(R.layout.activity_info)

class PhysicsConceptsActivity : TextScreenActivity(R.layout.activity_physics_concepts)

class ConservationActivity : TextScreenActivity(R.layout.activity_conservation)
