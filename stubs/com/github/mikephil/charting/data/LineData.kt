// Stand-in for MPAndroidChart's Entry, LineDataSet and LineData, which no registry reached here
// serves: only the members this app calls. LineChart draws them.
package com.github.mikephil.charting.data

import android.graphics.Color

class Entry(val x: Float, val y: Float)

class LineDataSet(val entries: List<Entry>, val label: String) {
    var color = Color.DKGRAY
    var lineWidth = 1f
    var valueTextColor = Color.BLACK
    var drawCircles = true
        private set
    var drawValues = true
        private set
    var circleColor = color
        private set
    var circleRadius = 4f
        private set

    fun setDrawCircles(enabled: Boolean) { drawCircles = enabled }
    fun setDrawValues(enabled: Boolean) { drawValues = enabled }
    fun setCircleColor(color: Int) { circleColor = color }
    fun setCircleRadius(radius: Float) { circleRadius = radius }
}

class LineData(vararg sets: LineDataSet) {
    val dataSets = sets.toMutableList()
    val dataSetCount get() = dataSets.size

    fun getDataSetByIndex(index: Int) = dataSets[index]
    fun clearValues() = dataSets.clear()
}
