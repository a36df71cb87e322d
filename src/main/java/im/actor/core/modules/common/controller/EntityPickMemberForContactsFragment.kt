/*
 * Contact picker fragment that works in single or multiple mode, depending on the "multiple"
 * argument. createForContact packs the arguments. onCreate reads the mode, and init reads the
 * title and the preset selection after the view is bound. init calls setSelection on
 * contactsAdapter, which is lateinit, so onCreateAdapter must have run before onViewCreated. In
 * single mode, tapping a contact returns its id under "PARAM_1" and finishes. In multiple mode,
 * the "next" menu item returns the selection list under the same key, unless the host activity
 * handles it. Typing in the search view switches the display list between search results and the
 * top list after a short delay.
 */
package im.actor.core.modules.common.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import im.actor.core.entity.Contact
import im.actor.core.modules.mailbox.controller.MailboxComposeSelectReceiverActivity
import im.actor.core.modules.mailbox.view.adapter.MailboxContactsAdapter
import im.actor.runtime.android.view.BindedListAdapter
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.R
import im.actor.sdk.controllers.DisplayListFragment
import im.actor.sdk.databinding.FragmentEntityPickMemberForContactsBinding
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EntityPickMemberForContactsFragment : DisplayListFragment<Contact, MailboxContactsAdapter.ViewHolder>() {
    private var _binding: FragmentEntityPickMemberForContactsBinding? = null

    /**
     * Only valid between onViewCreated and the view's destruction; reading it earlier throws.
     */
    private val binding get() = _binding!!

    private var multiple = false

    var onItemSelectedListener: OnItemSelectedListener? = null

    private var usersSelection: ArrayList<Int>? = null
    lateinit var contactsAdapter: MailboxContactsAdapter
    private var finishOnSelect = true

    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Read in onCreate, which runs before onCreateView and onCreateOptionsMenu, so the mode is
        // known when the list and menu are built.
        multiple = requireArguments().getBoolean("multiple")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflate(
                inflater,
                container,
                R.layout.fragment_entity_pick_member_for_contacts,
                ActorSDKMessenger.messenger().buildContactsDisplayList()
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = FragmentEntityPickMemberForContactsBinding.bind(view)
        init()
    }

    private fun init() {
        var title: String? = requireArguments().getString("title")
        // A missing preset becomes an empty list, so next() never puts a null list into the
        // result.
        usersSelection = requireArguments().getIntegerArrayList("usersSelection") ?: ArrayList()
        finishOnSelect = requireArguments().getBoolean("finishOnSelect", true)
        if (title != null) {
            setTitle(title)
        } else {
            setTitle(if (multiple) R.string.pick_members_title else R.string.pick_member_title)
        }

        if (multiple) {
            // The preset selection only matters in multiple mode. It starts empty when the caller
            // passed none.
            contactsAdapter.setSelection(usersSelection)
        }
        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        collection.addItemDecoration(divider)
        initSearchView()
    }

    private fun initSearchView() {
        // Tapping the collapsed search view expands it for typing.
        binding.searchMemberFragSV.setOnClickListener {
            binding.searchMemberFragSV.isIconified = false
        }
        binding.searchMemberFragSV.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(p0: String?): Boolean {
                // Filtering happens on each text change instead; returning false leaves submit to
                // the SearchView's default handling.
                return false
            }

            override fun onQueryTextChange(p0: String?): Boolean {
                this@EntityPickMemberForContactsFragment.filter(p0)
                return false
            }
        })
    }

    private fun filter(newText: String?) {
        newText?.let {
            // Trimming means whitespace-only input counts as empty and brings back the top list.
            val filter = it.trim()

            lifecycleScope.launch {
                // Each change launches its own coroutine in the fragment's lifecycle scope, which
                // waits 500 ms before applying that query.
                delay(500)
                if (filter.isNotEmpty()) {
                    displayList.initSearch(filter, false)
                } else {
                    displayList.initTop(false)
                }
                // The adapter receives the same trimmed query that picked the list.
                contactsAdapter.setQuery(filter)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (multiple) {
            // The options menu appears only in multiple mode; in single mode a tap on a contact is
            // the only way to pick.
            inflater.inflate(R.menu.entity_form, menu)
            menu.findItem(R.id.delete).isVisible = false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the next item is handled here; the delete item is hidden.
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        val activity = getActivity()

        // When hosted by MailboxComposeSelectReceiverActivity, that activity's next() takes over,
        // and this fragment sets no result.
        if (activity is MailboxComposeSelectReceiverActivity) {
            activity.next()
            return
        }
        val intent = Intent()
        // Returns the same list that init passed to the adapter's setSelection.
        intent.putIntegerArrayListExtra("PARAM_1", usersSelection)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }

    override fun onCreateAdapter(displayList: BindedDisplayList<Contact?>, activity: Activity): BindedListAdapter<Contact?, MailboxContactsAdapter.ViewHolder?> {
        // The display list is cast to the adapter's non-null element type.
        contactsAdapter = MailboxContactsAdapter(displayList as BindedDisplayList<Contact>?, multiple, object : MailboxContactsAdapter.OnItemClickedListener {
            override fun onClicked(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // In multiple mode this click listener does nothing.
                if (!multiple) {
                    val intent = Intent()
                    // The row id is narrowed from Long to Int for the result, so id 42L is
                    // returned as 42.
                    intent.putExtra("PARAM_1", id.toInt())
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    finishActivity()
                }
            }
        })
        return contactsAdapter
    }

    companion object {
        /**
         * The bundle keys must match the ones read in onCreate and init. finishOnSelect is not
         * set, so init falls back to true.
         */
        @JvmStatic
        fun createForContact(multiple: Boolean, usersSelection: ArrayList<Int?>?, title: String?): EntityPickMemberForContactsFragment {
            val bundle = Bundle()
            bundle.putBoolean("multiple", multiple)
            bundle.putIntegerArrayList("usersSelection", usersSelection)
            bundle.putString("title", title)
            val fragment = EntityPickMemberForContactsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
