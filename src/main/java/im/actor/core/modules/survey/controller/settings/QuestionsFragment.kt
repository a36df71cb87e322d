/*
 * Edits a survey's list of questions against a working copy held in the survey module, and writes
 * that copy back only when the user saves. onViewCreated starts the working copy with
 * initTempQuestions. onResume then loads it into the drag-and-drop adapter. Reordering,
 * duplicating and deleting all change the working copy through the module. canGoBack compares the
 * working copy with the stored schema and offers to save. onDestroy clears the working lists.
 * Whether the user can edit comes from groupVM.isCanEditAdmins, which shows or hides the add
 * button, the empty-state text and the menu items.
 */
package im.actor.core.modules.survey.controller.settings

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ActionMode
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.woxthebox.draglistview.DragListView
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.controller.SurveyEvents
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.core.modules.survey.view.adapter.QuestionsAdapter
import im.actor.core.util.JavaUtil
import im.actor.core.utils.bindExtendedFab
import im.actor.runtime.Runtime
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.toolbar.ChatToolbarFragment
import im.actor.sdk.databinding.SurveySettingQuestionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import java.util.Date

class QuestionsFragment : EntityFragment<SurveyModule, SurveySettingQuestionsFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    /**
     * Set only when the hosting activity implements SurveyEvents. While it stays null, a
     * successful save finishes the activity instead of calling onBuild.
     */
    private var events: SurveyEvents? = null
    /**
     * Decides what a row click does in the adapter callback: toggle the row's selection, or open
     * the question editor.
     */
    private var isMultiSelectMode = false
    /**
     * Non-null while the contextual action bar is shown. setMultiSelectMode checks it so a second
     * action mode is never started.
     */
    private var actionMode: ActionMode? = null
    /**
     * Assigned in onViewCreated. onResume, the menu callbacks and updateEmptyScreen all read it,
     * so they must not run before the view exists.
     */
    private lateinit var adapter: QuestionsAdapter

    init {
        setTitle(R.string.survey_settings_questions)
        setUnbindOnPause(false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SurveyEvents) {
            events = context
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveySettingQuestionsFragmentBinding {
        return SurveySettingQuestionsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The working copy must exist before onResume hands module.tempQuestions to the adapter.
        module.initTempQuestions(peer)

        val ctx = requireContext()

        adapter = QuestionsAdapter(ctx) {
            if (isMultiSelectMode) {
                adapter.addOrRemoveSelectedItem(it)
            } else {
                startActivity(SurveyIntents.openEditQuestion(requireActivity(), it.id))
            }
        }
        // Shows the selected count as the action-mode title, for example "3" for three rows. An
        // empty or null selection, or leaving multi-select, blanks the title.
        adapter.selectedItemsVMLive.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty() && isMultiSelectMode) {
                actionMode?.title = LayoutUtil.formatNumber(it.size)
            } else {
                actionMode?.title = ""
            }
        }

        changeElevationDuringScroll(binding.surveyQuestionsDLV.recyclerView)

        // The 72dp bottom padding, with clipping turned off, lets the last row scroll clear of the
        // floating add button.
        binding.surveyQuestionsDLV.recyclerView.setPadding(0, 0, 0, Screen.dp(72f))
        binding.surveyQuestionsDLV.recyclerView.clipToPadding = false
        binding.surveyQuestionsDLV.recyclerView.bindExtendedFab(binding.surveyQuestionAddItemFAB)

        binding.surveyQuestionsDLV.setAdapter(adapter, false)
        binding.surveyQuestionsDLV.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.surveyQuestionsDLV.setCanDragHorizontally(false)
        binding.surveyQuestionsDLV.setDragListListener(object : DragListView.DragListListener {
            override fun onItemDragStarted(position: Int) {

            }

            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {

            }

            // The moved question is read at toPosition, so this relies on the adapter list already
            // holding the new order when the drag ends. Neighbours are the rows at toPosition - 1
            // and toPosition + 1, where they exist.
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                if (fromPosition != toPosition) {
                    val src = adapter.getItem(toPosition)
                    val srcSortKey = src.sort_key
                    val before = if (toPosition > 0) adapter.getItem(toPosition - 1) else null
                    val after = if (toPosition < adapter.itemCount - 1) adapter.getItem(
                        toPosition + 1
                    ) else null
                    // the moved item gets a sort key halfway between its new neighbours
                    val beforeSortKey: Long = before?.sort_key ?: 0
                    // With no row below, the upper bound is the current epoch time in
                    // milliseconds. With no row above, the lower bound is 0. For example, dropping
                    // a question first, above a row keyed 1000, gives (0 + 1000) / 2 = 500.
                    val afterSortKey: Long = after?.sort_key ?: Date().time
                    // This is integer division, so neighbours keyed 100 and 300 give 200, and
                    // neighbours keyed 100 and 101 give 100.
                    val newSortKey = (beforeSortKey + afterSortKey) / 2

                    // If the midpoint equals the question's current key, nothing is stored and the
                    // adapter is not notified.
                    if (srcSortKey != newSortKey) {
                        src.sort_key = newSortKey
                        module.updateTempQuestion(src)
                        adapter.notifyItemMoved(fromPosition, toPosition)
                    }
                }
            }
        })

        binding.surveyQuestionAddItemFAB.setOnClickListener {
            add()
        }

        // Official builds show their own empty-state image and hide the welcome text. Other builds
        // show the survey logo and keep the text visible.
        if (Brand.isOfficial()) {
            ctx?.let {
                binding.surveyQuestionsEmptyImageIV.setImageDrawable(
                    AppCompatResources.getDrawable(requireContext(), R.drawable.official_empty_survey)
                )
            }
            binding.surveyQuestionsEmptyTV.gone()
        } else {
            ctx?.let {
                binding.surveyQuestionsEmptyImageIV.setImageDrawable(
                    AppCompatResources.getDrawable(requireContext(), R.drawable.ic_logo_survey)
                )
            }
            binding.surveyQuestionsEmptyTV.visible()
        }

        // Runs again whenever the admin flag changes. The toolbar fragment is added only when the
        // container is still empty, so repeat callbacks do not stack toolbars. A non-admin always
        // gets the empty layout, with the list hidden whatever it holds, and the group name as the
        // title.
        bind(groupVM.isCanEditAdmins) { isAdmin, _ ->
            if (childFragmentManager.findFragmentById(R.id.surveyQuestionBuilderToolbarFL) == null) {
                childFragmentManager.beginTransaction().add(
                    R.id.surveyQuestionBuilderToolbarFL,
                    ChatToolbarFragment.create(peer, R.menu.form_builder)
                )
                    .commitNow()
            }

            if (!isAdmin) {
                binding.surveyQuestionAddItemFAB.gone()
                binding.surveyQuestionsEmptyTV.text = getString(R.string.survey_empty_question)
                setTitle(groupVM.name.get())
                binding.surveyQuestionsEmptyLL.visible()
                binding.surveyQuestionsDLV.gone()
                activity?.invalidateOptionsMenu()
            } else {
                binding.surveyQuestionAddItemFAB.visible()
                binding.surveyQuestionsEmptyTV.text = getString(R.string.survey_welcome)
                setTitle(R.string.survey_settings_questions)
                binding.surveyQuestionsDLV.visible()
                // For admins, whether the empty layout shows depends on the adapter's item count.
                updateEmptyScreen()
            }
        }
    }

    /**
     * Refuses to save while the connection is still being established, or when the list has no
     * questions. Otherwise it runs module.updateQuestions and, once that completes, hands control
     * to events or closes the activity.
     */
    private fun save() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        if (adapter.itemCount == 0) {
            toast(R.string.survey_is_empty)
            return
        }
        execute(module.updateQuestions(peer)).then {
            events?.onBuild()
                ?: finishActivity()
        }
    }

    /**
     * Treats the lists as unchanged when each contains all elements of the other, using Question
     * equality. Order and repeat counts are ignored: a working copy [A, B] against a schema [B, A]
     * reports no change, and so does [A, A] against [A].
     */
    private fun questionChanged(): Boolean {
        return if (module.tempQuestions.containsAll(module.getSchema(peer).questions) && (module.getSchema(
                peer
            ).questions.containsAll(module.tempQuestions))
        ) {
            false
        } else {
            true
        }
    }

    /**
     * Both checks guard the module's working lists, so clearing is skipped when they were never
     * set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (module.isTempQuestionsInitialized) {
            module.tempQuestions.clear()
        }
        if (module.isTempChoicesInitialized) {
            module.tempChoices.clear()
        }
    }

    /**
     * Returns false while the save prompt is shown, so the caller stays on screen. "No" finishes
     * without saving; "Yes" goes through save, including its connection and empty checks. Users
     * who cannot edit, or who made no change, leave at once.
     */
    override fun canGoBack(): Boolean {
        if (questionChanged() && groupVM.isCanEditAdmins.get()) {
            val dialog = MaterialAlertDialogBuilder(requireActivity()).setMessage(R.string.alert_save_changes)
                .setNegativeButton(
                    R.string.dialog_no
                ) { _, _ ->
                    finishActivity()
                }.setPositiveButton(
                    R.string.dialog_yes
                ) { _, _ ->
                    save()
                }
            dialog.showSafe()
        } else {
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up questions added or edited in the question editor
        // activity.
        adapter.setItems(module.tempQuestions)
        updateEmptyScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.form_builder, menu)

        // The admin flag is read when the menu is inflated, not when the delayed block runs.
        val isAdmin = groupVM.isCanEditAdmins.get()

        // Item visibility is set 100 ms later on the main thread. Multi-select is offered only to
        // admins while the empty layout is hidden.
        Runtime.postDelayedToMainThread({
            menu.findItem(R.id.formMenuSaveIT)?.setVisible(isAdmin)
            menu.findItem(R.id.multiSelect)?.isVisible =
                isAdmin && binding.surveyQuestionsEmptyLL.visibility != View.VISIBLE
        }, 100)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.formMenuSaveIT -> {
                save()
                return true
            }
            item.itemId == R.id.multiSelect -> {
                setMultiSelectMode(true)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases every binding made through bind, including the admin-flag observer from
        // onViewCreated.
        BINDER.unbindAll()
    }

    /**
     * When called with false from onDestroyActionMode, actionMode is already null and multiselect
     * is false, so no new action mode starts and the call does not loop.
     */
    private fun setMultiSelectMode(multiselect: Boolean) {
        isMultiSelectMode = multiselect
        adapter.setMultiselectMode(multiselect)
        adapter.clearSelectedItem()
        if (actionMode == null && multiselect) {
            actionMode = (activity as AppCompatActivity).startSupportActionMode(object :
                ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    requireActivity().menuInflater.inflate(R.menu.form_builder_multiselect, menu)
                    // Each icon is mutated before tinting, so the dark grey filter applies only to
                    // this menu's drawable.
                    menu?.let { items ->
                        val size: Int = items.size()
                        for (i in 0 until size) {
                            val item: MenuItem = items.getItem(i)
                            //change the color of the menu item
                            if (item.icon != null) {
                                val drawable: Drawable? = item.icon
                                drawable?.mutate()?.colorFilter =
                                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                        ActorStyle.getDarkGreyColor(requireContext()),
                                        BlendModeCompat.SRC_ATOP
                                    )
                            }
                        }
                    }
                    return true
                }

                // Returning false reports that the menu was not changed.
                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                    return when (item?.itemId) {
                        R.id.delete -> {
                            deleteSelectedFields()
                            true
                        }
                        R.id.duplicate -> {
                            duplicateSelectedFields()
                            true
                        }
                        R.id.select_all -> {
                            // The item's checked state flips on every tap: the first tap selects
                            // all rows, the next clears the selection.
                            item.isChecked = !item.isChecked
                            if (item.isChecked) {
                                adapter.selectAllItems()
                            } else {
                                adapter.clearSelectedItem()
                            }
                            true
                        }
                        else -> false
                    }
                }

                // Closing the bar by any path (finish, back, or the close button) resets selection
                // mode and rechecks the empty state.
                override fun onDestroyActionMode(mode: ActionMode?) {
                    actionMode = null
                    setMultiSelectMode(false)
                    adapter.clearSelectedItem()
                    updateEmptyScreen()
                }

            })
        }
    }

    private fun updateEmptyScreen() {
        if (adapter.itemCount == 0) {
            binding.surveyQuestionsEmptyLL.visibility = View.VISIBLE
        } else {
            binding.surveyQuestionsEmptyLL.visibility = View.GONE
        }
        // Invalidating the menu makes onCreateOptionsMenu re-evaluate multi-select visibility
        // against the new empty state.
        requireActivity().invalidateOptionsMenu()
    }

    private fun duplicateSelectedFields() {
        if (adapter.selectedItems.isNotEmpty()) {
            val deletedNumber: String = adapter.selectedItems.size.toString()

            // Works on a snapshot of the selection, so adding copies to the module does not
            // iterate the adapter's live selection.
            val selectedItems = mutableListOf<Question>().apply {
                addAll(adapter.selectedItems)
            }
            selectedItems.forEach {
                // Each copy gets a new id generated with the "q" prefix and a sort key from
                // JavaUtil.getSortKey(0L). All other fields are copied from the original.
                module.addTempQuestion(
                    it.copy(
                        id = module.generateId("q"),
                        sort_key = JavaUtil.getSortKey(0L)
                    )
                )
            }

            // The count in deletedNumber is the number of questions duplicated.
            toast(getString(R.string.survey_toast_duplicate_count, LayoutUtil.formatNumber(deletedNumber)))
            actionMode?.finish()
        } else {
            toast(R.string.form_toast_selected_empty)
        }
    }

    private fun deleteSelectedFields() {
        if (adapter.selectedItems.isNotEmpty()) {
            val deletedNumber: String = adapter.selectedItems.size.toString()
            // Removes each selected question from the working copy by id. The stored schema
            // changes only on save.
            adapter.selectedItems.forEach {
                module.deleteTempQuestion(it.id)
            }
            toast(getString(R.string.form_toast_delete_count, LayoutUtil.formatNumber(deletedNumber)))
            actionMode?.finish()
        } else {
            toast(R.string.form_toast_selected_empty)
        }
    }

    /**
     * Opens the question editor with no question id. Users who cannot edit get no response.
     */
    private fun add() {
        val isAdmin = groupVM.isCanEditAdmins.get()
        if (isAdmin) {
            startActivity(SurveyIntents.openEditQuestion(requireActivity()))
        }
    }
}
