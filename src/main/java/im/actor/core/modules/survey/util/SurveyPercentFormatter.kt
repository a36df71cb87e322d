/*
 * Formats MPAndroidChart value labels either as numbers with a percent sign or as plain grouped
 * whole numbers. The secondary constructors record which chart, if any, the formatter serves. The
 * label callbacks use that chart and the percent setting to choose between the decimal pattern,
 * built once in init from decimalPoints, and the raw whole-number pattern.
 */
package im.actor.core.modules.survey.util

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

class SurveyPercentFormatter(private val decimalPoints: Int) : ValueFormatter() {
    private var mFormat: DecimalFormat
    private var mRawFormat: DecimalFormat
    private var barChart: BarChart? = null
    private var pieChart: PieChart? = null
    private var isPercent = false

    constructor(pieChart: PieChart, decimalPoints: Int) : this(decimalPoints) {
        this.pieChart = pieChart
    }

    constructor(barChart: BarChart, decimalPoints: Int, isPercent: Boolean = false) : this(decimalPoints) {
        this.barChart = barChart
        this.isPercent = isPercent
    }

    /**
     * Runs before either secondary constructor body. For example, decimalPoints 2 gives
     * ###,###,##0.00, while 0 or a negative value adds no fraction part.
     */
    init {
        val builder = StringBuilder("###,###,##0")

        if (decimalPoints > 0) {
            builder.append(".")
            for (i in 0 until decimalPoints) {
                builder.append("0")
            }
        }
        mFormat = DecimalFormat(builder.toString())
        mRawFormat = DecimalFormat("###,###,##0")
    }

    override fun getFormattedValue(value: Float): String {
        // Fractions no larger than 10^-decimalPoints fall back to the raw pattern, which rounds to
        // a whole number. With 2 points, 12.005 prints "12 %" but 12.5 prints "12.50 %".
        return if (value % 1 == 0.0F || !(value % 1 > (1 / Math.pow(10.toDouble(), decimalPoints.toDouble())))) {
            mRawFormat.format(value) + " %"
        } else {
            mFormat.format(value) + " %"
        }
    }

    override fun getBarLabel(barEntry: BarEntry): String {
        // Bar labels get the percent suffix only when built with a bar chart and isPercent true;
        // otherwise they print as whole numbers.
        return if (barChart != null && isPercent == true) {
            getFormattedValue(barEntry.y)
        } else {
            mRawFormat.format(barEntry.y)
        }
    }

    override fun getPieLabel(value: Float, pieEntry: PieEntry): String {
        if (pieChart != null) {
            // The pie chart's own percent-values setting decides whether labels get the suffix.
            // Without a chart, labels use the raw format.
            return if (pieChart!!.isUsePercentValuesEnabled) getFormattedValue(value) else {
                mRawFormat.format(value)
            }
        }
        return mRawFormat.format(value)
    }
}
