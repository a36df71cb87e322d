/*
 * Lists the signal dialogs and adds a footer that offers channels in the current network which the
 * user has not joined. updateFooter sorts the network's groups into two working lists, and
 * processNotMemberGroups then brings the footer layout in line with them. It adds a tappable join
 * row for each unjoined group and drops the rows of groups that are now deleted or joined. Each
 * row carries its Group as its view tag, which is how rows are found again later. A long press on
 * a group dialog opens a bottom-sheet menu for group info, renaming, and leaving or deleting.
 */
package im.actor.core.modules.signal.controller

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.Dialog
import im.actor.core.entity.DialogBuilder
import im.actor.core.entity.Group
import im.actor.core.entity.GroupType
import im.actor.core.entity.PeerType
import im.actor.core.viewmodel.CommandCallback
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.dialogs.BaseDialogFragment
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.controllers.dialogs.view.DialogView
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.showSafe

import java.util.ArrayList

class SignalFragment : BaseDialogFragment(DialogsSource.Signal) {

    /**
     * Both lists are rebuilt on every updateFooter call. The first holds the groups to show as
     * joinable rows, and the second holds the groups whose rows must be removed.
     */
    private val notMemberGroups = ArrayList<Group>()
    private val removeNotMemberGroups = ArrayList<Group>()
    /**
     * When non-empty, this footer container starts with a header TextView, followed by DialogView
     * rows.
     */
    private lateinit var notMemberLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        notMemberLayout = LinearLayout(context)
        notMemberLayout.setOrientation(LinearLayout.VERTICAL)

        addFooterView(notMemberLayout)

        return v
    }

    override fun updateFooter() {
        super.updateFooter()
        // The scan and the view changes run on the UI thread because they change notMemberLayout.
        // The two lists are shared fields, so they are cleared before each scan.
        requireActivity().runOnUiThread {
            notMemberGroups.clear()
            removeNotMemberGroups.clear()
            for (g in groups().engine.getValuesWithParentId(networkId)) {
                // Any group type except OTHER and MAILBOX counts as a channel here. A group of
                // type OTHER or MAILBOX that is neither deleted nor joined goes into neither list,
                // so any row already shown for it is left untouched.
                val isChannel = g.groupType != GroupType.OTHER && g.groupType != GroupType.MAILBOX
                if (!g.isDeleted && !g.isMember && isChannel) {
                    notMemberGroups.add(g)
                } else if (g.isDeleted || g.isMember) {
                    removeNotMemberGroups.add(g)
                }
            }
            processNotMemberGroups()
        }
    }

    private fun processNotMemberGroups() {
        if (notMemberGroups.isEmpty()) {
            // With nothing to offer, the header and all rows are cleared together, and the remove
            // list is ignored.
            notMemberLayout.removeAllViews()
        } else {
            // The header is added only when the layout is empty, so it always sits at index 0,
            // ahead of every row.
            if (notMemberLayout.childCount == 0) {
                // Add Header
                val tv = TextView(context)
                tv.gravity = Gravity.CENTER_HORIZONTAL
                tv.setPadding(Screen.dp(5f), Screen.dp(5f), Screen.dp(5f), Screen.dp(5f))
                tv.typeface = Fonts.light()
                tv.setBackgroundColor(ActorStyle.getBackgroundColor(context))
                tv.setTextColor(ActorStyle.getTextSecondaryColor(context))
                tv.layoutParams =  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tv.text = getString(R.string.net_not_member_of_dialogs)
                notMemberLayout.addView(tv)
            }
            // Adding skips groups that already have a row, so repeated updates do not create
            // duplicate rows.
            for (group in notMemberGroups) {
                addNotMemberDialog(group)
            }
            for (group in removeNotMemberGroups) {
                removeNotMemberDialog(group)
            }
        }
        checkEmpty()
    }

    /**
     * The lookup scans linearly and matches on groupId against the Group tag of each DialogView.
     * The header is skipped because it is not a DialogView. The method returns -1 when no row
     * matches.
     */
    private fun getNotMemberDialogIndex(g: Group): Int {
        for (i in 0 until notMemberLayout.childCount) {
            val child = notMemberLayout.getChildAt(i)
            if (child is  DialogView) {
                val tag = child.tag as Group
                if (tag.groupId == g.groupId) {
                    return i
                }
            }
        }
        return -1
    }

    private fun addNotMemberDialog(g: Group) {
        if (getNotMemberDialogIndex(g) != -1) {
            return
        }

        // A Dialog is built from the group's own fields so that DialogView can show it like a
        // network dialog. It shows placeholder text where a last message would normally appear.
        val dialog = DialogBuilder()
                .setPeer(g.peer())
                .setDialogAvatar(g.avatar)
                .setDialogTitle(g.title)
                .setGroupType(g.groupType)
                .setText(getString(R.string.placeholder))
                .setParentId(g.parentId)
                .setShortName(g.shortName)
                .setAccessInParent(g.accessInParent)
                .createDialog()
        val dialogView = DialogView(context)
        dialogView.tag = g
        // Tapping a row starts joining that group, with the activity cast to BaseActivity.
        dialogView.setOnClickListener { Intents.join(activity as BaseActivity, g.groupId) }
        dialogView.bind(dialog, DialogsSource.Network)
        notMemberLayout.addView(dialogView)
    }

    private fun removeNotMemberDialog(g: Group) {
        val i = getNotMemberDialogIndex(g)
        if (i != -1) {
            notMemberLayout.removeViewAt(i)
        }
    }


    override fun onItemClick(item: Dialog) {
        // The chat is opened only while the fragment is attached to an activity.
        activity?.let { startActivity(Intents.openDialog(item.peer, false, it)) }
    }

    override fun onItemLongClick(dialog: Dialog): Boolean {
        // Only group dialogs get a menu. Returning false for any other peer leaves the long press
        // unhandled.
        if (dialog.peer.peerType === PeerType.GROUP) {
            val g = groups()[dialog.peer.peerId] as GroupVM
            val contentMenu = ContextMenu(requireContext())
            contentMenu.addItem(getString(R.string.dialogs_menu_group_view, LayoutUtil.formatGroupType(context, g.groupType)),
                    R.drawable.ic_settings)
            contentMenu.addItem(getString(R.string.dialogs_menu_group_rename, LayoutUtil.formatGroupType(context, g.groupType)),
                    R.drawable.ic_edit)
            // The third item reads "delete" only when the group cannot be left but can be deleted.
            // In every other case it reads "leave".
            val menuItem = if (!g.isCanLeave.get()) {
                if (g.isCanDelete.get()) {
                    Pair(getString(R.string.dialogs_menu_group_delete, LayoutUtil.formatGroupType(context, g.groupType)), R.drawable.ic_delete)
                } else {
                    Pair(getString(R.string.dialogs_menu_group_leave, LayoutUtil.formatGroupType(context, g.groupType)), R.drawable.ic_exit)
                }
            } else {
                Pair(getString(R.string.dialogs_menu_group_leave, LayoutUtil.formatGroupType(context, g.groupType)), R.drawable.ic_exit)
            }
            contentMenu.addItem(menuItem.first, menuItem.second)

            contentMenu.showBottomSheet { _, _, _, id ->
                contentMenu.btmSheetDlg.dismiss()
                when (id.toInt()) {
                    0 -> ActorSDK.sharedActor().startGroupInfoActivity(activity, dialog.peer)
                    1 -> startActivity(Intents.editGroupTitle(dialog.peer.peerId, activity))
                    // The confirmation and its action check permissions in the same order: can
                    // leave leads to leaveAndDeleteGroup, otherwise can delete leads to
                    // deleteGroup, otherwise deleteChat runs for the peer. These permissions are
                    // read again when the button is pressed, not when the menu opened.
                    2 -> {
                        val dlg = MaterialAlertDialogBuilder(requireContext())
                                .setMessage(getString(
                                        if (g.isCanLeave.get()) R.string.alert_leave_group_message else if (g.isCanDelete.get()) R.string.alert_delete_group_title else R.string.alert_leave_group_message,
                                        LayoutUtil.formatGroupType(context, g.groupType),
                                        dialog.dialogTitle))
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .setPositiveButton(if (g.isCanLeave.get()) R.string.alert_leave_group_yes else R.string.dialog_delete) { _: DialogInterface?, _: Int ->
                                    if (g.isCanLeave.get()) {
                                        // A failure is shown as a long toast, and success needs no
                                        // handling here.
                                        execute(messenger().leaveAndDeleteGroup(dialog.peer.peerId), R.string.progress_common)
                                                .failure { v: Exception? -> toastLong(R.string.toast_unable_leave) }
                                    } else if (g.isCanDelete.get()) {
                                        execute(messenger().deleteGroup(dialog.peer.peerId), R.string.progress_common)
                                                .failure { v: Exception? -> toastLong(R.string.toast_unable_delete_chat) }
                                    } else {
                                        execute(messenger().deleteChat(dialog.peer), R.string.progress_common, object : CommandCallback<Void?> {
                                            override fun onResult(res: Void?) {
                                            }

                                            override fun onError(e: Exception) {
                                                toastLong(R.string.toast_unable_delete_chat)
                                            }
                                        })
                                    }
                                }
                        dlg.showSafe()
                    }
                    3 -> startActivity(Intents.openChatDialog(dialog.peer, false, activity))
                }
            }
            return true
        }
        return false
    }

    override fun hasFooter(): Boolean {
        // This is true whenever the footer holds any view, and the header alone is enough.
        return notMemberLayout.childCount > 0
    }
}
