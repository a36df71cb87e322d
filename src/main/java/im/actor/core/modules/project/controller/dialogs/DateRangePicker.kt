/*
 * Runs a non-cancelable dialog for choosing a from/until date range, where 0 on either end means
 * that end is unset. build() wires the buttons and pre-fills the ends from the given pair, and it
 * must run before show(). Picking either end closes the dialog and asks the
 * OnDateRangePickerRequestPick callback to open a date picker. The job objects from
 * createDateFromJob and its siblings write the picked date back and show the dialog again. OK
 * checks the range and submits both ends widened to whole days.
 */
package im.actor.core.modules.project.controller.dialogs

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.project.controller.OnDateRangePickerRequestPick
import im.actor.sdk.R
import im.actor.sdk.databinding.EntityPickerDateRangeBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.util.view.OvalValueView
import java.util.Calendar

class DateRangePicker(
    private val context: Context,
    private val title: String,
    private var fromUntilPair: Pair<Long, Long>
) {

    val binding: EntityPickerDateRangeBinding = EntityPickerDateRangeBinding.inflate(
        LayoutInflater.from(
            context
        )
    )

    private var alert: AlertDialog? = null
    private var callback: OnDateRangePickerRequestPick? = null

    /**
     * Epoch milliseconds of each end, with 0 meaning no bound; setFromDate, setUntilDate and the
     * chips' remove buttons keep these in step with the views.
     */
    var from: Long = 0
    var until: Long = 0

    fun build() {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setView(binding.root)
        builder.setCancelable(false)
        builder.setTitle(title)
        alert = builder.create()

        binding.dateRangePickerOkBT.setOnClickListener {
            //From > Until?
            if (until != 0L && from > until) {
                // An open range skips the check, so with until at 0 any from passes. When from is
                // later than until, a snackbar appears and the dialog stays open.
                Snackbar.make(
                    context,
                    it,
                    context.getString(R.string.date_range_picker_error_not_valid),
                    Snackbar.LENGTH_LONG
                ).show()
                return@setOnClickListener
            }

            if (alert != null) alert!!.dismiss()

            // Without a registered callback, OK only dismisses the dialog.
            if (callback != null) {
                //Convert the 'from' date into "start of day" time
                val from: Long = if (from != 0L) convertToStartOfDay(from) else 0L
                //Convert the 'to' date into "end of day" time
                val until: Long = if (until != 0L) convertToEndOfDay(until) else 0L

                // Example: from at 14:30 on one day and until at 09:00 on a later day are sent as
                // 00:00:00.001 of the first day and 23:59:59.999 of the last. Both whole days fall
                // in the range, and unset ends stay 0.
                callback!!.onDateSubmitted(from, until)
            }
        }

        binding.dateRangePickerCancelBT.setOnClickListener {
            if (alert != null) alert!!.dismiss()
        }


        // The dialog closes before a date is requested; it comes back through the job's show()
        // once the picker finishes.
        binding.dateRangePickerFromDateContainerLL.setOnClickListener {
            if (alert != null) alert!!.dismiss()
            if (callback != null) callback!!.onPickFromDate()
        }

        binding.dateRangePickerUntilDateContainerLL.setOnClickListener {
            if (alert != null) alert!!.dismiss()
            if (callback != null) callback!!.onPickUntilDate()
        }

        // Only nonzero ends are applied; a 0 in the pair leaves from or until at 0.
        if (fromUntilPair.first != 0L) {
            setFromDate(fromUntilPair.first)
        }

        if (fromUntilPair.second != 0L) {
            setUntilDate(fromUntilPair.second)
        }
    }

    fun show() {
        if (alert != null) {
            alert!!.showSafe()
        }
    }

    fun setFromDate(date: Long) {
        from = date

        val dv = binding.dateRangePickerFromDateDV

        // The chip shows a date without time, and a 0 date hides it.
        dv.setTimeEnable(false)
        dv.setDate(date)

        if (date == 0L) {
            dv.gone()
        } else {
            dv.visible()
        }

        // The chip callback is replaced on each call. Tapping the chip reopens the date picker.
        // Its remove button clears only the stored value and hides the chip, and the change
        // reaches the caller only on OK.
        dv.setCallBack(object : OvalValueView.EventCallBack {
            override fun onContentClick() {
                if (callback != null) callback!!.onPickFromDate()
                if (alert != null) {
                    alert!!.dismiss()
                }
            }

            override fun onRemoveClick() {
                from = 0L
                dv.gone()
            }
        })
    }

    fun setUntilDate(date: Long) {
        until = date

        val dv = binding.dateRangePickerUntilDateDV

        dv.setTimeEnable(false)
        dv.setDate(date)

        if (date == 0L) {
            dv.gone()
        } else {
            dv.visible()
        }

        dv.setCallBack(object : OvalValueView.EventCallBack {
            override fun onContentClick() {
                if (callback != null) callback!!.onPickUntilDate()
                if (alert != null) {
                    alert!!.dismiss()
                }
            }

            override fun onRemoveClick() {
                until = 0L
                dv.gone()
            }
        })
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so day boundaries are local. The
     * millisecond field is set to 1, which gives 00:00:00.001.
     */
    private fun convertToStartOfDay(from: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = from
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 1
        return cal.timeInMillis
    }

    /**
     * Same local-day rule, landing on the last millisecond of the day, 23:59:59.999.
     */
    private fun convertToEndOfDay(until: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = until
        cal[Calendar.HOUR_OF_DAY] = 23
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        cal[Calendar.MILLISECOND] = 999
        return cal.timeInMillis
    }

    /**
     * The picked date fills one end of the range, and the range dialog comes back either way.
     */
    private fun pickJob(setDate: (Long) -> Unit) = object : OnDatePickerJobDone {
        // Both outcomes call show(), which displays nothing unless build() has already created the
        // dialog.
        override fun onDatePicked(dateInMillis: Long) {
            setDate(dateInMillis)
            show()
        }

        override fun onDismissed() {
            show()
        }
    }

    /**
     * The from jobs feed setFromDate and the until jobs feed setUntilDate; the create and due
     * variants differ only in name.
     */
    fun createDateFromJob(): OnDatePickerJobDone = pickJob(::setFromDate)

    fun createDateUntilJob(): OnDatePickerJobDone = pickJob(::setUntilDate)

    fun dueDateFromJob(): OnDatePickerJobDone = pickJob(::setFromDate)

    fun dueDateUntilJob(): OnDatePickerJobDone = pickJob(::setUntilDate)

    /**
     * Must be set before any button is tapped; without it, OK and the date taps only dismiss.
     */
    fun setCallBack(callback: OnDateRangePickerRequestPick) {
        this.callback = callback
    }
}
