// Stand-in for MPAndroidChart's chart components, which no registry reached here serves: only the
// members this app calls. LineChart reads them when it draws.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class AxisBase {
    var valueFormatter = ValueFormatter()
    var drawLabels = true
        private set
    var drawGridLines = true
        private set
    var drawAxisLine = true
        private set

    fun setDrawLabels(enabled: Boolean) { drawLabels = enabled }
    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }
    fun setDrawAxisLine(enabled: Boolean) { drawAxisLine = enabled }
}

class XAxis : AxisBase()

/** NaN as minimum or maximum: the chart takes that end from its data. */
class YAxis : AxisBase() {
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN
    var isGranularityEnabled = false
    var granularity = 1f

    fun setStartAtZero(startAtZero: Boolean) { axisMinimum = if (startAtZero) 0f else Float.NaN }
}

class Description {
    var isEnabled = true
}
