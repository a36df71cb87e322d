package im.actor.sdk.controllers.compose

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import im.actor.core.entity.Group
import im.actor.sdk.R

/**
 * The organs a new network can belong to, by title; a null entry stands for no organ.
 */
class OrganSelectorAdapter(context: Context, organs: List<Group?>) :
    ArrayAdapter<Group?>(context, android.R.layout.simple_spinner_item, organs) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        title(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        title(super.getDropDownView(position, convertView, parent), position)

    private fun title(view: View, position: Int): View {
        (view as TextView).text = getItem(position)?.title ?: context.getString(R.string.empty)
        return view
    }
}
