/*
 * Shows a course in two tabs: its item rows, fed by EducationViewModel's live items, and a members
 * tab whose fragment is created the first time that tab is chosen. Teaching rights
 * (groupVM.isCanEditAdmins) are read once when the view is made, to show the add button and to
 * skip the profile post. manage reads them again on each tap. Tapping a row opens a lesson or an
 * exam and passes other types to manage. Adding and editing both open EducationCreateFragment as a
 * dialog, with the item type, the item id when editing, and the peer's uniqueId.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.util.EducationConstants.EducationItemType
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.view.adapter.RowsAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.EducationHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.launch

/**
 * A course: its items (the items of each section under it) and its members. A member who opens
 * the course posts a profile in it once; those who teach add items and manage them.
 */
class HomeFragment : EntityFragment<EducationModule, EducationHomeFragmentBinding>(ActorSDKMessenger.messenger().educationModule, false) {

    /**
     * Keeps the members fragment once it is shown, so later selections reuse it and reselecting
     * the tab can reach it.
     */
    private var members: EducationMembersFragment? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        EducationHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this)[EducationViewModel::class.java]
        // Read once, so the add button and the profile post below follow the rights held when the
        // view was made.
        val isAdmin = groupVM.isCanEditAdmins.get()
        val adapter = RowsAdapter<ItemModel>({ it.title }, { typeName(it.type) }, ::open) { manage(it) }
        binding.eduHomeItemsRV.adapter = adapter
        viewModel.getItemsLive(peer).observe(viewLifecycleOwner) { items ->
            val all = items.orEmpty().sortedBy { it.sort_key }
            // Rows come in sort_key order: items outside any section first, then each section
            // followed by its own items. For example, a loose lesson with key 3, section S with
            // key 1 and a lesson in S with key 2 give [loose lesson, S, lesson in S]. An item
            // whose sectionId names no section present is not shown.
            adapter.items = all.filter { it.sectionId == null && it.type != SECTION } +
                all.filter { it.type == SECTION }.flatMap { section -> listOf(section) + all.filter { it.sectionId == section.randomId } }
            // The empty text follows all the items, not the rows shown.
            binding.eduHomeEmptyTV.visibility = if (all.isEmpty()) View.VISIBLE else View.GONE
        }
        binding.eduHomeAddFAB.visibility = if (isAdmin) View.VISIBLE else View.GONE
        binding.eduHomeAddFAB.setOnClickListener { add() }
        binding.eduHomeTabs.addTab(binding.eduHomeTabs.newTab().setText(R.string.education_course))
        binding.eduHomeTabs.addTab(binding.eduHomeTabs.newTab().setText(R.string.education_members))
        binding.eduHomeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.eduHomeItemsFL.visibility = if (tab.position == 0) View.VISIBLE else View.GONE
                binding.eduHomeMembersFL.visibility = if (tab.position == 1) View.VISIBLE else View.GONE
                // On the first choice of the members tab, a fragment already in the container is
                // reused; only when none is there is a new one added.
                if (tab.position == 1 && members == null) {
                    members = (childFragmentManager.findFragmentById(R.id.eduHomeMembersFL) as? EducationMembersFragment)
                        ?: EducationMembersFragment().also { childFragmentManager.beginTransaction().add(R.id.eduHomeMembersFL, it).commit() }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {
                // members stays null until the tab has been chosen once, so reselecting before
                // then does nothing.
                if (tab.position == 1) members?.onReselect()
            }
        })
        // Only members without teaching rights post a profile, and only when the view model
        // reports none. The post runs in the view's lifecycle scope, so it stops if the view is
        // destroyed first.
        if (!isAdmin) {
            viewLifecycleOwner.lifecycleScope.launch {
                if (!viewModel.hasProfile(peer)) module.addProfileInfo(peer)
            }
        }
    }

    /**
     * Any type not matched here, "form" included, gets the form label.
     */
    private fun typeName(type: String) = getString(
        when (type) {
            SECTION -> R.string.education_section
            "lesson" -> R.string.education_lesson
            "exam" -> R.string.education_exam
            "survey" -> R.string.education_survey
            else -> R.string.form
        }
    )

    private fun open(item: ItemModel) {
        when (item.type) {
            "lesson" -> startActivity(EducationIntents.openLesson(requireActivity(), item.randomId, 0))
            "exam" -> startActivity(EducationIntents.openExamHome(requireActivity(), item.randomId))
            else -> manage(item)
        }
    }

    /**
     * Those who teach manage an exam, and edit the other items.
     */
    private fun manage(item: ItemModel): Boolean {
        // Rights are checked again on every call; without them nothing opens and false is
        // returned.
        if (!groupVM.isCanEditAdmins.get()) return false
        if (item.type == "exam") {
            startActivity(EducationIntents.openItemManagement(requireActivity(), item.randomId, EducationItemType.EXAM))
        } else {
            edit(bundleOf("itemId" to item.randomId, "itemType" to item.type))
        }
        return true
    }

    private fun add() {
        // The dialog lists labels in this order, and which indexes this same list, so each label
        // and its type stay aligned.
        val types = listOf(SECTION, "lesson", "exam", "survey", "form")
        MaterialAlertDialogBuilder(requireContext())
            .setItems(types.map { typeName(it) }.toTypedArray()) { _, which -> edit(bundleOf("itemType" to types[which])) }
            .show()
    }

    private fun edit(args: Bundle) {
        // The key "peerId" receives the peer's uniqueId, not its peerId.
        args.putLong("peerId", peer.uniqueId)
        EducationCreateFragment().apply { arguments = args }.show(childFragmentManager, "edit")
    }

    companion object {
        private const val SECTION = "section"
    }
}
