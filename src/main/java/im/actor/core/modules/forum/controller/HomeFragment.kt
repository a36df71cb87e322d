/*
 * Lists a forum group's sections and subjects and leads to their screens. The stored rows are
 * observed and shown with every section before every subject. A tap on a subject opens its
 * discussion. The add button and the long-press management screen are for users who can edit
 * admins. The screen closes when the group is deleted.
 */
package im.actor.core.modules.forum.controller

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.forum.ForumModule
import im.actor.core.modules.forum.entity.Section
import im.actor.core.modules.forum.storage.ItemModel
import im.actor.core.modules.forum.util.ForumConstants.ForumItemType
import im.actor.core.modules.forum.util.ForumIntents
import im.actor.core.modules.forum.view.viewmodel.ForumViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ForumHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone

/**
 * The forum's sections and subjects. A subject opens its discussion; its admins add items with
 * the button and manage one with a long press.
 */
class HomeFragment : EntityFragment<ForumModule, ForumHomeFragmentBinding>(messenger().forumModule, false) {

    private val adapter = ItemsAdapter()

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ForumHomeFragmentBinding =
        ForumHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.collection.layoutManager = LinearLayoutManager(context)
        binding.collection.adapter = adapter
        // sortedBy on a Boolean puts false first, so sections come before subjects. The sort is
        // stable, so each kind keeps the order the query returned.
        ViewModelProvider(this)[ForumViewModel::class.java].getItemsLive(peer).observe(viewLifecycleOwner) { items ->
            adapter.items = items.sortedBy { it.type != Section.DATA_TYPE }
            // The whole list is redrawn on every change.
            adapter.notifyDataSetChanged()
        }
        binding.fab.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setItems(arrayOf(getString(R.string.forum_section), getString(R.string.forum_subject))) { _, which ->
                    startActivity(ForumIntents.openEditItem(requireActivity(), which, 0))
                }.show()
        }
    }

    override fun onResume() {
        super.onResume()
        bind(groupVM.isDeleted) { deleted: Boolean -> if (deleted) finishActivity() }
        // The add button follows the permission live while the screen is resumed.
        bind(groupVM.isCanEditAdmins) { canEdit: Boolean -> if (canEdit) binding.fab.show() else binding.fab.gone() }
    }

    /**
     * Any type other than Section.DATA_TYPE counts as a subject.
     */
    private fun typeOf(item: ItemModel) = if (item.type == Section.DATA_TYPE) ForumItemType.SECTION else ForumItemType.SUBJECT

    inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var items: List<ItemModel> = listOf()

        /**
         * There is one view type: a padded TextView with no layout file.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            setPadding(Screen.dp(16f), Screen.dp(12f), Screen.dp(16f), Screen.dp(12f))
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as TextView).apply {
                // A null or blank description shows the title alone; otherwise it goes on a second
                // line.
                text = if (item.description.isNullOrBlank()) item.title else item.title + "\n" + item.description
                setTypeface(null, if (typeOf(item) == ForumItemType.SECTION) Typeface.BOLD else Typeface.NORMAL)
                setOnClickListener {
                    // A tap on a section does nothing.
                    if (typeOf(item) == ForumItemType.SUBJECT) {
                        startActivity(ForumIntents.openSubject(requireActivity(), item.randomId))
                    }
                }
                setOnLongClickListener {
                    // The permission is read at the moment of the press. The press is consumed
                    // even when nothing opens.
                    if (groupVM.isCanEditAdmins.get()) {
                        // The type's ordinal goes as PARAM_2 and the randomId as PARAM_1, matching
                        // what the editor reads.
                        startActivity(ForumIntents.openItemManagement(requireActivity(), typeOf(item).ordinal, item.randomId))
                    }
                    true
                }
            }
        }

        override fun getItemCount() = items.size
    }
}
