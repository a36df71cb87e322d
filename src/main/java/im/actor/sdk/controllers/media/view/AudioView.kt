/*
 * Audio file row of a chat or list. setMusic() looks up the message and shows the idle look. It
 * then binds a download view model for a remote file or an upload view model for a local one, and
 * each callback moves to the main thread before touching views. Once downloaded, the path is kept
 * and the view binds to AudioPlayerService; a tap on play builds a playlist from the conversation
 * and hands it to the service. The service's MusicPlay bus event makes the view of that message
 * rebind and follow it. unBind() drops the view models and the service, so a recycled view starts
 * empty.
 */
package im.actor.sdk.controllers.media.view

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.UploadFileVM
import im.actor.core.viewmodel.UploadFileVMCallback
import im.actor.runtime.eventbus.BusSubscriber
import im.actor.runtime.eventbus.Event
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService
import im.actor.sdk.controllers.media.player.audio.entity.BaseAudioModel
import im.actor.sdk.databinding.AudioViewBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.FileTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Audio file row of one message: shows its download or upload state, plays it through
 * AudioPlayerService and, while it plays, follows the service with a seek bar (chat mode) or the
 * artist line (list mode).
 */
class AudioView : ConstraintLayout, BusSubscriber {
    internal val binding: AudioViewBinding

    /**
     * Id of the bound message, or 0 when nothing is bound.
     */
    var currentId: Long = 0
    lateinit var peer: Peer
    var pickMode = false
    var showSeekBar = true
    var parentName = DEFAULT_PARENT
    var seekBarIsTouching = false
    /**
     * Used together with isServiceBounded: unbindService() releases this connection only while
     * that flag is set.
     */
    var serviceConnection: ServiceConnection? = null
    var isServiceBounded = false
    var serviceInstance: AudioPlayerService? = null
    var updateSeekBarHandler: Handler? = null
    var updateSeekBarTask: Runnable? = null
    private var isSingleMode = false
    private var musicPath: String? = null
    private var fileVM: FileVM? = null
    private var uploadFileVM: UploadFileVM? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        binding = AudioViewBinding.inflate(LayoutInflater.from(context), this, true)
        // Records whether the user is holding the seek bar (down or move). Returning false lets
        // the bar still handle the touch itself.
        binding.musicSB.setOnTouchListener { _, event ->
            seekBarIsTouching = event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE
            false
        }
    }

    fun setMusic(peer: Peer, fileId: Long?, pickMode: Boolean = false, isSingleMode: Boolean = false) =
        setMusic(peer, fileId, pickMode, DEFAULT_PARENT, isSingleMode)

    fun setMusic(peer: Peer, fileId: Long?, pickMode: Boolean, parentName: String, isSingleMode: Boolean = false) {
        // The same id again is a no-op, so an unchanged row keeps its state. Any other id first
        // drops all old bindings; null or 0 then leaves the view empty, since 0 means nothing is
        // bound.
        if (fileId == currentId) return
        unBind()
        if (fileId == null || fileId == 0L) return
        val message = messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(fileId)
        // Only document content is shown; a missing message or other content returns with
        // currentId still 0.
        val doc = message?.content as? DocumentContent ?: return
        currentId = fileId
        this.peer = peer
        this.pickMode = pickMode
        this.parentName = parentName
        this.isSingleMode = isSingleMode
        setDefaultUi(doc)
        // A remote source is watched for download and a local one for upload; any other source
        // keeps only the idle look.
        when (val source = doc.source) {
            is FileRemoteSource -> fileVM = messenger().bindFile(source.fileReference, messenger().isAudioAutoDownloadEnabled, object : FileVMCallback {
                override fun onNotDownloaded() {
                    // View model callbacks are moved onto the main thread with
                    // GlobalScope.launch(Dispatchers.Main) before any view is changed.
                    GlobalScope.launch(Dispatchers.Main) { showNotDownloaded(doc, pickMode, source) }
                }

                override fun onDownloading(progress: Float) {
                    GlobalScope.launch(Dispatchers.Main) { showDownloading(progress, pickMode, source) }
                }

                override fun onDownloaded(reference: FileSystemReference) {
                    GlobalScope.launch(Dispatchers.Main) {
                        // The view may have been rebound to another message before this runs, and
                        // then the result is dropped.
                        if (currentId != fileId) return@launch
                        musicPath = reference.descriptor
                        onMusicDownloaded()
                        bindAudioService(peer, message, pickMode, doc)
                    }
                }
            })

            is FileLocalSource -> uploadFileVM = messenger().bindUpload(fileId, object : UploadFileVMCallback {
                override fun onNotUploaded() {
                    GlobalScope.launch(Dispatchers.Main) { showNotUploaded(pickMode) }
                }

                override fun onUploading(progress: Float) {
                    GlobalScope.launch(Dispatchers.Main) { showUploading(progress, peer, message) }
                }

                override fun onUploaded() {
                    GlobalScope.launch(Dispatchers.Main) { showUploaded(peer, fileId, pickMode, isSingleMode) }
                }
            })
        }
    }

    fun setStaticBackgroundColor(color: Int) {
        setBackgroundColor(color)
    }

    /**
     * The idle look: name, no progress, seek bar or timer.
     */
    internal fun setDefaultUi(doc: DocumentContent) {
        binding.musicName.text = doc.name
        binding.musicCover.setImageResource(R.drawable.oval_white_transparent)
        binding.musicProgressBar.visibility = GONE
        binding.musicSB.visibility = GONE
        binding.musicTimer.visibility = GONE
        binding.singerName.visibility = GONE
    }

    /**
     * Play icon; a tap hands the player service the chat's music messages that have their file,
     * oldest first, from this one (in single mode this one alone).
     */
    internal fun setDefaultMusicAction(peer: Peer, currentId: Long, pickMode: Boolean) {
        val play = OnClickListener {
            val path = musicPath ?: return@OnClickListener
            val files = messenger().moduleContext.filesModule
            // Walks the conversation items in reverse order. Each kept item needs document content
            // and a file: this message uses musicPath, while others use their downloaded
            // descriptor if any. Others also need FileTypes.getType of their extension to be -1
            // and single mode to be off. For example, with single mode on, only this message is
            // kept.
            val songs = messenger().moduleContext.messagesModule.getConversationEngine(peer).items.asReversed().mapNotNull { m ->
                val doc = m.content as? DocumentContent
                val file = if (m.rid == currentId) path else (doc?.source as? FileRemoteSource)?.let { files.getDownloadedDescriptor(it.fileReference.fileId) }
                if (doc != null && file != null && (m.rid == currentId || !isSingleMode && FileTypes.getType(doc.ext) == -1)) BaseAudioModel(doc.name, file, m.rid) else null
            }
            // The service is started before the one-shot binding below, which is released as soon
            // as it connects, so playback does not depend on that binding.
            context.startService(Intent(context, AudioPlayerService::class.java).setAction(AudioPlayerService.ACTION_START_SERVICE))
            context.bindService(Intent(context, AudioPlayerService::class.java), object : ServiceConnection {
                // The start position passed to the service is this message's index in songs.
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    (service as? AudioPlayerService.LocalBinder)?.service
                        ?.playNewMusic(songs, songs.indexOfFirst { it.messageId == currentId }, isSingleMode, peer, parentName, AudioViewPlayAudioUi(this@AudioView))
                    context.unbindService(this)
                }

                override fun onServiceDisconnected(name: ComponentName?) {}
            }, Context.BIND_AUTO_CREATE)
        }
        binding.musicActionIV.setImageResource(R.drawable.ic_play_music)
        binding.musicActionIV.visibility = VISIBLE
        binding.musicActionIV.setOnClickListener(play)
        if (!pickMode) setOnClickListener(play)
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun bindToServiceForChatMode(serviceInstance: AudioPlayerService?, pickMode: Boolean, peer: Peer, doc: DocumentContent) {
        val service = serviceInstance ?: return
        val audio = service.currentAudioModel ?: return
        // Any task from an earlier binding is removed from the old handler before the handler and
        // task are replaced.
        updateSeekBarTask?.let { updateSeekBarHandler?.removeCallbacks(it) }
        updateSeekBarHandler = Handler(Looper.getMainLooper())
        updateSeekBarTask = AudioViewChatModeSeekUpdater(service, this)
        // The bar's max is the duration times 1000, for example 95 becomes 95000.
        binding.musicSB.max = audio.duration * 1000
        binding.musicSB.progress = service.seek
        binding.musicSB.setOnSeekBarChangeListener(AudioViewChatModeSeekListener(this, audio.duration, audio, service))
        val ui = AudioViewChatModeUi(this, doc, peer, pickMode, service)
        // The updater is registered under this view's parentName and then fed the current track at
        // once, so the row shows its state without waiting for an event. A paused service also
        // gets the pause look.
        service.setUpdater(parentName, ui)
        ui.onPlayNewMusic(audio)
        if (!service.isPlaying) ui.onPauseMusic(audio)
        // The action is chosen at tap time: ACTION_PAUSE if the service is playing then,
        // ACTION_RESUME otherwise, sent as a start command.
        val toggle = OnClickListener {
            context.startService(
                Intent(context, AudioPlayerService::class.java)
                    .setAction(if (service.isPlaying) AudioPlayerService.ACTION_PAUSE else AudioPlayerService.ACTION_RESUME)
            )
        }
        binding.musicActionIV.setOnClickListener(toggle)
        if (!pickMode) setOnClickListener(toggle)
    }

    internal fun bindToServiceForListMode(serviceInstance: AudioPlayerService?, pickMode: Boolean, peer: Peer, doc: DocumentContent) {
        val service = serviceInstance ?: return
        // Returns without binding when the service has no current audio model.
        bindToServiceForListModeState(service, pickMode, service.currentAudioModel ?: return, doc, peer)
    }

    fun unbindService() {
        updateSeekBarTask?.let { updateSeekBarHandler?.removeCallbacks(it) }
        // The context is unbound only while isServiceBounded is set. After that, all service
        // fields are cleared whether or not a connection existed.
        serviceConnection?.takeIf { isServiceBounded }?.let { context.unbindService(it) }
        serviceConnection = null
        isServiceBounded = false
        serviceInstance = null
    }

    /**
     * Detaches the file view models and the service, so nothing drives this view any more.
     */
    fun unBind() {
        fileVM?.detach()
        fileVM = null
        uploadFileVM?.detach()
        uploadFileVM = null
        unbindService()
        // Resetting to 0 lets the next setMusic call with any real id bind afresh.
        currentId = 0
        musicPath = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed only while attached, so a detached view gets no MusicPlay events.
        messenger().events.subscribe(this, MusicPlay.TYPE)
    }

    override fun onDetachedFromWindow() {
        messenger().events.unsubscribe(this)
        super.onDetachedFromWindow()
    }

    /**
     * The service posts MusicPlay when a track starts; the view of that message binds to follow it.
     */
    override fun onBusEvent(event: Event?) {
        if (event !is MusicPlay) return
        // The id is checked after post, since the view may be rebound to another message between
        // the event and this check.
        post {
            if (event.messageId != currentId) return@post
            unbindService()
            serviceConnection = AudioViewBusEventConnection(this, event)
            // The previous connection was dropped just before, so this view holds at most one
            // binding to the service.
            context.bindService(Intent(context, AudioPlayerService::class.java), serviceConnection!!, Context.BIND_AUTO_CREATE)
        }
    }

    class MusicPlay(val messageId: Long) : Event() {
        override fun getType() = TYPE

        companion object {
            const val TYPE = "music_play"
        }
    }

    companion object {
        /**
         * Parent name used by the shorter setMusic overload and as the initial parentName.
         */
        const val DEFAULT_PARENT = "im.actor.sdk.controllers.media.controller.CHAT"
    }
}
