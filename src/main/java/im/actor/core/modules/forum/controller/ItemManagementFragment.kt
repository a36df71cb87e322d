/*
 * Shows a management screen for one forum section or subject, whose id and type arrive as the
 * PARAM_1 and PARAM_2 extras on the hosting activity's intent. onCreate reads and checks those
 * extras. onViewCreated then observes the matching live item from ForumViewModel, so the toolbar
 * title follows the item's current title, and attaches a SettingAdapter for that item to the list.
 * onCreate sets the id and type before onViewCreated reads them, and the fragment lifecycle keeps
 * that order.
 */
package im.actor.core.modules.forum.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.forum.ForumModule
import im.actor.core.modules.forum.util.ForumConstants
import im.actor.core.modules.forum.view.adapter.SettingAdapter
import im.actor.core.modules.forum.view.adapter.SettingItem
import im.actor.core.modules.forum.view.viewmodel.ForumViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ForumItemManagementFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil

/**
 * peer, binding and finishActivity are used below but not declared in this class; the constructor
 * passes the messenger's forum module and true to EntityFragment.
 */
class ItemManagementFragment : EntityFragment<ForumModule, ForumItemManagementFragmentBinding>(ActorSDKMessenger.messenger().forumModule, true) {

    // Core parameters
    private lateinit var forumViewModel: ForumViewModel
    private var itemId: Long = 0
    /**
     * Stays SECTION until onCreate reads PARAM_2, so a missing extra also yields SECTION.
     */
    private var itemType: ForumConstants.ForumItemType = ForumConstants.ForumItemType.SECTION
    // Setting parameters
    private var itemTypeName: String = ""
    private var itemTitle: String = ""
    private var settingsList: List<SettingItem> = listOf()
    private var itemOnClickListener: ((SettingItem) -> Unit)? = null

    // Initializing instance
    init {
        // Sets a generic title at construction; onViewCreated replaces it with a title that
        // includes the item's own title once the item loads.
        setTitle(R.string.forum_management)
    }

    // Lifecycle methods
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // Without this call onCreateOptionsMenu is never invoked and the forum item menu does not
        // appear.
        setHasOptionsMenu(true)
        // Initializing ViewModel
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        // Initializing parameters
        itemId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        // PARAM_2 must hold an ordinal of ForumItemType; when it is absent, SECTION.ordinal is
        // used, and any value outside values() throws ArrayIndexOutOfBoundsException.
        itemType = ForumConstants.ForumItemType.values()[requireActivity().intent.getIntExtra("PARAM_2", ForumConstants.ForumItemType.SECTION.ordinal)]
        // getLongExtra returns the default 0 when PARAM_1 is missing, so an absent id closes the
        // hosting activity.
        if (itemId == 0L) {
            finishActivity()
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): ForumItemManagementFragmentBinding {
        return ForumItemManagementFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)
        when (itemType) {
            ForumConstants.ForumItemType.SECTION -> {
                // The observer is bound to viewLifecycleOwner, so it stops when the view is
                // destroyed; a null emission leaves the previous title and itemTitle unchanged.
                forumViewModel.getSectionLive(peer, itemId).observe(viewLifecycleOwner) {
                    if (it != null) {
                        setTitle(LayoutUtil.addLangMarker(getString(R.string.forum_management, it.title)))
                        itemTitle = it.title
                    }
                }
                itemTypeName = getString(R.string.forum_section)
            }
            ForumConstants.ForumItemType.SUBJECT -> {
                forumViewModel.getSubjectLive(peer, itemId).observe(viewLifecycleOwner) {
                    if (it != null) {
                        setTitle(LayoutUtil.addLangMarker(getString(R.string.forum_management, it.title)))
                        itemTitle = it.title
                    }
                }
                itemTypeName = getString(R.string.forum_subject)
            }
            else -> {}
        }
        binding.apply {
            // The adapter gets peer, itemId and whatever settingsList and itemOnClickListener hold
            // when the view is created.
            forumManagementRV.adapter = SettingAdapter(peer, itemId, settingsList, itemOnClickListener)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.forum_item_management_fragment_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }
}
