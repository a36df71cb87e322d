/*
 * Voice message row of a chat or list. setVoice() detaches the old view models and service binding
 * and looks up the message. For voice content it shows the date, the duration and the idle look.
 * It then follows a remote file's download or a local file's upload, and each callback moves to
 * the main thread and hands off to a small UI task. After download, the path is kept and the view
 * binds to VoicePlayerService, which plays on tap and is followed through ListModeCallBack. A
 * VoicePlay bus event makes the view of that message rebind.
 */
package im.actor.sdk.controllers.media.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.VoiceContent
import im.actor.core.viewmodel.FileVM
import im.actor.core.viewmodel.FileVMCallback
import im.actor.core.viewmodel.UploadFileVM
import im.actor.core.viewmodel.UploadFileVMCallback
import im.actor.runtime.eventbus.BusSubscriber
import im.actor.runtime.eventbus.Event
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.controllers.media.player.voice.controller.VoicePlayerService
import im.actor.sdk.controllers.media.player.voice.controller.VoiceUiUpdater
import im.actor.sdk.controllers.media.player.voice.entity.BaseVoiceModel
import im.actor.sdk.databinding.VoiceViewBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.LayoutUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Voice message row of one message: shows its download or upload state, plays it through
 * VoicePlayerService and, while it plays, follows the service on a seek bar (chat mode, showDiagram)
 * or with the play/pause icon only (list mode).
 */
class VoiceView : LinearLayout, BusSubscriber {
    internal val binding: VoiceViewBinding

    /**
     * Id of the bound message, or 0 when nothing is bound.
     */
    var currentId: Long = 0
    var currentMessage: Message? = null
    var peer: Peer? = null
    var pickMode = false
    var showDiagram = true
    /**
     * Chooses which of the two seek bars setDefaultUi shows: voiceSB2 when true, voiceSB
     * otherwise.
     */
    var isOldContent = false
    /**
     * Set while the user drags a seek bar in chat mode and cleared on release.
     */
    var isTouching = false
    var serviceConnection: ServiceConnection? = null
    var isServiceBounded = false
    var serviceInstance: VoicePlayerService? = null
    var currentCallBack: VoiceUiUpdater? = null
    private var voicePath: String? = null
    private var fileVM: FileVM? = null
    private var uploadFileVM: UploadFileVM? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        binding = VoiceViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setVoice(peer: Peer?, fileId: Long?, pickMode: Boolean) {
        // The same id again keeps the current state. Otherwise everything bound before is detached
        // and reset before the new id is checked, so a null peer, a null id or 0 leaves an empty
        // row.
        if (fileId == currentId) return
        fileVM?.detach()
        fileVM = null
        uploadFileVM?.detach()
        uploadFileVM = null
        unbindService()
        currentId = 0
        voicePath = null
        if (peer == null || fileId == null || fileId == 0L) return
        val message = messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(fileId)
        // Anything but voice content returns with currentId still 0.
        val voice = message?.content as? VoiceContent ?: return
        currentId = fileId
        currentMessage = message
        this.peer = peer
        this.pickMode = pickMode
        binding.voiceDate.text = messenger().formatter.formatTime(message.date)
        setDefaultUi(voice)
        when (val source = voice.source) {
            is FileRemoteSource -> fileVM = messenger().bindFile(source.fileReference, messenger().isAudioAutoDownloadEnabled, object : FileVMCallback {
                override fun onNotDownloaded() {
                    GlobalScope.launch(Dispatchers.Main) { NotDownloadedUi(this@VoiceView, voice, pickMode, source).run() }
                }

                override fun onDownloading(progress: Float) {
                    GlobalScope.launch(Dispatchers.Main) { DownloadingUi(this@VoiceView, progress, pickMode, source).run() }
                }

                override fun onDownloaded(reference: FileSystemReference) {
                    GlobalScope.launch(Dispatchers.Main) {
                        // The view may have been rebound before this runs, and then the downloaded
                        // result is ignored.
                        if (currentId != fileId) return@launch
                        voicePath = reference.descriptor
                        HideDownloadedProgress(this@VoiceView).run()
                        BindServiceTask(this@VoiceView, peer, pickMode, voice).run()
                    }
                }
            })

            is FileLocalSource -> uploadFileVM = messenger().bindUpload(fileId, object : UploadFileVMCallback {
                override fun onNotUploaded() {
                    GlobalScope.launch(Dispatchers.Main) { bindNotUploaded(this@VoiceView, pickMode, peer, fileId, voice) }
                }

                override fun onUploading(progress: Float) {
                    GlobalScope.launch(Dispatchers.Main) { bindUploading(this@VoiceView, progress, peer) }
                }

                override fun onUploaded() {
                    GlobalScope.launch(Dispatchers.Main) { bindUploaded(this@VoiceView, peer, fileId, pickMode) }
                }
            })
        }
    }

    /**
     * The idle look: the duration, an empty bar and no download progress.
     */
    internal fun setDefaultUi(voice: VoiceContent?) {
        // The duration in milliseconds is shown in whole seconds: for example, 65400 gives 65. A
        // null voice shows 0.
        val seconds = (voice?.duration ?: 0) / 1000
        binding.voiceTimer.text = LayoutUtil.formatNumber(messenger().formatter.formatDuration(seconds))
        binding.voiceSB.progress = 0
        binding.voiceSB2.progress = 0
        binding.voiceSB.visibility = if (isOldContent) GONE else VISIBLE
        binding.voiceSB2.visibility = if (isOldContent) VISIBLE else GONE
        binding.voiceProgressBar.visibility = GONE
        binding.voiceActionBTN.setImageResource(R.drawable.ic_play_music)
    }

    /**
     * Play icon; a tap hands the downloaded file to the voice player.
     */
    internal fun setDefaultVoiceAction(peer: Peer?, currentId: Long, pickMode: Boolean) {
        // The tap needs a downloaded path and currentMessage still matching this id. The service
        // is bound once, told to play, and unbound at once, since play() also starts the service
        // so playback continues.
        val play = OnClickListener {
            val path = voicePath ?: return@OnClickListener
            val message = currentMessage?.takeIf { it.rid == currentId } ?: return@OnClickListener
            context.bindService(Intent(context, VoicePlayerService::class.java), object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    (service as? VoicePlayerService.VoiceBinder)?.service?.play(peer, BaseVoiceModel(message, path))
                    context.unbindService(this)
                }

                override fun onServiceDisconnected(name: ComponentName?) {}
            }, Context.BIND_AUTO_CREATE)
        }
        binding.voiceActionBTN.setImageResource(R.drawable.ic_play_music)
        binding.voiceActionBTN.visibility = VISIBLE
        binding.voiceActionBTN.setOnClickListener(play)
        if (!pickMode) setOnClickListener(play)
    }

    internal fun bindToServiceForChatMode(service: VoicePlayerService?, pickMode: Boolean, peer: Peer?, voice: VoiceContent?) {
        service ?: return
        val message = service.currentMessage ?: return
        // The previous callback is removed before the new one is registered, so the service drives
        // this view through a single callback.
        service.removeCallBack(currentCallBack)
        val callBack = ListModeCallBack(this, service, voice, peer, pickMode, chatMode = true)
        currentCallBack = callBack
        service.registerCallBack(callBack)
        // The callback gets the current state at once; a paused service also gets the pause look.
        callBack.onPlayNewMusic(message)
        if (!service.isPlaying) callBack.onPauseMusic(message)
        val seekListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouching = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isTouching = false
                // A seek is sent only while the service still has this message; the bar's progress
                // goes to seekTo as a percent.
                if (service.currentMessage?.rid == currentId) service.seekTo(seekBar.progress)
            }
        }
        binding.voiceSB.setOnSeekBarChangeListener(seekListener)
        binding.voiceSB2.setOnSeekBarChangeListener(seekListener)
        val toggle = OnClickListener {
            // Sent as a start command, which onStartCommand turns into pause, resume or a replay.
            context.startService(Intent(context, VoicePlayerService::class.java).setAction(VoicePlayerService.ACTION_TOGGLE))
        }
        binding.voiceActionBTN.setOnClickListener(toggle)
        if (!pickMode) setOnClickListener(toggle)
    }

    internal fun bindToServiceForListMode(service: VoicePlayerService?, pickMode: Boolean, peer: Peer?, voice: VoiceContent?) {
        ListModeBinding(service ?: return, this, pickMode, voice, peer).run()
    }

    fun unbindService() {
        // The callback is removed first so the service stops calling this view. The context is
        // unbound only while isServiceBounded is set.
        serviceInstance?.removeCallBack(currentCallBack)
        currentCallBack = null
        serviceConnection?.takeIf { isServiceBounded }?.let { context.unbindService(it) }
        serviceConnection = null
        isServiceBounded = false
        serviceInstance = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed only while attached, so a detached view gets no VoicePlay events.
        messenger().events.subscribe(this, VoicePlay.TYPE)
    }

    override fun onDetachedFromWindow() {
        messenger().events.unsubscribe(this)
        super.onDetachedFromWindow()
    }

    /**
     * The service posts VoicePlay when a message starts; the view of that message binds to follow it.
     */
    override fun onBusEvent(event: Event?) {
        if (event is VoicePlay) post {
            // Checked after post, since the view may be rebound in between; a view without a peer
            // ignores the event.
            if (event.messageId == currentId && peer != null) handleVoicePlay(event)
        }
    }

    /**
     * Posted by VoicePlayerService.start() with the rid of the message that began playing.
     */
    class VoicePlay(val messageId: Long) : Event() {
        override fun getType() = TYPE

        companion object {
            const val TYPE = "voice_play"
        }
    }
}
