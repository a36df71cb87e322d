/*
 * Shows a flat list of calendar rows in a RecyclerView. The list holds both day headers and event
 * entries, and setItems replaces the whole list at once. Each row is built in code as a vertical
 * layout with two text views, with one layout for every row type. onBindViewHolder then styles the
 * row as a header or an event. isAgenda, set with the items, decides whether an event's line shows
 * the full date and time or only the time.
 */
package im.actor.core.modules.workspace.view.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.workspace.entity.CalendarItem
import im.actor.core.modules.workspace.entity.CalendarItemType
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getColorCompat

/**
 * The rows of the calendar's list: a day's header (red on a weekend or a holiday), then its
 * events in the colour of their type, with their time (and, in the agenda, their date); a tap on
 * an event goes to onItemClick.
 */
class CalendarItemAdapter(private val onItemClick: (CalendarItem) -> Unit = {}) :
    RecyclerView.Adapter<CalendarItemAdapter.ViewHolder>() {

    private var items: List<CalendarItem> = emptyList()
    private var isAgenda = false

    // Replaces the list and redraws every row. No diffing is done, so a caller passes the full new
    // list each time.
    fun setItems(items: List<CalendarItem>, isAgenda: Boolean = false) {
        this.items = items
        this.isAgenda = isAgenda
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // There is a single view type. Headers and events reuse the same holders, which is why
        // binding must reset every property it changes.
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = AppCompatTextView(parent.context)
        val desc = AppCompatTextView(parent.context)
        row.addView(title)
        row.addView(desc)
        return ViewHolder(row, title, desc)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        val formatter = ActorSDKMessenger.messenger().formatter
        if (item.type == CalendarItemType.HEADER) {
            holder.title.typeface = Fonts.bold()
            holder.title.text = item.title
            // isWeekend and isOccasionHoliday are nullable, and null counts as neither.
            holder.title.setTextColor(if (item.isWeekend == true || item.isOccasionHoliday == true)
                context.getColorCompat(R.color.material_red_primary) else ActorStyle.getPrimaryColor(context))
            // Clears any click listener left from the event this recycled holder showed before.
            holder.itemView.setOnClickListener(null)
        } else {
            holder.title.typeface = Fonts.regular()
            holder.title.text = item.title
            // An event without a type falls back to the primary text colour.
            holder.title.setTextColor(item.eventType?.getColor(context) ?: ActorStyle.getTextPrimaryColor(context))
            holder.itemView.setOnClickListener { onItemClick(item) }
        }
        // Headers show no time. For example, an agenda event gets the full date and time, while a
        // day-view event gets only its time.
        val time = if (item.type == CalendarItemType.HEADER) null
        else if (isAgenda) formatter.formatDateAndTimeFull(item.date) else formatter.formatTime(item.date)
        // Joins the time and a non-empty description with a newline. For example, "10:00" and
        // "Room 2" give two lines, and a header without a description gives an empty string.
        val desc = listOfNotNull(time, item.desc?.takeIf { it.isNotEmpty() }).joinToString("\n")
        holder.desc.text = desc
        // An empty second line is hidden, so header rows take only the title's height.
        holder.desc.visibility = if (desc.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
    }

    class ViewHolder(view: LinearLayout, val title: AppCompatTextView, val desc: AppCompatTextView) :
        RecyclerView.ViewHolder(view)
}
