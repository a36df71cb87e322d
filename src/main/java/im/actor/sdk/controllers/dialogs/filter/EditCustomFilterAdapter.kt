package im.actor.sdk.controllers.dialogs.filter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import java.util.Date

/**
 * The filters of home (networkId 0) or of a network, one a row, in the order of their sort keys:
 * a row is dragged to another place, and a custom filter's row opens its editor (onEditClick,
 * with the whole list). Without a given list, the stored one, or else the default filters.
 */
class EditCustomFilterAdapter(
    val context: Context,
    private val networkId: Int,
    list: List<FilterVM>?,
    private val onEditClick: (FilterVM?, List<FilterVM>) -> Unit
) : DragItemAdapter<FilterVM, EditCustomFilterAdapter.ViewHolder>(),
    DragListView.DragListListener,
    DragListView.DragListCallback {

    init {
        itemList = ArrayList((list ?: storedFilters()).sortedBy { it.sortKey })
    }

    private fun storedFilters(): List<FilterVM> {
        val json = if (networkId == 0) ActorSDKMessenger.messenger().customFilterRawJson
        else ActorSDKMessenger.messenger().getNetworkCustomFilterRawJson(networkId)
        val stored: List<FilterVM>? = try {
            Gson().fromJson(json, object : TypeToken<List<FilterVM>>() {}.type)
        } catch (e: Exception) {
            null
        }
        if (!stored.isNullOrEmpty()) return stored
        // Network and chat filters are not used inside a network.
        val labels = context.resources.getStringArray(R.array.filter_labels)
        return FilterType.values().filter {
            it != FilterType.CUSTOM && (networkId == 0 || (it != FilterType.NETWORK && it != FilterType.CHAT))
        }.map { FilterVM(labels[FilterVM.getDefaultFiltersId(it).toInt() - 1], it) }
    }

    /**
     * Stores the list as the filters of home or of the network.
     */
    fun saveChanges(): Promise<Void?> {
        val json = Gson().toJson(itemList)
        return if (networkId == 0) {
            ActorSDKMessenger.messenger().customFilterRawJson = json
            Promise.success(null)
        } else {
            ActorSDKMessenger.messenger().setNetworkCustomFilterRawJson(networkId, json)
        }
    }

    override fun getUniqueItemId(position: Int): Long = itemList[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context).apply {
            id = R.id.mainContainer
            orientation = LinearLayout.HORIZONTAL
            setPadding(Screen.dp(16f), Screen.dp(12f), Screen.dp(16f), Screen.dp(12f))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = AppCompatTextView(parent.context).apply { typeface = Fonts.regular() }
        row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val edit = AppCompatImageView(parent.context).apply { setImageResource(R.drawable.ic_edit) }
        row.addView(edit, LinearLayout.LayoutParams(Screen.dp(24f), Screen.dp(24f)))
        return ViewHolder(row, title, edit)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val filter = itemList[position]
        holder.title.text = filter.title
        holder.edit.visibility = if (filter.type == FilterType.CUSTOM) View.VISIBLE else View.GONE
        holder.edit.setOnClickListener { onEditClick(filter, itemList) }
    }

    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
    }

    /**
     * The moved filter takes the middle of its new neighbours' sort keys (the current time after
     * the last one), as in the filters bar, whose first filter stays first.
     */
    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        if (fromPosition != toPosition) {
            val prev = itemList[toPosition - 1].sortKey
            val next = if (toPosition < itemCount - 1) itemList[toPosition + 1].sortKey else Date().time
            itemList[toPosition].sortKey = (prev + next) / 2
        }
    }

    override fun canDragItemAtPosition(dragPosition: Int): Boolean = dragPosition != 0

    override fun canDropItemAtPosition(dropPosition: Int): Boolean = dropPosition != 0

    class ViewHolder(itemView: View, val title: AppCompatTextView, val edit: AppCompatImageView) :
        DragItemAdapter.ViewHolder(itemView, R.id.mainContainer, true)
}
