/*
 * Backs a draggable list of one slider page's row items on an edit screen, sizing each row from
 * the fragment's measured width and dispatching taps on its banner. The adapter copies the page's
 * row items into mItemList when constructed, registers itself as an observer in the fragment's
 * observer list, and redraws every row when a new width arrives. Each ViewHolder lays out its row
 * from the cached width and the slider's per-position percentage and ratio. Its banner click picks
 * one action from the item's fields. For audio it binds AudioPlayerService briefly to pause,
 * resume or start playback, then unbinds, and onBind unbinds first so a recycled holder drops any
 * connection left from its last item.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.slider.page

import android.Manifest
import android.annotation.SuppressLint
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
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.VideoContent
import im.actor.core.entity.content.VoiceContent
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.SliderPage
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.util.bind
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
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.FileTypes
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getDownloadedPath
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible
import im.actor.sdk.view.markdown.AndroidMarkdown

/**
 * Lint is silenced because a width change redraws every row at once through notifyDataSetChanged
 * rather than through per-item notifications.
 */
@SuppressLint("NotifyDataSetChanged")
class EditPageAdapter(
    val fragment: BaseShowcaseFragment<*>,
    var sliderPage: SliderPage,
    val recyclerViewMargin: Int
) : DragItemAdapter<RowItemModel, EditPageAdapter.ViewHolder>(), Observer<Int> {

    /**
     * Pixel margin put on both sides of each row's banner frame, so it is counted twice per item
     * when the usable width is split among rows.
     */
    val itemMargin = Screen.dp(8f)
    /**
     * Last width received from the fragment; 0 means no width is known yet, and rows then hide
     * their banner frame instead of sizing it.
     */
    var widthCache = 0

    /**
     * Adds the adapter to the fragment's observer list, takes a copy of the page's row items so
     * drag reordering changes mItemList rather than the page's list, and starts from the
     * fragment's current width or 0 when it holds no value.
     */
    init {
        fragment.observers.add(this)
        mItemList = sliderPage.rowItemModels.toMutableList()
        widthCache = fragment.width.value ?: 0
    }

    /**
     * The drag list needs ids that stay with an item while it moves, so the item's randomId is
     * used rather than its position.
     */
    override fun getUniqueItemId(position: Int): Long {
        return mItemList[position].randomId
    }

    /**
     * Repeated values of the same width are ignored; a real change is stored and every row is
     * rebound on the UI thread, which runs at once when already there.
     */
    override fun onChanged(t: Int) {
        if (widthCache != t) {
            widthCache = t
            // A full refresh is needed because each row's width depends on itemCount and on the
            // shared width, not only on its own item.
            fragment.requireActivity().runOnUiThread { notifyDataSetChanged() }
        }
    }

    /**
     * The banner frame is passed as the drag handle, with long-press dragging enabled by the third
     * argument.
     */
    inner class ViewHolder(val binding: ShowcaseBannerEditItemBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.showcaseBannerFL, true) {

        /**
         * True only between onServiceConnected and the next unbind or onServiceDisconnected;
         * unbind only releases the connection when this is set.
         */
        var isServiceBounded = false
        /**
         * The item shown by this holder, set in onBind and read by the click handlers, which keep
         * working on it even after the list reorders.
         */
        private var rowItemModel: RowItemModel? = null
        private var serviceConnection: ServiceConnection? = null

        init {
            // A tap on the audio view's play control is forwarded to the banner frame, so it
            // follows the same media branch as a tap on the banner.
            binding.showcaseBannerAV.playListener = { binding.showcaseBannerFL.callOnClick() }
            // Pending items cannot be edited; for others the item id and the slider's ratio at
            // this position are passed to the edit screen.
            binding.showcaseBannerEditIB.setOnClickListener {
                if (!itemList[adapterPosition].isPending) {
                    fragment.requireActivity().apply {
                        startActivity(
                            ShowcaseIntents.openEditBannerItem(
                                fragment.requirePeer(), this,
                                itemList[adapterPosition].randomId,
                                sliderPage.slider.getItemRatio(adapterPosition)
                            )
                        )
                    }
                }
            }
            // Does nothing unless the bound item has hasInternalShowcase set to true; a null value
            // counts as false.
            binding.showcaseInternalIB.setOnClickListener {
                rowItemModel?.takeIf { it.hasInternalShowcase == true } ?: return@setOnClickListener
                fragment.requireActivity().apply {
                    startActivity(
                        ShowcaseIntents.openEditShowcase(
                            fragment.requirePeer(), this,
                            rowItemModel!!.randomId
                        )
                    )
                }
            }
            // The branches are tried in a fixed order and the first match wins: uid, url, live
            // stream url, media, then text. An item with both a url and text therefore opens the
            // url.
            binding.showcaseBannerFL.setOnClickListener {
                val rowItemModel = rowItemModel ?: return@setOnClickListener
                if (rowItemModel.uid != null) {
                    ActorSDKLauncher.openPeer(
                        fragment.requireActivity() as BaseActivity,
                        Peer.fromUniqueId(rowItemModel.uid!!)
                    )
                } else if (!rowItemModel.url.isNullOrBlank()) {

                    // The token is only fetched when both the item and the showcase module enable
                    // SSO; the request runs asynchronously, and on success the token is added to
                    // the url as the authentication query parameter.
                    if (rowItemModel.isSSOEnabled == true && ActorSDKMessenger.messenger().showcaseModule.isSSOEnabled) {
                        fragment.execute(ActorSDKMessenger.messenger().showcaseModule.getSSOToken(rowItemModel.url!!))
                            .then { token ->
                                AndroidMarkdown.openChrome(
                                    itemView.context,
                                    AndroidMarkdown.appendQueryParam(rowItemModel.url, "authentication", token)
                                )
                            }
                            .failure {
                                // On failure only a toast is shown and the url is not opened.
                                fragment.toast(R.string.showcase_sso_failed)
                            }
                    } else {
                        AndroidMarkdown.openChrome(itemView.context, rowItemModel.url)
                    }
                } else if (!rowItemModel.liveStreamUrl.isNullOrBlank()) {
                    itemView.context.apply {
                        startActivity(
                            Intents.openLiveStreamPlayer(this,
                                rowItemModel.liveStreamUrl!!,
                                null)
                        )
                    }
                } else if (rowItemModel.media != null) {
                    // This id is both the key used to look up the message in the conversation
                    // engine and the value compared with the service's current audio messageId.
                    val mediaId = rowItemModel.media!!.file_info.id
                    // Without read and write storage permission only a toast is shown and no media
                    // is opened.
                    if (!PermissionDisclosureActivity.hasReadWritePermission(itemView.context, false)
                    ) {
                        Toast.makeText(itemView.context, R.string.no_storage_permission, Toast.LENGTH_SHORT)
                            .showSafe()
                    } else {
                        // The message can be null when the engine has no entry for the id; no
                        // branch below then fills audioModels, and the click ends at unbind.
                        val message = ActorSDKMessenger.messenger().moduleContext.messagesModule
                            .getConversationEngine(fragment.requirePeer()).getValue(mediaId)
                        // Video opens in the media viewer and the click stops here, before the
                        // phone-state check.
                        if ((message?.content) is VideoContent) {
                            Intents.openMedia(
                                fragment.requireContext(), fragment.requirePeer(), message,
                                false, true, false
                            )
                            return@setOnClickListener
                        } else if (ContextCompat.checkSelfPermission(
                                itemView.context,
                                Manifest.permission.READ_PHONE_STATE
                            )
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            // Other media require READ_PHONE_STATE; the disclosure screen is
                            // launched and the click ends, so the user has to tap again after
                            // granting it.
                            itemView.context.startActivity(
                                PermissionDisclosureActivity.launch(
                                    itemView.context,
                                    arrayOf(Manifest.permission.READ_PHONE_STATE),
                                    arrayOf(Manifest.permission.READ_PHONE_STATE),
                                    arrayOf(Manifest.permission.READ_PHONE_STATE)
                                )
                            )
                            return@setOnClickListener
                        }
                        // Gets at most one entry, the downloaded file of a non-voice document.
                        val audioModels = ArrayList<BaseAudioModel>()
                        if ((message?.content) is DocumentContent && (message?.content) !is VoiceContent) {
                            run {
                                val source = (message?.content as DocumentContent).source
                                if (source is FileRemoteSource) {
                                    // A null path sends the tap on to the audio view's own click
                                    // handler instead of opening anything.
                                    val filePath = source.fileReference.getDownloadedPath()
                                    if (filePath != null) {
                                        // When FileTypes.getType returns -1 for the extension the
                                        // file is queued as audio; any other type opens the
                                        // document viewer, which leaves the list empty.
                                        if ((message?.content) !is VoiceContent && FileTypes.getType((message?.content as DocumentContent).ext) == -1) {
                                            audioModels.add(
                                                BaseAudioModel(
                                                    source.fileReference.fileName,
                                                    filePath, (message?.rid)!!
                                                )
                                            )
                                        } else {
                                            itemView.context.startActivity(
                                                Intents.openDoc(
                                                    itemView.context,
                                                    source.fileName,
                                                    filePath
                                                )
                                            )
                                        }
                                    } else
                                        binding.showcaseBannerAV.callOnClick()
                                }
                            }
                        }
                        // Nothing to play: any current connection is released and no service is
                        // bound.
                        if (audioModels.isEmpty()) {
                            unbind()
                            return@setOnClickListener
                        }
                        // A leftover connection is unbound before a new one is made, so a holder
                        // keeps at most one connection to the player service.
                        serviceConnection?.let { itemView.context.unbindService(it) }
                        isServiceBounded = false
                        serviceConnection = object : ServiceConnection {
                            // If the binder is not the player's LocalBinder the connection is
                            // dropped at once. If the service is running and its current audio has
                            // this peer and mediaId, the tap toggles pause or resume; otherwise
                            // playback of audioModels starts.
                            override fun onServiceConnected(className: ComponentName, binder: IBinder) {
                                isServiceBounded = true
                                (binder as? AudioPlayerService.LocalBinder)?.getService()?.let {
                                    if (it.isServiceRunning && it.currentPeer != null) {
                                        if (it.currentPeer!! == fragment.requirePeer() && it.currentAudioModel != null && it.currentAudioModel!!.messageId == mediaId) {
                                            val intent =
                                                Intent(itemView.context, AudioPlayerService::class.java)
                                            if (it.isPlaying) {
                                                // A tap while this same item plays pauses it, and a
                                                // tap while it is paused resumes it.
                                                intent.action = "im.actor.sdk.controllers.media.controller.ACTION_PAUSE"
                                            } else {
                                                intent.action = "im.actor.sdk.controllers.media.controller.ACTION_RESUME"
                                            }
                                            // The command goes through startService, so the
                                            // connection is no longer needed and is released
                                            // before returning.
                                            itemView.context.startService(intent)
                                            unbind()
                                            return
                                        }
                                    }
                                    // The service is started through startService when it is not
                                    // running yet, so it is a started service and does not depend
                                    // on this short binding alone.
                                    if (!it.isServiceRunning) {
                                        val intent = Intent(itemView.context, AudioPlayerService::class.java)
                                        intent.action = "im.actor.sdk.controllers.media.controller.ACTION_START_SERVICE"
                                        itemView.context?.startService(intent)
                                    }
                                    // Plays the single-entry list from index 0 for this peer; of
                                    // the callbacks only onError does anything.
                                    it.playNewMusic(
                                        audioModels, 0, true, fragment.requirePeer(),
                                        "im.actor.sdk.controllers.media.controller.SHOWCASE",
                                        object : UpdateUi {
                                            override fun onPlayNewMusic(currentAudio: AudioModel?) {
                                            }

                                            override fun onResumeMusic(currentAudio: AudioModel?) {
                                            }

                                            override fun onPauseMusic(currentAudio: AudioModel?) {
                                            }

                                            override fun onStopService(currentAudio: AudioModel?) {
                                            }

                                            override fun onError(currentAudio: AudioModel?) {
                                                // Shows a toast when the view still has a context,
                                                // then releases the connection.
                                                if (itemView.context != null) {
                                                    Toast.makeText(
                                                        itemView.context,
                                                        R.string.error_play_audio,
                                                        Toast.LENGTH_SHORT
                                                    ).showSafe()
                                                }
                                                unbind()
                                            }

                                            override fun onStopMusic(currentAudio: AudioModel?) {
                                            }
                                        })
                                    // The binding exists only to reach the service and issue this
                                    // call, so it is released right after playback is handed over.
                                    unbind()
                                } ?: unbind()
                            }

                            // The system dropped the binding; the connection object is kept, and
                            // the next click unbinds it before binding again.
                            override fun onServiceDisconnected(className: ComponentName) {
                                isServiceBounded = false
                            }
                        }
                        val intent = Intent(itemView.context, AudioPlayerService::class.java)
                        // BIND_AUTO_CREATE creates the service if needed; the result arrives later
                        // in onServiceConnected, not during this call.
                        itemView.context.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
                    }
                } else if (!rowItemModel.text.isNullOrBlank()) {
                    fragment.requireActivity().apply {
                        startActivity(
                            ShowcaseIntents.openRowItemDetailTextFrag(
                                fragment.requirePeer(), this,
                                rowItemModel.randomId
                            )
                        )
                    }
                }
            }
        }

        /**
         * Clears any connection from the item this recycled holder showed before, then loads the
         * item at this position.
         */
        fun onBind(position: Int) {
            unbind()
            rowItemModel = mItemList[position]
            // The audio view starts hidden and is shown only for media whose message is not a
            // video, including when no message is found.
            gone(binding.showcaseBannerAV)
            rowItemModel?.let {
                it.media?.let { media ->
                    val mediaId = media.file_info.id
                    val message = ActorSDKMessenger.messenger().moduleContext.messagesModule
                        .getConversationEngine(fragment.requirePeer()).getValue(mediaId)
                    if (message?.content !is VideoContent) {
                        binding.showcaseBannerAV.setMusic(fragment.requirePeer(), mediaId, false)
                        visible(binding.showcaseBannerAV)
                    }
                }
            }
            // Without an imageId the image view is hidden; otherwise it loads using the item's
            // file details and the fragment's peer.
            if (rowItemModel!!.imageId != null) {
                binding.showcaseBannerIV.bind(
                    rowItemModel!!.imageId!!, rowItemModel!!.accessHash, rowItemModel!!.fileName,
                    rowItemModel!!.fileSize, fragment.requirePeer(), true
                )
            } else {
                gone(binding.showcaseBannerIV)
            }
            // Pending items are dimmed to half opacity and marked with an icon; their edit button
            // does nothing.
            if (rowItemModel!!.isPending) {
                itemView.alpha = 0.5f
                visible(binding.showcasePendingIV)
            } else {
                itemView.alpha = 1.0f
                gone(binding.showcasePendingIV)
            }
            binding.showcaseInternalIB.visibility =
                if (rowItemModel?.hasInternalShowcase == true) View.VISIBLE else View.GONE
            // Until a width is known the banner frame stays hidden rather than being laid out with
            // a zero width.
            if (widthCache == 0) {
                gone(binding.showcaseBannerFL)
            } else {
                val layoutParams = itemView.layoutParams
                // The row takes both margins plus its percentage of the width left after all item
                // margins and the list margins. Example: width 1080, itemMargin 16, 3 items,
                // recyclerViewMargin 20, percentage 0.5 gives 32 + (1080 − 136) × 0.5 = 504.
                layoutParams.width =
                    (itemMargin * 2 +
                            ((widthCache - (itemMargin * 2 * itemCount + recyclerViewMargin * 2))
                                    * sliderPage.slider.getItemPercentage(position))).toInt()
                itemView.layoutParams = layoutParams
                (binding.showcaseBannerFL.layoutParams as ConstraintLayout.LayoutParams).apply {
                    // With the H prefix ConstraintLayout computes the height from the width, so a
                    // ratio of 0.5 makes the banner half as tall as it is wide.
                    dimensionRatio = "H, 1:${sliderPage.slider.getItemRatio(position)}"
                    marginStart = itemMargin
                    marginEnd = itemMargin
                    topMargin = Screen.dp(6f)
                    bottomMargin = Screen.dp(6f)
                    binding.showcaseBannerFL.layoutParams = this
                }
                visible(binding.showcaseBannerFL)
            }
        }

        fun unbind() {
            if (isServiceBounded && serviceConnection != null) {
                itemView.context.unbindService(serviceConnection!!)
                serviceConnection = null
                isServiceBounded = false
            }
        }
    }

    /**
     * Inflates the row without attaching it, so onBind can set its layout params later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ShowcaseBannerEditItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    /**
     * The superclass call comes first so the drag library can set up the holder before its content
     * is bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.onBind(position)
    }
}
