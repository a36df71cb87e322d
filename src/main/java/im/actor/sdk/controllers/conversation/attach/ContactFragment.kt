/*
 * An attach-menu tab that lists phone-book contacts for picking, with a search box, once
 * READ_CONTACTS is granted. onViewCreated shows a progress text, then either loads the phone book
 * straight away or starts the disclosure screen through permissionLauncher, whose result loads it
 * the same way. Each load ends on the UI thread: it builds an AttachContactAdapter, swaps the
 * progress text for the list and sets up the search view. Selection lives in that adapter, and the
 * fragment forwards select calls to it and reports picks and counts to attachFragment. Until a
 * load finishes, these calls do nothing or report zero.
 */
package im.actor.sdk.controllers.conversation.attach

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.actor.core.entity.PhoneBookContact
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.attach.view.AttachContactAdapter
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.core.AndroidPhoneBook
import im.actor.sdk.databinding.FragmentAttachContactBinding
import im.actor.sdk.util.visible

class ContactFragment : SelectItemFragment<FragmentAttachContactBinding>() {
    private var collection: RecyclerView? = null
    private var adapter: AttachContactAdapter? = null
    private var emptyText: TextView? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAttachContactBinding {
        return FragmentAttachContactBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyText = binding.emptyView!!
        emptyText?.setText(R.string.progress_common)
        collection = binding.listView
        collection?.layoutManager = LinearLayoutManager(requireContext())

        // If permission is already granted, the phone book loads at once; otherwise the disclosure
        // screen asks for it and permissionLauncher handles the answer.
        when (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            PackageManager.PERMISSION_GRANTED -> {
                AndroidPhoneBook().apply {
                    useDelay(false)
                    // If the phone book comes back empty or the fragment has no activity, nothing
                    // is shown and the progress text stays.
                    loadPhoneBook { result ->
                        if (result.size > 0) {
                            if (activity != null) {
                                // The result is applied inside runOnUiThread because it changes
                                // views and sets the adapter.
                                requireActivity().runOnUiThread {
                                    adapter = AttachContactAdapter(this@ContactFragment, requireActivity(), result, ContactFragmentClickListener(this@ContactFragment))
                                    collection!!.adapter = adapter
                                    hideView(emptyText)
                                    showView(collection)
                                    initSearchView()
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                permissionLauncher.launch(
                    PermissionDisclosureActivity.launch(
                        requireContext(),
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        arrayOf(Manifest.permission.READ_CONTACTS)
                    )
                )
            }
        }
    }

    // Loads the phone book once the disclosure screen reports granted permissions
    private val permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled or failed result counts as no permissions, and so does an OK result
            // without the GRANTED_PERMISSIONS extra.
            val grantedPermissions: Array<String>? =
                if (it.resultCode == Activity.RESULT_OK) {
                    it.data?.getStringArrayExtra("GRANTED_PERMISSIONS")
                } else {
                    null
                }

            // A null or an empty array both replace the progress text with the no-permission
            // message.
            if (grantedPermissions.isNullOrEmpty()) {
                emptyText!!.setText(R.string.no_contact_permission)
            } else {
                AndroidPhoneBook().apply {
                    useDelay(false)
                    loadPhoneBook { result ->
                        if (result.size > 0 && activity != null) {
                            requireActivity().runOnUiThread {
                                adapter = AttachContactAdapter(this@ContactFragment, requireActivity(), result, ContactFragmentClickListener(this@ContactFragment))
                                collection!!.adapter = adapter
                                collection!!.visible()
                                hideView(emptyText)
                                showView(collection)
                                // initSearchView reads binding, so it runs only while the view
                                // binding is held.
                                if (isViewBounded) {
                                    initSearchView()
                                }
                            }
                        }
                    }
                }
            }
        }

    private fun initSearchView() {
        // Tapping the collapsed search icon expands it into an editable field.
        binding.attachContactSV.setOnClickListener {
            binding.attachContactSV.isIconified = false
        }

        binding.attachContactSV.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each edit trims and lowercases the text, so "  Ann " filters with "ann", and a
                // null text becomes the empty query.
                val q = newText?.trim()?.lowercase()
                adapter?.setQuery(q ?: "")
                return false
            }
        })

        // The search view becomes visible only here, after contacts have loaded.
        showView(binding.attachContactSV)
    }

    fun notifySize(size: Int) {
        attachFragment.notifySelectSize(size)
    }


    /**
     * A single tap sends one contact straight to attachFragment with its name, each phone number
     * as text and each email, without touching the selection set.
     */
    internal fun onItemClicked(contact: PhoneBookContact) {
        attachFragment.onContactPicked(
            contact.name,
            contact.phones.map { it.number.toString() },
            contact.emails.map { it.email },
            null
        )
    }

    fun select(id: PhoneBookContact) {
        adapter?.select(id)
    }

    fun unSelect(id: PhoneBookContact) {
        adapter?.unSelect(id)
    }

    fun isSelected(id: PhoneBookContact): Boolean {
        return adapter?.isSelected(id) ?: false
    }

    /**
     * This is zero until an adapter exists.
     */
    override val selectedSize: Int
        get() {
            return adapter?.getSelected()?.size ?: 0
        }

    /**
     * Hands the adapter's whole selection to attachFragment, and does nothing before the phone
     * book has loaded.
     */
    override fun processSelection() {
        adapter?.let {
            attachFragment.onContactsPicked(it.getSelected())

        }
    }

    override fun clearSelection() {
        // Clearing the search text goes through the query listener, so the adapter's filter also
        // resets once initSearchView has run.
        binding.attachContactSV.setQuery(null, true)
        adapter?.selectNone()
        notifySize(0)
    }

    /**
     * Leaving the tab drops both the search text and any picks.
     */
    override fun onHide() {
        clearSelection()

    }

    fun getAdapter():AttachContactAdapter?{
        return adapter
    }


}
