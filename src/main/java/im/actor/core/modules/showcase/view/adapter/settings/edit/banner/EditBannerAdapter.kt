/*
 * Shows a banner row's items in a drag-reorderable list while the showcase is being edited. Each
 * item is sized from the fragment's reported width and the banner's per-position percentage and
 * ratio. Items arrive from the view model's live row-items query and are accepted only when their
 * count matches what the banner expects. Width updates come in through onChanged, because the
 * adapter registers itself in the fragment's observers. Each ViewHolder turns a frame click into
 * opening a peer, a URL, a live stream, media or text, and may bind to AudioPlayerService; onBind
 * calls unbind first, so a recycled holder never keeps an earlier item's connection.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.banner

import android.Manifest.permission.READ_PHONE_STATE
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.VideoContent
import im.actor.core.entity.content.VoiceContent
import im.actor.core.modules.showcase.entity.Banner
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.util.bind
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.audio.controller.UpdateUi
import im.actor.sdk.controllers.media.player.audio.entity.AudioModel
import im.actor.sdk.controllers.media.player.audio.entity.BaseAudioModel
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.ShowcaseBannerEditItemBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.FileTypes
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getDownloadedPath
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.view.markdown.AndroidMarkdown

/**
 * The fragment supplies the peer, the view model, the width and the navigation helpers.
 * recyclerViewMargin is taken off twice from the available width, once for each side of the list.
 */
class EditBannerAdapter constructor(
    val fragment: BaseShowcaseFragment<*>,
    val rowModel: RowModel,
    val recyclerViewMargin: Int
) : DragItemAdapter<RowItemModel, EditBannerAdapter.ViewHolder>(), Observer<Int> {

    /**
     * Horizontal margin in pixels applied to each side of every item's frame, and counted twice
     * per item when sharing out the width.
     */
    val itemMargin = Screen.dp(8f)
    /**
     * Built from the row model, so getItemPercentage, getItemRatio and itemCount all describe this
     * row's layout by position.
     */
    private var banner = Banner(rowModel)
    /**
     * Last width received; 0 means unknown, and onBind then hides every item's frame instead of
     * sizing it.
     */
    var widthCache = 0

    init {
        // Registering here lets the fragment deliver width values to onChanged for as long as the
        // adapter exists.
        fragment.observers.add(this)

        // Starting empty keeps getItemCount at 0 until the first live result arrives.
        mItemList = listOf()

        // Tied to the fragment's view lifecycle, so updates stop once the view is destroyed.
        fragment.viewModel.getRowItemsLive(fragment.requirePeer(), rowModel.randomId).observe(fragment.viewLifecycleOwner, {
            it?.let {
                // An equal list causes no rebind, which avoids needless full refreshes while
                // dragging.
                if (mItemList != it) {
                    // A list whose size differs from banner.itemCount is dropped; for example, if
                    // the banner expects 3 items and 2 arrive, nothing is shown, so positions
                    // never run past the banner's percentages and ratios.
                    mItemList = if (it.size != banner.itemCount) listOf() else it
                    notifyDataSetChanged()
                }
            }
        })

        // Seeds the width with the fragment's current value, or 0 if none has been published yet.
        widthCache = fragment.width.value ?: 0
    }

    /**
     * randomId gives the drag library a stable id per item, so moved items keep their identity.
     */
    override fun getUniqueItemId(position: Int): Long = mItemList[position].randomId

    /**
     * Rebinds everything only when the width really changes, because every item's width is derived
     * from it.
     */
    override fun onChanged(t: Int) {
        if (widthCache != t) {
            widthCache = t
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ShowcaseBannerEditItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = mItemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Keeps the base drag adapter's own per-item binding before this holder sets its views.
        super.onBindViewHolder(holder, position)
        holder.onBind(position)
    }

    /**
     * The frame is the drag handle, and passing true makes dragging start on a long press, so a
     * normal tap still reaches the frame's click listener.
     */
    inner class ViewHolder constructor(val binding: ShowcaseBannerEditItemBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.showcaseBannerFL, true) {

        /**
         * Set in onBind; the listeners read it at click time, so they always act on the item
         * currently shown.
         */
        private var rowItemModel: RowItemModel? = null

        init {
            // Play taps on the audio view go through the frame's click, so they follow the same
            // dispatch and permission checks.
            binding.showcaseBannerAV.playListener = { binding.showcaseBannerFL.callOnClick() }

            binding.showcaseInternalIB.setOnClickListener {
                // Does nothing unless the item is flagged as having an internal showcase.
                rowItemModel?.takeIf { it.hasInternalShowcase == true }?.run {
                    fragment.requireActivity().apply {
                        startActivity(
                            ShowcaseIntents.openEditShowcase(
                                fragment.requirePeer(),
                                this,
                                randomId
                            )
                        )
                    }
                }
            }

            binding.showcaseBannerFL.setOnClickListener {
                rowItemModel?.run {
                    // Branches are tried in order and only the first match runs; an item with both
                    // a uid and a url opens the peer.
                    when {
                        this.uid != null -> {
                            val peer = Peer.fromUniqueId(this.uid!!)
                            fragment.requireActivity().apply {
                                ActorSDKLauncher.openPeer(this as BaseActivity, peer)
                            }
                        }
                        !this.url.isNullOrBlank() -> {
                            // A token is requested only when both the item and the showcase module
                            // have SSO enabled; it is added as the "authentication" query
                            // parameter, and if the request fails the user sees a toast and no
                            // page opens.
                            if (isSSOEnabled == true && messenger().showcaseModule.isSSOEnabled) {
                                fragment.execute(messenger().showcaseModule.getSSOToken(this.url!!))
                                    .then { token ->
                                        AndroidMarkdown.openChrome(
                                            itemView.context,
                                            AndroidMarkdown.appendQueryParam(
                                                this.url,
                                                "authentication",
                                                token
                                            )
                                        )
                                    }.failure {
                                        fragment.toast(R.string.showcase_sso_failed)
                                    }
                            } else {
                                AndroidMarkdown.openChrome(
                                    itemView.context,
                                    this.url
                                )
                            }
                        }
                        !this.liveStreamUrl.isNullOrBlank() -> {
                            itemView.context.startActivity(
                                Intents.openLiveStreamPlayer(
                                    itemView.context,
                                    this.liveStreamUrl!!, null
                                )
                            )
                        }
                        this.media != null -> {
                            val messageId = this.media!!.file_info.id
                            // Without storage access nothing is opened; the user gets a toast
                            // instead.
                            if (!PermissionDisclosureActivity.hasReadWritePermission(itemView.context, false)) {
                                Toast.makeText(itemView.context, R.string.no_storage_permission, Toast.LENGTH_SHORT).showSafe()
                                return@run
                            }

                            // The media's file id serves as the message id in this peer's
                            // conversation engine; the message may be null if it is not stored.
                            val message: Message? = messenger()
                                .moduleContext
                                .messagesModule
                                .getConversationEngine(fragment.requirePeer())
                                .getValue(messageId)
                            // Videos open in the media viewer and skip the phone-state permission
                            // check below.
                            if (message?.content is VideoContent) {
                                Intents.openMedia(fragment.requireContext(), fragment.requirePeer(), message, false, true, false)
                                return@run
                            }
                            // Audio playback needs READ_PHONE_STATE; when it is missing the
                            // disclosure screen is launched and this click ends, so the user must
                            // tap again after granting it.
                            if (ContextCompat.checkSelfPermission(
                                    itemView.context,
                                    READ_PHONE_STATE
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                itemView.context.startActivity(
                                    PermissionDisclosureActivity.launch(
                                        itemView.context,
                                        arrayOf(READ_PHONE_STATE),
                                        arrayOf(READ_PHONE_STATE),
                                        arrayOf(READ_PHONE_STATE)
                                    )
                                )
                                return@run
                            }
                            val playList = ArrayList<BaseAudioModel>()

                            // Only non-voice documents whose type FileTypes does not recognise
                            // (-1) are queued for audio playback; known types open as documents.
                            if (message != null && message.content is DocumentContent && message.content !is VoiceContent
                            ) {
                                // Only remote-file sources are handled; other sources add nothing,
                                // so the playlist stays empty.
                                val source = (message.content as DocumentContent).source
                                if (source is FileRemoteSource) {
                                    val fs = source
                                    val downloadedPath = fs.fileReference.getDownloadedPath()
                                    // A file that is not downloaded yet is passed to the audio
                                    // view's own click handling.
                                    if (downloadedPath != null) {
                                        val handled = if (message.content !is VoiceContent && FileTypes.getType((message.content as DocumentContent).ext) == -1) {
                                            playList.add(
                                                BaseAudioModel(
                                                    fs.fileReference.fileName,
                                                    downloadedPath,
                                                    message.rid
                                            ))
                                        } else {
                                            itemView.context?.let {
                                                it.startActivity(Intents.openDoc(it, fs.fileName, downloadedPath))
                                            }
                                        }
                                        // Nothing could be opened, let the player view handle the click
                                        if (handled == null) {
                                            binding.showcaseBannerAV.callOnClick()
                                        }
                                    } else {
                                        binding.showcaseBannerAV.callOnClick()
                                    }
                                }
                            }
                            // With nothing to play, any binding this holder still holds is
                            // released and the click ends.
                            if(playList.isEmpty()){
                                unbind()
                            }else {
                                // The previous connection is dropped before a new one is made, so
                                // each holder has at most one pending connection.
                                serviceConnection?.let { itemView.context.unbindService(it) }
                                isServiceBounded = false
                                serviceConnection = object : ServiceConnection {
                                    // All playback decisions are made once the service is
                                    // reachable; every path through this method ends in unbind,
                                    // because the binding is needed only for this one request.
                                    override fun onServiceConnected(p0: ComponentName?, p1: IBinder?) {
                                        isServiceBounded = true
                                        val binder = p1 as? AudioPlayerService.LocalBinder
                                        binder?.getService()?.let { service ->
                                            if (
                                                service.isServiceRunning
                                                && service.currentPeer != null
                                                && service.currentPeer!! == fragment.requirePeer()
                                                && service.currentAudioModel != null
                                                && service.currentAudioModel!!.messageId == messageId
                                            ) {
                                                // The same peer and message are already loaded in a
                                                // running service, so this tap only toggles between
                                                // pause and resume.
                                                val startIntent = Intent(
                                                    itemView.context,
                                                    AudioPlayerService::class.java
                                                )
                                                if (service.isPlaying) {
                                                    startIntent.action = "im.actor.sdk.controllers.media.controller.ACTION_PAUSE"
                                                } else {
                                                    startIntent.action = "im.actor.sdk.controllers.media.controller.ACTION_RESUME"
                                                }
                                                itemView.context.startService(startIntent)
                                                unbind()
                                                return
                                            }
                                            // Starting the service, not only binding it, lets it
                                            // keep running after this holder unbinds.
                                            if (!service.isServiceRunning) {
                                                val startIntent = Intent(
                                                    itemView.context,
                                                    AudioPlayerService::class.java
                                                )
                                                startIntent.action = "im.actor.sdk.controllers.media.controller.ACTION_START_SERVICE"
                                                itemView.context?.let {
                                                    it.startService(startIntent)
                                                }
                                            }
                                            // The playlist always has a single entry here, so
                                            // playback starts at index 0 with that file; the
                                            // SHOWCASE tag identifies where the request came from.
                                            service.playNewMusic(
                                                playList,
                                                0,
                                                true,
                                                fragment.requirePeer(),
                                                "im.actor.sdk.controllers.media.controller.SHOWCASE",
                                                object : UpdateUi {
                                                    // Only errors need handling here: the user gets a
                                                    // toast and the holder lets go of the service.
                                                    override fun onError(currentAudio: AudioModel?) {
                                                        itemView.context?.let {
                                                            Toast.makeText(
                                                                itemView.context,
                                                                R.string.error_play_audio,
                                                                Toast.LENGTH_SHORT
                                                            ).showSafe()
                                                        }
                                                        unbind()
                                                    }

                                                    override fun onPlayNewMusic(currentAudio: AudioModel?) {

                                                    }

                                                    override fun onPauseMusic(currentAudio: AudioModel?) {

                                                    }

                                                    override fun onResumeMusic(currentAudio: AudioModel?) {

                                                    }

                                                    override fun onStopMusic(currentAudio: AudioModel?) {

                                                    }

                                                    override fun onStopService(currentAudio: AudioModel?) {

                                                    }
                                                })
                                            unbind()
                                            return
                                        }
                                        // Reached when the binder is not the service's LocalBinder
                                        // or returns no service; the binding is still released.
                                        unbind()
                                    }

                                    // Only clears the flag; unbind then skips unbindService for
                                    // this connection.
                                    override fun onServiceDisconnected(p0: ComponentName?) {
                                        isServiceBounded = false
                                    }
                                }
                                // BIND_AUTO_CREATE creates the service if it is not running, so
                                // onServiceConnected is reached either way.
                                itemView.context.bindService(
                                    Intent(
                                        itemView.context,
                                        AudioPlayerService::class.java
                                    ), serviceConnection!!, Context.BIND_AUTO_CREATE
                                )
                            }
                        }
                        // Text-only items open a detail screen looked up by the item's randomId.
                        !text.isNullOrBlank() -> {
                            fragment.requireActivity().apply {
                                startActivity(ShowcaseIntents.openRowItemDetailTextFrag(fragment.requirePeer(), this, randomId))
                            }
                        }

                    }
                }
            }

            binding.showcaseBannerEditIB.setOnClickListener {
                rowItemModel?.run {
                    // Pending items cannot be edited yet; the editor receives the ratio for this
                    // item's current adapter position.
                    if (this.isPending) {
                        return@setOnClickListener
                    } else {
                        fragment.requireActivity().apply {
                            startActivity(ShowcaseIntents.openEditBannerItem(fragment.requirePeer(), this, randomId, banner.getItemRatio(adapterPosition)))
                        }
                    }
                }
            }
        }

        /**
         * Connection made by the latest media click, or null once released.
         */
        private var serviceConnection: ServiceConnection? = null
        /**
         * True only between onServiceConnected and unbind or a disconnect; unbind uses it to
         * decide whether to call unbindService.
         */
        var isServiceBounded: Boolean = false

        fun onBind(position: Int) {
            // Releases any service binding left from the item this recycled holder showed before.
            unbind()
            rowItemModel = itemList[position]

            // Hidden by default, then shown for media that is not a video; an unknown message
            // counts as non-video, so the audio view still appears.
            binding.showcaseBannerAV.gone()
            rowItemModel?.run {
                this.media?.run {
                    // The media's file id is used as the message id in this peer's conversation
                    // engine to tell videos apart.
                    val message: Message? = messenger().moduleContext.messagesModule.getConversationEngine(fragment.requirePeer()).getValue(this.file_info.id)
                    if (message?.content !is VideoContent) {
                        binding.showcaseBannerAV.setMusic(fragment.requirePeer(), this.file_info.id, false)
                        binding.showcaseBannerAV.visible()
                    }
                }
            }

            // Without an image id the image view is hidden.
            rowItemModel!!.run {
                if (this.imageId != null) {
                    binding.showcaseBannerIV.bind(
                        this.imageId!!,
                        this.accessHash,
                        this.fileName,
                        this.fileSize,
                        fragment.requirePeer(),
                        true
                    )
                } else {
                    binding.showcaseBannerIV.gone()
                }
                binding.showcasePendingIV.let { view ->
                    if (rowItemModel!!.isPending) {
                        // Pending items are drawn at half opacity with the pending icon shown.
                        itemView.alpha = 0.5f
                        view.visible()
                    } else {
                        itemView.alpha = 1f
                        view.gone()
                    }
                }
                binding.showcaseInternalIB.visibility = if (rowItemModel?.hasInternalShowcase == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            // With no width known the frame is hidden rather than drawn at a wrong size.
            if (widthCache == 0) {
                binding.showcaseBannerFL.gone()
            } else {
                // Removes both margins of every item and both list margins; for example, width
                // 1080, itemMargin 16, 3 items and recyclerViewMargin 24 give 1080 - (96 + 48) =
                // 936.
                val availableWidth = widthCache - (((itemMargin * 2) * mItemList.size) + (recyclerViewMargin * 2))
                val layoutParams = itemView.layoutParams
                // The item gets its share of that width plus its own two margins; continuing the
                // example, 50% of 936 is 468, plus 32 gives 500.
                layoutParams.width = (((availableWidth * banner.getItemPercentage(position)) + (itemMargin * 2)).toInt())
                itemView.layoutParams = layoutParams

                (binding.showcaseBannerFL.layoutParams as ConstraintLayout.LayoutParams)
                    .apply {
                        // "H" makes the height follow the width, so height = width × ratio; a
                        // 468-pixel frame with ratio 1.5 is 702 pixels tall.
                        dimensionRatio = "H, 1:${banner.getItemRatio(position)}"
                        marginStart = itemMargin
                        marginEnd = itemMargin
                        topMargin = Screen.dp(6f)
                        bottomMargin = Screen.dp(6f)
                    }.run {
                        binding.showcaseBannerFL.layoutParams = this
                    }
                binding.showcaseBannerFL.visible()
            }
        }

        /**
         * Calls unbindService only after the service has connected, then clears both fields, so a
         * second call does nothing.
         */
        fun unbind() {
            if (isServiceBounded && serviceConnection != null) {
                itemView.context.unbindService(serviceConnection!!)
                serviceConnection = null
                isServiceBounded = false
            }
        }
    }
}
