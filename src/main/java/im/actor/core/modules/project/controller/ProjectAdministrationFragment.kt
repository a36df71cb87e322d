/*
 * Builds the administration screen for a project group: each row either opens a picker dialog or
 * activity for that group, or is hidden when the user lacks the needed right. The shared groupVM
 * supplies the group's type, names and permissions. onViewCreated wires the static rows once. It
 * also subscribes through bind to reactive values, so the type label and the ownership and delete
 * rows are redrawn whenever those values change. The isAdmin getter reads the current user's
 * extension data and decides only whether the clone row is shown.
 */
package im.actor.core.modules.project.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Peer
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.controller.settings.ProjectClonePickerFragment
import im.actor.core.modules.project.controller.settings.ProjectExportPickerFragment
import im.actor.core.modules.project.controller.settings.ProjectSchedulingPickerFragment
import im.actor.core.modules.project.controller.settings.ProjectStatusPickerFragment
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.group.GroupBlockedMemberPickerFragment
import im.actor.sdk.controllers.group.GroupTypePickerFragment
import im.actor.sdk.controllers.group.ReactionManagementActivity
import im.actor.sdk.databinding.FragmentProjectAdministrationBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.brand.Brand

/**
 * Uses the messenger's projectModule as its module; all group data is read through the inherited
 * groupVM, which every method here dereferences with !! or checks for null.
 */
class ProjectAdministrationFragment :
    EntityFragment<ProjectModule, FragmentProjectAdministrationBinding>(ActorSDKMessenger.messenger().projectModule, true) {

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // The title, like the other labels below, inserts the localized group type name into a
        // format string, so the same layout reads correctly for each group type.
        setTitle(getString(R.string.group_admin_title, LayoutUtil.formatGroupType(context, groupVM!!.getGroupType())))
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentProjectAdministrationBinding {
        return FragmentProjectAdministrationBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.projectAdministrationGroupTypeTitleTV.setText(getString(R.string.group_type, LayoutUtil.formatGroupType(context, groupVM!!.getGroupType())))

        // Re-runs whenever the short name or the in-parent access flag changes. Access in parent
        // takes priority: a flag of true shows internal even if a short name exists. Otherwise a
        // null short name means private and any non-null one means public. For example, (null,
        // false) gives private and ("team", false) gives public.
        bind(groupVM!!.getShortName(), groupVM!!.getAccessInParent()) { s: String?, _, b: Boolean?, _ ->

            if (b != null && b) {
                binding.projectAdministrationGroupTypeValueTV.setText(R.string.group_type_internal)
            } else {
                if (s == null) {
                    binding.projectAdministrationGroupTypeValueTV.setText(R.string.group_type_private)
                } else {
                    binding.projectAdministrationGroupTypeValueTV.setText(R.string.group_type_pubic)
                }
            }
        }


        // The permission is read once with get() rather than bound, so the row's click handler
        // reflects the right as it stood when the view was created.
        if (groupVM!!.isCanEditAdmins.get()) {
            binding.projectAdministrationGroupTypeContainerLL.setOnClickListener {
                // Each picker handler repeats this null guard before opening its dialog. The
                // dialog is attached to childFragmentManager under its own tag, so it is tied to
                // this fragment's lifecycle.
                if (groupVM == null) {
                    return@setOnClickListener
                }
                GroupTypePickerFragment.create(groupVM!!.id)
                    .show(childFragmentManager, "GroupTypePickerFragment")
            }
        }

        binding.projectAdministrationStatusContainerLL.setOnClickListener {
            if (groupVM == null) {
                return@setOnClickListener
            }
            ProjectStatusPickerFragment.create(groupVM!!.id)
                .show(childFragmentManager, "ProjectStatusPickerFragment")
        }

        binding.projectAdministrationSchedulingContainerLL.setOnClickListener {
            if (groupVM == null) {
                return@setOnClickListener
            }
            ProjectSchedulingPickerFragment.create(groupVM!!.id)
                .show(childFragmentManager, "ProjectSchedulingPickerFragment")
        }

        binding.projectAdministrationExportContainerLL.setOnClickListener {
            if (groupVM == null) {
                return@setOnClickListener
            }
            ProjectExportPickerFragment.create(groupVM!!.id)
                .show(childFragmentManager, "ProjectExportPickerFragment")
        }

        // The clone row is hidden only when the brand limits creation to admins and the current
        // user is not one. In that case no click handler is set; in every other case the row stays
        // visible and opens the clone picker.
        if (Brand.isJustAdminPermittedToCreate() && !isAdmin)
            binding.projectAdministrationCloneContainerLL.visibility = View.GONE
        else
            binding.projectAdministrationCloneContainerLL.setOnClickListener {

                if (groupVM == null) {
                    return@setOnClickListener
                }
                ProjectClonePickerFragment.create(groupVM!!.id)
                    .show(childFragmentManager, "ProjectClonePickerFragment")
            }

        binding.projectAdministrationBlockedMembersContainerLL.setOnClickListener {
            if (groupVM == null) {
                return@setOnClickListener
            }
            GroupBlockedMemberPickerFragment.create(groupVM!!.id)
                .show(childFragmentManager, "GroupBlockedMemberPickerFragment")
        }

        binding.projectAdministrationOwnershipTV.setText(
            getString(
                R.string.group_ownership,
                LayoutUtil.formatGroupType(context, groupVM!!.getGroupType())
            )
        )
        // These are the layout's original start, top, end and bottom drawables, captured before
        // any binding runs. The canDelete callback can then restore them after the
        // parent-exclusion state has replaced the start icon with ic_leave.
        val defaultOwnershipDrawables = binding.projectAdministrationOwnershipTV.compoundDrawablesRelative

        binding.projectAdministrationDeleteTV.setTextColor(
            getColorCompat(
                requireContext(),
                R.color.material_red_primary
            )
        )

        binding.projectAdministrationDeleteTV.setText(
            getString(
                R.string.group_delete,
                LayoutUtil.formatGroupType(context, groupVM!!.getGroupType())
            )
        )

        binding.projectAdministrationDeleteHintTV.setText(
            getString(
                R.string.group_delete_hint,
                LayoutUtil.formatGroupType(context, groupVM!!.getGroupType())
            )
        )

        // Fires again whenever the delete right or the parent id changes. Each run therefore
        // resets the ownership text, icons and click handler before possibly overriding them, so
        // no state from an earlier run is left behind.
        bind(groupVM!!.isCanDelete, groupVM!!.getParentId()) { canDelete: Boolean, integer: Int? ->
            if (canDelete) {
                binding.projectAdministrationOwnershipDividerVI.visibility = View.VISIBLE
                binding.projectAdministrationOwnershipContainerLL.visibility = View.VISIBLE

                binding.projectAdministrationOwnershipContainerLL.setOnClickListener {
                    // The ownership picker is started by class name rather than by class
                    // reference, and it receives the group id under the extra key "groupId".
                    startActivity(
                        Intent().setClassName(requireActivity(), "im.actor.sdk.controllers.group.GroupOwnershipPickerActivity")
                            .putExtra("groupId", groupVM!!.getId())
                    )
                }
                binding.projectAdministrationOwnershipTV.setText(
                    getString(
                        R.string.group_ownership,
                        LayoutUtil.formatGroupType(context, groupVM!!.getGroupType())
                    )
                )
                binding.projectAdministrationOwnershipTV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    defaultOwnershipDrawables[0], defaultOwnershipDrawables[1],
                    defaultOwnershipDrawables[2], defaultOwnershipDrawables[3]
                )

                // The parent group is looked up only in the locally known groups. If the parent id
                // is set but getOrNull finds no group, the row keeps the plain ownership text and
                // picker set above.
                if (integer != null) {
                    val parentGroupVM = ActorSDKMessenger.groups().getOrNull(integer.toLong())
                    if (parentGroupVM != null) {
                        binding.projectAdministrationOwnershipTV.setText(
                            getString(
                                R.string.group_ownership_exclude,
                                parentGroupVM.getName().get()
                            )
                        )
                        binding.projectAdministrationOwnershipTV.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            AppCompatResources.getDrawable(
                                requireContext(),
                                R.drawable.ic_leave
                            ), null, null, null
                        )
                        // With a known parent, the row switches from transferring ownership to
                        // leaving the parent. A confirmed choice clears the parent id by passing
                        // null.
                        binding.projectAdministrationOwnershipContainerLL.setOnClickListener {
                            val dialog = MaterialAlertDialogBuilder(requireActivity())
                                .setMessage(getString(R.string.alert_sure))
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .setPositiveButton(R.string.dialog_accept) { di, i ->
                                    execute(ActorSDKMessenger.messenger().editParentId(groupVM!!.id, null)
                                        .then {
                                            // After the parent is cleared, the group's chat is
                                            // reopened with CLEAR_TASK and SINGLE_TOP, which drops
                                            // the current task's back stack. This activity is then
                                            // finished so the user does not return to the
                                            // administration screen for the changed group.
                                            val intent = Intents.openDialog(
                                                Peer.group(groupVM!!.id), false, context
                                            )
                                            intent.addFlags(
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            )
                                            startActivity(intent)
                                            finishActivity()
                                        })
                                }
                            dialog.show()
                        }
                    }
                }

                binding.projectAdministrationDeleteContainerLL.visibility = View.VISIBLE
                // Deletion is confirmed through a dialog that names both the group type and the
                // group's current name.
                binding.projectAdministrationDeleteContainerLL.setOnClickListener {
                    MaterialAlertDialogBuilder(requireActivity())
                        .setMessage(
                            getString(
                                R.string.alert_delete_group_title,
                                LayoutUtil.formatGroupType(context, groupVM!!.groupType),
                                groupVM!!.name.get()
                            )
                        )
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(
                            R.string.dialog_delete
                        ) { dialog, which ->
                            if (groupVM!!.isCanDelete.get()) {
                                // execute shows the common progress text while the delete request
                                // runs. On success it returns to the root screen and records the
                                // subsystem deletion by group type. On failure it only shows a
                                // long toast, and the screen stays as it is.
                                execute(
                                    ActorSDKMessenger.messenger().deleteGroup(groupVM!!.id),
                                    R.string.progress_common
                                )
                                    .then {
                                        ActorSDK.returnToRoot(activity)
                                        AnalyticsEvents.Subsystems.deleteSubsystem(groupVM!!.groupType)
                                    }
                                    .failure {
                                        Toast.makeText(
                                            activity,
                                            R.string.toast_unable_delete_chat,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                            }
                        }.show()
                }
            }
            else{
                // Without the delete right, the ownership and delete rows are hidden and their
                // click handlers removed. Clickability is also switched off on the text views, so
                // nothing on those rows reacts to a tap.
                binding.projectAdministrationOwnershipDividerVI.visibility = View.GONE
                binding.projectAdministrationDeleteContainerLL.visibility = View.GONE
                binding.projectAdministrationDeleteTV.setOnClickListener(null)
                binding.projectAdministrationDeleteTV.isClickable = false
                binding.projectAdministrationOwnershipContainerLL.visibility = View.GONE
                binding.projectAdministrationOwnershipContainerLL.setOnClickListener(null)
                binding.projectAdministrationOwnershipTV.isClickable = false
            }
        }

        // The reactions row is always made visible, whatever the user's rights. It passes the
        // group id under the extra key "group_id".
        binding.projectAdministrationReactionContainerLL.visibility = View.VISIBLE
        binding.projectAdministrationReactionContainerLL.setOnClickListener {
            val groupId = groupVM!!.getId()
            startActivity(
                Intent(activity, ReactionManagementActivity::class.java).putExtra(
                    "group_id",
                    groupId
                )
            )

        }
    }

    /**
     * Recomputed on every access, with nothing cached. It takes the current user's "admin_roles"
     * extension value and returns true only when that value is a non-empty string containing the
     * substring "admin"; a missing or empty value gives false.
     */
    private val isAdmin: Boolean
        get() {
            // The user lookup is cast to UserVM and then dereferenced with !!, so it relies on the
            // current user's model being present.
            val currentUser = UserVM::class.java.cast(
                ActorSDKMessenger.users().get(
                    ActorSDKMessenger.myUid()
                )
            )
            val cast: ApiMapValue? = currentUser!!.ext.get()
            val valueFromExt =
                BaseFragment.getValueFromExt(
                    cast,
                    "admin_roles"
                )
            if (valueFromExt != null) {
                // An "admin_roles" value of any type other than ApiStringValue makes this cast
                // throw, instead of the getter returning false.
                val apiStringValue = valueFromExt as ApiStringValue
                if (!StringUtil.isNullOrEmpty(apiStringValue.text)) {
                    val roles = apiStringValue.text
                    // This is a plain substring test on the whole roles string. For example,
                    // "editor,admin" returns true, and so does "sysadmin", while "editor" returns
                    // false.
                    if (roles.contains("admin")) {
                        return true
                    }
                }
            }
            return false
        }
}
