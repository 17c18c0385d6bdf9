// Stand-in for MPAndroidChart's LineChart, which no registry reached here serves: only the members
// this app calls. It draws each data set as a line in its colour and width, scaled to the left axis.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import kotlin.math.ceil

class LineChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val xAxis = XAxis()
    val description = Description()
    var data: LineData? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.density }

    fun clear() {
        data = null
        invalidate()
    }

    /**
     * The library's notifyDataSetChanged recomputes the chart's ranges without redrawing. This
     * stub recomputes nothing and only invalidates.
     */
    fun notifyDataSetChanged() = invalidate()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sets = data?.dataSets.orEmpty()
        val entries = sets.flatMap { it.entries }
        // With null data the library chart draws its no-data text. This stub draws nothing.
        if (entries.isEmpty()) return
        val minX = entries.minOf { it.x }
        val maxX = entries.maxOf { it.x }
        val minY = axisLeft.axisMinimum.takeUnless { it.isNaN() } ?: entries.minOf { it.y }
        val maxY = axisLeft.axisMaximum.takeUnless { it.isNaN() } ?: entries.maxOf { it.y }
        val margin = paint.textSize * 4
        val left = margin
        val right = width - margin
        val top = paint.textSize
        val bottom = height - margin / 2
        fun px(x: Float) = left + (x - minX) / (maxX - minX).coerceAtLeast(1f) * (right - left)
        fun py(y: Float) = bottom - (y - minY) / (maxY - minY).coerceAtLeast(1e-6f) * (bottom - top)

        // Five steps between the ends, each a whole number of granularity steps when that is on.
        var step = (maxY - minY) / 5
        if (axisLeft.isGranularityEnabled) step = ceil(step / axisLeft.granularity) * axisLeft.granularity
        paint.strokeWidth = 1f
        paint.color = 0xFF888888.toInt()
        if (axisLeft.drawAxisLine) canvas.drawLine(left, top, left, bottom, paint)
        var y = minY
        while (step > 0 && y <= maxY) {
            if (axisLeft.drawGridLines) canvas.drawLine(left, py(y), right, py(y), paint)
            if (axisLeft.drawLabels) canvas.drawText(axisLeft.valueFormatter.getFormattedValue(y), 0f, py(y), paint)
            if (axisRight.drawLabels) canvas.drawText(axisRight.valueFormatter.getFormattedValue(y), right, py(y), paint)
            y += step
        }
        if (xAxis.drawLabels) {
            canvas.drawText(xAxis.valueFormatter.getFormattedValue(minX), left, height.toFloat(), paint)
            canvas.drawText(xAxis.valueFormatter.getFormattedValue(maxX), right - margin, height.toFloat(), paint)
        }

        for (set in sets) {
            paint.color = set.color
            paint.strokeWidth = set.lineWidth
            set.entries.zipWithNext { a, b -> canvas.drawLine(px(a.x), py(a.y), px(b.x), py(b.y), paint) }
            for (e in set.entries) {
                if (set.drawCircles) {
                    paint.color = set.circleColor
                    canvas.drawCircle(px(e.x), py(e.y), set.circleRadius, paint)
                }
                if (set.drawValues) {
                    paint.color = set.valueTextColor
                    canvas.drawText(e.y.toString(), px(e.x), py(e.y) - set.circleRadius, paint)
                }
            }
        }
    }
}
