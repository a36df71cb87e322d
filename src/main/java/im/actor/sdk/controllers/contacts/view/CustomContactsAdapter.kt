/*
 * Shows a sorted contact list in a RecyclerView with section headers, live presence text and a set
 * of selected user ids. setQuery replaces the list and redraws it. onBindViewHolder then reads
 * that list by position: it compares each row's formatted name with the row above to decide on a
 * header, and binds the row to its user's presence value. The select methods change only the id
 * set, which is read when a row is next bound; getSelected hands the set out as an array.
 */
package im.actor.sdk.controllers.contacts.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.Contact
import im.actor.core.viewmodel.UserPresence
import im.actor.sdk.ActorSDK
import im.actor.sdk.controllers.ActorBinder
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.view.adapters.OnItemClickedListener

class CustomContactsAdapter(
    private val context: Context,
    private var selectable: Boolean,
    private val binder: ActorBinder,
    private val onItemClickedListener: OnItemClickedListener<Contact>
) : RecyclerView.Adapter<ContactHolder>() {

    private var list: List<Contact> = mutableListOf()
    /**
     * Ids of picked users, kept apart from the list, so ids stay selected when setQuery swaps in a
     * list that no longer contains them.
     */
    private val selectedUsers = hashSetOf<Int>()
    private val presenceBindings = HashMap<ContactHolder, ActorBinder.Binding>()
    private var query = ""

    fun setQuery(query: String, list: List<Contact>) {
        this.query = query
        // The list is sorted by complete name, and the header check in onBindViewHolder compares
        // neighbouring rows in this order.
        this.list = list.sortedBy { it.completeName }
        notifyDataSetChanged()
    }

    fun select(uid: Int) {
        selectedUsers += uid
    }

    fun unselect(uid: Int) {
        selectedUsers -= uid
    }

    fun selectAll() {
        val allUsers = list.map {
            it.uid
        }
        // This toggles the selection: if every listed uid is already selected, all of them are
        // removed, and otherwise the missing ones are added. With uids 1, 2, 3 and only 1
        // selected, one call gives {1, 2, 3} and a second call gives {}, while ids outside the
        // list are left alone.
        if (selectedUsers.containsAll(allUsers)) {
            selectedUsers.removeAll(allUsers)
        } else {
            selectedUsers.addAll(allUsers)
        }
    }

    fun getSelected(): Array<Int> {
        return selectedUsers.toTypedArray()
    }

    fun isSelected(uid: Int): Boolean {
        return selectedUsers.contains(uid)
    }

    fun getSelectedCount() = selectedUsers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        return ContactHolder(FrameLayout(context), selectable, context, onItemClickedListener)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun getItem(index: Int): Contact {
        return list[index]
    }

    override fun onBindViewHolder(holder: ContactHolder, index: Int) {
        val item = getItem(index)

        var header: String? = null
        // A header goes on the first row and on each row whose formatted name differs from the row
        // above; names that format to X, X, Y put headers on rows 0 and 2.
        if (index == 0) {
            header = ActorSDKMessenger.messenger()
                .getFormatter()
                .formatFastName(item.getCompleteName())
        } else {
            val prevName = ActorSDKMessenger.messenger()
                .getFormatter()
                .formatFastName(getItem(index - 1).getCompleteName())
            val currName = ActorSDKMessenger.messenger()
                .getFormatter()
                .formatFastName(item.getCompleteName())
            if (currName != prevName) {
                header = currName
            }
        }
        val vm = ActorSDKMessenger.users().get(item.getUid().toLong())

        ActorSDK.sharedActor().getMessenger().onUserVisible(item.getUid())
        // The lambda is bound to vm.getPresence(), so the holder shows that value's formatted
        // presence and an offline flag; the holder's binding to the user it showed before ends.
        presenceBindings.put(holder, binder.bind({
            holder.updatePresence(
                ActorSDKMessenger
                    .messenger()
                    .formatter
                    .formatPresence(vm.getPresence().get(), vm.getSex()),
                vm.getPresence().get().getState() == UserPresence.State.OFFLINE
            )
        }, vm.getPresence()))?.unbind()
        val isSelected = selectedUsers.contains(item.getUid())
        // The last argument tells the holder whether this row is the final one in the list.
        holder.bind(item, header, query, isSelected, index == itemCount - 1)
    }

    private fun isInGroup() {


    }
}
