/*
 * Shows a form's attachments in a RecyclerView, where each item is either a DocumentContent or a
 * String path, and draws every item with the same file-item layout. getItemViewType sorts items
 * into 1 for DocumentContent, 2 for String and 0 for anything else, and onBindViewHolder sends
 * each item to the matching ViewHolder.bind overload. The constructor's elementType applies to the
 * whole list: it sets item width and padding when a holder is created, and it picks the file-view
 * setter when an item is bound. When editMode is true, each item shows a remove control whose
 * click passes the original item object to onRemoveClick.
 */
package im.actor.core.modules.form.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.content.DocumentContent
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.FormDetailFileItemBinding
import im.actor.sdk.util.Screen

class FormFileAdapter(
    private val items : List<Any>,
    private val elementType: Int,
    private val editMode: Boolean = false,
    private val onRemoveClick: ((removeAble: Any) -> Unit)? = null
) : RecyclerView.Adapter<FormFileAdapter.ViewHolder>() {

    private fun getItem(position: Int) = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * These codes are used only inside this adapter. An item that is neither type gets 0, and
     * onBindViewHolder then throws for it.
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is DocumentContent -> 1
            is String -> 2
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = FormDetailFileItemBinding.inflate(inflater, parent, false)
        val view = binding.root

        // Element type 13 (file) takes the full width, the others wrap their content
        if (elementType == 13) {
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.setPadding(0, 0, 0, 0)
        } else {
            view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Every other element type gets a 1dp inset on each side, converted to pixels by
            // Screen.dp.
            val padding = Screen.dp(1f)
            view.setPadding(padding, padding, padding, padding)
        }

        view.background = ActorStyle.tintDrawable(
            R.drawable.rounded_4dp_bg,
            ActorStyle.getBackgroundVariantColor(view.context),
            view.context
        )

        view.requestLayout()
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This dispatches on the same codes that getItemViewType returns, so each cast matches the
        // item's runtime type.
        when(getItemViewType(position)) {
            1 -> holder.bind(getItem(position) as DocumentContent)
            2 -> holder.bind(getItem(position) as String)
            else -> throw Exception("Invalid Type")
        }
    }


    inner class ViewHolder(private val formDetailFileItemBinding: FormDetailFileItemBinding) : RecyclerView.ViewHolder(formDetailFileItemBinding.root) {

        fun bind(documentContent: DocumentContent) {

            val removeView = formDetailFileItemBinding.formDetailFileRemoveIV
            removeView.visibility = if (editMode) View.VISIBLE else View.GONE
            // The listener is reset on every bind, so a recycled holder reports the item it is
            // bound to now, not an earlier one.
            removeView.setOnClickListener {
                onRemoveClick?.invoke(documentContent)
            }

            // Element type 13 uses setFile, 14 uses setPhoto and 17 uses setVideo. Any other value
            // is accepted by onCreateViewHolder but throws here.
            when (elementType) {
                13 -> formDetailFileItemBinding.formDetailFileFV.setFile(documentContent, 0L)
                14 -> formDetailFileItemBinding.formDetailFileFV.setPhoto(documentContent)
                17 -> formDetailFileItemBinding.formDetailFileFV.setVideo(documentContent, 0)
                else -> throw Exception("Invalid FormElement")
            }
        }

        fun bind(path: String) {

            val removeView = formDetailFileItemBinding.formDetailFileRemoveIV
            removeView.visibility = if (editMode) View.VISIBLE else View.GONE
            removeView.setOnClickListener {
                onRemoveClick?.invoke(path)
            }

            when (elementType) {
                13 -> formDetailFileItemBinding.formDetailFileFV.setFile(path, 0L)
                14 -> formDetailFileItemBinding.formDetailFileFV.setPhoto(path)
                17 -> formDetailFileItemBinding.formDetailFileFV.setVideo(path, 0)
                else -> throw Exception("Invalid FormElement")
            }
        }
    }
}
