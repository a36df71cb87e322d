/*
 * Lets an exam editor build the exam's question list as a temporary copy kept in the module: init
 * calls initTempQuestions for the peer, onResume loads module.tempQuestions into a
 * drag-reorderable adapter, and drags, duplicates and deletes write back through the module's
 * temp-question calls. A tap opens the question editor, unless a contextual action mode is active,
 * in which case taps toggle selection. Saving sends the temp list with updateQuestions. Going back
 * with unsaved differences asks first. onDestroy clears the temp questions and choices.
 */
package im.actor.core.modules.exam.controller.settings

import android.content.Context
import android.graphics.PorterDuff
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
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.woxthebox.draglistview.DragListView

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.controller.ExamEvents
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.core.modules.exam.view.adapter.QuestionsAdapter
import im.actor.core.util.JavaUtil
import im.actor.runtime.Runtime
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.toolbar.ChatToolbarFragment
import im.actor.sdk.databinding.ExamSettingQuestionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

import java.util.Date

class QuestionsFragment : EntityFragment<ExamModule, ExamSettingQuestionsFragmentBinding>(messenger().getExamModule(), true) {
    private lateinit var questionsEmptyLL: View
    private lateinit var adapter: QuestionsAdapter
    /**
     * Decides what a row tap does; setMultiSelectMode keeps it in step with
     * adapter.isMultiselectMode.
     */
    private var isMultiSelectMode = false
    /**
     * Set only when the host activity implements ExamEvents; while null, a successful save
     * finishes the activity instead of calling onBuild.
     */
    private var events: ExamEvents? = null
    /**
     * Non-null while the contextual bar is shown; onDestroyActionMode resets it so a later
     * multi-select can start a new one.
     */
    private var actionMode: ActionMode? = null

    init {
        setTitle(R.string.exam_settings_questions)
        // Bindings are released explicitly in onDestroyView through BINDER.unbindAll.
        setUnbindOnPause(false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ExamEvents) {
            events = context
        }
    }

    /**
     * Inflates with the fragment's own layoutInflater rather than the inflater parameter, and does
     * not attach to the container.
     */
    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ExamSettingQuestionsFragmentBinding =
        ExamSettingQuestionsFragmentBinding.inflate(layoutInflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        // Must run before onResume, which reads module.tempQuestions to fill the adapter.
        module.initTempQuestions(peer)

        questionsEmptyLL = binding.examQuestionsEmptyLL

        // The callback gets the tapped question and either toggles it in the selection or opens
        // the editor with its id.
        adapter = QuestionsAdapter(requireContext()) { question ->
            if (isMultiSelectMode) {
                adapter.addOrRemoveSelectedItem(question)
            } else {
                startActivity(
                    ExamIntents.openEditQuestion(
                        requireActivity(),
                        question.id
                    )
                )
            }
        }

        // The action bar title shows the selected count, and is blank when nothing is selected or
        // multi-select is off.
        adapter.selectedItemsVMLive.observe(viewLifecycleOwner) { selectedFields ->
            if (!selectedFields.isNullOrEmpty() && isMultiSelectMode) {
                actionMode?.title = LayoutUtil.formatNumber(selectedFields.size)
            } else {
                actionMode?.title = ""
            }
        }

        //to avoid hiding the last item under the fab
        binding.examQuestionsDLV.recyclerView.setPadding(0, 0, 0, Screen.dp(72f))
        // With clipToPadding off, rows scroll through the 72dp bottom padding instead of being cut
        // at it.
        binding.examQuestionsDLV.recyclerView.clipToPadding = false
        binding.examQuestionsDLV.setCanDragHorizontally(false)
        changeElevationDuringScroll(binding.examQuestionsDLV.recyclerView)

        binding.examQuestionsDLV.setAdapter(adapter, false)
        binding.examQuestionsDLV.setLayoutManager(LinearLayoutManager(requireContext()))
        // add drag listener
        binding.examQuestionsDLV.setDragListListener(object : DragListView.DragListListener {
            override fun onItemDragStarted(position: Int) {}
            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {}
            // The dropped item gets a sort key halfway between its new neighbours. With prev 100
            // and next 300 it becomes 200. At the top the lower bound is 0, and at the bottom the
            // upper bound is the current time in milliseconds. Integer division rounds down, so
            // neighbours 100 and 101 give 100.
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                if (fromPosition != toPosition) {
                    val item = adapter.getItem(toPosition)
                    val prevItem = if (toPosition > 0)adapter.getItem(toPosition - 1) else null
                    val nextItem = if (toPosition < adapter.itemCount - 1)adapter.getItem(toPosition + 1) else null
                    val lastId = prevItem?.sort_key ?: 0L
                    val nextId = nextItem?.sort_key ?: Date().time
                    val newSortKey = (lastId + nextId) / 2
                    // When the key is unchanged, it skips the module write and the full adapter
                    // refresh.
                    if (item.sort_key != newSortKey) {
                        item.sort_key = newSortKey
                        module.updateTempQuestion(item)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })

        binding.examQuestionAddItemFAB.setOnClickListener {
            add()
        }
        // The empty-state image depends on Brand.isOfficial, and the official brand also hides the
        // empty-state text.
        if (Brand.isOfficial()){
            if (context != null) {
                binding.examQuestionsEmptyImageIV.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.official_empty_exam))
            }
            binding.examQuestionsEmptyTV.visibility = View.GONE
        }else{
            if (context != null) {
                binding.examQuestionsEmptyImageIV.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_logo_exam))
            }
            binding.examQuestionsEmptyTV.visibility = View.VISIBLE
        }

        // Runs again whenever isCanEditAdmins changes. The findFragmentById check keeps repeated
        // callbacks from stacking a second toolbar fragment. commitNow adds the fragment
        // synchronously.
        bind(groupVM.isCanEditAdmins) { isOwner: Boolean, _ ->
            if (childFragmentManager.findFragmentById(R.id.examQuestionBuilderToolbarFL) == null) {
                childFragmentManager
                    .beginTransaction()
                    .add(R.id.examQuestionBuilderToolbarFL, ChatToolbarFragment.create(peer, R.menu.form_builder))
                    .commitNow()
            }
            // Editors get the add button and the list, with the empty layout driven by the item
            // count. Everyone else always sees the empty layout, with the list hidden and the
            // group name as the title.
            if (isOwner) {
                visible(binding.examQuestionAddItemFAB)
                binding.examQuestionsEmptyTV.text = getString(R.string.exam_welcome)
                setTitle(R.string.exam_settings_questions)
                visible(binding.examQuestionsDLV)
                updateEmptyScreen()
            } else {
                gone(binding.examQuestionAddItemFAB)
                binding.examQuestionsEmptyTV.text = getString(R.string.exam_empty_question)
                setTitle(groupVM.name.get())
                visible(questionsEmptyLL)
                gone(binding.examQuestionsDLV)
                activity?.invalidateOptionsMenu()
            }
        }
    }

    /**
     * Does nothing but show a toast while connecting or when the list is empty. Otherwise it sends
     * the temp questions and, once the update completes, either notifies the host or closes the
     * activity.
     */
    private fun save() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        if (adapter.itemCount == 0) {
            toast(R.string.exam_is_empty)
            return
        }
        execute(module.updateQuestions(peer)).then {
            if (events != null) {
                events!!.onBuild()
            } else {
                requireActivity().finish()
            }
        }
    }

    /**
     * Reports a change unless each list contains every element of the other. The check ignores
     * order and repeat counts, so [a, a, b] and [a, b] count as unchanged.
     */
    private fun questionChanged(): Boolean {
        val questions = module.tempQuestions
        return if (questions.containsAll(module.getSchema(peer).questions)) {
            if (module.getSchema(peer).questions.containsAll(module.tempQuestions)) {
                false
            } else {
                true
            }
        } else true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The initialized checks guard the clear calls, so leaving before the temp lists were set
        // up does not touch them.
        if (module.isTempQuestionsInitialized)
            module.tempQuestions.clear()
        if (module.isTempChoicesInitialized)
            module.tempChoices.clear()
    }

    override fun canGoBack(): Boolean {
        // Returning false blocks the back press while the dialog decides. "No" finishes without
        // saving and "Yes" runs save. Viewers, or an unchanged list, go back at once.
        return if (questionChanged() && groupVM.isCanEditAdmins.get()) {
            MaterialAlertDialogBuilder(requireActivity())
                .setMessage(R.string.alert_save_changes)
                .setNegativeButton(R.string.dialog_no) { _, _ ->
                    finishActivity()
                }
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    save()
                }
                .showSafe()
            false
        } else {
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here picks up questions that the editor activity added or changed while this
        // fragment was paused.
        adapter.setItems(module.tempQuestions)
        updateEmptyScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.form_builder, menu)
        val isCanEdit = groupVM.isCanEditAdmins.get()
        // The items are adjusted 100 ms later on the main thread. isCanEdit is read now, but the
        // empty layout's visibility is read at that later moment. Multi-select stays hidden while
        // the empty state shows.
        Runtime.postDelayedToMainThread({
            menu.findItem(R.id.formMenuSaveIT)?.setVisible(isCanEdit)
            menu.findItem(R.id.multiSelect)?.setVisible(
                isCanEdit && questionsEmptyLL.visibility != View.VISIBLE
            )
        }, 100)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.formMenuSaveIT) {
            save()
            return true
        }
        if (item.itemId == R.id.multiSelect) {
            setMultiSelectMode(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BINDER.unbindAll()
    }

    /**
     * Every call clears the selection. A new action mode starts only when turning on and none is
     * active. Turning off does not finish the mode; the mode's own destroy callback calls back
     * here with false.
     */
    private fun setMultiSelectMode(multiselect: Boolean) {
        isMultiSelectMode = multiselect
        adapter.isMultiselectMode = multiselect
        adapter.clearSelectedItem()
        if (actionMode == null && multiselect) {
            actionMode = (activity as AppCompatActivity?)!!.startSupportActionMode(object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    activity!!.menuInflater.inflate(R.menu.form_builder_multiselect, menu)
                    val size = menu.size()
                    for (i in 0 until size) {
                        val item = menu.getItem(i)
                        val icon: Drawable? = item.icon
                        // mutate() gives the icon its own drawable state, so the grey tint is not
                        // applied to other users of the same resource.
                        icon?.mutate()?.setColorFilter(ActorStyle.getDarkGreyColor(requireContext()), PorterDuff.Mode.SRC_ATOP)
                    }
                    return true
                }

                // Returns false because nothing in the menu needs refreshing after creation.
                override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return when (item.itemId) {
                        R.id.delete -> {
                            deleteSelectedFields()
                            true
                        }
                        R.id.duplicate -> {
                            duplicateSelectedFields()
                            true
                        }
                        R.id.select_all -> {
                            // Select-all works as a toggle: the first press checks it and selects
                            // every row, and the next press clears the selection.
                            item.isChecked = !item.isChecked
                            val selected = item.isChecked
                            if (selected) {
                                adapter.selectAllItems()
                            } else {
                                adapter.clearSelectedItem()
                            }
                            true
                        }
                        else -> false
                    }
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    // Clearing the field first lets a later multi-select start a fresh action
                    // mode. The empty screen is refreshed because deletes or duplicates may have
                    // changed the count.
                    actionMode = null
                    setMultiSelectMode(false)
                    adapter.clearSelectedItem()
                    updateEmptyScreen()
                }
            })
        }
    }

    private fun updateEmptyScreen() {
        // An empty adapter shows the empty layout on a plain background, and a non-empty one uses
        // the variant background colour. The menu is invalidated each time so the multi-select
        // item's visibility is recomputed.
        if (adapter.itemCount == 0) {
            questionsEmptyLL.visibility = View.VISIBLE
            binding.root.setBackgroundResource(0)
        } else {
            binding.root.setBackgroundColor(ActorStyle.getBackgroundVariantColor(context))
            questionsEmptyLL.visibility = View.GONE
        }
        requireActivity().invalidateOptionsMenu()
    }

    private fun duplicateSelectedFields() {
        if (adapter.selectedItems.isEmpty()) {
            toast(R.string.form_toast_selected_empty)
            return
        }
        val count = adapter.selectedItems.size.toString()
        // Iterates over a copy of the selection, so the loop is not affected if the selection
        // changes while questions are added. Each copy gets a fresh id so it does not clash with
        // its source.
        for (temp in adapter.selectedItems.toList()) {
            val question = temp.copy(
                id = module.generateId("q"), sort_key = JavaUtil.getSortKey(0L)
            )
            module.addTempQuestion(question)
        }
        toast(getString(R.string.exam_toast_duplicate_count, LayoutUtil.formatNumber(count)))
        // Finishing the mode triggers onDestroyActionMode, which clears the selection and
        // refreshes the empty state.
        actionMode?.finish()
    }

    private fun deleteSelectedFields() {
        if (adapter.selectedItems.isEmpty()) {
            toast(R.string.form_toast_selected_empty)
            return
        }
        val count = adapter.selectedItems.size.toString()
        // Deletes by id in the module's temp list, and the toast reports the count captured before
        // deletion.
        for (question in adapter.selectedItems) {
            module.deleteTempQuestion(question.id)
        }
        toast(getString(R.string.form_toast_delete_count, LayoutUtil.formatNumber(count)))
        actionMode?.finish()
    }

    private fun add() {
        // Viewers can't add questions. Opening the editor without an id asks for a new question.
        if (groupVM.isCanEditAdmins.get()) {
            startActivity(ExamIntents.openEditQuestion(requireActivity()))
        }
    }
}
