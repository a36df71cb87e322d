/*
 * Shows a list of filter values as chips in a RecyclerView. The list comes in through
 * ListAdapter's submitList, and DiffUtil matches old and new items by equality. Each bound chip
 * shows the text that the label function gives for its item, and a tap on it calls onClick with
 * that item. Subclasses supply the label for their own filter type and may use durationLabel for
 * date ranges.
 */
package im.actor.core.modules.wallet.view.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import im.actor.core.modules.wallet.view.viewmodel.DateFilterType
import im.actor.core.modules.wallet.view.viewmodel.DurationFilterModel
import im.actor.sdk.R
import java.text.DateFormat
import java.util.Date

/**
 * The filters in force, one chip each; a tap hands the filter to onClick.
 */
open class ActiveFilterAdapter<T : Any>(private val label: (Context, T) -> String, private val onClick: (T) -> Unit) :
    ListAdapter<T, ActiveFilterAdapter.ViewHolder>(object : DiffUtil.ItemCallback<T>() {
        /**
         * Items are matched by equality alone. An item whose fields changed is therefore not the
         * same item, and DiffUtil shows it as one row removed and one added rather than as a
         * rebind.
         */
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }) {

    class ViewHolder(val chip: Chip) : RecyclerView.ViewHolder(chip)

    // Each row is a bare Chip built in code with the parent's context; no layout is inflated.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(Chip(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.chip.text = label(holder.chip.context, item)
        /**
         * The listener is set again on every bind and replaces the one from the row's previous
         * item, so a recycled chip always reports the item it now shows.
         */
        holder.chip.setOnClickListener { onClick(item) }
    }

    companion object {
        /**
         * A preset range gives its fixed string. Any other type, or a null duration, gives the
         * dates that are set, read as epoch milliseconds, formatted in the default locale's date
         * style and joined by " - ". With both dates this gives "start - end", with one date just
         * that date, and with none an empty string.
         */
        fun durationLabel(context: Context, duration: DurationFilterModel?): String = when (duration?.dateFilterType) {
            DateFilterType.TODAY -> context.getString(R.string.wg_report_time_track_filter_day)
            DateFilterType.RECENT_WEEK -> context.getString(R.string.wg_report_time_track_filter_week)
            DateFilterType.RECENT_MONTH -> context.getString(R.string.wg_report_time_track_filter_month)
            else -> listOfNotNull(duration?.startDate, duration?.endDate)
                .joinToString(" - ") { DateFormat.getDateInstance().format(Date(it)) }
        }
    }
}
