/*
 * Shows the info screen for one project group: init(), run from onViewCreated, reads the group id
 * from the hosting activity's intent, loads its GroupVM and sets up click handlers and the
 * shortcut rows once. onResume then binds the view model's values (name, members, permissions, ext
 * data, avatar) to the views, so they are registered again each time the fragment resumes. The
 * shared-content tabs are built by initSharedContent, first from init() and again whenever the
 * members-visibility permission changes. groupVM must be set by init() before onResume or the
 * options menu read it.
 */
package im.actor.core.modules.project.controller

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.groups.GroupShortcuts
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.function.Function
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
import im.actor.sdk.controllers.group.AddMemberActivity
import im.actor.sdk.controllers.group.GroupEditActivity
import im.actor.sdk.controllers.group.GroupExtAdminData
import im.actor.sdk.controllers.media.sharedmedia.audio.controller.DefaultAudioFragment
import im.actor.sdk.controllers.media.sharedmedia.audio.controller.NonLazyDefaultAudioFragment
import im.actor.sdk.controllers.media.sharedmedia.file.controller.DefaultFilesFragment
import im.actor.sdk.controllers.media.sharedmedia.file.controller.NonLazyDefaultFilesFragment
import im.actor.sdk.controllers.media.sharedmedia.media.controller.DefaultMediaFragment
import im.actor.sdk.controllers.media.sharedmedia.media.controller.NonLazyDefaultMediaFragment
import im.actor.sdk.controllers.media.sharedmedia.member.controller.MemberFragment
import im.actor.sdk.controllers.media.sharedmedia.voice.controller.DefaultVoiceFragment
import im.actor.sdk.controllers.media.sharedmedia.voice.controller.NonLazyDefaultVoiceFragment
import im.actor.sdk.databinding.FragmentProjectInfoBinding
import im.actor.sdk.databinding.GroupInfoShortcutItemContainerBinding
import im.actor.sdk.databinding.ProfileExtItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.report.ReportType
import im.actor.sdk.view.DividerView
import im.actor.sdk.util.replaceSmiles
import im.actor.sdk.util.visible
import im.actor.sdk.util.gone
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.getColorCompat

/**
 * Fragment backed by FragmentProjectInfoBinding; the inflated binding is reached through the base
 * class's binding property.
 */
class ProjectInfoFragment : BaseViewBindingFragment<FragmentProjectInfoBinding>() {

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentProjectInfoBinding {
        return FragmentProjectInfoBinding.inflate(layoutInflater, container, false)
    }

    /**
     * Assigned only in init(); reading it earlier throws UninitializedPropertyAccessException, so
     * onResume and onCreateOptionsMenu depend on onViewCreated having run first.
     */
    private lateinit var groupVM: GroupVM
    /**
     * Holds the members tab from the latest initSharedContent call that allowed members; the
     * add-member result reloads it, and it stays null while no such call has happened.
     */
    private var memberFragment: MemberFragment? = null
    /**
     * Group id taken from the activity's "group_id" extra; 0 if the extra is absent.
     */
    private var chatId: Int = 0
    /**
     * Counts title taps; showGroupId copies the id once this reaches 10.
     */
    private var showGroupIdClickedCounter = 0
    /**
     * Pairs a shortcut text view with a predicate over a peer/message pair; init() clears it
     * before the shortcut rows are built.
     */
    private val shortcutBadges = ArrayList<Pair<AppCompatTextView, Function<android.util.Pair<Peer, Message>, Boolean>>>()

    /**
     * Runs at construction, so these base-fragment flags are set before any lifecycle callback.
     */
    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
        setUnbindOnPause(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Registered as a property initializer so registration happens before the fragment starts, as
     * the Activity Result API requires; results other than RESULT_OK, or without data, are
     * ignored.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    if (data.getStringExtra("ADD_MEMBER_KEY") == "success")
                        memberFragment?.reloadMember()
                }
            }
        }

    private fun init() {
        chatId = requireActivity().intent.getIntExtra("group_id", 0)
        // The Int id is widened to Long for the groups lookup.
        groupVM = ActorSDKMessenger.groups().get(chatId.toLong())

        binding.projectInfoAvatarAV.init(Screen.dp(96f), 40f)

        val groupType = groupVM.groupType

        // The leave row is colored red for both its text and its compound drawable; its label is
        // filled with the formatted group type.
        binding.projectInfoParentIconIV.setImageResource(R.drawable.ic_google_circles_communities_white_24dp)
        binding.projectInfoLeaveTV.setTextColor(getColorCompat(requireContext(), R.color.material_red_primary))
        TextViewCompat.setCompoundDrawableTintList(binding.projectInfoLeaveTV, ColorStateList.valueOf(  getColorCompat(requireContext(), R.color.material_red_primary)))
        binding.projectInfoLeaveTV.text = getString(R.string.group_leave, LayoutUtil.formatGroupType(
            context, groupVM.groupType))

        //basic info arrow click
        binding.basicInfoArrow.setOnClickListener {
            // The arrow's rotation doubles as the expanded flag: 0 means collapsed, so a tap
            // expands and turns it to 180; any other angle collapses and returns it to 0. The
            // shortName/parentId binding in onResume reads the same 180 value to restore the
            // container.
            if (binding.basicInfoArrow.rotation == 0f) {
                ViewUtils.expand(binding.projectInfoDescriptionContainerLL)
                ViewUtils.rotateTo(binding.basicInfoArrow, 180)
            } else {
                ViewUtils.collapse(binding.projectInfoDescriptionContainerLL)
                ViewUtils.rotateTo(binding.basicInfoArrow, 0)
            }

        }

        binding.projectInfoAvatarAV.setOnClickListener {
            // The avatar viewer opens only when the group has an avatar; taps are ignored
            // otherwise.
            if (groupVM.avatar.get() != null) {
                startActivity(
                    ViewAvatarActivity.viewGroupAvatar(
                        chatId,
                        requireActivity()
                    )
                )
            }
        }

        //short name copy to clip board
        val clip = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Copies the text as displayed, which the shortName binding sets as "@" plus the name, so
        // the prefix is included.
        binding.projectInfoShortNameContainerLL.setOnClickListener {
            clip.setPrimaryClip(
                ClipData.newPlainText(
                    null,
                    binding.projectInfoShortNameTV.text.toString()
                )
            )
            toast(getString(R.string.toast_username_copied))
        }

        //short name link copy to clip board
        binding.projectInfoShortNameLinkContainerLL.setOnClickListener {
            var link = binding.projectInfoShortNameLinkTV.text.toString()
            //Fix link
            if (!link.contains("://")) {
                link = "https://$link"
            }
            clip.setPrimaryClip(ClipData.newPlainText(null, link))
            toast(getString(R.string.invite_link_copied))
        }

        //Open parent community
        binding.projectInfoParentContainerLL.setOnClickListener {
            // The parent row is made visible only when parentId is non-null and the parent group
            // was found, so the !! holds whenever the row can be tapped.
            startActivity(
                Intents.openDialog(
                    im.actor.core.entity.Peer.group(
                        groupVM.parentId.get()!!
                    ), false, context
                )
            )
        }

        // The initial state is set before the listener below is attached, so it does not call
        // changeNotificationsEnabled with the value just read.
        binding.projectInfoEnableNotificationsSW.isChecked =
            ActorSDKMessenger.messenger().isNotificationsEnabled(
                im.actor.core.entity.Peer.group(
                    chatId
                )
            )
        binding.projectInfoEnableNotificationsSW.setOnCheckedChangeListener { _, isChecked ->
            ActorSDKMessenger.messenger().changeNotificationsEnabled(
                im.actor.core.entity.Peer.group(
                    chatId
                ), isChecked
            )
        }

        // Tapping the row flips the switch, which fires the switch listener and stores the new
        // setting.
        binding.projectInfoNotificationsContLL.setOnClickListener {
            binding.projectInfoEnableNotificationsSW.isChecked =
                !binding.projectInfoEnableNotificationsSW.isChecked
        }

        binding.projectInfoAddMemberTV.setOnClickListener {
            val i = Intent(requireActivity(), AddMemberActivity::class.java).apply {
                putExtra("group_id", (chatId))
            }
            // Launched through resultLauncher so a successful add reloads the members tab.
            resultLauncher.launch(i)
        }

        // Report is both hidden and guarded in the handler by the same brand flag.
        binding.projectInfoReportTV.isVisible = Brand.isReportEnabled()
        binding.projectInfoReportTV.setOnClickListener {
            if (Brand.isReportEnabled()) {
                GlobalUtils.reportBottomSheetDialog(
                    requireContext(),
                    0L,
                    groupVM.id,
                    ReportType.GROUP
                )
            }
        }

        //Shortcuts
        val groupShortcuts: GroupShortcuts = ActorSDKMessenger.messenger().groupShortcuts
        // Shortcuts are requested for the "GROUP_INFO" placement with the current group's view
        // model.
        val shortcuts = groupShortcuts.getShortcuts(requireActivity(), groupVM, "GROUP_INFO")

        //Project progress
        binding.projectInfoProjectProgressLL.visible()
        // replace, not add, so the progress fragment is not stacked if init() runs again.
        childFragmentManager.beginTransaction()
            .replace(R.id.projectInfoProjectProgressContainerFL, ProjectProgressFragment()).commit()

        shortcutBadges.clear()
        if (shortcuts != null && shortcuts.isNotEmpty()) {
            for (shortcut in shortcuts) {
                // Reduces to: show the shortcut unless it is admin-only and the user cannot edit
                // admins.
                if ((
                            !shortcut.forAdmin
                                    || (shortcut.forAdmin && groupVM.isCanEditAdmins.get())
                            )
                ) {

                    // This local binding shadows the fragment's; this.binding below refers to the
                    // fragment's own layout, while the unqualified name means the shortcut row.
                    val binding = GroupInfoShortcutItemContainerBinding.inflate(
                        layoutInflater,
                        this.binding.projectInfoShortcutContainerLL,
                        false
                    )

                    binding.root.setOnClickListener { onShortcutClicked(shortcut, this, it) }

                    val textView = binding.shortcutTitle

                    // With an icon, it sits on the start side (right in RTL, left otherwise) with
                    // a 24dp gap and 32dp/8dp padding; without one, the title gets 80dp/8dp
                    // padding instead.
                    if (shortcut.iconResId != 0) {
                        val drawable = AppCompatResources.getDrawable(requireContext(), shortcut.iconResId)
                        if (LayoutUtil.isRTL) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                        } else {
                            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        }
                        textView.compoundDrawablePadding = Screen.dp(24f)
                        LayoutUtil.setPadding(textView, Screen.dp(32f), 0, Screen.dp(8f), 0)
                    } else {
                        LayoutUtil.setPadding(textView, Screen.dp(80f), 0, Screen.dp(8f), 0)
                    }
                    textView.setText(shortcut.titleResId)

                    textView.typeface = Fonts.light()

                    this.binding.projectInfoShortcutContainerLL.addView(binding.root)


                }
            }

            // Only rows that passed the admin filter were added, so the container is shown just
            // when at least one remains; with zero it keeps its layout visibility.
            if (this.binding.projectInfoShortcutContainerLL.childCount > 0) {
                binding.projectInfoShortcutContainerLL.visible()
            }

        } else {
            binding.projectInfoShortcutContainerLL.gone()
        }

        // Builds the tabs from the permission's current value; onResume rebuilds them when it
        // changes.
        initSharedContent(
            groupVM.isCanViewMembers.get()!!
        )

        AnalyticsEvents.Group.groupInfoOpened(groupType)

        // Elevation is on only while the bar is partly collapsed: e.g. height 300, offset -120
        // gives elevation; offset 0 (fully expanded) or -300 (fully collapsed) removes it.
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            //  Vertical offset == 0 indicates appBar is fully expanded.
            if (verticalOffset != 0 && Math.abs(verticalOffset) != appBarLayout.height) {
                changeElevation(true)
            } else {
                changeElevation(false)
            }
        })
        // Title taps feed the hidden group-id copy in showGroupId.
        binding.projectInfoTitleTV.setOnClickListener {
            showGroupId()
        }

    }

    /**
     * An intent takes priority over a callback; a shortcut with neither does nothing.
     */
    private fun onShortcutClicked(shortcut: Shortcut, controller: ProjectInfoFragment, v: View) {
        if (shortcut.intent != null) {
            startActivity(shortcut.intent)
        } else if (shortcut.callback != null) {
            shortcut.callback.apply(requireContext())
        }
    }

    /**
     * Taps 1 to 10 only raise the counter to 10; from the 11th tap on, every tap copies the id and
     * shows it in a long toast. The counter is never reset while the fragment lives.
     */
    private fun showGroupId() {
        if (showGroupIdClickedCounter >= 10) {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip =
                ClipData.newPlainText("GroupId", groupVM.id.toString())
            clipboard?.setPrimaryClip(clip)
            toastLong("GroupId copied, GroupId: " + groupVM.id)
        } else {
            showGroupIdClickedCounter++
        }
    }

    override fun onResume() {
        super.onResume()

        // The screen closes as soon as the user stops being a member.
        bind(groupVM.isMember) { isMember -> // If not member finish activity
            if (!isMember) {
                finishActivity()
            }
        }
        // Rebuilds the menu so onCreateOptionsMenu re-reads isCanEditInfo and adds or drops the
        // edit item.
        bind(groupVM.isCanEditInfo) { canEdit -> requireActivity().invalidateOptionsMenu() }
        // The leave handler is attached only while leaving is allowed; the dialog names the group
        // type and group name.
        bind(groupVM.isCanLeave) { canLeave ->
            if (canLeave) {
                binding.projectInfoLeaveTV.visible()
                binding.projectInfoLeaveTV.setOnClickListener {
                    val builder = MaterialAlertDialogBuilder(requireActivity())
                    builder.setMessage(getString(
                        R.string.alert_leave_group_message,
                        LayoutUtil.formatGroupType(context, groupVM.groupType),
                        groupVM.name.get()))
                        .setPositiveButton(R.string.alert_leave_group_yes) { dialog, which ->
                            execute(
                                ActorSDKMessenger.messenger().leaveAndDeleteGroup(chatId).then {
                                    // Runs after leaveAndDeleteGroup completes, sending the user
                                    // back to the root screen.
                                    ActorSDK.returnToRoot(requireActivity())
                                })
                        }
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show()
                        .setCanceledOnTouchOutside(true)

                }

            } else {
                binding.projectInfoLeaveTV.gone()
            }
        }

        // Name
        bind(groupVM.name) { s ->
            setTitle(s)
            // Emoji replacement receives the title's font metrics; a null name sets null text.
            binding.projectInfoTitleTV.text = s?.replaceSmiles(binding.projectInfoTitleTV.paint.fontMetricsInt)
        }
        // Verified Icon
        bind(groupVM.isVerified) { v ->

            val verifiedIcon = tintDrawable(
                R.drawable.ic_verified,
                ActorStyle.getDarkGreyColor(context)
            )
            // The verified icon goes in the first drawable slot for RTL and the third for LTR, so
            // it sits after the name in both directions; false clears it.
            if (LayoutUtil.isRTL) {
                binding.projectInfoTitleTV.setCompoundDrawablesWithIntrinsicBounds(
                    if (!v) null else verifiedIcon,
                    null, null, null
                )
            } else {
                binding.projectInfoTitleTV.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    if (!v) null else verifiedIcon,
                    null
                )
            }

        }

        // Members Count
        bind(groupVM.membersCount) { integer ->
            binding.projectInfoSubtitleTV.visible()
            // Shows the formatter's member-count text, passed through LayoutUtil.formatNumber.
            binding.projectInfoSubtitleTV.text = LayoutUtil.formatNumber(
                ActorSDKMessenger.messenger().formatter.formatGroupMembers(integer!!)
            )
        }

        // Description
        bind(groupVM.about) { value ->
            if (value == null || value.isEmpty()) {
                // Null or empty descriptions hide the about text; otherwise links in it are made
                // clickable.
                binding.projectInfoAboutTV.gone()
            } else {
                binding.projectInfoAboutTV.spanLinks(value)
                binding.projectInfoAboutTV.visible()
            }
        }

        //Parent group
        bind(groupVM.parentId) { pId ->
            if (pId != null) {
                // If the parent group is not loaded locally, the row is left in its current state.
                val parentGroup = ActorSDKMessenger.groups().getOrNull(pId.toLong())
                if (parentGroup != null) {
                    binding.projectInfoParentNameTV.text = parentGroup.name.get()
                    binding.projectInfoParentContainerLL.visible()
                }
            } else {
                binding.projectInfoParentContainerLL.gone()
            }
        }


        // Short Name
        bind(groupVM.shortName) { shortName ->
            if (shortName != null) {
                // Shown as "@" plus the name; the link below is the app's invite prefix followed
                // by the name.
                binding.projectInfoShortNameTV.text = String.format("@%s", shortName)
                val inviteLink = ActorSDK.sharedActor().groupInvitePrefix
                if (inviteLink != null) {
                    binding.projectInfoShortNameLinkTV.text =
                        String.format("%s%s", inviteLink, shortName)
                    binding.projectInfoShortNameLinkTV.visible()
                } else {
                    // Without an invite prefix the link text is hidden, while its container is
                    // still shown below whenever a short name exists.
                    binding.projectInfoShortNameLinkTV.gone()
                }
            }
            binding.projectInfoShortNameContainerLL.isVisible = shortName != null
            binding.projectInfoShortNameLinkContainerLL.isVisible = (shortName != null)
        }

        // Re-evaluated when either value changes: with nothing to expand the arrow is hidden;
        // otherwise the details container follows the arrow's rotation (180 means expanded),
        // restoring the state after a resume.
        bind(groupVM.shortName, groupVM.parentId) { shortName, parentId ->
            if (shortName == null && parentId == null)
                binding.basicInfoArrow.isVisible = false
            else {
                binding.basicInfoArrow.isVisible = true
                if (binding.basicInfoArrow.rotation == (180f))
                    binding.projectInfoDescriptionContainerLL.isVisible = true
                else
                    binding.projectInfoDescriptionContainerLL.isVisible = false
            }
        }

        // With admin rights each settings row opens its screen; without, all five rows are hidden.
        // The true branch does not change their visibility.
        bind(groupVM.isCanEditAdmins) { isCanEditAdmins ->
            if (isCanEditAdmins) {
                binding.projectInfoAdministrationTV.setOnClickListener {
                    startActivity(ProjectIntents.openAdministrative(requireActivity()))
                }
                binding.projectInfoGeneralSettingsTV.setOnClickListener {
                    startActivity(ProjectIntents.openGeneralSetting(requireActivity()))
                }
                binding.projectInfoAdvancedSettingsTV.setOnClickListener {
                    startActivity(ProjectIntents.openAdvancedSetting(requireActivity()))
                }
                binding.projectInfoListsTV.setOnClickListener {
                    startActivity(ProjectIntents.openSettingsTaskLists(requireActivity()))
                }
                binding.projectInfoTagsTV.setOnClickListener {
                    startActivity(ProjectIntents.openSettingsTags(requireActivity()))
                }
            } else {
                binding.projectInfoAdministrationTV.gone()
                binding.projectInfoGeneralSettingsTV.gone()
                binding.projectInfoAdvancedSettingsTV.gone()
                binding.projectInfoListsTV.gone()
                binding.projectInfoTagsTV.gone()
            }
        }

        // This binding and the next compute the same rule from both values, so a change to either
        // updates the button: visible only for a non-guest who may invite.
        bind(groupVM.isGuest) { isGuest ->
            if (!isGuest && groupVM.isCanInviteMembers.get()) {
                binding.projectInfoAddMemberTV.visible()
            } else
                binding.projectInfoAddMemberTV.gone()
        }

        bind(groupVM.isCanInviteMembers) { canInviteMembers ->
            if (canInviteMembers && !groupVM.isGuest.get()) {
                binding.projectInfoAddMemberTV.visible()
            } else {
                binding.projectInfoAddMemberTV.gone()
            }
        }

        // Ext
        bind(groupVM.ext) { ext, _ ->
            val adminsVal = getValueFromExt(ext, "admin_data")
            val adminStringValue = if (adminsVal is ApiStringValue) {
                adminsVal
            } else {
                null
            }

            // Cleared first so each ext update rebuilds the rows rather than appending duplicates.
            binding.projectExtContainerLL.removeAllViews()
            if (adminStringValue != null && adminStringValue.text.isNotEmpty()) {
                // Malformed JSON or a null parse result (the !! throws, caught here) yields an
                // empty list, which hides the container.
                val adminLists = try {
                    val type = object : TypeToken<ArrayList<GroupExtAdminData?>?>() {}.type
                    Gson().fromJson<ArrayList<GroupExtAdminData>>(adminStringValue.text, type)!!
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ArrayList<GroupExtAdminData>()
                }

                if (adminLists.isNotEmpty()) {
                    binding.projectExtContainerLL.visible()
                    for (a in adminLists) {
                        // The first two components of each entry become the row's title and linked
                        // value.
                        val (text, name) = a

                        val itemBinding = ProfileExtItemBinding.inflate(layoutInflater)

                        itemBinding.profileExtTitleTV.text = text
                        itemBinding.profileExtValueTV.spanLinks(name)
                        itemBinding.profileExtValueTV.typeface = Fonts.bold()

                        binding.projectExtContainerLL.addView(itemBinding.root)
                    }
                    // After the rows, one 1dp divider is added with 68dp side margins and an 8dp
                    // top margin.
                    val dividerLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Screen.dp(1f)
                    )
                    dividerLayoutParams.setMargins(Screen.dp(56f + 12f), Screen.dp(8f), Screen.dp(56f + 12f), 0)
                    binding.projectExtContainerLL.addView(DividerView(requireContext()), dividerLayoutParams)
                } else {
                    binding.projectExtContainerLL.gone()
                }
            } else {
                binding.projectExtContainerLL.gone()
            }
        }

        // Avatar
        bind(groupVM.avatar) {
            // Each avatar change detaches the view and binds it again to the whole group view
            // model.
            binding.projectInfoAvatarAV.unbind()
            binding.projectInfoAvatarAV.bind(groupVM)
        }

        // Rebuilds the tab set whenever the members-visibility permission changes.
        bind(groupVM.isCanViewMembers, false) { canViewMembers, _ ->
            initSharedContent(
                canViewMembers
            )
        }

    }

    /**
     * Builds the tab list: a members tab first when allowed, then media, files, music and voice,
     * using the lazy or non-lazy fragments depending on whether the messenger supports lazy
     * loading for this group. Tab positions therefore shift: with members, position 1 is media;
     * without, position 0 is.
     */
    private fun initSharedContent(canViewMember: Boolean) {
        val fragments = ArrayList<Tab>()
        if (canViewMember) {
            memberFragment = MemberFragment()
            fragments.add(Tab(getString(R.string.group_members_header), memberFragment!!))
        }

        val peer = Peer.group(groupVM.id)
        if (ActorSDKMessenger.messenger().supportLazyLoading(peer)) {
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_media),
                    DefaultMediaFragment.create(peer)
                )
            )
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_files),
                    DefaultFilesFragment.create(peer)
                )
            )
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_music),
                    DefaultAudioFragment.create(peer)
                )
            )
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_voice),
                    DefaultVoiceFragment.create(peer)
                )
            )
        } else {
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_media),
                    NonLazyDefaultMediaFragment.create(peer)
                )
            )
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_files),
                    NonLazyDefaultFilesFragment.create(peer)
                )
            )
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_music),
                    NonLazyDefaultAudioFragment.create(peer)
                )
            )
            fragments.add(
                Tab(
                    getString(R.string.sharedContentTabs_voice),
                    NonLazyDefaultVoiceFragment.create(peer)
                )
            )
        }
        val tabsFragment = TabsFragment.create(false, true, 5)
        tabsFragment.onTabSelected(object : TabLayout.OnTabSelectedListener {
            // Indexes the same list given to the adapter, so positions match; every tab fragment
            // must be a BaseFragment or this cast throws.
            override fun onTabSelected(tab: TabLayout.Tab) {
                (fragments[tab.position].fragment as BaseFragment).onActiveFrag()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                (fragments[tab.position].fragment as BaseFragment).onReactiveFrag()
            }
        })
        tabsFragment.setAdapter(
            ComposeTabAdapter(
                childFragmentManager,
                fragments.toTypedArray()
            ) as TabAdapter?
        )
        // Replacing the container drops the previous tabs fragment, so rebuilding does not
        // duplicate tabs.
        childFragmentManager.beginTransaction().replace(R.id.projectInfoSharedContentFL, tabsFragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Edit is offered only with edit rights; the isCanEditInfo binding invalidates the menu so
        // this runs again on change.
        if (groupVM.isCanEditInfo.get()!!) {
            menu.add(Menu.NONE, R.id.edit, Menu.NONE, R.string.actor_menu_edit)
                .setIcon(R.drawable.ic_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the group editor for this group's id and consumes the event; other items go to the
        // base class.
        if (item.itemId == R.id.edit) {
            startActivity(
                Intent(context, GroupEditActivity::class.java).putExtra(
                    "group_id",
                    groupVM.id
                )
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
