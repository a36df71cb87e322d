/*
 * Writes the chosen GroupType into the fragment's type by spinner position, so items must follow
 * the adapter's order; when nothing is selected, the type stays unchanged.
 */
package im.actor.sdk.controllers.compose

import android.view.View
import android.widget.AdapterView
import im.actor.core.entity.GroupType

class GroupTypeSpinnerListener(
    private val fragment: GroupNameFragment,
    private val items: List<GroupType>
) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        fragment.type = items[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
