/*
 * Lists an organ's dialogs under a header of shortcuts to the calendar, performance, mailbox and
 * notifications screens. The header binding is inflated in onCreateView, wired in onViewCreated
 * and cleared in onDestroyView. A tap opens the dialog. A long press builds a bottom-sheet menu
 * from the group's permissions, with view info, rename and leave or delete entries. The delete
 * path asks for confirmation, then runs the matching messenger command and refreshes the footer on
 * success or shows a toast on failure.
 */
package im.actor.core.modules.organ.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Dialog
import im.actor.core.modules.network.util.NetworkIntents
import im.actor.core.modules.organ.util.OrganIntents
import im.actor.core.viewmodel.CommandCallback
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.dialogs.BaseDialogFragment
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.databinding.OrganHeaderBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.showSafe

class OrganFragment : BaseDialogFragment(DialogsSource.Organ) {
    /**
     * Read from the hosting activity's "group_id" extra, and 0 when the extra is absent.
     */
    private var organId: Int = 0

    private var _binding: OrganHeaderBinding? = null

    /**
     * True only between onCreateView and onDestroyView.
     */
    private val isViewBounded: Boolean
        get() = _binding != null

    /**
     * Throws if used while no view exists, so header access must stay within the view lifetime.
     */
    private val binding: OrganHeaderBinding
        get() {
            return _binding!!
        }

    /**
     * Set in the initializer so it is in place before any lifecycle callback runs.
     */
    init { setUnbindOnPause(true) }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // By onCreate the fragment is attached, so requireActivity does not throw here.
        organId = requireActivity().intent.getIntExtra("group_id", 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class builds the list view first, and the header is then attached to that list.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The header goes above the organ's networks.
        _binding = OrganHeaderBinding.inflate(layoutInflater, container, false)
        addHeaderView(binding.root)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.calendar.setOnClickListener {
            startActivity(NetworkIntents.openCalendar(activity))
        }
        binding.performance.setOnClickListener {
            startActivity(NetworkIntents.openPerformance(activity))
        }
        binding.inbox.setOnClickListener {
            startActivity(OrganIntents.openMailbox(activity))
        }
        // The mailbox counter gets the primary-colored rounded rectangle as its background.
        binding.mailboxCounter.background = ActorStyle.getPrimaryRectangle18dp(requireContext())
        binding.notifications.setOnClickListener {
            startActivity(NetworkIntents.openNotifications(activity))
        }
        updateHeader()
    }

    override fun updateHeader() {
        super.updateHeader()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * The fragment can outlive its view, so the binding is dropped here to stop holding destroyed
     * views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onItemClick(item: Dialog) {
        // Opening the dialog needs an attached activity, so a click arriving while detached is
        // ignored.
        if (getActivity() === null) {
            return
        }
        startActivity(Intents.openDialog(item.getPeer(), false, getActivity()))
    }

    override fun onItemLongClick(dialog: Dialog): Boolean {
        // The group model is looked up by the long-pressed dialog's peer id and supplies the type
        // label and the leave and delete permissions.
        val groupVM = ActorSDKMessenger.groups().get(dialog.getPeer().getPeerId())

        // Items are added in the order view, rename, then leave-or-delete.
        val menu = ContextMenu(requireContext())
        menu.addItem(
            getString(
                R.string.dialogs_menu_group_view,
                LayoutUtil.formatGroupType(context, groupVM.getGroupType())
            ),  R.drawable.ic_settings)
        menu.addItem(getString(
            R.string.dialogs_menu_group_rename,
            LayoutUtil.formatGroupType(context, groupVM.getGroupType())
        ), R.drawable.ic_edit)
        // Delete text and icon are chosen only when leaving is not allowed but deleting is. In
        // every other case, including when both are allowed, the leave text and exit icon are
        // used.
        menu.addItem(
            if (!groupVM.isCanLeave.get())
                (if (groupVM.isCanDelete.get()) getString(R.string.dialogs_menu_group_delete, LayoutUtil.formatGroupType(context, groupVM.getGroupType())) else getString(
                    R.string.dialogs_menu_group_leave, LayoutUtil.formatGroupType(context, groupVM.getGroupType()
                    )
                ))
                else getString(R.string.dialogs_menu_group_leave, LayoutUtil.formatGroupType(context, groupVM.getGroupType())
                ), if (!groupVM.isCanLeave.get()) (if (groupVM.isCanDelete.get()) R.drawable.ic_delete else R.drawable.ic_exit) else R.drawable.ic_exit
        )

        menu.showBottomSheet { _, _, _, id ->
            menu.btmSheetDlg.dismiss()
            when (id.toInt()) {
                0 -> ActorSDK.sharedActor().startGroupInfoActivity(activity, dialog.getPeer())
                1 -> startActivity(Intents.editGroupTitle(dialog.getPeer().getPeerId(), getActivity()))
                2 -> {
                    // Uses the same rule as the menu item. The delete title applies only when the
                    // group cannot be left but can be deleted; otherwise the leave message is
                    // used.
                    val alertTitle = if (!groupVM.isCanLeave.get()) {
                        if (groupVM.isCanDelete.get()) R.string.alert_delete_group_title
                        else R.string.alert_leave_group_message
                    } else R.string.alert_leave_group_message

                    // The permission flags are read again when the button is pressed, so the
                    // action follows their values at that moment, not when the menu was built.
                    val builder = MaterialAlertDialogBuilder(
                            requireActivity()
                        )
                            .setMessage(
                                getString(alertTitle,
                                    LayoutUtil.formatGroupType(context, groupVM.getGroupType()),
                                    dialog.getDialogTitle()
                                ))
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(if (groupVM.isCanLeave.get()) R.string.alert_leave_group_yes else R.string.dialog_delete) { dialog1, which ->
                                if (groupVM.isCanLeave.get()) {
                                    // With leaving allowed, the group is left and deleted in one
                                    // command, and on success the footer is refreshed.
                                    execute(
                                        ActorSDKMessenger.messenger()
                                            .leaveAndDeleteGroup(dialog.getPeer().getPeerId()),
                                        R.string.progress_common
                                    ).then {
                                        updateFooter()
                                    }
                                        .failure {
                                            toastLong(
                                                requireActivity().getString(
                                                    R.string.toast_unable_leave,
                                                    LayoutUtil.formatGroupType(context, groupVM.groupType)
                                                )
                                            )
                                        }
                                } else if (groupVM.isCanDelete.get()) {
                                    // When the group cannot be left but can be deleted, the group
                                    // itself is deleted.
                                    execute(
                                        ActorSDKMessenger.messenger()
                                            .deleteGroup(dialog.getPeer().getPeerId()),
                                        R.string.progress_common
                                    )
                                        .then { updateFooter() }
                                        .failure { toastLong(R.string.toast_unable_delete_chat) }
                                } else {
                                    // When neither leaving nor deleting is allowed, only the chat
                                    // is removed. It reports through a CommandCallback instead of
                                    // then/failure.
                                    execute(
                                        ActorSDKMessenger.messenger().deleteChat(dialog.getPeer()),
                                        R.string.progress_common,
                                        object : CommandCallback<Void?> {
                                            override fun onResult(res: Void?) {
                                                updateFooter()
                                            }

                                            override fun onError(e: Exception) {
                                                toastLong(R.string.toast_unable_delete_chat)
                                            }
                                        }
                                    )
                                }
                            }

                    // The confirmation is shown through showSafe, not a plain show.
                    builder.showSafe()

                }
                // Opens the chat dialog for the pressed peer.
                3 ->
                    startActivity(
                        Intents.openChatDialog(
                            dialog.getPeer(),
                            false,
                            getActivity()
                        )
                    )
            }
        }
        // Returning true marks the long click as consumed.
        return true

    }
}
