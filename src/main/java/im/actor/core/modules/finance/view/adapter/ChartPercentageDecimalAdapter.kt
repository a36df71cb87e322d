/*
 * Spinner adapter offering the fixed choices 0, 1 and 2, each shown as a string resource with the
 * icon hidden. getView recycles rows through a ViewHolder stored in the view's tag, and the
 * dropdown reuses the same rendering.
 */
package im.actor.core.modules.finance.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterItemSpinnerBinding

class ChartPercentageDecimalAdapter(context: Context) : ArrayAdapter<Int>(context, R.layout.adapter_item_spinner, R.id.title, listOf(0, 1, 2)) {

    override fun getView(position: Int, oldView: View?, parent: ViewGroup): View {
        val model = getItem(position)!!

        return if (oldView != null) {
            (oldView.tag as ViewHolder).bind(model)
            oldView
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_item_spinner, parent, false)
            val holder = ViewHolder(view)
            holder.bind(model)

            view.tag = holder

            view
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }

    inner class ViewHolder(val view: View) {
        private val binding = AdapterItemSpinnerBinding.bind(view)
        fun bind(model: Int) {
            binding.apply {
                icon.visibility = View.GONE
                // Any value other than 0 or 1 falls into the third string.
                title.setText(when (model) {
                    0 -> R.string.finance_percentage_deciaml_0
                    1 -> R.string.finance_percentage_deciaml_1
                    else -> R.string.finance_percentage_deciaml_2
                })
            }
        }
    }
}
