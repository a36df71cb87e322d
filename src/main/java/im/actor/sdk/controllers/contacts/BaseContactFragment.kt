/*
 * Base for contact screens, which call onCreateContactsView from their onCreateView. That call
 * builds the contacts display list and the adapter and subscribes to the list. Every change to the
 * list then flows through onCollectionChanged, which hands the current query and items to the
 * adapter and toggles the empty view. filter swaps the list between the full list and a search.
 * onDestroyView drops the subscription and the view references.
 */
package im.actor.sdk.controllers.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.Contact
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.contacts.view.CustomContactsAdapter
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.view.adapters.OnItemClickedListener

/**
 * The user's contacts, searchable, in a list (id collection) of the given layout, with its empty
 * view (id empty). With multiple, a tap picks or unpicks a contact; else it opens the chat with
 * them. With showUserMenu, a long press opens their profile.
 */
abstract class BaseContactFragment(
    private val multiple: Boolean,
    showDialogs: Boolean = false,
    private val showUserMenu: Boolean = false,
    private val showEmptyView: Boolean = true
) : BaseFragment(), DisplayList.Listener {

    /**
     * These stay null outside the interval from onCreateContactsView to onDestroyView, so select,
     * unselect and the selection getters do nothing or return empty values there.
     */
    private var displayList: BindedDisplayList<Contact>? = null
    private var adapter: CustomContactsAdapter? = null
    private var emptyView: View? = null
    /**
     * Kept so that each collection change is handed to the adapter with the query currently typed.
     */
    private var query = ""

    fun onCreateContactsView(layoutRes: Int, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutRes, container, false)
        emptyView = view.findViewById(R.id.empty)
        val list = messenger().buildContactsDisplayList()
        displayList = list
        // The adapter keeps the picked uids. The view holds no separate selection, so it is lost
        // with the adapter in onDestroyView.
        adapter = CustomContactsAdapter(requireContext(), multiple, BINDER, object : OnItemClickedListener<Contact> {
            override fun onClicked(item: Contact) {
                onItemClicked(item)
            }

            // Returning false when showUserMenu is off leaves the long press unconsumed.
            override fun onLongClicked(item: Contact): Boolean {
                if (showUserMenu) ActorSDKLauncher.startProfileActivity(activity, item.uid)
                return showUserMenu
            }
        })
        view.findViewById<RecyclerView>(R.id.collection).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BaseContactFragment.adapter
        }
        // The listener is registered before initTop, so the first load already reaches
        // onCollectionChanged.
        list.addListener(this)
        list.initTop(false)
        return view
    }

    /**
     * The view shown while the list is empty; null shows none.
     */
    open fun getEmptyView(): View? = emptyView

    /**
     * A null contact is ignored. In multiple mode a tap toggles the uid; otherwise it opens the
     * private chat.
     */
    open fun onItemClicked(contact: Contact?) {
        if (contact == null) return
        if (multiple) {
            if (isSelected(contact.uid)) unselect(contact.uid) else select(contact.uid)
        } else {
            startActivity(Intents.openPrivateDialog(contact.uid, false, requireContext()))
        }
    }

    /**
     * Does nothing if the list is gone, as happens after onDestroyView.
     */
    override fun onCollectionChanged() {
        val list = displayList?.list ?: return
        adapter?.setQuery(query, list)
        // The empty view shows only when showEmptyView is set and no item is loaded, including for
        // a search with no match.
        getEmptyView()?.visibility = if (showEmptyView && list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Shows the contacts whose names match the query, or all of them for an empty one.
     */
    fun filter(query: String) {
        this.query = query
        // An empty query goes back to the full list, because a search needs text.
        if (query.isEmpty()) displayList?.initTop(false) else displayList?.initSearch(query, false)
    }

    /**
     * Rebinds every row, so each row's check mark matches the selection.
     */
    fun select(uid: Int) {
        adapter?.select(uid)
        adapter?.notifyDataSetChanged()
    }

    fun unselect(uid: Int) {
        adapter?.unselect(uid)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Reads as false when no adapter exists.
     */
    fun isSelected(uid: Int): Boolean = adapter?.isSelected(uid) == true

    val selected: Array<Int>
        get() = adapter?.getSelected() ?: emptyArray()

    val selectedCount: Int
        get() = adapter?.getSelectedCount() ?: 0

    /**
     * Unsubscribes first, so that later list changes cannot reach this fragment's dropped views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        displayList?.removeListener(this)
        displayList = null
        adapter = null
        emptyView = null
    }
}
