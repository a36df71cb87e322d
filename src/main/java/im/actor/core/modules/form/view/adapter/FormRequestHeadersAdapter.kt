/*
 * Keeps the header rows in items, a list of key-value pairs built from the given map in its
 * iteration order. Every keystroke is written back into that list. Each ViewHolder remembers the
 * TextWatcher it put on each EditText, so rebinding can remove it before the text is set. addItem
 * appends a blank row at the end, and each row's remove icon deletes that row.
 */
package im.actor.core.modules.form.view.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.databinding.FormValidationHeaderItemBinding

/**
 * Editable rows of request headers (key and value) for a validation or autocomplete address.
 * items holds what is typed, blank rows included; the callers check them.
 */
class FormRequestHeadersAdapter(headers: Map<String, String>?) :
    RecyclerView.Adapter<FormRequestHeadersAdapter.ViewHolder>() {

    /**
     * A null map gives an empty list. Nothing here checks keys, so typing can produce duplicate or
     * blank keys.
     */
    val items: MutableList<Pair<String, String>> = headers.orEmpty().toList().toMutableList()

    fun addItem() {
        items.add(Pair("", ""))
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(FormValidationHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(private val binding: FormValidationHeaderItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private var keyWatcher: TextWatcher? = null
        private var valueWatcher: TextWatcher? = null

        fun bind(item: Pair<String, String>) {
            // Each store lambda reads its EditText at the moment of the change and replaces only
            // its own half of the pair. This way a key edit and a value edit never overwrite each
            // other.
            keyWatcher = rebind(binding.formValidationHeaderItemKeyET, item.first, keyWatcher) { items[it] = items[it].copy(first = text(binding.formValidationHeaderItemKeyET)) }
            valueWatcher = rebind(binding.formValidationHeaderItemValueET, item.second, valueWatcher) { items[it] = items[it].copy(second = text(binding.formValidationHeaderItemValueET)) }
            binding.formValidationHeaderItemRemoveIV.setOnClickListener {
                val position = bindingAdapterPosition
                // A click on a row that has no adapter position, for example while it is being
                // removed, is ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                items.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        private fun text(editText: EditText) = editText.text?.toString().orEmpty()

        private fun rebind(editText: EditText, value: String, old: TextWatcher?, store: (Int) -> Unit): TextWatcher {
            // Without this removal, each bind would add another watcher to the same EditText, and
            // every keystroke would run all of them.
            old?.let { editText.removeTextChangedListener(it) }
            editText.setText(value)
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The position is read when the text changes, not captured at bind time. So
                    // after rows above are removed, the edit still goes to the row's current
                    // index.
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) store(bindingAdapterPosition)
                }
            }
            editText.addTextChangedListener(watcher)
            return watcher
        }
    }
}
