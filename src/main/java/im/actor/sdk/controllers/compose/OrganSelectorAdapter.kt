package im.actor.sdk.controllers.compose

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import im.actor.core.entity.Group
import im.actor.sdk.R

/**
 * The organs a new network can belong to, by title; a null entry stands for no organ. Its rows are
 * inflated here: ArrayAdapter's own would show the entry's toString().
 */
class OrganSelectorAdapter(context: Context, organs: List<Group?>) :
    ArrayAdapter<Group?>(context, android.R.layout.simple_spinner_item, organs) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        title(convertView ?: inflate(android.R.layout.simple_spinner_item, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        title(convertView ?: inflate(android.R.layout.simple_spinner_dropdown_item, parent), position)

    private fun inflate(layout: Int, parent: ViewGroup): View = LayoutInflater.from(context).inflate(layout, parent, false)

    private fun title(view: View, position: Int): View {
        (view as TextView).text = getItem(position)?.title ?: context.getString(R.string.empty)
        return view
    }
}
