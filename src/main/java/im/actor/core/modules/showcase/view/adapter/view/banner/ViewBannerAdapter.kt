/*
 * Shows one row of showcase banner items in a RecyclerView, with each item's pixel width taken as
 * a share of the fragment's measured width. Each constructor seeds a Banner, then observes the
 * row's items from the fragment's view model, filters them by the current user's roles, publishes
 * the result in _mItemListLive and rebinds every holder. The adapter also receives width values as
 * an Observer<Int> and rebinds when the width changes, because all item sizes depend on it.
 * ViewHolder binds the image, audio, pending and edit badges, and sends each card tap to a peer, a
 * web page, a live stream, a nested showcase, audio playback through a bound AudioPlayerService,
 * or a text detail screen.
 */
package im.actor.core.modules.showcase.view.adapter.view.banner

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.VideoContent
import im.actor.core.entity.content.VoiceContent
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Banner
import im.actor.core.modules.showcase.entity.RoleModel
import im.actor.core.modules.showcase.entity.Slider
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.ShowcaseConstants
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.util.bind
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.audio.controller.UpdateUi
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel
import im.actor.sdk.controllers.media.player.audio.entity.BaseAudioModel
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.root.RootFragment
import im.actor.sdk.databinding.ShowcaseBannerViewItemBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.FileTypes
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getDownloadedPath
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.view.markdown.AndroidMarkdown

class ViewBannerAdapter(
    val fragment: BaseShowcaseFragment<*>,
    val recyclerViewMargin: Int
) : RecyclerView.Adapter<ViewBannerAdapter.ViewHolder>(), Observer<Int> {
    lateinit var mItemList: List<RowItemModel>
    /**
     * This is the list the adapter actually renders: getItemCount and onBind read it, and each
     * constructor writes it before calling notifyDataSetChanged. It starts as an empty list, so
     * getItemCount is 0 until the first assignment.
     */
    private val _mItemListLive: MutableLiveData<List<RowItemModel>> = MutableLiveData(emptyList())
    val mItemListLive: MutableLiveData<List<RowItemModel>>
        get() = _mItemListLive

    /**
     * This is the last row width the adapter sized against. It starts from the fragment's current
     * width, or 0 if none is known yet. While it is 0, onBind hides the card instead of sizing it.
     */
    var widthCache: Int = fragment.width.value ?: 0
    val itemMargin: Int = Screen.dp(8f)

    /**
     * This flag is set only by the slider constructor. It shows the internal-showcase button, and
     * it changes how the internal-showcase click branch behaves.
     */
    var isEdit: Boolean = false
    var banner: Banner? = null

    /**
     * This constructor is for a plain banner row. It starts with an empty Banner and fills it from
     * live row items. It reads fragment.viewLifecycleOwner, which throws if the fragment has no
     * view, so it must run while the fragment's view exists.
     */
    constructor(
        fragment: BaseShowcaseFragment<*>,
        rowModel: RowModel,
        recyclerViewMargin: Int
    ) : this(fragment, recyclerViewMargin) {
        // Registers the adapter in fragment.observers. onChanged treats each value it receives as
        // a new row width.
        fragment.observers.add(this)
        _mItemListLive.value = emptyList()
        this.banner = Banner(rowModel, emptyList())

        fragment.viewModel.getRowItemsLive(
            fragment.requirePeer(), rowModel.randomId
        ).observe(fragment.viewLifecycleOwner) {
            if (it != null) {
                val listFiltered = getRoleFilteredList(it)
                // List inequality uses equals. An emission that filters to the same items as
                // before causes no rebind.
                if (banner?.rowItemModels != listFiltered) {
                    // Three cases, shown with an itemCount of 3. If 3 items survive role
                    // filtering, they are shown. If 2 survive and the grid type is ONE, the row
                    // shows nothing. If 2 survive with any other grid type, those 2 are shown.
                    if (listFiltered.size == banner!!.itemCount) {
                        this.banner!!.rowItemModels = listFiltered
                    } else if (banner!!.rowModel.gridType == ShowcaseConstants.Companion.BannerGridType.ONE.toString()) {
                        this.banner!!.rowItemModels = emptyList()
                    } else {
                        this.banner!!.rowItemModels = listFiltered
                    }
                    // Publishing to the live list is what changes getItemCount. It must happen
                    // before notifyDataSetChanged, or the RecyclerView would rebind against the
                    // old size.
                    _mItemListLive.value = this.banner!!.rowItemModels
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * This constructor is for one page of a slider. The adapter shows only the items of page
     * pageNumber. A page number at or beyond pageCount gives an empty row rather than an error.
     */
    constructor(fragment: BaseShowcaseFragment<*>,
                slider_: Slider,
                pageNumber: Int,
                recyclerViewMargin: Int,
                isEdit: Boolean
    ) : this(fragment, recyclerViewMargin) {
        fragment.observers.add(this)
        this.isEdit = isEdit
        // Builds a fresh Slider from the given one. Reassigning rowItemModels on it when updates
        // arrive changes only this adapter's Slider object, not the caller's.
        val slider = Slider(slider_.rowModel, slider_.rowItemModels)

        this.banner = Banner(slider.rowModel, slider.rowItemModels)

        if (pageNumber < slider.pageCount) {
            this.banner!!.rowItemModels = slider.getPage(pageNumber).rowItemModels
        } else this.banner!!.rowItemModels = emptyList()

        _mItemListLive.value = this.banner!!.rowItemModels

        // Live updates are observed only if the fragment's view lifecycle owner already exists. If
        // it does not, the adapter keeps the page computed from the slider it was given and never
        // refreshes.
        fragment.viewLifecycleOwnerLiveData.value?.let {
            fragment.viewModel.getRowItemsLive(
                fragment.requirePeer(), slider.rowModel.randomId
            ).observe(it) {
                if (it != null) {
                    val listFiltered = getRoleFilteredList(it)
                    // A changed, role-filtered list replaces the slider's items and the page is
                    // recomputed from it. Items can therefore shift between pages, and a page can
                    // become empty when the list shrinks below it.
                    if (slider.rowItemModels != listFiltered) {
                        slider.rowItemModels = listFiltered
                        if (pageNumber < slider.pageCount) {
                            this.banner!!.rowItemModels = slider.getPage(pageNumber).rowItemModels
                        } else this.banner!!.rowItemModels = emptyList()
                        _mItemListLive.value = this.banner!!.rowItemModels
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Returns the set of role ids held by the current user. It reads the "admin__user_roles" value
     * from the user's ext data and parses it as a JSON array of RoleModel. A missing or non-string
     * value becomes an empty string, which Gson parses to null, giving an empty set. Malformed
     * JSON is caught and also gives an empty set.
     */
    private fun getUserRoles(): Set<String> {
        val myExt = users()[myUid()].ext.get()
        val rolesExt = BaseFragment.getValueFromExt(
            myExt, "admin__user_roles"
        )
        val rolesStr = (rolesExt as? ApiStringValue)?.text ?: ""

        return try {
            val type = object : TypeToken<ArrayList<RoleModel>>() {}.type
            val roles: ArrayList<RoleModel>? = Gson().fromJson(rolesStr, type)
            roles?.map { it.id }?.toSet() ?: emptySet()
        } catch (e: Exception) {
            e.printStackTrace()
            emptySet()
        }
    }

    /**
     * Filters items by role. Showcase super-admins see every item. For everyone else, an item with
     * no role ids is always kept. An item with role ids is kept only if it shares at least one id
     * with the user. For example, roleIds [a, b] with user roles [b] is kept, and roleIds [a] with
     * no user roles is dropped.
     */
    private fun getRoleFilteredList(listRaw: List<RowItemModel>): List<RowItemModel> {
        return if (!RootFragment.isShowcaseSuperAdmin()) {
            val userRoles = getUserRoles()

            listRaw.filter {
                if (it.roleIds.isNullOrEmpty()) {
                    true
                } else if (userRoles.isEmpty()) {
                    false
                } else {
                    it.roleIds!!.intersect(userRoles).isNotEmpty()
                }
            }
        } else {
            listRaw
        }
    }

    /**
     * Rebinds every holder only when the received width differs from widthCache. Repeated
     * identical widths cost nothing.
     */
    override fun onChanged(it: Int) {
        if (widthCache != it) {
            widthCache = it
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            ShowcaseBannerViewItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    /**
     * Counts from the live list rather than mItemList, so it always matches the list onBind
     * indexes into.
     */
    override fun getItemCount(): Int = _mItemListLive.value?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.onBind(position)

    inner class ViewHolder(val binding: ShowcaseBannerViewItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // Binds one item. It first releases any audio service binding left from the item this
        // holder showed before. It then fills the image, audio view, pending state and edit
        // button. Last, it sizes the card from widthCache and the banner's per-position percentage
        // and ratio.
        fun onBind(position: Int) {
            unbind()

            rowItemModel = _mItemListLive.value!![position]
            binding.showcaseBannerAV.gone()
            // The audio view is hidden first, then shown only for items with media whose stored
            // message is not a video. A message that cannot be found counts as not a video, so the
            // audio view is shown for it.
            rowItemModel?.media?.apply {
                val peer = fragment.requirePeer()
                var msg =
                    messenger().moduleContext.messagesModule.getConversationEngine(peer)
                        .getValue(file_info.id)

                if (msg?.content !is VideoContent) {
                    val peer = fragment.requirePeer()
                    binding.showcaseBannerAV.setMusic(peer, file_info.id, false)
                    binding.showcaseBannerAV.visible()
                }
            }

            with(rowItemModel!!) {
                // Items with an image load it scaled to fit. Items without an image show the
                // gallery placeholder centred.
                if (imageId != null) {
                    binding.showcaseBannerIV.scaleType = ImageView.ScaleType.FIT_CENTER
                    binding.showcaseBannerIV.bind(
                        imageId!!,
                        accessHash,
                        fileName,
                        fileSize,
                        fragment.requirePeer(),
                        isEdit
                    )
                } else {
                    binding.showcaseBannerIV.scaleType = ImageView.ScaleType.CENTER
                    binding.showcaseBannerIV.setImageDrawable(
                        AppCompatResources.getDrawable(
                            itemView.context,
                            R.drawable.ic_gallery
                        )
                    )
                    binding.showcaseBannerIV.visible()
                }
            }

            binding.showcasePendingIV.apply {
                // Pending items are drawn at half opacity, with the pending icon visible. The
                // alpha is reset to 1 otherwise, because recycled holders keep it.
                if (rowItemModel!!.isPending) {
                    itemView.alpha = 0.5f
                    visible()
                } else {
                    itemView.alpha = 1f
                    gone()
                }
            }

            // The internal-showcase shortcut appears only in edit mode, on items that have a
            // nested showcase.
            binding.showcaseInternalIB.visibility =
                if (isEdit && rowItemModel?.hasInternalShowcase == true) {
                    View.VISIBLE
                } else View.GONE

            // With no known width the card is made invisible rather than gone, so it keeps its
            // place until onChanged delivers a width and rebinds.
            if (widthCache == 0) {
                binding.showcaseBannerFL.invisible()
            } else {

                // Example: widthCache 1080, itemMargin 16 px, 2 items and recyclerViewMargin 20.
                // marginSum is 16·2·2 = 64, recyclerViewMarginSum is 40, and fullWidth is 976. A
                // percentage of 0.5 gives imageItemWidth 488, and the item is 488 + 32 = 520 px
                // wide.
                val marginSum = itemMargin.times(2) * _mItemListLive.value!!.size
                val recyclerViewMarginSum = recyclerViewMargin.times(2)
                val fullWidth: Int = widthCache - marginSum - recyclerViewMarginSum
                val imageItemWidth = fullWidth * banner!!.getItemPercentage(position)

                itemView.apply {
                    layoutParams.width = (imageItemWidth + itemMargin.times(2)).toInt()
                    // Assigning layoutParams back to the view requests a new layout. Only editing
                    // the width field of the existing params would not re-measure the item.
                    layoutParams = layoutParams
                }

                binding.showcaseBannerFL.apply {
                    val lParams = layoutParams as ConstraintLayout.LayoutParams
                    // "H, 1:r" tells ConstraintLayout to derive the height from the width, so
                    // height = width × r. For example, a ratio of 0.5 on a 488 px wide card gives
                    // a 244 px height.
                    lParams.dimensionRatio = "H, 1:" + banner!!.getItemRatio(position)
                    lParams.marginStart = itemMargin
                    lParams.marginEnd = itemMargin
                    lParams.topMargin = Screen.dp(6f)
                    lParams.bottomMargin = Screen.dp(6f)
                    layoutParams = lParams
                }

                // Remembered per holder as the row width last used for sizing.
                oldWidth = widthCache
            }
            // The card is made visible only after it has been sized, so it never flashes at a
            // stale size.
            if (widthCache != 0) binding.showcaseBannerFL.visible()
        }

        private var oldWidth: Int = 0
        private var rowItemModel: RowItemModel? = null

        // The connection for the current audio playback request. It is replaced on each new media
        // tap, and cleared by unbind once the bound flag is set.
        private var serviceConnection: ServiceConnection? = null
        // Becomes true only when the service actually connects. unbind checks this flag, so a bind
        // that never connected is not unbound there.
        private var isServiceBounded: Boolean = false

        init {
            // A play tap on the audio view goes through the card's own click handler, so both use
            // the same media logic.
            binding.showcaseBannerAV.playListener = {
                binding.showcaseBannerFL.performClick()
            }

            binding.showcaseInternalIB.setOnClickListener {
                rowItemModel?.let {
                    if (it.hasInternalShowcase == true) {
                        val activity = fragment.requireActivity()
                        val peer = fragment.requirePeer()
                        activity.startActivity(
                            ShowcaseIntents.openEditShowcase(
                                peer, activity, it.randomId
                            )
                        )
                    }
                }
            }

            // Dispatch order decides what a tap does, and the first match wins. The order is: peer
            // uid, web url, live stream, nested showcase (view mode only), media, then text. For
            // example, an item with both a uid and a url only opens the peer.
            binding.showcaseBannerFL.setOnClickListener {
                rowItemModel?.let { it ->
                    if (it.uid != null) {
                        val peer: Peer = Peer.fromUniqueId(it.uid!!)
                        ActorSDKLauncher.openPeer(
                            fragment.requireActivity() as BaseActivity,
                            peer
                        )

                        if (GlobalUtils.isBalome(peer.peerId)) {
                            AnalyticsEvents.Balome.openBalomeShowcase()
                        }
                    } else if (!it.url.isNullOrBlank()) {
                        val usersMy = users()[myUid()]

                        // Replaces the phone placeholder with the user's first phone number, or an
                        // empty string if they have none.
                        val url = it.url?.replace(
                            "%user_phone_value%",
                            usersMy.phones.get().firstOrNull()?.phone?.toString() ?: ""
                        )

                        // SSO is used only when both the item and the showcase module enable it.
                        // The token is requested for the raw url, then appended as the
                        // "authentication" query parameter to the substituted url. A failed
                        // request shows a toast and opens nothing.
                        if (it.isSSOEnabled == true && messenger().showcaseModule.isSSOEnabled) {
                            fragment.execute(messenger().showcaseModule.getSSOToken(it.url!!))
                                .then { token ->
                                    AndroidMarkdown.openChrome(
                                        itemView.context,
                                        AndroidMarkdown.appendQueryParam(url, "authentication", token)
                                    )
                                }
                                .failure {
                                    fragment.toast(R.string.showcase_sso_failed)
                                }
                        } else {
                            AndroidMarkdown.openChrome(itemView.context, url)
                        }
                    } else if (!it.liveStreamUrl.isNullOrBlank()) {
                        itemView.context.startActivity(
                            Intents.openLiveStreamPlayer(
                                itemView.context, it.liveStreamUrl!!, null
                            )
                        )
                    } else if (!isEdit && it.hasInternalShowcase == true) {
                        val activity = fragment.requireActivity()
                        val peer = fragment.requirePeer()
                        activity.startActivity(
                            if (isEdit) {
                                ShowcaseIntents.openEditShowcase(
                                    peer, activity, it.randomId
                                )
                            } else {
                                ShowcaseIntents.openShowcaseView(
                                    peer, activity, it.randomId
                                )
                            }
                        )
                    } else if (it.media != null) {
                        val any = it.media!!
                        val fileId = any.file_info.id
                        val peer = fragment.requirePeer()

                        // Media playback needs storage access first. Without it the user gets a
                        // toast and nothing else happens.
                        if (!PermissionDisclosureActivity.hasReadWritePermission(
                                binding.root.context, false)
                        ) {
                            Toast.makeText(
                                binding.root.context, R.string.no_storage_permission,
                                Toast.LENGTH_SHORT
                            ).showSafe()
                        } else {
                            val msg =
                                messenger().moduleContext.messagesModule
                                    .getConversationEngine(peer)
                                    .getValue(fileId)

                            // Videos open in the media viewer. Every other message type goes on to
                            // the audio and document path below.
                            if (msg?.content is VideoContent) {
                                Intents.openMedia(
                                    fragment.requireContext(), fragment.requirePeer(),
                                    msg, false, true, false
                                )
                            } else {
                                val isGranted = ContextCompat.checkSelfPermission(
                                    itemView.context, Manifest.permission.READ_PHONE_STATE,
                                ) == PackageManager.PERMISSION_GRANTED
                                // Without the phone-state permission, the tap only launches the
                                // disclosure screen and returns. The user must tap again after
                                // granting it.
                                if (!isGranted) {
                                    itemView.context.startActivity(
                                        PermissionDisclosureActivity.launch(
                                            itemView.context,
                                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                                        )
                                    )
                                    return@setOnClickListener
                                }
                                val listMusic: ArrayList<BaseAudioModel> = ArrayList()

                                // Only downloaded documents with a remote source are handled.
                                // Voice content or a type FileTypes recognises opens as a
                                // document. Anything else becomes a single track in listMusic. A
                                // document with no local path is passed to the audio view's own
                                // click handling.
                                msg?.let { mMsg ->


                                    if (mMsg.content is DocumentContent) {
                                        val ext = (mMsg.content as DocumentContent).source
                                        if (ext is FileRemoteSource) {

                                            val fileReference = ext.fileReference
                                            val path = fileReference.getDownloadedPath()

                                            if (path != null) {

                                                if (mMsg.content is VoiceContent || (mMsg.content as DocumentContent).let {
                                                        FileTypes.getType(it.ext) != -1
                                                    }) {
                                                    itemView.context?.apply {
                                                        startActivity(
                                                            Intents.openDoc(
                                                                this, ext.fileName,
                                                                path
                                                            )
                                                        )
                                                    } ?: binding.showcaseBannerAV.callOnClick()
                                                } else {
                                                    listMusic.add(
                                                        BaseAudioModel(
                                                            ext.fileReference.fileName,
                                                            path, mMsg.rid
                                                        )
                                                    )
                                                }
                                            } else {
                                                binding.showcaseBannerAV.callOnClick()
                                            }
                                        }
                                    }
                                }

                                // An empty list means nothing is to be played: the message was
                                // missing, was not a document, or was opened as a document. The
                                // holder's service binding is then released and the tap ends.
                                if (listMusic.isEmpty()) {
                                    unbind()
                                    return@setOnClickListener
                                }

                                // Any earlier connection is unbound before a new one is created,
                                // so this holder holds at most one binding.
                                serviceConnection?.let { itemView.context.unbindService(it) }
                                serviceConnection = object : ServiceConnection {
                                    override fun onServiceConnected(
                                        name: ComponentName,
                                        service: IBinder
                                    ) {
                                        isServiceBounded = true
                                        val binder = service as? AudioPlayerService.LocalBinder

                                        val playerService = binder?.service

                                        playerService?.apply {
                                            // If the service is already playing this same file in
                                            // this peer, the tap toggles it. It sends a pause when
                                            // playing and a resume when paused, instead of
                                            // restarting playback.
                                            if (isServiceRunning &&
                                                currentPeer != null &&
                                                currentPeer == fragment.requirePeer() &&
                                                currentAudioModel != null &&
                                                currentAudioModel!!.messageId == fileId
                                            ) {
                                                val it =
                                                    Intent(
                                                        this@ViewHolder.itemView.context,
                                                        AudioPlayerService::class.java
                                                    )
                                                if (isPlaying) {
                                                    it.action =
                                                        "im.actor.sdk.controllers.media.controller.ACTION_PAUSE"
                                                } else {
                                                    it.action =
                                                        "im.actor.sdk.controllers.media.controller.ACTION_RESUME"
                                                }
                                                this@ViewHolder.itemView.context.startService(it)

                                            } else {

                                                // If the service is not running yet, it is started
                                                // explicitly before the new track list is handed
                                                // over.
                                                if (!isServiceRunning) {
                                                    val it =
                                                        Intent(
                                                            this@ViewHolder.itemView.context,
                                                            AudioPlayerService::class.java
                                                        )
                                                    it.action =
                                                        "im.actor.sdk.controllers.media.controller.ACTION_START_SERVICE"
                                                    this@ViewHolder.itemView.context?.startService(it)
                                                }

                                                // Plays the list from index 0 under the showcase
                                                // tag. Only errors are acted on: a toast is shown
                                                // and the binding is released.
                                                playNewMusic(
                                                    listMusic as MutableList<AudioModel?>?, 0, true,
                                                    fragment.requirePeer(),
                                                    "im.actor.sdk.controllers.media.controller.SHOWCASE",
                                                    object : UpdateUi {
                                                        override fun onPlayNewMusic(currentAudio: AudioModel?) {}
                                                        override fun onPauseMusic(currentAudio: AudioModel?) {}
                                                        override fun onResumeMusic(currentAudio: AudioModel?) {}
                                                        override fun onStopService(currentAudio: AudioModel?) {}
                                                        override fun onStopMusic(currentAudio: AudioModel?) {}
                                                        override fun onError(currentAudio: AudioModel?) {
                                                            this@ViewHolder.itemView.context?.apply {
                                                                Toast.makeText(
                                                                    this,
                                                                    R.string.error_play_audio,
                                                                    Toast.LENGTH_SHORT
                                                                ).showSafe()
                                                            }
                                                            this@ViewHolder.unbind()
                                                        }
                                                    }
                                                )
                                            }

                                            // Once the play or toggle command has been issued, the
                                            // holder no longer needs the binding and releases it.
                                            // A binder of an unexpected type also ends in unbind.
                                            this@ViewHolder.unbind()
                                        } ?: this@ViewHolder.unbind()

                                    }

                                    override fun onServiceDisconnected(name: ComponentName) {
                                        isServiceBounded = false
                                    }
                                }

                                // The bind itself is asynchronous. All playback decisions happen
                                // in onServiceConnected, and BIND_AUTO_CREATE creates the service
                                // if needed.
                                itemView.context.bindService(
                                    Intent(
                                        itemView.context, AudioPlayerService::class.java
                                    ),
                                    serviceConnection!!, Context.BIND_AUTO_CREATE
                                )
                            }
                        }
                    } else if (!it.text.isNullOrBlank()) {
                        val activity = fragment.requireActivity()
                        val peer = fragment.requirePeer()
                        activity.startActivity(
                            ShowcaseIntents.openRowItemDetailTextFrag(
                                peer, activity, it.randomId
                            )
                        )
                    }
                }
            }
        }

        // Releases this holder's audio service binding and resets its state. It is called before
        // every bind, after each playback command, and on errors. It does nothing unless a
        // connection exists and has actually connected.
        fun unbind() {
            if (isServiceBounded && serviceConnection != null) {
                itemView.context.unbindService(serviceConnection!!)
                serviceConnection = null
                isServiceBounded = false
            }
        }

    }
}
