/*
 * Formats chart values as grouped decimals with a fixed number of fraction digits. It adds " %" to
 * plain values, and to pie labels only when the attached chart shows percent values.
 */
package im.actor.core.modules.finance.controller

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

class PercentFormatter : ValueFormatter {

    private var mFormat: DecimalFormat
    private var pieChart: PieChart? = null


    /**
     * For example, digits = 2 builds "###,###,##0.00", so 1234.5 becomes "1,234.50" with locale
     * separators; zero or negative digits give whole numbers.
     */
    constructor(digits: Int) {
        val b = StringBuilder("###,###,##0")

        if (digits > 0) {
            b.append(".")

            for (i in 0 until digits) {
                b.append("0")
            }
        }

        mFormat = DecimalFormat(b.toString())
    }

    constructor(pieChart: PieChart, digits: Int) : this(digits) {
        this.pieChart = pieChart
    }

    override fun getFormattedValue(value: Float): String {
        return mFormat.format(value) + " %"

    }

    /**
     * Without an attached chart, pie labels never get the suffix.
     */
    override fun getPieLabel(value: Float, pieEntry: PieEntry): String {
        if (pieChart != null && pieChart!!.isUsePercentValuesEnabled) {
            return getFormattedValue(value)
        }
        return mFormat.format(value)
    }
}
