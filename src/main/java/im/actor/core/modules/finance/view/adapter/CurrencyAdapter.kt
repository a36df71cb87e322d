/*
 * Spinner adapter listing every Currency constant in declaration order, so a position equals the
 * constant's ordinal. Rows are recycled through a ViewHolder kept in the view's tag. Both the
 * closed spinner and its dropdown show Formatter's currency title.
 */
package im.actor.core.modules.finance.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterItemSpinnerBinding

class CurrencyAdapter(context: Context) : ArrayAdapter<Currency>(context, R.layout.adapter_item_spinner, R.id.title, Currency.values()) {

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
        fun bind(model: Currency) {
            binding.apply {
                // The icon is hidden on every bind because the shared spinner layout includes one
                // that goes unused here.
                icon.visibility = View.GONE
                title.text = Formatter.getCurrencyTitle(model)
            }
        }
    }
}
