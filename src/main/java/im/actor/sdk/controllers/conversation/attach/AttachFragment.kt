/*
 * Builds and runs the attachment bottom sheet of a conversation, whose tabs cover gallery, file,
 * location and contact pickers, and sends what the user picks to the peer named in the fragment
 * arguments. onCreate reads the arguments into parentId, forcePublic, receiverUserId and the extra
 * map, and every send call passes these along with currentQuote. onViewCreated wires a TabLayout
 * to a ViewPager2 whose pages come from the menus list, adds a headless MediaPickerFragment, and
 * sets up the sheet behavior, which must exist before show or hide are called. Picker results come
 * back through the MediaPickerCallback methods or activity results; each successful send clears
 * the quote, tells the target fragment through InputBarCallback and hides the sheet.
 */
package im.actor.sdk.controllers.conversation.attach

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import im.actor.core.api.ApiBoolValue
import im.actor.core.api.ApiLongValue
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.PhoneBookContact
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.runtime.bser.BserWriter
import im.actor.runtime.bser.DataOutput
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.conversation.inputbar.InputBarCallback
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.tools.MediaPickerCallback
import im.actor.sdk.controllers.tools.MediaPickerFragment
import im.actor.sdk.databinding.AttachMenuItemBinding
import im.actor.sdk.databinding.FragmentAttachBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.SDKFeatures
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.ViewPagerBottomSheetBehavior
import java.io.IOException

class AttachFragment : BaseViewBindingFragment<FragmentAttachBinding>(), MediaPickerCallback {

    /**
     * Thread parent message id from the "parent_id" argument, passed to every send call; stays
     * null when the key is absent.
     */
    var parentId: Long? = null
    var forcePublic: Boolean? = null    // Force to upload as public file
    /**
     * Receiver user id from "rec_user_id"; onCreate resets it to null when the argument reads as
     * 0.
     */
    var receiverUserId: Int? = null
    lateinit var peer: Peer
    /**
     * Assigned in onViewCreated, so show, hide and the notify methods must not run before the view
     * is created.
     */
    lateinit var attachViewPagerBottomSheetBehavior: ViewPagerBottomSheetBehavior<View>
    /**
     * Invoked with true when the sheet expands and with false when it becomes hidden; other states
     * do not call it.
     */
    var visibilityCallback: ((isVisible: Boolean) -> Unit)? = null
    /**
     * Tab models in tab order: index i is both tab position i and pager page i, which the click
     * handlers rely on when indexing by selectedTabPosition.
     */
    private var menus = ArrayList<AttachMenuModel>()
    /**
     * The permission flag the current menus were built for; null until the first createMenus call,
     * so that first call always builds.
     */
    private var isSendFileAndPhotoEnabled: Boolean? = null
    /**
     * Quote attached to the next item sent; every successful send path and hide() clear it, and it
     * survives recreation through the saved state.
     */
    var currentQuote: MessageQuote? = null
        private set

    init {
        setUnbindOnPause(true)
    }

    /**
     * Returns the extra map only when it holds at least one item, so send calls get null rather
     * than an empty map.
     */
    private fun getExtra(): ApiMapValue? {
        return if(_extra != null && _extra!!.items != null && _extra!!.items.isNotEmpty()) _extra else null
    }

    /**
     * Creates the map on first use and appends afterwards, so items keep the order in which
     * onCreate adds them.
     */
    private fun addToExtra(apiMapValueItem: ApiMapValueItem) {
        if(_extra != null && _extra!!.items != null) {
            _extra!!.items.add(apiMapValueItem)
        } else {
            _extra = ApiMapValue(arrayListOf(apiMapValueItem))
        }
    }

    /**
     * Built only in onCreate; for rec_user_id 42 with force_public true it holds [receiver-id =
     * 42, is-public = true], in that order.
     */
    private var _extra: ApiMapValue? = null

    /**
     * show() picks the peek height from the orientation, so the sheet is closed here to make the
     * next show() measure it again for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        hide()
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        peer = Peer.fromUniqueId(requireArguments().getLong("peer"))
        if (arguments != null && arguments!!.containsKey("parent_id")) {
            parentId = arguments!!.getLong("parent_id")
        }
        // Bundle.getInt returns 0 for a missing key, so an absent argument arrives here as 0 and
        // the else branch turns it back into null.
        receiverUserId = arguments?.getInt("rec_user_id")

        // A non-zero receiver id is also sent as a "receiver-id" item in the extra map.
        if(receiverUserId == null || receiverUserId != 0) {
            addToExtra(ApiMapValueItem("receiver-id", ApiLongValue(receiverUserId!!.toLong())))
        } else {
            receiverUserId = null
        }

        // getBoolean yields false for a missing key; only true is kept, and false becomes null so
        // send calls receive either true or null.
        forcePublic = arguments?.getBoolean("force_public")

        if(forcePublic == true) {
            addToExtra(ApiMapValueItem("is-public", ApiBoolValue(true)))
        } else {
            forcePublic = null
        }

        // Restores a quote saved by onSaveInstanceState; if the bytes fail to decode, currentQuote
        // keeps its earlier value.
        if (saveInstance != null && saveInstance.containsKey(MESSAGE_QUOTE)) {
            try {
                currentQuote = MessageQuote.fromBytes(saveInstance.getByteArray(MESSAGE_QUOTE))
            } catch (e: IOException) { }
        }
    }

    /**
     * Stores the quote as Bser bytes under MESSAGE_QUOTE, and removes the key when there is no
     * quote so a stale one cannot come back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (currentQuote != null) {
            try {
                val dataOutput = DataOutput()
                currentQuote!!.serialize(BserWriter(dataOutput))
                outState.putByteArray(MESSAGE_QUOTE, dataOutput.toByteArray())
            } catch (e: IOException) { }
        } else {
            outState.remove(MESSAGE_QUOTE)
        }
    }

    /**
     * Reads the same saved quote again after view state restore, using the same decode path as
     * onCreate.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.containsKey(MESSAGE_QUOTE)) {
            try {
                currentQuote = MessageQuote.fromBytes(savedInstanceState.getByteArray(MESSAGE_QUOTE))
            } catch (e: IOException) { }
        }
    }

    /**
     * Fills one tab's custom view with the menu's icon and title; it is called from the
     * TabLayoutMediator for each position.
     */
    private fun prepareMenuItem(item: AttachMenuModel, attachMenuItemBinding: AttachMenuItemBinding) {
        attachMenuItemBinding.root.visibility = View.VISIBLE
        attachMenuItemBinding.icon.scaleType = ImageView.ScaleType.FIT_CENTER
        attachMenuItemBinding.icon.setImageDrawable(AppCompatResources.getDrawable(requireContext(), item.icon))
        attachMenuItemBinding.title.text = item.title
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentAttachBinding {
        return FragmentAttachBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.backBtn.setOnClickListener {
            onBackPressed()
        }

        binding.openInGalleryBtn.setOnClickListener {
            requestPhotoOrVideo()
        }

        binding.attachShareMenuTL.setSelectedTabIndicatorColor(ActorStyle.getPrimaryColor(context))
        // Tab 0 is the gallery tab, and the "open in gallery" button shows only there.
        binding.attachShareMenuTL.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position != 0) {
                    gone(binding.openInGalleryBtn)
                } else {
                    visible(binding.openInGalleryBtn)
                }
                context?.let { nonNullContext ->
                    tab.customView?.findViewById<TextView>(R.id.title)?.setTextColor(ActorStyle.getPrimaryColor(nonNullContext))
                }
                // Tab 0 is selected at the end of onViewCreated, before the behavior is assigned,
                // so the isInitialized check avoids touching it early; a hidden sheet also gets no
                // onShow.
                if (::attachViewPagerBottomSheetBehavior.isInitialized && attachViewPagerBottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN)
                    menus[tab.position].fragment.onShow()
            }

            // The unselected tab's page is told it is hidden, so only one page is active at a
            // time.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.let { customView ->
                    customView.findViewById<TextView>(R.id.title).setTextColor(ActorStyle.getTextSecondaryColor(customView.context))
                }
                menus[tab.position].fragment.onHide()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                onTabSelected(tab)
            }
        })

        // Stable ids let FragmentStateAdapter tell the real gallery and file pages (ids 0, 1)
        // apart from the placeholder pages (ids 2, 3) when createMenus swaps them, so old
        // fragments are replaced instead of reused.
        attachAdapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                return menus.size
            }

            override fun getItemId(position: Int): Long {
                return menus[position].id
            }

            override fun containsItem(itemId: Long): Boolean {
                return menus.any { it.id == itemId }
            }

            override fun createFragment(position: Int): Fragment {
                return menus[position].fragment
            }
        }

        // Menus must exist before the adapter is attached, since getItemCount reads menus.size.
        createMenus(isSendFileAndPhotoEnabled = isSendFileAndPhotoEnabled())
        binding.attachVP.adapter = attachAdapter
        // Swiping is off, so pages change only through tab selection.
        binding.attachVP.isUserInputEnabled = false
        // For each tab the mediator inflates attach_menu_item and binds it to menus[position]; it
        // skips filling the tab when the fragment is detached.
        TabLayoutMediator(binding.attachShareMenuTL, binding.attachVP) { tab, position ->
            tab.setCustomView(R.layout.attach_menu_item)
            val menuItemBinding = AttachMenuItemBinding.bind(tab.customView!!)
            if (context != null) {
                prepareMenuItem(menus[position], menuItemBinding)
            }
            binding.attachVP.setCurrentItem(tab.position, true)
        }.attach()
        binding.attachShareMenuTL.getTabAt(0)?.select()

        // Send and cancel act on the page of the selected tab, which works because tab positions
        // and menus indices match.
        binding.attachSend.setOnClickListener {
            menus[binding.attachShareMenuTL.selectedTabPosition].fragment.processSelection()
        }

        binding.attachCancelIV.setOnClickListener {
            menus[binding.attachShareMenuTL.selectedTabPosition].fragment.clearSelection()
        }

        val fragmentManager = childFragmentManager
        val fragment: Fragment = MediaPickerFragment()

        // commitNow adds the headless picker at once, so the request methods can find it by the
        // "picker" tag right after this call.
        fragmentManager.beginTransaction().add(fragment, "picker").commitNow()

        attachViewPagerBottomSheetBehavior = ViewPagerBottomSheetBehavior.from(binding.bottomSheetBehaviorCL)
        attachViewPagerBottomSheetBehavior.isHideable = true
        // onStateChanged can still fire after the binding is released, so it returns early when
        // the view is not bound.
        attachViewPagerBottomSheetBehavior.setBottomSheetCallback(object : ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (!isViewBounded) {
                    return
                }
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        visibilityCallback?.invoke(true)
                        showToolbar()
                    }
                    // Becoming hidden tells the current page it is hidden, hides the container
                    // with animation, reports false and drops the toolbar.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        menus[binding.attachShareMenuTL.selectedTabPosition].fragment.onHide()
                        goneView(binding.attachFragment, isAnimate = true)
                        visibilityCallback?.invoke(false)
                        hideToolbar()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> hideToolbar()
                    else -> hideToolbar()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        binding.sheetCancelAttach.setOnClickListener {
            hide()
        }

        // The sheet starts hidden; it opens only through show().
        hide()
    }

    private lateinit var attachAdapter: FragmentStateAdapter
    /**
     * Each tab fragment is created once and reused across menu rebuilds; the two empty
     * placeholders are separate instances because one fragment cannot back two pages.
     */
    private val galleryFragment: GalleryFragment by lazy { GalleryFragment() }
    private val fileFragment: FileFragment by lazy { FileFragment() }
    private val emptyGalleryFragment: EmptyAttachTabFragment by lazy { EmptyAttachTabFragment() }
    private val emptyFileFragment: EmptyAttachTabFragment by lazy { EmptyAttachTabFragment() }
    private val locationFragment: LocationFragment by lazy { LocationFragment() }
    private val contactFragment: ContactFragment by lazy { ContactFragment() }

    /**
     * For groups, the permission values are bound on each resume: a change to file sending
     * rebuilds the tabs, and losing write permission closes the sheet.
     */
    override fun onResume() {
        super.onResume()
        if (peer.peerType == PeerType.GROUP) {
            val groupVM = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())
            if (groupVM != null) {
                bind(groupVM.isCanSendFile) { canSendFile, _ ->
                    createMenus(canSendFile)
                }
                bind(groupVM.isCanWriteMessage) { canWriteMessage, _ ->
                    when (canWriteMessage) {
                        false -> hide()
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * With items selected the tab bar gives way to the send bar showing the count (size 3 shows
     * "3"); at 0 the tab bar comes back.
     */
    fun notifySelectSize(size: Int) {
        binding.attachSelectedTV.text = LayoutUtil.formatNumber(size)
        if (size > 0) {
            visible(binding.attachSendLL)
            goneView(binding.attachShareMenuTL, isAnimate = true)
        } else {
            visible(binding.attachShareMenuTL)
            goneView(binding.attachSendLL, isAnimate = true)
        }
    }

    /**
     * A picked location switches to the send bar with the location label and expands the sheet so
     * the send button is reachable.
     */
    fun notifyLocationPicked() {
        binding.attachSelectedTV.setText(R.string.share_menu_send_location)
        visible(binding.attachSendLL)
        goneView(binding.attachShareMenuTL, isAnimate = true)
        attachViewPagerBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Undoes notifyLocationPicked: collapses the sheet, goes back to the gallery tab and restores
     * the tab bar.
     */
    fun notifyLocationUnpicked() {
        attachViewPagerBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        binding.attachShareMenuTL.getTabAt(0)?.select()
        visible(binding.attachShareMenuTL)
        goneView(binding.attachSendLL, isAnimate = true)
    }

    /**
     * On expand the top toolbar shows over a flat background; hideToolbar swaps back to the
     * rounded sheet background.
     */
    fun showToolbar() {
        showView(binding.toolbarTop, isAnimate = false)
        binding.attachTopMenuFL.setBackgroundColor(ActorStyle.getBackgroundColor(context))
    }

    fun hideToolbar() {
        hideView(binding.toolbarTop, isAnimate = false)
        binding.attachTopMenuFL.setBackgroundResource(R.drawable.rounded_bottom_sheet_bg)
    }

    fun show() {
        show(null)
    }

    /**
     * The quote is stored before the permission check so permissionLauncher can reopen with it
     * through show(currentQuote) once access is granted.
     */
    fun show(quote: MessageQuote?) {
        currentQuote = quote
        val context = context
        if (!PermissionDisclosureActivity.hasMediaPermission(context)) {
            val permissions = PermissionDisclosureActivity.MEDIA_PERMISSIONS.toTypedArray()
            permissionLauncher.launch(PermissionDisclosureActivity.launch(requireContext(), permissions, permissions, permissions))
            return
        }
        menus[binding.attachShareMenuTL.selectedTabPosition].fragment.onShow()
        // Landscape peeks at 300 dp; other orientations pass MATCH_PARENT as the peek height.
        when (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            true -> attachViewPagerBottomSheetBehavior.peekHeight = Screen.dp(300f)
            else -> attachViewPagerBottomSheetBehavior.peekHeight = ViewGroup.LayoutParams.MATCH_PARENT
        }
        attachViewPagerBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        visible(binding.attachFragment)
    }

    fun hide() {
        // selectedTabPosition is -1 when no tab is selected, so the range check guards the menus
        // lookup before onHide is called.
        val fragmentsCount = menus.size
        val currentItemPos = binding.attachShareMenuTL.selectedTabPosition
        if (currentItemPos in 0 until fragmentsCount)
            menus[currentItemPos].fragment.onHide()
        attachViewPagerBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // Closing always drops the quote, so a later plain show() starts with no quote.
        currentQuote = null
    }

    /**
     * Private chats and groups not found locally allow files; otherwise the group's current
     * can-send-file value decides.
     */
    private fun isSendFileAndPhotoEnabled(): Boolean {
        if (peer.peerType == PeerType.PRIVATE) return true
        val groupVM = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong()) ?: return true
        return groupVM.isCanSendFile.get()
    }

    /**
     * Rebuilds the tabs only when the flag changes, and tells the adapter only when the list of
     * ids changes. Example: a private chat with maps support outside file pick mode gets ids [0,
     * 1, 4, 5]; a group without file rights gets [2, 3, 4, 5]; file pick mode keeps only the first
     * two.
     */
    private fun createMenus(isSendFileAndPhotoEnabled: Boolean) {
        if (isSendFileAndPhotoEnabled == this.isSendFileAndPhotoEnabled)
            return
        this.isSendFileAndPhotoEnabled = isSendFileAndPhotoEnabled
        val newMenus = ArrayList<AttachMenuModel>()

        if (isSendFileAndPhotoEnabled) {
            newMenus.add(AttachMenuModel(title = getString(R.string.share_menu_gallery), icon = R.drawable.ic_gallery_active, fragment = galleryFragment, id = 0))
            newMenus.add(AttachMenuModel(title = getString(R.string.share_menu_file), icon = R.drawable.ic_file_primary, fragment = fileFragment, id = 1))
        } else {
            newMenus.add(AttachMenuModel(title = getString(R.string.share_menu_gallery), icon = R.drawable.ic_gallery_active, fragment = emptyGalleryFragment, id = 2))
            newMenus.add(AttachMenuModel(title = getString(R.string.share_menu_file), icon = R.drawable.ic_file_primary, fragment = emptyFileFragment, id = 3))
        }
        // File pick mode drops the location and contact tabs; the location tab also needs Google
        // Maps support.
        if (arguments != null && !requireArguments().getBoolean(FILE_PICK_MODE, false)) {
            if (SDKFeatures.isGoogleMapsSupported())
                newMenus.add(AttachMenuModel(title = getString(R.string.share_menu_location), icon = R.drawable.ic_location_active, fragment = locationFragment, id = 4))
            newMenus.add(AttachMenuModel(title = getString(R.string.share_menu_contact), icon = R.drawable.ic_contact_active, fragment = contactFragment, id = 5))
        }

        val oldMenuIds = menus.map { it.id }
        val newMenuIds = newMenus.map { it.id }

        if (oldMenuIds != newMenuIds) {
            menus = newMenus
            attachAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The request methods forward to the headless picker added in onViewCreated; results come back
     * through the MediaPickerCallback overrides below.
     */
    fun requestInternalStorage(isCustomExplorer: Boolean = true) {
        val f = childFragmentManager.findFragmentByTag("picker") as MediaPickerFragment?
        f?.requestFile(isCustomExplorer)
    }

    fun requestGalleryPickFiles() {
        val f = childFragmentManager.findFragmentByTag("picker") as MediaPickerFragment?
        f?.requestGalleryPickFiles()
    }

    fun requestPhotoOrVideo() {
        val f = childFragmentManager.findFragmentByTag("picker") as MediaPickerFragment?
        f?.requestPhotoOrVideo()
    }

    /**
     * Only a file size error keeps the sheet open, with a toast; success and any other result
     * clear the quote, notify the target fragment and hide.
     */
    override fun onUriPicked(uri: Uri) {
        val subject = ActorSDKMessenger.messenger().sendUri(peer, uri, ActorSDK.sharedActor().appName, parentId, forcePublic, getExtra(), receiverUserId, currentQuote)
        if (!subject.isSuccess && subject.errorCode == SendFileResult.FILE_SIZE_ERROR) {
            toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
        } else {
            currentQuote = null
            val parentFragment = targetFragment
            if (parentFragment is InputBarCallback)
                parentFragment.onDocSent()
            hide()
        }
    }

    /**
     * Each URI is sent on its own. With 3 URIs where 1 is too large, the toast shows and the sheet
     * still closes because 2 succeeded; if all 3 fail, the sheet stays open.
     */
    fun onUrisPicked(uris: List<Uri>) {
        val subjects: MutableList<SendFileResult> = mutableListOf()
        for (uri in uris) {
            val subject = ActorSDKMessenger.messenger().sendUri(peer, uri, ActorSDK.sharedActor().appName, parentId, forcePublic, getExtra(), receiverUserId, currentQuote)
            subjects.add(subject)
        }
        if (subjects.any { it.isSuccess.not() && it.errorCode == SendFileResult.FILE_SIZE_ERROR }) {
            toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
        }
        if (subjects.any { it.isSuccess }) {
            currentQuote = null
            val parentFragment = targetFragment
            if (parentFragment is InputBarCallback)
                parentFragment.onDocSent()
            hide()
        }
    }

    /**
     * Same rules as onUrisPicked, but for file paths through sendDocument, whose argument order
     * puts the extra map before forcePublic.
     */
    override fun onFilesPicked(paths: List<String>) {
        val subjects: MutableList<SendFileResult> = mutableListOf()
        for (p in paths) {
            val subject = ActorSDKMessenger.messenger().sendDocument(peer, p, null, parentId, getExtra(), forcePublic, receiverUserId, currentQuote)
            subjects.add(subject)
        }
        if (subjects.any { it.isSuccess.not() && it.errorCode == SendFileResult.FILE_SIZE_ERROR }) {
            toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
        }
        if (subjects.any { it.isSuccess }) {
            currentQuote = null
            val parentFragment = targetFragment
            if (parentFragment is InputBarCallback)
                parentFragment.onDocSent()
            hide()
        }
    }

    /**
     * Photos are not sent here; the caption screen gets the same argument keys as create() plus
     * the quote bytes, and requestMediaWithCaptionActivityLauncher closes the sheet on RESULT_OK.
     */
    override fun onPhotoPicked(path: String) {
        val intent = Intent(requireContext(), MediaWithCaptionActivity::class.java)
        intent.apply {
            putExtra("arg_file_path", path)
            putExtra("peer", peer.uniqueId)
            putExtra("parent_id", parentId)
            putExtra("force_public", forcePublic)
            putExtra("rec_user_id", receiverUserId)
            if (currentQuote != null) {
                try {
                    val dataOutput = DataOutput()
                    currentQuote!!.serialize(BserWriter(dataOutput))
                    putExtra(MESSAGE_QUOTE, dataOutput.toByteArray())
                } catch (e: IOException) { }
            }
        }
        requestMediaWithCaptionActivityLauncher.launch(intent)
    }

    /**
     * Every contact is sent, with phone numbers turned into strings; the sheet closes even when
     * contacts is null.
     */
    override fun onContactsPicked(contacts: Array<PhoneBookContact>?) {
        if (contacts != null) {
            for (c in contacts) {
                val phones = c.phones.map { it.number.toString() }
                val emails = c.emails.map { it.email }
                ActorSDKMessenger.messenger().sendContact(
                    peer,
                    c.name,
                    ArrayList<String>(phones),
                    ArrayList<String>(emails),
                    null,
                    parentId,
                    getExtra(),
                    forcePublic,
                    receiverUserId,
                    currentQuote
                )
            }
        }
        currentQuote = null
        val parentFragment = targetFragment
        if (parentFragment is InputBarCallback) {
            parentFragment.onDocSent()
        }
        hide()
    }

    /**
     * Unlike photos, videos have their size checked before the caption screen opens; an oversized
     * file only shows the toast.
     */
    override fun onVideoPicked(path: String) {
        if (!ActorSDKMessenger.messenger().checkFileSizeLimit(path)) {
            toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
        } else {
            val intent = Intent(requireContext(), MediaWithCaptionActivity::class.java)
            intent.apply {
                putExtra("arg_file_path", path)
                putExtra("arg_is_video", true)
                putExtra("peer", peer.uniqueId)
                putExtra("parent_id", parentId)
                putExtra("force_public", forcePublic)
                putExtra("rec_user_id", receiverUserId)
                if (currentQuote != null) {
                    try {
                        val dataOutput = DataOutput()
                        currentQuote!!.serialize(BserWriter(dataOutput))
                        putExtra(MESSAGE_QUOTE, dataOutput.toByteArray())
                    } catch (e: IOException) {
                    }
                }
            }
            requestMediaWithCaptionActivityLauncher.launch(intent)
        }
    }

    /**
     * The avatar is sent as Base64 text, or null when there is none; the sheet then closes without
     * checking a result.
     */
    override fun onContactPicked(name: String, phones: List<String>, emails: List<String>, avatar: ByteArray?) {
        ActorSDKMessenger.messenger().sendContact(
            peer,
            name,
            ArrayList(phones),
            ArrayList(emails),
            avatar?.let { Base64.encodeToString(it, Base64.DEFAULT) },
            parentId,
            getExtra(),
            forcePublic,
            receiverUserId,
            currentQuote
        )
        currentQuote = null
        val parentFragment = targetFragment
        if (parentFragment is InputBarCallback)
            parentFragment.onDocSent()
        hide()
    }

    /**
     * Sends the location with the same thread, extra, visibility, receiver and quote values as
     * other sends, then closes.
     */
    override fun onLocationPicked(longitude: Double, latitude: Double, street: String?, place: String?) {
        ActorSDKMessenger.messenger().sendLocation(
            peer,
            longitude,
            latitude,
            street,
            place,
            parentId,
            getExtra(),
            forcePublic,
            receiverUserId,
            currentQuote
        )
        currentQuote = null
        val parentFragment = targetFragment
        if (parentFragment is InputBarCallback)
            parentFragment.onDocSent()
        hide()
    }

    /**
     * Returns true and hides when the sheet is expanded or collapsed; in any other state, hidden
     * included, it returns false so the caller handles back.
     */
    fun onBackPressed(): Boolean {
        if (attachViewPagerBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED ||
                attachViewPagerBottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            hide()
            return true
        }
        return false
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed; the sheet reopens with the saved quote only if media permission is now granted.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (PermissionDisclosureActivity.hasMediaPermission(context)) {
            show(currentQuote)
        }
    }

    /**
     * Only RESULT_OK from the caption screen counts as sent; a cancelled caption screen leaves the
     * sheet and quote as they were.
     */
    private val requestMediaWithCaptionActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            currentQuote = null
            val parentFragment = targetFragment
            if (parentFragment is InputBarCallback) {
                parentFragment.onDocSent()
            }
            hide()
        }
    }

    /**
     * Results other than RESULT_OK are ignored; FAST_ATTACH_RESULT closes the sheet, and request
     * code 1000 is forwarded to the location tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                FAST_ATTACH_RESULT -> {
                    val parentFragment = targetFragment
                    if (parentFragment is InputBarCallback) {
                        parentFragment.onDocSent()
                    }
                    hide()
                }
                1000 -> {
                    locationFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    companion object {
        const val PERMISSION_REQ_MEDIA = 11
        const val MESSAGE_QUOTE = "msg_quote"

        const val FILE_PICK_MODE = "file_pick_mode"

        /**
         * Leaves out parent_id and rec_user_id when they are null or 0, and force_public unless it
         * is true; onCreate then reads those keys as absent.
         */
        fun create(
            peer: Peer,
            parentId: Long? = null,
            forcePublic: Boolean? = null,     // Force to upload as public file
            receiverUserId: Int? = null       // Receiver of file upload as private file
        ): AttachFragment {
            val res = AttachFragment()
            val b = Bundle()
            b.putLong("peer", peer.uniqueId)
            if (parentId != null && parentId != 0L)
                b.putLong("parent_id", parentId)
            if (forcePublic == true) {
                b.putBoolean("force_public", true)
            }
            if (receiverUserId != null && receiverUserId != 0) {
                b.putInt("rec_user_id", receiverUserId)
            }
            res.arguments = b
            return res
        }

        /**
         * Creates an attach fragment in file pick mode, without the location and contact tabs.
         *
         * @param peer Peer
         * @param parentId Thread parent message id
         * @param forcePublic Force to upload as public file
         */
        fun createFilePickMode(peer: Peer, parentId: Long?, forcePublic: Boolean?): AttachFragment {
            // Unlike create, a parentId of 0 is still stored, and no receiver id is set.
            val res = AttachFragment()
            val b = Bundle()
            b.putLong("peer", peer.uniqueId)
            if (parentId != null)
                b.putLong("parent_id", parentId)
            b.putBoolean(FILE_PICK_MODE, true)
            if (forcePublic == true) {
                b.putBoolean("force_public", true)
            }
            res.arguments = b
            return res
        }

        const val FAST_ATTACH_RESULT = 10
    }
}
