/*
 * Shows a group's info screen (banner, avatar, title, about text, invite link, notification
 * switch, admin actions, shortcuts, admin-supplied extension rows and a member list) and lets
 * permitted users replace or remove the banner. Setup happens in two passes: onViewCreated runs
 * init once per view to read the group id, fetch the GroupVM, add the hidden picker fragment and
 * attach click listeners, while onResume runs initOnResume, which binds GroupVM values to the
 * views. A new banner flows from the picker through onPhotoCropped and uploadPic to the network
 * module, and the ext binding then re-reads the banner and redraws it through setNetworkBanner.
 * The fields currentBanner, memberFragment and menuItem carry state between these paths.
 */
package im.actor.core.modules.network.controller

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.AndroidMessenger
import im.actor.core.api.ApiFileLocation
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.FileReference
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.network.entity.Banner
import im.actor.core.util.RandomUtils
import im.actor.core.utils.ImageHelper
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.GroupVM
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.runtime.function.Function
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.fragment.preview.ViewAvatarActivity
import im.actor.sdk.controllers.group.AddMemberActivity
import im.actor.sdk.controllers.group.GroupAdminActivity
import im.actor.sdk.controllers.group.GroupBlockedMembersActivity
import im.actor.sdk.controllers.group.GroupEditActivity
import im.actor.sdk.controllers.group.GroupExtAdminData
import im.actor.sdk.controllers.media.sharedmedia.member.controller.MemberFragment
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.tools.MediaPickerCallback
import im.actor.sdk.controllers.tools.MediaPickerFragment
import im.actor.sdk.databinding.FragmentNetworkInfoBinding
import im.actor.sdk.databinding.GroupInfoShortcutItemContainerBinding
import im.actor.sdk.databinding.ProfileExtItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Files
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.report.ReportType
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.replaceSmiles
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.visible
import im.actor.sdk.view.DividerView

import java.io.File

import kotlin.math.abs

import kotlinx.coroutines.launch

/**
 * Implements MediaPickerCallback so that the "picker" child fragment can hand back the cropped
 * image through onPhotoCropped, which starts the banner upload.
 */
class NetworkInfoFragment : BaseViewBindingFragment<FragmentNetworkInfoBinding>(), MediaPickerCallback {
    /**
     * Stays 0 until init reads the "group_id" extra, and also ends up 0 when the activity intent
     * has no such extra.
     */
    private var chatId: Int = 0
    /**
     * Both lateinit values are assigned in init, so any use before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var groupVM: GroupVM
    private lateinit var peer: Peer

    /**
     * Holds the banner currently drawn. The ext binding compares against it to skip re-downloading
     * an unchanged banner, and the banner menu offers "remove" only while it is non-null.
     */
    private var currentBanner: Banner? = null

    /**
     * Counts title taps for the hidden group-id copy in showGroupId; it is never reset while the
     * fragment lives.
     */
    private var showGroupIdClickedCounter = 0

    /**
     * Created lazily and then reused, so every call to initSharedContent puts the same
     * MemberFragment back into the container, and the add-member result can reload it.
     */
    private var memberFragment: MemberFragment? = null

    /**
     * Set only when onCreateOptionsMenu adds the edit item; the toolbar offset listener tints its
     * icon only while it is non-null.
     */
    private var menuItem: MenuItem? = null

    private val shortcutBadges =
        ArrayList<Pair<AppCompatTextView, Function<android.util.Pair<Peer, Message>, Boolean>>>()

    /**
     * Assigned in the init block because registerForActivityResult has to be called before the
     * fragment is created; registering later throws.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * The permission disclosure activity's result code is ignored. Permission is checked again on
     * return, and the camera opens only if it was actually granted, with the same arguments as the
     * direct path.
     */
    private val requestCameraStoragePermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (PermissionDisclosureActivity.hasCameraPermission(context)) {
            findPicker()?.requestPhoto(true, 2f, 1f)
        }
    }

    /**
     * Mirrors the camera launcher: the gallery opens on return only if read/write permission now
     * holds.
     */
    private val requestStoragePermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (PermissionDisclosureActivity.hasReadWritePermission(context)) {
            findPicker()?.requestGalleryImageOnly(true, 2f, 1f)
        }
    }

    init {
        // Members are reloaded only when the add-member screen returns RESULT_OK and its
        // "ADD_MEMBER_KEY" extra equals "success". Every other result is ignored.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                when {
                    it.data?.getStringExtra("ADD_MEMBER_KEY") == "success" -> {
                        memberFragment?.reloadMember()
                    }
                }
            }
        }
        // initOnResume binds again on every resume, so these flags, including unbinding on pause,
        // have to be set before the view exists.
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
        setUnbindOnPause(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentNetworkInfoBinding {
        return FragmentNetworkInfoBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs once per view creation. Bindings to live values wait until onResume.
        init()
    }

    private fun init() {
        // Falls back to 0 when the extra is missing, and that 0 is then used for the GroupVM
        // lookup and the peer.
        chatId = requireActivity().intent.getIntExtra("group_id", 0)
        groupVM = ActorSDKMessenger.groups().get(chatId.toLong())
        peer = Peer.group(chatId)

        // commitNow, not commit, so that findPicker can find the fragment by its "picker" tag
        // straight away, including from the banner menu.
        childFragmentManager.beginTransaction().add(MediaPickerFragment(), "picker").commitNow()

        binding.netInfoAvatarAV.init(Screen.dp(96f), 40f)

        val groupType = groupVM.groupType

        binding.netInfoLeaveTV.setTextColor(requireContext().getColorCompat(R.color.material_red_primary))
        TextViewCompat.setCompoundDrawableTintList(
            binding.netInfoLeaveTV,
            ColorStateList.valueOf(
                requireContext().getColorCompat(
                    R.color.material_red_primary
                )
            )
        )
        // The leave label embeds the formatted group type, so its wording follows
        // groupVM.groupType.
        binding.netInfoLeaveTV.text = getString(R.string.group_leave, LayoutUtil.formatGroupType(context, groupVM.groupType))

        // Banner

        setNetworkBanner(ActorSDKMessenger.messenger().networkModule.getNetworkBanner(peer))

        // Only users allowed to edit admins can open the banner menu. Taps from anyone else return
        // with no feedback.
        binding.netInfoBackgroundFL.setOnClickListener {
            if (!groupVM.isCanEditAdmins.get()) {
                return@setOnClickListener
            }
            val options: Array<CharSequence?>

            // The options are built so that indices 0 and 1 are always camera and gallery, and
            // index 2 (remove) exists only when a banner is shown. The `when` below depends on
            // that fixed order.
            if (currentBanner != null) {
                options = arrayOfNulls(3)
                options[0] = getString(R.string.pick_photo_camera)
                options[1] = getString(R.string.pick_photo_gallery)
                options[2] = getString(R.string.pick_photo_remove)
            } else {
                options = arrayOfNulls(2)
                options[0] = getString(R.string.pick_photo_camera)
                options[1] = getString(R.string.pick_photo_gallery)
            }
            MaterialAlertDialogBuilder(requireActivity())
                .setItems(options) { dialog, which ->
                    when (which) {
                        0 -> {
                            // Without camera permission, the disclosure activity is launched
                            // first, and requestCameraStoragePermission opens the camera after it
                            // returns.
                            if (!PermissionDisclosureActivity.hasCameraPermission(context)) {
                                val permission = PermissionDisclosureActivity.CAMERA_PERMISSION.toTypedArray()
                                requestCameraStoragePermission.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(),
                                        permission,
                                        permission,
                                        null
                                    )
                                )
                            } else {
                                findPicker()?.requestPhoto(true, 2f, 1f)
                            }
                        }
                        1 -> {
                            if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                                val permission = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()
                                // The gallery path passes the read/write permission array as all
                                // three arguments, while the camera path passes null as the third.
                                requestStoragePermission.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(),
                                        permission,
                                        permission,
                                        permission
                                    )
                                )
                            } else {
                                findPicker()?.requestGalleryImageOnly(true, 2f, 1f)
                            }
                        }
                        2 -> {
                            // Sends a null banner to the network module. The view is not changed
                            // here; it changes when the ext binding sees a different banner.
                            execute(ActorSDKMessenger.messenger().networkModule.setNetworkBanner(peer, null))
                        }
                    }
                }
                .showSafe()
        }

        binding.netInfoAvatarAV.setOnClickListener {
            // The avatar viewer opens only when the group actually has an avatar; otherwise the
            // tap does nothing.
            if (groupVM.avatar.get() != null) {
                startActivity(ViewAvatarActivity.viewGroupAvatar(chatId, requireActivity()))
            }
        }

        val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        binding.netInfoLinkLL.setOnClickListener {
            val copiedText = binding.netInfoLinkTV.text.toString()
            clipboardManager.setPrimaryClip(
                ClipData.newPlainText(
                    null, if (copiedText.contains("://")) {
                        copiedText
                    } else {
                        "https://$copiedText"
                    }
                )
            )
            toast(getString(R.string.invite_link_copied))
        }

        binding.netInfoParentContainerLL.setOnClickListener {
            // The parent row becomes visible only after the parentId binding has found the parent
            // group, so this tap normally has an id to open.
            val parentId = groupVM.parentId.get()
            startActivity(Intents.openDialog(Peer.group(parentId), false, context))
        }

        // The initial state is set before the listener is attached, so seeding the switch does not
        // call changeNotificationsEnabled.
        binding.netInfoEnableNotificationsSW.isChecked =
            ActorSDKMessenger.messenger().isNotificationsEnabled(Peer.group(chatId))
        binding.netInfoEnableNotificationsSW.setOnCheckedChangeListener { _, isChecked ->
            ActorSDKMessenger.messenger().changeNotificationsEnabled(
                Peer.group(chatId),
                isChecked
            )
        }
        binding.netInfoNotificationsContLL.setOnClickListener {
            // Tapping the whole row flips the switch, which fires the listener above and saves the
            // new setting.
            binding.netInfoEnableNotificationsSW.isChecked = !binding.netInfoEnableNotificationsSW.isChecked
        }

        binding.netInfoAddMemberTV.setOnClickListener {
            val addMemberIntent = Intent(requireActivity(), AddMemberActivity::class.java)
            addMemberIntent.putExtra("group_id", chatId)
            // Launched through resultLauncher so that a successful add triggers
            // memberFragment.reloadMember.
            resultLauncher.launch(addMemberIntent)
        }

        binding.netInfoReportTV.isVisible = Brand.isReportEnabled()
        binding.netInfoReportTV.setOnClickListener {
            // The brand check is repeated at click time even though visibility already follows it.
            if (Brand.isReportEnabled()) {
                GlobalUtils.reportBottomSheetDialog(
                    requireContext(),
                    0L,
                    groupVM.id,
                    ReportType.GROUP,
                )
            }
        }

        // Shortcuts
        val shortcuts = ActorSDKMessenger.messenger().groupShortcuts.getShortcuts(
            requireActivity(),
            groupVM,
            "GROUP_INFO",
        )
        // Cleared before shortcuts are read, because init runs again whenever the view is
        // recreated.
        shortcutBadges.clear()
        // A null or empty shortcut list hides the whole container.
        if (shortcuts.isNullOrEmpty()) {
            binding.netInfoShortcutContainerLL.gone()
        } else {
            shortcuts.forEach { shortcut ->
                if (shortcut.forAdmin && !groupVM.isCanEditAdmins.get()) {
                    return@forEach
                }

                val shortcutItemBinding = GroupInfoShortcutItemContainerBinding.inflate(
                    layoutInflater,
                    binding.netInfoShortcutContainerLL,
                    false,
                )
                shortcutItemBinding.root.setOnClickListener {
                    when {
                        // An intent takes priority over a callback. A shortcut with neither does
                        // nothing when tapped.
                        shortcut.intent != null -> {
                            startActivity(shortcut.intent)
                        }
                        shortcut.callback != null -> {
                            shortcut.callback.apply(requireContext())
                        }
                    }
                }
                // An iconResId of 0 means "no icon".
                if (shortcut.iconResId != 0) {
                    val icon = AppCompatResources.getDrawable(requireContext(), shortcut.iconResId)

                    // The icon goes on the start side: the right slot in right-to-left layouts and
                    // the left slot otherwise.
                    if (LayoutUtil.isRTL()) {
                        shortcutItemBinding.shortcutTitle.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            icon,
                            null
                        )
                    } else {
                        shortcutItemBinding.shortcutTitle.setCompoundDrawablesWithIntrinsicBounds(
                            icon,
                            null,
                            null,
                            null,
                        )
                    }

                    // With an icon, the title gets 32dp start padding and a 24dp gap between icon
                    // and text. Without one (below), it gets 80dp start padding. The end padding
                    // is 8dp either way.
                    shortcutItemBinding.shortcutTitle.compoundDrawablePadding = Screen.dp(24f)
                    LayoutUtil.setPadding(
                        shortcutItemBinding.shortcutTitle,
                        Screen.dp(32f),
                        0,
                        Screen.dp(8f),
                        0,
                    )
                } else {
                    LayoutUtil.setPadding(
                        shortcutItemBinding.shortcutTitle,
                        Screen.dp(80f),
                        0,
                        Screen.dp(8f),
                        0,
                    )
                }

                shortcutItemBinding.shortcutTitle.setText(shortcut.titleResId)
                shortcutItemBinding.shortcutTitle.typeface = Fonts.light()
                binding.netInfoShortcutContainerLL.addView(shortcutItemBinding.root)
            }

            if (binding.netInfoShortcutContainerLL.childCount > 0) {
                binding.netInfoShortcutContainerLL.visible()
            }
        }


        // Sets the member-list state once from the current permission. Later changes arrive
        // through the isCanViewMembers binding.
        initSharedContent(groupVM.isCanViewMembers.get())

        // The type label sits on a primary-coloured background, so it is white on a dark primary
        // colour and black on a light one.
        if (ActorStyle.isColorDark(ActorStyle.getPrimaryColor(requireContext()))) {
            binding.netInfoTypeTV.setTextColor(Color.WHITE)
        } else {
            binding.netInfoTypeTV.setTextColor(Color.BLACK)
        }

        // Toolbar
        setSupportActionBar(binding.netInfoToolbar)
        supportActionBar?.let { supportActionBar ->
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_back)
        }
        setHomeAsUp(true)
        setShowHome(true)

        // Toolbar transparency
        binding.netInfoAppbarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            if (!isViewBounded()) return@addOnOffsetChangedListener
            // The collapse fraction is |offset| divided by (banner height − half the toolbar
            // height), capped at 1. For example, with a 600px banner and a 160px toolbar the
            // divisor is 520, so an offset of −260 gives 0.5. That becomes alpha 127, and the icon
            // grey is 255−127=128. At −520 or beyond, the toolbar background is fully opaque and
            // day-mode icons turn black.
            val backgroundTransparency = (abs(verticalOffset.toFloat())
                    / (binding.netInfoBackgroundFL.height - (binding.netInfoToolbar.height / 2)))
                .coerceAtMost(1f)

            val transparencyAlpha255 = (255 * backgroundTransparency).toInt()
            val invertedValue = 255 - transparencyAlpha255
            val argb = Color.argb(255, invertedValue, invertedValue, invertedValue)

            // Only the alpha channel changes; the colour is always the theme background colour.
            val backgroundColor = ActorStyle.getBackgroundColor(context)
            val toolbarColor = Color.argb(
                transparencyAlpha255,
                Color.red(backgroundColor),
                Color.green(backgroundColor),
                Color.blue(backgroundColor)
            )
            binding.netInfoToolbar.setBackgroundColor(toolbarColor)
            // Only direct ImageView children of the toolbar, such as the navigation icon, are
            // tinted. In night mode they stay white, whatever the offset.
            binding.netInfoToolbar.children.forEach { view ->
                if (view is ImageView) {
                    if (LayoutUtil.inNightMode(requireContext())) {
                        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(Color.WHITE))
                    } else {
                        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(argb))
                    }
                }
            }
            // The edit icon gets the same tint, but only after onCreateOptionsMenu has set
            // menuItem.
            menuItem?.icon?.let { drawable ->
                if (LayoutUtil.inNightMode(requireContext())) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.WHITE))
                } else {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(argb))
                }
            }
        }

        AnalyticsEvents.Group.groupInfoOpened(groupType)

        binding.netInfoTitleTV.setOnClickListener {
            // Each title tap counts toward the hidden group-id copy.
            showGroupId()
        }
    }

    private fun showGroupId() {
        // Taps 1–10 only raise the counter to 10. The 11th tap, and every tap after it, copies the
        // id and shows a toast.
        if (showGroupIdClickedCounter >= 10) {
            context?.let {
                val clipboardManager = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("GroupId", groupVM.id.toString())
                clipboardManager?.setPrimaryClip(clip)
            }
            toastLong("GroupId copied" + ", GroupId: " + groupVM.id)
        } else {
            showGroupIdClickedCounter++
        }
    }

    private fun initOnResume() {
        // Losing membership closes the screen at once.
        bind(groupVM.isMember) { value: Boolean ->
            if (!value) {
                finishActivity()
            }
        }

        bind(groupVM.isCanEditInfo) {
            // Rebuilds the options menu so that onCreateOptionsMenu adds or drops the edit item to
            // match the new permission.
            requireActivity().invalidateOptionsMenu()
        }

        bind(groupVM.isCanLeave) { value: Boolean ->
            if (value) {
                binding.netInfoLeaveTV.visible()
                // The click listener is re-attached on every true emission. A false emission hides
                // the row but keeps the old listener.
                binding.netInfoLeaveTV.setOnClickListener {
                    MaterialAlertDialogBuilder(requireActivity())
                        .setMessage(
                            getString(
                                R.string.alert_leave_group_message,
                                LayoutUtil.formatGroupType(context, groupVM.groupType), groupVM.name.get()
                            )
                        )
                        .setPositiveButton(R.string.alert_leave_group_yes) { _, _ ->
                            execute(ActorSDKMessenger.messenger().leaveAndDeleteGroup(chatId).then {
                                // Runs only after leaveAndDeleteGroup resolves, returning to the
                                // root screen.
                                ActorSDK.returnToRoot(requireActivity())
                            })
                        }
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show()
                        .setCanceledOnTouchOutside(true)
                }
            } else {
                binding.netInfoLeaveTV.gone()
            }
        }

        bind(groupVM.name) { value: String ->
            setTitle(value)
            // Passes the title's font metrics so that replaced smileys are sized to match the
            // text.
            binding.netInfoTitleTV.text = value.replaceSmiles(binding.netInfoTitleTV.paint.fontMetricsInt)
        }

        bind(groupVM.isVerified) { value: Boolean, _ ->
            val verified = tintDrawable(
                R.drawable.ic_verified,
                ActorStyle.getDarkGreyColor(context)
            )
            // The verified badge goes after the name: in the left slot for right-to-left layouts
            // and in the right slot otherwise. A false value clears it.
            if (LayoutUtil.isRTL()) {
                binding.netInfoTitleTV.setCompoundDrawablesWithIntrinsicBounds(
                    if (value) verified else null,
                    null,
                    null,
                    null
                )
            } else {
                binding.netInfoTitleTV.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    if (value) verified else null,
                    null
                )
            }
        }

        bind(groupVM.membersCount) { value: Int ->
            binding.netInfoSubtitleTV.visible()
            binding.netInfoSubtitleTV.text = LayoutUtil.formatNumber(
                ActorSDKMessenger.messenger().getFormatter().formatGroupMembers(value)
            )
        }

        // The about text and its header are hidden or shown together. Both null and "" count as
        // empty.
        bind(groupVM.about) { value: String? ->
            if (value.isNullOrEmpty()) {
                binding.netInfoAboutTV.gone()
                binding.netInfoInfoTV.gone()
            } else {
                binding.netInfoAboutTV.spanLinks(value)
                binding.netInfoAboutTV.visible()
                binding.netInfoInfoTV.visible()
            }
        }

        // The parent row is shown only when the parent group is found locally. If parentId is set
        // but the group is missing, the row's visibility is left as it was.
        bind(groupVM.parentId) { value: Int? ->
            if (value != null) {
                val parent = ActorSDKMessenger.groups().getOrNull(value.toLong())
                if (parent != null) {
                    binding.netInfoParentNameTV.text = parent.name.get()
                    binding.netInfoParentContainerLL.visible()
                }
            } else {
                binding.netInfoParentContainerLL.gone()
            }
        }

        bind(groupVM.shortName) { value: String? ->
            if (value != null) {
                // For a short name "team", this shows "@team" and, if an invite prefix is
                // configured, the link "<prefix>team". Without a prefix, only the link text is
                // hidden.
                binding.netInfoShortNameTV.text = String.format("@%s", value)
                val invitePrefix = ActorSDK.sharedActor().getGroupInvitePrefix()
                if (invitePrefix != null) {
                    binding.netInfoLinkTV.text = String.format("%s%s", invitePrefix, value)
                    binding.netInfoLinkTV.visible()
                } else {
                    binding.netInfoLinkTV.gone()
                }
            }

            // The link row depends only on whether a short name exists, so it stays visible when
            // the prefix is missing. A short name also marks the group as public.
            binding.netInfoLinkLL.isVisible = value != null

            if (value == null) {
                binding.netInfoTypeTV.setText(R.string.net_info_private)
            } else {
                binding.netInfoTypeTV.setText(R.string.net_info_public)
            }
        }

        // Admin actions, their listeners and the divider follow this permission together.
        bind(groupVM.isCanEditAdmins) { value: Boolean ->
            if (value) {
                binding.netInfoAdministrationTV.setOnClickListener {
                    startActivity(
                        Intent(requireActivity(), GroupAdminActivity::class.java)
                            .putExtra("group_id", chatId)
                    )
                }
                binding.netInfoBlockedMembersTV.setOnClickListener {
                    startActivity(
                        Intent(requireActivity(), GroupBlockedMembersActivity::class.java)
                            .putExtra("group_id", chatId)
                            .putExtra("show_blocked", true)
                    )
                }
                binding.netInfoAdministrationTV.visible()
                binding.netInfoBlockedMembersTV.visible()
                binding.netInfoAdminDivider2.visible()
            } else {
                binding.netInfoAdministrationTV.gone()
                binding.netInfoBlockedMembersTV.gone()
                binding.netInfoAdminDivider2.gone()
            }
        }

        bind(groupVM.isGuest) { value: Boolean ->
            if (!value && groupVM.isCanInviteMembers.get()) {
                binding.netInfoAddMemberTV.visible()
            } else {
                binding.netInfoAddMemberTV.gone()
            }
        }

        bind(groupVM.isCanInviteMembers) {
            if (it && !groupVM.isGuest.get()) {
                binding.netInfoAddMemberTV.visible()
            } else {
                binding.netInfoAddMemberTV.gone()
            }
        }

        bind(groupVM.ext) {
            // Re-reads the banner on every ext change and redraws only when it differs from
            // currentBanner under Banner's equals, which avoids repeated downloads.
            val banner = ActorSDKMessenger.messenger().networkModule.getNetworkBanner(peer)
            if (banner != currentBanner) {
                setNetworkBanner(banner)
            }
        }

        bind(groupVM.ext) { it, _ ->
            val adminValue = BaseFragment.getValueFromExt(it, "admin_data") as? ApiStringValue
            // Cleared first so that repeated ext emissions rebuild the rows instead of appending
            // duplicates.
            binding.networkExtContainerLL.removeAllViews()
            if (adminValue != null && adminValue.text.isNotEmpty()) {
                // Malformed "admin_data" JSON is logged and treated as an empty list, so the
                // section is hidden instead of crashing.
                val dataList: ArrayList<GroupExtAdminData> = try {
                    val type = object : TypeToken<ArrayList<GroupExtAdminData>>() {}.type
                    Gson().fromJson(adminValue.text, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    arrayListOf()
                }
                if (dataList.isNotEmpty()) {
                    binding.networkExtContainerLL.visible()
                    // Both dividers reuse these params, a 1dp line with 68dp side margins and 8dp
                    // top margin, so they frame the rows above and below.
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Screen.dp(1f))
                    layoutParams.setMargins(Screen.dp(68f), Screen.dp(8f), Screen.dp(68f), 0)
                    binding.networkExtContainerLL.addView(
                        DividerView(requireContext()),
                        layoutParams
                    )
                    dataList.forEach {
                        val itemBinding = ProfileExtItemBinding.inflate(layoutInflater)
                        // Each GroupExtAdminData is read positionally: the first component is the
                        // title and the second is the linkified value.
                        val name = it.component1()
                        val value = it.component2()
                        itemBinding.profileExtTitleTV.text = name
                        itemBinding.profileExtValueTV.spanLinks(value)
                        itemBinding.profileExtValueTV.typeface = Fonts.bold()
                        binding.networkExtContainerLL.addView(itemBinding.root)
                    }
                    binding.networkExtContainerLL.addView(
                        DividerView(requireContext()),
                        layoutParams
                    )

                    // Leaves the binding with the section visible. Every other path falls through
                    // to hide it.
                    return@bind
                }
            }
            binding.networkExtContainerLL.gone()
        }

        bind(groupVM.avatar) {
            // Unbinds before binding again so that the avatar view follows the new avatar instead
            // of keeping the old subscription.
            binding.netInfoAvatarAV.unbind()
            binding.netInfoAvatarAV.bind(groupVM)
        }

        // Re-applies the member-list state whenever the view-members permission changes.
        bind(groupVM.isCanViewMembers, false) { value, _ ->
            initSharedContent(value)
        }
    }

    /**
     * Shows or hides the members header, divider and container together. When shown, the same
     * memberFragment instance is put into the container on every call.
     */
    private fun initSharedContent(canViewMember: Boolean) {
        if (canViewMember) {
            binding.netInfoMembersTV.visible()
            binding.netInfoMembersDivider2.visible()
            if (memberFragment == null) {
                memberFragment = MemberFragment()
            }
            // Uses commit rather than commitNow, so the replacement takes effect asynchronously
            // after this returns.
            childFragmentManager.beginTransaction()
                .replace(R.id.netInfoSharedContentFL, memberFragment!!).commit()
            binding.netInfoSharedContentFL.visible()
        } else {
            binding.netInfoMembersTV.gone()
            binding.netInfoMembersDivider2.gone()
            binding.netInfoSharedContentFL.gone()
        }
    }

    private fun findPicker(): MediaPickerFragment? {
        // The tag must match the "picker" tag used in init. The result is null if that fragment is
        // absent.
        return childFragmentManager.findFragmentByTag("picker") as? MediaPickerFragment?
    }

    override fun onPhotoCropped(path: String?) {
        // Every cropped image goes straight to the banner upload with the default "jpg" postfix.
        uploadPic(path)
    }

    /**
     * Only a "gif" postfix uploads the original file. Any other postfix decodes the image and
     * re-encodes it into a temp file of that type. A blank or null path shows an error toast.
     */
    private fun uploadPic(path: String?, postfix: String = "jpg") {
        val rid = RandomUtils.nextRid()
        if (path.isNullOrBlank()) {
            toast(R.string.showcase_banner_image_error)
            return
        }
        val file: File
        if (postfix == "gif") {
            file = File(path)
        } else {
            // A failed decode or a missing temp file ends the upload silently, with no toast.
            val bmp = ImageHelper.loadOptimizedHQ(path) ?: return
            val tempPath = Files.getExternalTempFile("image", postfix) ?: return
            ImageHelper.save(bmp, tempPath, postfix)
            file = File(tempPath)
        }

        // The promise resolves with (fileId, accessHash) from onUploaded. It fails on a size-limit
        // error, on any other unsuccessful start, or when the file is missing. The upload callback
        // is bound before uploadFile runs, so the completion cannot be missed.
        execute(Promise<Pair<Long, Long>> { promise ->
            if (file.exists()) {
                ActorSDKMessenger.messenger()
                    .bindRawUploadFile(rid, object : UploadFileCallback {
                        override fun onNotUploading() {}
                        override fun onUploading(progress: Float) {}
                        override fun onUploaded(fileId: Long, accessHash: Long) {
                            promise.result(Pair(fileId, accessHash))
                        }
                    })
                val res = ActorSDKMessenger.messenger()
                    .uploadFile(rid, file.path, file.name)
                // uploadFile's result only reports whether the upload started. Success means
                // waiting for onUploaded to resolve the promise.
                if (!res.isSuccess && res.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                    promise.tryError(AndroidMessenger.FileSizeLimitException())
                } else if (!res.isSuccess) {
                    promise.tryError(RuntimeException("Upload failed"))
                }
            } else {
                promise.tryError(RuntimeException("File not found"))
            }
        }).then {
            // Saves the uploaded file as the new banner: id, access hash, name and the file length
            // cut to Int. The view changes later, through the ext binding.
            execute(
                ActorSDKMessenger.messenger().networkModule.setNetworkBanner(
                    peer,
                    Banner(
                        it.first,
                        it.second,
                        file.name,
                        file.length().toInt()
                    )
                )
            )
        }.failure {
            // The size-limit failure has its own message; other failures show a generic error.
            if (it is AndroidMessenger.FileSizeLimitException) {
                // A size-limit failure gets its own message and every other failure gets the
                // generic error.
                toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
            } else {
                toast(R.string.error)
            }
        }
    }

    /**
     * Records the banner first, so the ext binding compares later emissions against it.
     */
    private fun setNetworkBanner(banner: Banner?) {
        currentBanner = banner
        // A banner is downloaded only if it has a non-blank file name and a non-zero size. A null
        // banner, or one with size 0, falls through to the empty placeholder.
        if (banner != null && !banner.fileName.isNullOrBlank() && banner.fileSize != 0) {
            bindFile(
                FileReference(
                    ApiFileLocation(
                        banner.fileId, banner.accessHash
                    ), banner.fileName, banner.fileSize
                ),
                true,
                object : FileVMCallback {
                    override fun onNotDownloaded() {}
                    override fun onDownloading(progress: Float) {}
                    override fun onDownloaded(reference: FileSystemReference) {
                        // Runs in lifecycleScope, on its main dispatcher, so the background is set
                        // on the main thread. If decoding fails, the current background is kept.
                        lifecycleScope.launch {
                            BitmapFactory.decodeFile(reference.descriptor)?.let {
                                binding.netInfoBackgroundFL
                                    .background = BitmapDrawable(resources, it)
                            }
                        }
                    }
                })
        } else {
            // The placeholder is a layer drawable whose networkBackgroundBanner layer is
            // recoloured to the theme's primary colour.
            val layers = AppCompatResources.getDrawable(
                requireContext(), R.drawable.network_empty_banner
            ) as LayerDrawable?
            val drawable = layers?.findDrawableByLayerId(R.id.networkBackgroundBanner) as ColorDrawable
            drawable.color = ActorStyle.getPrimaryColor(requireContext())
            binding.netInfoBackgroundFL.background = layers
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-creates all GroupVM bindings on each resume.
        initOnResume()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The edit item is added only with edit-info permission. The isCanEditInfo binding
        // invalidates the menu so that this runs again after a change.
        if (groupVM.isCanEditInfo.get()) {
            menuItem = menu.add(0, R.id.edit, 0, R.string.actor_menu_edit).also {
                it.setIcon(R.drawable.ic_edit)
            }
            // Always shown on the toolbar, so the offset listener can tint its icon along with the
            // other toolbar icons.
            menuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.edit) {
            val intent = Intent(context, GroupEditActivity::class.java)
            // Opens the editor for this group, passing its id as "group_id", and marks the
            // selection as handled.
            startActivity(intent.putExtra("group_id", groupVM.id))
            true
        } else super.onOptionsItemSelected(item)
    }
}
