/*
 * Edits one forum item or creates a new one. The item's id and type come from the intent extras
 * PARAM_1 and PARAM_2, and an id of 0 means a new item. For an existing item, the stored row fills
 * the form once, and saving changes that row and sends it through ForumModule.updateItem. A new
 * item is built as a Section or Subject and handed to addItem.
 */
package im.actor.core.modules.forum.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.forum.ForumModule
import im.actor.core.modules.forum.entity.Section
import im.actor.core.modules.forum.entity.Subject
import im.actor.core.modules.forum.storage.ItemModel
import im.actor.core.modules.forum.util.ForumConstants.ForumItemType
import im.actor.core.modules.forum.view.viewmodel.ForumViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ForumCreateItemFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * Adds a section or a subject (ForumIntents.openEditItem with the id 0), or edits one.
 */
class CreateItemFragment : EntityFragment<ForumModule, ForumCreateItemFragmentBinding>(messenger().forumModule, true) {

    /**
     * 0 stands for a new item and keeps the form empty.
     */
    private var itemId = 0L
    private var itemType = ForumItemType.SECTION
    private var item: ItemModel? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        itemId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        // PARAM_2 is a ForumItemType ordinal; a missing extra gives 0, a section.
        itemType = ForumItemType.values()[requireActivity().intent.getIntExtra("PARAM_2", 0)]
        setTitle(if (itemType == ForumItemType.SECTION) R.string.forum_section else R.string.forum_subject)
        setHasOptionsMenu(true)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ForumCreateItemFragmentBinding =
        ForumCreateItemFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (itemId != 0L) {
            val viewModel = ViewModelProvider(this)[ForumViewModel::class.java]
            // The type picks the query, so an item is looked up as a section or as a subject.
            val live: LiveData<ItemModel> = if (itemType == ForumItemType.SECTION) viewModel.getSectionLive(peer, itemId) else viewModel.getSubjectLive(peer, itemId)
            live.observe(viewLifecycleOwner) {
                // Only the first non-null row fills the form. Later emissions, such as the one
                // after saving, leave what the user typed alone.
                if (it != null && item == null) {
                    item = it
                    binding.forumTitleET.setText(it.title)
                    binding.forumDescriptionET.setText(it.description)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) {
            return super.onOptionsItemSelected(item)
        }
        // A failed title check consumes the tap and keeps the screen open.
        if (!validate(binding.forumTitleET, R.string.forum_error_title)) {
            return true
        }
        val title = binding.forumTitleET.text.toString()
        // A blank description is stored as null, so "  " clears it.
        val description = binding.forumDescriptionET.text.toString().ifBlank { null }
        val stored = this.item
        // A loaded row means editing: the row itself is changed and sent, keeping its randomId as
        // the message to replace.
        if (stored != null) {
            stored.title = title
            stored.description = description
            // The screen closes only once the update promise resolves.
            execute(module.updateItem(peer, stored)).then { finishActivity() }
        } else {
            module.addItem(peer, if (itemType == ForumItemType.SECTION) Section(title, description) else Subject(title, description))
            // addItem returns nothing to wait on, so the screen closes at once.
            finishActivity()
        }
        return true
    }
}
