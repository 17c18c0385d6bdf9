// Stand-in for MPAndroidChart's ValueFormatter, which no registry reached here serves: only what this
// app calls. Turns an axis value into its label.
package com.github.mikephil.charting.formatter

open class ValueFormatter {
    open fun getFormattedValue(value: Float): String = String.format("%.1f", value)
}
