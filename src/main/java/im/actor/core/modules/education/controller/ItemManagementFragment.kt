/*
 * Shows a management screen for one education item (exam, survey, form, lesson or section), chosen
 * by an id and a type read from the launching activity's intent. onCreate reads both values and
 * closes the screen when no id was passed. onViewCreated then observes the item to show its title
 * and remember it, and sets a type name. Only the exam branch builds a settings list and click
 * handler, and both must be set before the SettingAdapter is created from them. Exam row clicks
 * reach examOnClickListener, which maps row ids to other screens, a toast, or a delete
 * confirmation.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.content.JsonContent
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.exam.EduExamSubmission
import im.actor.core.modules.education.util.EducationConstants.EducationItemType
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.util.JsonProcessor
import im.actor.core.modules.education.view.adapter.SettingAdapter
import im.actor.core.modules.education.view.adapter.SettingItem
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.EducationItemManagementFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil

class ItemManagementFragment : EntityFragment<EducationModule, EducationItemManagementFragmentBinding>(
    ActorSDKMessenger.messenger().educationModule, true
) {

    /**
     * Stays 0 when the intent has no id, which makes onCreate finish the activity.
     */
    private var itemId = 0L
    /**
     * Empty until the observed item first emits, and read later by the delete confirmation
     * message.
     */
    private var itemTitle = ""
    /**
     * Set only in the exam branch, so other item types pass null to the adapter.
     */
    private var itemOnClickListener: ((SettingItem) -> Unit)? = null
    private lateinit var educationViewModel: EducationViewModel
    /**
     * Holds SECTION until onCreate reads the real type from the intent.
     */
    private var itemType = EducationItemType.SECTION
    private var itemTypeName = ""
    /**
     * Filled only for exams; other types give the adapter an empty list.
     */
    private var settingsList: List<SettingItem> = emptyList()

    init {
        setTitle(R.string.education_management)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        educationViewModel = ViewModelProvider(this).get(EducationViewModel::class.java)
        itemId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        // The int extra is used as an index into values(), so it must be a valid ordinal of
        // EducationItemType. When the extra is absent, SECTION's ordinal is used.
        itemType = EducationItemType.values()[
            requireActivity().intent.getIntExtra(
                "PARAM_2",
                EducationItemType.SECTION.ordinal
            )
        ]
        // An id of 0 means no item was passed, so the screen closes instead of loading anything.
        if (itemId == 0L)
            finishActivity()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): EducationItemManagementFragmentBinding {
        return EducationItemManagementFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Types not listed below get no title observer, no type name and no settings rows.
        when (itemType) {
            EducationItemType.EXAM -> {
                // Only the exam branch finishes the activity when the observed item is null. The
                // other branches just keep the last title.
                educationViewModel.getItemLive(peer, itemId).observe(viewLifecycleOwner) {
                    it?.let {
                        setTitle(
                            LayoutUtil.addLangMarker(
                                getString(
                                    R.string.education_management,
                                    it.title
                                )
                            )
                        )
                        itemTitle = it.title
                    } ?: finishActivity()
                }
                itemTypeName = getString(R.string.exam)
                // Each row's id is its index in this array, and examOnClickListener dispatches on
                // that id. The array order must therefore match ids 0 to 6. The red delete styling
                // goes to the last index, while the delete dialog is bound to id 6, so the two
                // agree only when the array has seven entries.
                val stringArray = resources.getStringArray(R.array.education_exam_management_list)
                settingsList = stringArray
                    .mapIndexed { index, s ->
                        when (index) {
                            // The first entry shows a badge for unseen exam submissions from other users
                            0 -> SettingItem(
                                index,
                                s,
                                null,
                                0,
                                true,
                                {
                                    // The checks run in order and stop at the first false one, so
                                    // the JSON is parsed only for messages from others that are
                                    // unseen and carry JsonContent.
                                    it != null && it.senderId != ActorSDKMessenger.myUid() &&
                                            !it.isSeenByMe &&
                                            it.content is JsonContent &&
                                            JsonProcessor.parse((it.content as JsonContent).rawJson) is EduExamSubmission
                                }
                            )
                            // The last row is tinted red and gets a hint that names the item type,
                            // for example the exam type name.
                            stringArray.size - 1 ->
                                SettingItem(
                                    index,
                                    s,
                                    getString(R.string.group_delete_hint, itemTypeName),
                                    R.color.material_primary_red
                                )
                            else -> SettingItem(index, s)
                        }
                    }
                // The click passes the row's id, not its adapter position, so ids and positions
                // only line up because ids come from array indexes.
                itemOnClickListener = { examOnClickListener(it.id) }
            }
            EducationItemType.SURVEY -> {
                educationViewModel.getItemLive(peer, itemId).observe(viewLifecycleOwner) {
                    it?.let {
                        setTitle(
                            LayoutUtil.addLangMarker(
                                getString(
                                    R.string.education_management,
                                    it.title
                                )
                            )
                        )
                        itemTitle = it.title
                    }
                }
                itemTypeName = getString(R.string.survey)
            }
            EducationItemType.FORM -> {
                educationViewModel.getItemLive(peer, itemId).observe(viewLifecycleOwner) {
                    it?.let {
                        setTitle(
                            LayoutUtil.addLangMarker(
                                getString(
                                    R.string.education_management,
                                    it.title
                                )
                            )
                        )
                        itemTitle = it.title
                    }
                }
                itemTypeName = getString(R.string.form)
            }
            EducationItemType.LESSON -> {
                educationViewModel.getItemLive(peer, itemId).observe(viewLifecycleOwner) {
                    it?.let {
                        setTitle(
                            LayoutUtil.addLangMarker(
                                getString(
                                    R.string.education_management,
                                    it.title
                                )
                            )
                        )
                        itemTitle = it.title
                    }
                }
                itemTypeName = getString(R.string.education_lesson)
            }
            EducationItemType.SECTION -> {
                educationViewModel.getItemLive(peer, itemId).observe(viewLifecycleOwner) {
                    it?.let {
                        setTitle(
                            LayoutUtil.addLangMarker(
                                getString(
                                    R.string.education_management,
                                    it.title
                                )
                            )
                        )
                        itemTitle = it.title
                    }
                }
                itemTypeName = getString(R.string.education_section)
            }
            else -> {}
        }


        // The adapter is built once from the current list and listener, so both must be assigned
        // above; later reassignment would not reach it.
        binding.educationManagementRV.run {
            adapter = SettingAdapter(peer, itemId, settingsList, itemOnClickListener)
            changeElevationDuringScroll(this)
        }


    }

    //Click listeners
    private fun examOnClickListener(position: Int) {
        // position is the SettingItem id, which equals the row's index in the exam string array.
        when (position) {
            0 -> startActivity(EducationIntents.openExamSubmissions(requireActivity(), itemId, 0))
            1 -> startActivity(EducationIntents.openExamQuestions(requireActivity(), itemId))
            2 -> startActivity(EducationIntents.openPageSetting(requireActivity(), false, itemId))
            // Opens the same page-setting screen as row 2, with the flag set to true instead of
            // false.
            3 -> startActivity(EducationIntents.openPageSetting(requireActivity(), true, itemId))
            4 -> toast(R.string.coming_soon_in_future)
            5 -> startActivity(EducationIntents.openExamSettings(requireActivity(), itemId))
            // The message combines the type name and the item title. If the item has not emitted
            // yet, the title is still empty.
            6 -> MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(R.string.alert_delete_group_title, itemTypeName, itemTitle))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    startActivity(EducationIntents.openRoot(requireActivity()))
                    // deleteItem takes an array of ids; here it holds only this item's id.
                    module.deleteItem(peer, longArrayOf(itemId))
                }.show()
        }
    }
}
