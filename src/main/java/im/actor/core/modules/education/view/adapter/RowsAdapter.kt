/*
 * A generic list whose title, detail and click actions come from lambdas given at construction, so
 * one adapter serves any record type.
 */
package im.actor.core.modules.education.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.databinding.EducationItemBinding

/**
 * A list of a course's records (items, lessons, questions), a title and a detail line each.
 */
class RowsAdapter<T>(
    private val title: (T) -> String,
    private val detail: (T) -> String?,
    private val onClick: (T) -> Unit,
    private val onLongClick: (T) -> Boolean = { false }
) : RecyclerView.Adapter<RowsAdapter.ViewHolder>() {

    var items: List<T> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Assigning a list redraws every row. There is no diffing, so even an unchanged list
            // rebinds everything.
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(EducationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.eduItemTitleTV.text = title(item)
        holder.binding.eduItemDetailTV.text = detail(item)
        // A null detail hides the line so the title stands alone. An empty string still shows an
        // empty line.
        holder.binding.eduItemDetailTV.visibility = if (detail(item) == null) View.GONE else View.VISIBLE
        holder.binding.root.setOnClickListener { onClick(item) }
        // The default lambda returns false, so the long press is not consumed.
        holder.binding.root.setOnLongClickListener { onLongClick(item) }
    }

    class ViewHolder(val binding: EducationItemBinding) : RecyclerView.ViewHolder(binding.root)
}
