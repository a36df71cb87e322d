/*
 * Shows a network's dialog list with a footer below it listing groups in that network the user is
 * not a member of, each with a join button. updateFooter reads every group whose parent is
 * networkId on the UI thread and sorts it into two lists; processNotMemberGroups then rebuilds
 * notMemberLayout from them. A group-collection listener is added in onResume and removed in
 * onPause, and each change or removal it reports calls updateFooter again. A binding on the
 * network group's ext reloads filters or the pinned list when those folder keys appear. A long
 * press opens a bottom-sheet menu for pinning, group info, renaming, muting, and leaving or
 * deleting.
 */
package im.actor.core.modules.network.controller

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Dialog
import im.actor.core.entity.DialogBuilder
import im.actor.core.entity.Group
import im.actor.core.entity.GroupType
import im.actor.core.viewmodel.CommandCallback
import im.actor.runtime.mvvm.MVVMCollection
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.dialogs.BaseDialogFragment
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.controllers.dialogs.filter.FilterType
import im.actor.sdk.controllers.dialogs.filter.FilterVM
import im.actor.sdk.controllers.dialogs.view.DialogView
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.showSafe

class NetworkFragment : BaseDialogFragment(DialogsSource.Network), MVVMCollection.MVVMCollectionListener<Any> {
    /**
     * Footer container created in onCreateView, so the !! uses below need the view to exist; when
     * filled, child 0 is the divider and each later child is a row tagged with its Group.
     */
    private var notMemberLayout: LinearLayout? = null
    /**
     * Both lists are cleared and refilled on each updateFooter pass.
     */
    private val notMemberGroups = ArrayList<Group>()
    private val removeNotMemberGroups = ArrayList<Group>()

    init {
        // The bindings made in onCreateView are released explicitly in onDestroyView with
        // BINDER.unbindAll.
        setUnbindOnPause(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        notMemberLayout = LinearLayout(context)
        notMemberLayout!!.orientation = LinearLayout.VERTICAL
        // Added empty here; processNotMemberGroups clears the footers and re-adds this same layout
        // once it has content.
        addFooterView(notMemberLayout)
        // With no view model for the network, no binding is made, and filter or pinned changes in
        // ext are not picked up.
        val groupVM = ActorSDKMessenger.groups().getOrNull(networkId.toLong())
        groupVM?.let {
            // A pinned_dialogs item both regenerates the pinned list and reloads the shown list,
            // because the displayed order depends on it.
            bind(it.ext) { dialogsFolder, changed ->
                dialogsFolder?.items?.forEach { item ->
                    if (item.key == "dialogs_custom_filter") {
                        reloadFilters()
                    } else if (item.key == "pinned_dialogs") {
                        generatePinnedDialogsList()
                        reloadCurrentList()
                    }
                }
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // The listener is off while paused, so changes made during that time are caught up here.
        updateFooter()
        ActorSDKMessenger.groups().addListener(this)
    }

    override fun onPause() {
        super.onPause()
        ActorSDKMessenger.groups().removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BINDER.unbindAll()
    }

    override fun updateFooter() {
        super.updateFooter()
        // Skipped when there is no activity or the fragment is not visible; the footer then stays
        // as it was until the next call.
        activity?.takeIf { isVisible }?.runOnUiThread(Runnable {
            notMemberGroups.clear()
            removeNotMemberGroups.clear()
            val groups: List<Group> = ActorSDKMessenger.groups().engine.getValuesWithParentId(networkId)
            for (g in groups) {
                // OTHER and MAILBOX groups are never offered as joinable.
                val process = g.groupType == GroupType.OTHER || g.groupType == GroupType.MAILBOX
                // A live non-member group of another type goes to notMemberGroups. A deleted or
                // joined group goes to removeNotMemberGroups. A live non-member OTHER or MAILBOX
                // group goes to neither list.
                if (!g.isDeleted && !g.isMember && !process) {
                    notMemberGroups.add(g)
                } else if (g.isDeleted || g.isMember) {
                    removeNotMemberGroups.add(g)
                }
            }
            processNotMemberGroups()
        })
    }

    private fun processNotMemberGroups() {
        // The footer is rebuilt from scratch on each pass, not patched.
        notMemberLayout!!.removeAllViews()
        // With no candidates the layout stays empty, so hasFooter reports false.
        if (notMemberGroups.isNotEmpty()) {
            val splitView = View(context)
            splitView.setBackgroundColor(ActorStyle.getDividerColor(splitView.context))
            splitView.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, Screen.dp(7f))
            notMemberLayout!!.addView(splitView)
            for (g in notMemberGroups) {
                // Example: under a filter that maps to one group type, a non-member group of
                // another type is skipped; under ALL every candidate is added.
                if (currentFilterType != FilterType.ALL
                        && g.groupType != FilterVM.getGroupTypeFromFilterType(currentFilterType)
                ) continue
                addNotMemberDialog(g)
            }
            for (g in removeNotMemberGroups) {
                removeNotMemberDialog(g)
            }
            // Only the divider left: nothing to show
            if (notMemberLayout!!.childCount <= 1) {
                notMemberLayout!!.removeAllViews()
            }
            // Leaves notMemberLayout as the only footer.
            clearFooters()
            addFooterView(notMemberLayout)
        }
        // Runs whether or not anything was added, so the empty state follows the latest footer.
        checkEmpty()
    }

    private fun getNotMemberDialogIndex(g: Group): Int {
        // Linear scan that matches rows by the groupId in their tag; the divider is a plain View,
        // so it is skipped. Returns -1 when there is no match.
        for (i in 0 until notMemberLayout!!.childCount) {
            val child = notMemberLayout!!.getChildAt(i)
            if (child is LinearLayout) {
                val candidate = child.tag
                if (candidate is Group) {
                    if (candidate.groupId == g.groupId) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    private fun addNotMemberDialog(g: Group) {
        val ind = getNotMemberDialogIndex(g)
        // Adding the same group twice is a no-op.
        if (ind != -1) {
            return
        }
        val dialogBuilder = DialogBuilder()
        // The row shows a placeholder string instead of a last message.
        dialogBuilder.setPeer(g.peer()).setDialogAvatar(g.avatar).setDialogTitle(g.title).setGroupType(g.groupType).setText(getString(R.string.placeholder)).setParentId(g.parentId).setShortName(g.shortName).setAccessInParent(g.accessInParent)
        val dialog = dialogBuilder.createDialog()
        val view = getNotMemberDialogView(dialog)
        // getNotMemberDialogIndex relies on this tag.
        view.tag = g
        notMemberLayout!!.addView(view)
    }

    private fun getNotMemberDialogView(dialog: Dialog): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.HORIZONTAL
        root.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        val dialogWrapper = LinearLayout(context)
        // The dialog view takes the remaining width (weight 1), and the join button keeps its own
        // size at the end.
        root.addView(dialogWrapper, LinearLayout.LayoutParams(0, WRAP_CONTENT).apply {
            weight = 1f
            gravity = Gravity.CENTER_VERTICAL
        })
        val dialogView = DialogView(context)
        dialogView.setBackgroundResource(0)
        dialogWrapper.addView(dialogView, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val requestButton = AppCompatTextView(requireContext())
        requestButton.apply {
            typeface = Fonts.regular()
            setPadding(Screen.dp(8f), 0, Screen.dp(8f), 0)
            setTextColor(ActorStyle.getPrimaryColor(context))
            text = getString(R.string.join)
            background = ActorStyle.tintDrawable(R.drawable.round_background, ActorStyle.getBlueGreyColor(context), context)
            setOnClickListener {
                // The cast yields null when the host activity is not a BaseActivity.
                Intents.join(activity as? BaseActivity, dialog.peer.peerId)
            }
            minWidth = Screen.dp(76f)
            minHeight = Screen.dp(32f)
            gravity = Gravity.CENTER
        }
        root.addView(requestButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            marginStart = Screen.dp(8f)
            marginEnd = Screen.dp(16f)
            gravity = Gravity.CENTER_VERTICAL
        })
        dialogView.bind(dialog, DialogsSource.Network)
        return root
    }

    private fun removeNotMemberDialog(g: Group) {
        val ind = getNotMemberDialogIndex(g)
        if (ind != -1) {
            notMemberLayout!!.removeViewAt(ind)
        }
    }

    override fun onItemClick(item: Dialog) {
        // Does nothing when the fragment is detached.
        activity?.let { startActivity(Intents.openDialog(item.peer, false, it)) }
    }

    override fun onItemLongClick(dialog: Dialog): Boolean {
        // Looks the peer up as a group, so this menu assumes a group dialog.
        val groupVm = ActorSDKMessenger.groups().get(dialog.peer.peerId)

        val menu = ContextMenu(requireContext()).apply {
            val isPinnedDialog = isDialogPinned(dialog)
            if (isPinnedDialog) {
                addItem(R.string.unpin, R.drawable.ic_unpin)
            } else {
                addItem(R.string.pin, R.drawable.ic_pin)
            }
            // The pin/unpin entry is hidden unless the user can edit admins in the network and the
            // filter is not UNREAD; "== true" treats a missing view model as false.
            getItem(0).isVisible = ActorSDKMessenger.groups().getOrNull(networkId.toLong())?.isCanEditAdmins?.get() == true && currentFilterType != FilterType.UNREAD

            addItem(getString(R.string.dialogs_menu_group_view, LayoutUtil.formatGroupType(context, groupVm.groupType)), R.drawable.ic_settings)

            addItem(getString(R.string.dialogs_menu_group_rename, LayoutUtil.formatGroupType(context, groupVm.groupType)), R.drawable.ic_edit)

            // The label offers the opposite of the current notification state.
            if (ActorSDKMessenger.messenger().isNotificationsEnabled(dialog.peer)) {
                addItem(R.string.chat_mute, R.drawable.ic_mute)
            } else {
                addItem(R.string.chat_unmute, R.drawable.ic_unmute)
            }

            val leaveTitle: String
            val leaveIcon: Int

            // Delete is offered only when leaving is not allowed but deleting is; every other case
            // shows leave.
            if (!groupVm.isCanLeave.get() && groupVm.isCanDelete.get()) {
                leaveTitle = getString(R.string.dialogs_menu_group_delete, LayoutUtil.formatGroupType(context, groupVm.groupType))
                leaveIcon = R.drawable.ic_delete
            } else {
                leaveTitle = getString(R.string.dialogs_menu_group_leave, LayoutUtil.formatGroupType(context, groupVm.groupType))
                leaveIcon = R.drawable.ic_exit
            }
            addItem(leaveTitle, leaveIcon)

            showBottomSheet { _, _, _, id ->
                btmSheetDlg.dismiss()
                // Branches follow the order of the addItem calls above: pin, info, rename, mute,
                // then leave or delete.
                when (id.toInt()) {
                    0 -> if (isPinnedDialog) unpinDialog(dialog) else pinDialog(dialog)
                    1 -> ActorSDK.sharedActor().startGroupInfoActivity(requireActivity(), dialog.peer)
                    2 -> startActivity(Intents.editGroupTitle(dialog.peer.peerId, activity))
                    // Flips the current notification setting for this peer.
                    3 -> ActorSDKMessenger.messenger().changeNotificationsEnabled(dialog.peer, !ActorSDKMessenger.messenger().isNotificationsEnabled(dialog.peer))
                    4 -> MaterialAlertDialogBuilder(requireActivity())
                            .setMessage(
                                    getString(
                                            if (!groupVm.isCanLeave.get()) {
                                                if (groupVm.isCanDelete.get()) {
                                                    R.string.alert_delete_group_title
                                                } else {
                                                    R.string.alert_leave_group_message
                                                }
                                            } else {
                                                R.string.alert_leave_group_message
                                            },
                                            LayoutUtil.formatGroupType(context, groupVm.groupType),
                                            dialog.dialogTitle))
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(if (groupVm.isCanLeave.get()) R.string.alert_leave_group_yes else R.string.dialog_delete) { _, _ ->
                                if (groupVm.isCanLeave.get()) {
                                    execute(ActorSDKMessenger.messenger().leaveAndDeleteGroup(dialog.peer.peerId),
                                            R.string.progress_common).then {
                                        updateFooter()
                                    }.failure {
                                        toastLong(requireActivity().getString(R.string.toast_unable_leave,
                                                LayoutUtil.formatGroupType(context, groupVm.groupType)))
                                    }
                                } else if (groupVm.isCanDelete.get()) {
                                    execute(ActorSDKMessenger.messenger().deleteGroup(dialog.peer.peerId),
                                            R.string.progress_common).then {
                                        updateFooter()
                                    }.failure {
                                        toastLong(R.string.toast_unable_delete_chat)
                                    }
                                } else {
                                    // This fallback reports back through a CommandCallback instead
                                    // of then/failure.
                                    execute(ActorSDKMessenger.messenger().deleteChat(dialog.peer),
                                            R.string.progress_common, object : CommandCallback<Void?> {
                                        override fun onResult(res: Void?) {
                                            updateFooter()
                                        }

                                        override fun onError(e: Exception) {
                                            toastLong(R.string.toast_unable_delete_chat)
                                        }
                                    })
                                }

                            }.showSafe()
                    5 -> startActivity(Intents.openChatDialog(dialog.peer, false, activity))
                }
            }
        }
        return true
    }

    override fun onChanged(items: MutableList<Any>) {
        // Any change in the group collection rebuilds the whole footer.
        updateFooter()
    }

    override fun onRemoved(ids: LongArray) {
        updateFooter()
    }

    override fun hasFooter(): Boolean {
        // Before onCreateView creates the layout, this falls back to super; after that, a footer
        // counts only while the layout has children.
        return notMemberLayout?.let { it.childCount > 0 } ?: super.hasFooter()
    }

}
