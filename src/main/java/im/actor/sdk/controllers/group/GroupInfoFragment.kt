/*
 * Shows a group's profile screen: header, notification switch, leave/report/call actions, admin
 * shortcuts, extra admin data and a tabbed area of members and shared media. init() runs once from
 * onViewCreated. It reads the group id from the host activity's intent, resolves the GroupVM and
 * wires the click handlers whose state does not change. onResume then binds each observable
 * GroupVM value to its views, so those bindings are made again each time the screen resumes.
 * Shortcuts that show unread badges make the fragment a listener of the group's message
 * DisplayList. Calls go through startCall, which may first route through
 * PermissionDisclosureActivity via requestCallPermissions.
 */
package im.actor.sdk.controllers.group

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Avatar
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.groups.GroupShortcuts
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.project.controller.ProjectProgressFragment
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.function.Consumer
import im.actor.runtime.function.Function
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.compose.ComposeTabAdapter
import im.actor.sdk.controllers.fragment.preview.ViewAvatarActivity
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.controllers.fragment.tabs.TabAdapter
import im.actor.sdk.controllers.fragment.tabs.TabsFragment
import im.actor.sdk.controllers.media.sharedmedia.audio.controller.DefaultAudioFragment
import im.actor.sdk.controllers.media.sharedmedia.audio.controller.NonLazyDefaultAudioFragment
import im.actor.sdk.controllers.media.sharedmedia.file.controller.DefaultFilesFragment
import im.actor.sdk.controllers.media.sharedmedia.file.controller.NonLazyDefaultFilesFragment
import im.actor.sdk.controllers.media.sharedmedia.media.controller.DefaultMediaFragment
import im.actor.sdk.controllers.media.sharedmedia.media.controller.NonLazyDefaultMediaFragment
import im.actor.sdk.controllers.media.sharedmedia.member.controller.MemberFragment
import im.actor.sdk.controllers.media.sharedmedia.voice.controller.DefaultVoiceFragment
import im.actor.sdk.controllers.media.sharedmedia.voice.controller.NonLazyDefaultVoiceFragment
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FragmentGroupInfoBinding
import im.actor.sdk.databinding.GroupInfoShortcutItemContainerBinding
import im.actor.sdk.databinding.ProfileExtItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.report.ReportType
import im.actor.sdk.view.DividerView
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.replaceSmiles
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.getColorCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GroupInfoFragment : BaseViewBindingFragment<FragmentGroupInfoBinding>(), DisplayList.Listener {

    /**
     * Message list of this group. It is held only while at least one visible shortcut shows an
     * unread badge, and while held the fragment is registered as its listener.
     */
    private var displayList: DisplayList<Message>? = null
    /**
     * Assigned in init(), which runs from onViewCreated. onResume, the menu callbacks and the
     * bindings all depend on it having been set there first.
     */
    private lateinit var groupVM: GroupVM
    /**
     * Group id taken from the "group_id" intent extra; it is 0 when the extra is absent.
     */
    private var chatId: Int = 0
    /**
     * Created lazily and reused by every initSharedContent call, so the tabs and the single-pane
     * case hold the same instance. resultLauncher can then ask it to reload after members are
     * added.
     */
    private var memberFragment: MemberFragment? = null
    /**
     * Handles the result of PermissionDisclosureActivity. The call starts only when the returned
     * "GRANTED_PERMISSIONS" array contains both CAMERA and RECORD_AUDIO. A cancelled result,
     * missing data or a partial grant does nothing. It is registered as a field initializer
     * because activity-result launchers must be registered before the fragment is started.
     */
    private val requestCallPermissions: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        var grantedPermissions: Array<String>? = null
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            grantedPermissions = result.data!!.getStringArrayExtra("GRANTED_PERMISSIONS")
        }
        if (grantedPermissions != null && grantedPermissions.contains(Manifest.permission.CAMERA) && grantedPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
            startCall()
        }
    }
    /**
     * Counts taps on the title. Once it reaches 10, showGroupId stops counting and copies the id
     * on every further tap. It resets only with a new fragment instance.
     */
    private var showGroupIdClickedCounter = 0

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
        // Bindings are created in onResume rather than in init, which matches the unbind-on-pause
        // flag set here.
        isUnbindOnPause = true
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentGroupInfoBinding {
        return FragmentGroupInfoBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * One-time setup: resolves the view model, sets views that depend only on the group type, and
     * attaches click handlers whose actions read current values when clicked.
     */
    private fun init() {
        val intent = requireActivity().intent
        chatId = intent.getIntExtra("group_id", 0)
        // The view model is looked up by the int id widened to Long.
        groupVM = ActorSDKMessenger.groups()[chatId.toLong()]!!
        AnalyticsEvents.Group.groupInfoOpened(groupVM.groupType)

        binding.groupInfoAvatarAV.init(Screen.dp(96f), 40f)

        val groupType = groupVM.groupType

        // Network groups get the organ icon for their parent row, and every other type gets the
        // communities icon.
        if (groupType != GroupType.NETWORK) {
            binding.groupInfoParentIconIV.setImageResource(R.drawable.ic_google_circles_communities_white_24dp)
        } else {
            binding.groupInfoParentIconIV.setImageResource(R.drawable.ic_organ)
        }

        // Mailbox groups start with the administration row hidden. The isCanEditAdmins binding in
        // onResume sets that row's visibility again afterwards.
        if (groupType == GroupType.MAILBOX) {
            binding.groupInfoAdministrationTV.gone()
        }

        binding.groupInfoLeaveTV.setTextColor(requireContext().getColorCompat(R.color.material_red_primary))
        binding.groupInfoLeaveTV.text = getString(R.string.group_leave, LayoutUtil.formatGroupType(context, groupVM.groupType))

        binding.groupInfoAvatarAV.setOnClickListener {
            // The avatar viewer opens only when the group currently has an avatar, so a tap on a
            // placeholder does nothing.
            if (groupVM.avatar.get() != null) {
                val viewGroupAvatar = ViewAvatarActivity.viewGroupAvatar(chatId, requireActivity())
                startActivity(viewGroupAvatar)
            }
        }

        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        binding.groupInfoShortNameContainerLL.setOnClickListener {
            val link: String = binding.groupInfoShortNameLinkTV.text.toString()
            val prefix = if (link.contains("://")) "" else "https://"
            clipboard.setPrimaryClip(ClipData.newPlainText(null, prefix + link))
            toast(getString(R.string.invite_link_copied))
        }

        if (groupVM.groupType != GroupType.NETWORK) {
            binding.groupInfoParentLinkLL.setOnClickListener {
                // parentId is read when the row is clicked rather than captured here, so the click
                // follows later updates.
                val parentId: Int? = groupVM.parentId.get()
                startActivity(Intents.openDialog(Peer.group(parentId!!), false, context))
            }
        }

        // The initial checked state is set before the listener is attached, so restoring it does
        // not call changeNotificationsEnabled.
        binding.groupInfoEnableNotificationsSW.isChecked = messenger().isNotificationsEnabled(Peer.group(chatId))

        binding.groupInfoEnableNotificationsSW.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            messenger().changeNotificationsEnabled(Peer.group(chatId), isChecked)
        }

        binding.groupInfoNotificationsContLL.setOnClickListener {
            // Toggling the switch from the row fires the listener above, so the setting is saved
            // through that one path.
            binding.groupInfoEnableNotificationsSW.isChecked = !binding.groupInfoEnableNotificationsSW.isChecked
        }

        binding.groupInfoAddMemberTV.setOnClickListener {
            val addMemberIntent = Intent(requireActivity(), AddMemberActivity::class.java)
            addMemberIntent.putExtra("group_id", chatId)
            // Launched through resultLauncher so that a "success" result can refresh the member
            // list.
            resultLauncher.launch(addMemberIntent)
        }

        // Visibility and the click both check the brand flag, so the row neither shows nor acts
        // when reporting is disabled.
        binding.groupInfoReportTV.visibility = if (Brand.isReportEnabled) View.VISIBLE else View.GONE
        binding.groupInfoReportTV.setOnClickListener {
            if (Brand.isReportEnabled) {
                GlobalUtils.reportBottomSheetDialog(this.requireContext(),
                    0L,
                    groupVM.id,
                    ReportType.GROUP
                )
            }
        }

        if (groupType == GroupType.PROJECT) {
            binding.groupInfoProjectProgressLL.visible()
            // The progress child fragment goes into its own container and is added only for
            // project groups.
            childFragmentManager.beginTransaction().replace(R.id.groupInfoProjectProgressContainerFL, ProjectProgressFragment()).commit()
        } else {
            binding.groupInfoProjectProgressLL.gone()
        }

        // Evaluated once per init and not rebound. Calls need the feature enabled, a plain GROUP
        // type, membership, call permission and at most 25 members. A 25-member group shows the
        // button and a 26-member group hides it.
        val canCall: Boolean = ActorSDK.sharedActor().isCallsEnabled && groupVM.groupType === GroupType.GROUP && groupVM.isMember().get() && groupVM.isCanCall.get() && groupVM.membersCount.get()!! <= 25

        binding.groupInfoVoiceCallTV.visibility = if (canCall) View.VISIBLE else View.GONE

        binding.groupInfoVoiceCallTV.setOnClickListener {
            startCall()
        }

        val isCanViewMembers = groupVM.isCanViewMembers.get()

        // Builds the shared-content area once with the permission value current now. onResume
        // rebinds it for later changes.
        initSharedContent(isCanViewMembers)

        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, verticalOffset: Int ->
            val isCollapsed: Boolean = verticalOffset != 0 && Math.abs(verticalOffset) != appBarLayout.height
            changeElevation(isCollapsed)
        })
        binding.groupInfoTitleTV.setOnClickListener { showGroupId() }
    }

    /**
     * Hidden id copy. Taps 1 to 10 only raise the counter from 0 to 10. The eleventh tap and every
     * later one copy the id to the clipboard and toast it.
     */
    private fun showGroupId() {
        if (showGroupIdClickedCounter >= 10) {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("GroupId", groupVM.id.toString())
            clipboard?.setPrimaryClip(clip)
            toastLong("GroupId copied, GroupId: ${groupVM.id}")
        } else {
            showGroupIdClickedCounter++
        }
    }

    override fun onResume() {
        super.onResume()

        // When membership ends while the screen is open, the user is sent back to the root screen.
        bind(groupVM.isMember(), Consumer { isMember: Boolean? ->
            if (!isMember!!) {
                ActorSDK.returnToRoot(requireActivity())
            }
        })

        // Rebuilds the menu so onCreateOptionsMenu re-reads isCanEditInfo and adds or drops the
        // edit action.
        bind(groupVM.isCanEditInfo, Consumer { isEdit: Boolean? -> requireActivity().invalidateOptionsMenu() })

        // The leave row and its handler exist only while leaving is permitted. Confirming leaves
        // and deletes the group, then returns to the root once the request completes.
        bind(groupVM.isCanLeave, Consumer { isCanLeave: Boolean? ->
            if (isCanLeave!!) {
                binding.groupInfoLeaveTV.visible()
                binding.groupInfoLeaveTV.setOnClickListener {
                    val message = getString(R.string.alert_leave_group_message, LayoutUtil.formatGroupType(context, groupVM.groupType), groupVM.name.get())
                    val builder = MaterialAlertDialogBuilder(requireActivity())
                        .setMessage(message.replaceSmiles())
                        .setPositiveButton(R.string.alert_leave_group_yes) { dialogInterface: DialogInterface?, i: Int ->
                            execute(messenger().leaveAndDeleteGroup(chatId).then {
                                ActorSDK.returnToRoot(requireActivity())
                            })
                        }
                        .setNegativeButton(R.string.dialog_cancel, null)
                    val dialog = builder.showSafe()
                    // showSafe may return no dialog, hence the safe call before configuring it.
                    dialog?.setCanceledOnTouchOutside(true)
                }
            } else {
                binding.groupInfoLeaveTV.gone()
            }
        })

        bind(groupVM.name, Consumer { name: String? ->
            setTitle(name)
            // Mailbox groups always show a fixed title. Other groups show the name with smiles
            // replaced, sized using the title's font metrics.
            if (groupVM.groupType == GroupType.MAILBOX) {
                binding.groupInfoTitleTV.setText(R.string.mailbox)
            } else {
                binding.groupInfoTitleTV.text = name!!.replaceSmiles(binding.groupInfoTitleTV.paint.fontMetricsInt)
            }
        })

        bind(groupVM.isVerified) { isVerified, update ->
            val icon: Drawable? =
                tintDrawable(
                    R.drawable.ic_verified,
                    ActorStyle.getDarkGreyColor(context)
                )
            // The icon sits after the text on both layouts: on the left edge in RTL and on the
            // right edge otherwise. A non-verified group clears it.
            if (LayoutUtil.isRTL()) {
                binding.groupInfoTitleTV.setCompoundDrawablesWithIntrinsicBounds(
                    if (!isVerified!!) null else icon,
                    null,
                    null,
                    null
                )
            } else {
                binding.groupInfoTitleTV.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    if (!isVerified!!) null else icon,
                    null
                )
            }
        }

        bind(groupVM.membersCount, Consumer { membersCount: Int? ->
            if (groupVM.groupType != GroupType.SHOWCASE) {
                binding.groupInfoSubtitleTV.visible()
                binding.groupInfoSubtitleTV.text =
                    LayoutUtil.formatNumber(messenger().formatter.formatGroupMembers(membersCount!!))
            } else {
                binding.groupInfoSubtitleTV.gone()
            }
        })

        bind(groupVM.about, Consumer { about: String? ->
            if (about.isNullOrEmpty()) {
                binding.groupInfoAboutTV.gone()
            } else {
                binding.groupInfoAboutTV.spanLinks(about)
                binding.groupInfoAboutTV.visible()
            }
        })

        bind(groupVM.parentId, Consumer { parentId: Int? ->
            if (parentId != null) {
                // The parent's name is read once here, not bound. If no view model exists for the
                // parent id, the container keeps its previous visibility.
                val parentGroupVM: GroupVM? = ActorSDKMessenger.groups().getOrNull(parentId.toLong())
                if (parentGroupVM != null) {
                    binding.groupInfoParentNameTV.text = parentGroupVM.name.get()
                    binding.groupInfoParentContainerLL.visible()
                }
            } else {
                binding.groupInfoParentContainerLL.gone()
            }
        })

        bind(groupVM.shortName, Consumer { shortName: String? ->
            if (shortName != null) {
                // A short name "team" shows as "@team". The link row shows the invite prefix
                // followed by "team" only when a prefix is configured.
                binding.groupInfoShortNameTV.text = String.format("@%s", shortName)

                val invitePrefix = ActorSDK.sharedActor().getGroupInvitePrefix()

                if (invitePrefix != null) {
                    binding.groupInfoShortNameLinkTV.text = String.format("%s%s", invitePrefix, shortName)
                    binding.groupInfoShortNameLinkTV.visible()
                } else {
                    binding.groupInfoShortNameLinkTV.gone()
                }
            }
            binding.groupInfoShortNameContainerLL.visibility = if (shortName == null) View.GONE else View.VISIBLE
        })

        bind(groupVM.about, groupVM.shortName) { about: String?, shortName: String? ->
            binding.groupInfoDescriptionContainerLL.visibility = if (about == null && shortName == null) View.GONE else View.VISIBLE
        }

        // Also rebuilds the shortcut list, because admin-only shortcuts are filtered by this same
        // permission.
        bind(groupVM.isCanEditAdmins) { isCan, update -> //If current user is admin then add this field
            if (isCan!!) {
                binding.groupInfoAdministrationTV.setOnClickListener {
                    startActivity(
                        Intent(requireActivity(), GroupAdminActivity::class.java)
                            .putExtra("group_id", chatId)
                    )
                }
                binding.groupInfoBlockedMembersTV.setOnClickListener {
                    startActivity(
                        Intent(requireActivity(), GroupBlockedMembersActivity::class.java)
                            .putExtra("group_id", chatId)
                            .putExtra("show_blocked", true)
                    )
                }
                binding.groupInfoAdministrationTV.visible()
                binding.groupInfoBlockedMembersTV.visible()
            } else {
                binding.groupInfoAdministrationTV.gone()
                binding.groupInfoBlockedMembersTV.gone()
            }

            val groupShortcuts: GroupShortcuts = messenger().groupShortcuts
            val shortcuts: Array<Shortcut>? = groupShortcuts.getShortcuts(requireActivity(), groupVM, "GROUP_INFO")

            // Old badges and rows are dropped before rebuilding, so repeated emissions do not
            // duplicate shortcuts.
            shortcutBadges.clear()
            binding.groupInfoShortcutContainerLL.removeAllViews()

            if (!shortcuts.isNullOrEmpty()) {
                var anyShowUnreadBadge = false

                shortcuts.forEach { shortcut ->
                    if (shortcut.forBrandAdmin && Brand.isJustAdminPermittedToCreate() && !getIsAdmin()) {
                        //Skip
                    } else if (shortcut.forAdmin && !groupVM.isCanEditAdmins.get()) {
                        //Skip
                    } else {
                        val binding = GroupInfoShortcutItemContainerBinding.inflate(layoutInflater, this.binding.groupInfoShortcutContainerLL, false)

                        binding.root.setOnClickListener {
                            // An intent takes precedence. The callback runs only for shortcuts
                            // without one.
                            if (shortcut.intent != null) {
                                startActivity(shortcut.intent)
                            } else if (shortcut.callback != null) {
                                shortcut.callback.apply(requireContext())
                            }
                        }

                        // With an icon, the row is padded 24dp at the start, with 24dp between
                        // icon and text. Without one, the text starts 72dp in.
                        if (shortcut.iconResId != 0) {
                            val drawable = AppCompatResources.getDrawable(requireContext(), shortcut.iconResId)

                            if (LayoutUtil.isRTL()) {
                                binding.shortcutTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                            } else {
                                binding.shortcutTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null, null)
                            }

                            binding.shortcutTitle.compoundDrawablePadding = Screen.dp(24f)
                            LayoutUtil.setPadding(binding.shortcutTitle, Screen.dp(24f), 0, Screen.dp(16f), 0)
                        } else {
                            LayoutUtil.setPadding(binding.shortcutTitle, Screen.dp(72f), 0, Screen.dp(16f), 0)
                        }

                        binding.shortcutTitle.setText(shortcut.titleResId)
                        binding.shortcutTitle.typeface = Fonts.light()

                        if (shortcut.showUnreadBadge) {
                            // The badge view is paired with its message filter so
                            // updateUnreadBadge can count it later. A null filter counts every
                            // message.
                            shortcutBadges.add(Pair(binding.unreadBadge, shortcut.filter))
                            anyShowUnreadBadge = true
                        }

                        this.binding.groupInfoShortcutContainerLL.addView(binding.root)
                    }
                }

                if (anyShowUnreadBadge) {
                    // The display list is fetched once and reused across rebuilds. Without badge
                    // shortcuts the listener is removed and the list released.
                    if (displayList == null) {
                        displayList = messenger().getMessageDisplayList(Peer.group(chatId))
                    }

                    displayList!!.addListener(this)
                    updateUnreadBadge()
                } else {
                    displayList?.removeListener(this)
                    displayList = null
                }

                // Shown only if some shortcut passed the filters. If all were skipped, the
                // container keeps its previous visibility.
                if (this.binding.groupInfoShortcutContainerLL.childCount > 0) {
                    this.binding.groupInfoShortcutContainerLL.visible()
                }
            } else {
                this.binding.groupInfoShortcutContainerLL.gone()
            }
        }

        bind(groupVM.isGuest) { isGuest, update ->
            if (isGuest!! || !groupVM.isCanInviteMembers.get()) {
                binding.groupInfoAddMemberTV.gone()
            } else {
                binding.groupInfoAddMemberTV.visible()
            }
        }

        bind(groupVM.isCanInviteMembers) { isCan, update ->
            if (isCan!! && !groupVM.isGuest.get()) {
                binding.groupInfoAddMemberTV.visible()
            } else {
                binding.groupInfoAddMemberTV.gone()
            }
        }

        bind(groupVM.ext) { ext, update ->
            val data = BaseFragment.getValueFromExt(ext, "admin_data")

            val rawValue = data as? ApiStringValue

            var items: ArrayList<GroupExtAdminData>? = null

            binding.groupInfoExtContainerLL.removeAllViews()

            if (rawValue != null && rawValue.getText().isNotEmpty()) {
                try {
                    val type = object : TypeToken<ArrayList<GroupExtAdminData>>() {}.type
                    // Gson parses the array. Malformed JSON is logged and treated as an empty
                    // list, which hides the container below.
                    items = Gson().fromJson(rawValue.getText(), type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    items = arrayListOf()
                }
            }

            if (items.isNullOrEmpty()) {
                binding.groupInfoExtContainerLL.gone()
            } else {
               binding.groupInfoExtContainerLL.visible()

                for (i in items.indices) {
                    val title = items[i].title
                    val text = items[i].text

                    val binding = ProfileExtItemBinding.inflate(layoutInflater)

                    binding.profileExtTitleTV.setText(title)
                    binding.profileExtValueTV.spanLinks(text)
                    binding.profileExtValueTV.typeface = Fonts.bold()

                    this.binding.groupInfoExtContainerLL.addView(binding.root)
                }

                // After the items, a 1dp divider is appended with 68dp side margins and an 8dp top
                // margin.
                val dv = DividerView(requireContext())
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(1f))
                layoutParams.setMargins(Screen.dp(68f), Screen.dp(8f), Screen.dp(68f), 0)
                binding.groupInfoExtContainerLL.addView(dv, layoutParams)
            }
        }

        bind(groupVM.avatar, Consumer { avatar: Avatar? ->
            binding.groupInfoAvatarAV.unbind()
            binding.groupInfoAvatarAV.bind(groupVM)
        })

        // Rebuilds the shared-content area when member-view permission changes.
        bind(groupVM.isCanViewMembers, false) { isCanViewMembers, update ->
            initSharedContent(isCanViewMembers!!)
        }
    }

    /**
     * Chooses between three layouts. Members of content-sharing group types get tabs: members,
     * when allowed, then media, files, music and voice. Otherwise, if members may be viewed, only
     * the member list is shown and the header scrolls away. In every other case the area is hidden
     * and the header is pinned.
     */
    private fun initSharedContent(isCanViewMember: Boolean) {
        // Group types listed here never get shared-content tabs, even for members.
        val groupNotSharedContent = listOf(GroupType.NETWORK, GroupType.ORGAN, GroupType.SIGNAL, GroupType.SHOWCASE, GroupType.MAILBOX, GroupType.OTHER)

        if (groupVM.isMember().get()!! && !groupNotSharedContent.contains(groupVM.groupType)) {
            val tabs = ArrayList<Tab>()

            if (isCanViewMember) {
                if (memberFragment == null) {
                    memberFragment = MemberFragment()
                }

                tabs.add(Tab(getString(R.string.group_members_header), memberFragment!!))
            }

            val peer = Peer.group(groupVM.id)

            // Peers supporting lazy loading get the lazy media fragments, and all others get the
            // non-lazy variants. The tab order is the same either way.
            if (messenger().supportLazyLoading(peer)) {
                tabs.add(Tab(getString(R.string.sharedContentTabs_media), DefaultMediaFragment.create(peer)))
                tabs.add(Tab(getString(R.string.sharedContentTabs_files), DefaultFilesFragment.create(peer)))
                tabs.add(Tab(getString(R.string.sharedContentTabs_music), DefaultAudioFragment.create(peer)))
                tabs.add(Tab(getString(R.string.sharedContentTabs_voice), DefaultVoiceFragment.create(peer)))
            } else {
                tabs.add(Tab(getString(R.string.sharedContentTabs_media), NonLazyDefaultMediaFragment.create(peer)))
                tabs.add(Tab(getString(R.string.sharedContentTabs_files), NonLazyDefaultFilesFragment.create(peer)))
                tabs.add(Tab(getString(R.string.sharedContentTabs_music), NonLazyDefaultAudioFragment.create(peer)))
                tabs.add(Tab(getString(R.string.sharedContentTabs_voice), NonLazyDefaultVoiceFragment.create(peer)))
            }

            val adapter: TabAdapter = ComposeTabAdapter(childFragmentManager, tabs.toTypedArray())
            val tabsFragment = TabsFragment.create(false, true, 5)
            tabsFragment.onTabSelected(object : TabLayout.OnTabSelectedListener {
                // Tab positions map directly onto the tabs list, and each tab fragment is cast to
                // BaseFragment to notify it of activation.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    (tabs[tab.position].fragment as BaseFragment).onActiveFrag()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    (tabs[tab.position].fragment as BaseFragment).onReactiveFrag()
                }
            })
            tabsFragment.adapter = adapter
            binding.groupInfoSharedContentFL.visible()
            // replace() swaps out any earlier tabs or member fragment, so repeated calls leave one
            // child in the container.
            childFragmentManager.beginTransaction().replace(R.id.groupInfoSharedContentFL, tabsFragment).commit()
        } else if (isCanViewMember) {
            if (memberFragment == null) {
                memberFragment = MemberFragment()
            }

            binding.groupInfoSharedContentFL.visible()
            childFragmentManager.beginTransaction().replace(R.id.groupInfoSharedContentFL, memberFragment!!).commit()
            val layoutParams = binding.groupInfoCTL.layoutParams as AppBarLayout.LayoutParams
            // With only the member list, the collapsing header scrolls away with the content.
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            binding.groupInfoCTL.layoutParams = layoutParams
        } else {
            val layoutParams = binding.groupInfoCTL.layoutParams as AppBarLayout.LayoutParams
            // With nothing below it, the header is fixed in place.
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            binding.groupInfoCTL.layoutParams = layoutParams
            binding.groupInfoSharedContentFL.gone()
        }
    }

    /**
     * Reads the current user's "admin_roles" ext value. The user counts as admin when the text
     * contains "admin" anywhere, so "admin,editor" gives true, and a missing or empty value gives
     * false.
     */
    private fun getIsAdmin(): Boolean {
        val myUser = ActorSDKMessenger.users()[ActorSDKMessenger.myUid().toLong()]

        var isAdmin = false

        val data = BaseFragment.getValueFromExt(myUser.ext.get() as ApiMapValue, "admin_roles")

        if (data != null) {
            val rawValue = data as ApiStringValue

            if (!StringUtil.isNullOrEmpty(rawValue.getText())) {
                isAdmin = rawValue.getText().contains("admin")
            }
        }

        return isAdmin
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The edit action is added only while info editing is allowed. The isCanEditInfo binding
        // invalidates the menu so this is re-evaluated.
        if (groupVM.isCanEditInfo.get()) {
            val item = menu.add(0, R.id.edit, 0, R.string.actor_menu_edit)
            item.setIcon(R.drawable.ic_edit)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.edit) {
            val intent = Intent(context, GroupEditActivity::class.java)
            startActivity(intent.putExtra("group_id", groupVM.id))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Called by the message display list whenever its items change, to recount every badge.
     */
    override fun onCollectionChanged() {
        updateUnreadBadge()
    }

    private fun updateUnreadBadge() {
        val peer = Peer.group(chatId)
        // Badges are copied on the calling thread so the background loop is unaffected if a rebind
        // clears and refills the list meanwhile.
        val badges = shortcutBadges.toList()

        GlobalScope.launch {
            // Items are fetched off the main thread; each badge is then updated on the main
            // dispatcher.
            val items = messenger().moduleContext.messagesModule.getConversationEngine(peer).getItems()

            for (pair in badges) {
                val filter = pair.second

                // With 7 items and a filter matching 3, the badge shows "3". A count of 0 hides
                // the badge.
                val unreadCount = if (filter != null) {
                    items.filter { m -> filter.apply(android.util.Pair(peer, m)) }.size
                } else {
                    items.size
                }

                GlobalScope.launch(Dispatchers.Main) {
                    val badge = pair.first
                    if (unreadCount > 0) {
                        badge.text = unreadCount.toString()
                        badge.visible()
                    } else {
                        badge.gone()
                    }
                }
            }
        }
    }

    /**
     * Checks in order: connection in progress, calls disabled, permissions granted, and then
     * whether another call is active. Only the last branch starts a group call. Missing
     * permissions route through the disclosure screen, whose result re-enters here.
     */
    private fun startCall() {
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
        } else if (!ActorSDK.sharedActor().isCallsEnabled) {
            // Calls are disabled
        } else if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            if (messenger().moduleContext.callsModule.callViewModels.hasActiveCall()) {
                toast(R.string.call_has_active_call_error_toast)
            } else {
                execute(messenger().doGroupCall(groupVM.id))

                AnalyticsEvents.Call.groupVoiceCallStarted()
            }
        } else {
            val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            requestCallPermissions.launch(PermissionDisclosureActivity.launch(requireContext(), permissions, permissions, null))
        }
    }

    /**
     * Badge views of the current shortcuts, each paired with the filter that decides which
     * messages it counts.
     */
    val shortcutBadges = ArrayList<Pair<AppCompatTextView, Function<android.util.Pair<Peer, Message>, Boolean>?>>()

    /**
     * Result of AddMemberActivity. Only RESULT_OK carrying "ADD_MEMBER_KEY" equal to "success"
     * reloads the member list. Any other value is ignored.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("ADD_MEMBER_KEY")?.let {
                when(it) {
                    "success" -> {
                        memberFragment?.reloadMember()
                     }
                }
            }
        }
    }
}
