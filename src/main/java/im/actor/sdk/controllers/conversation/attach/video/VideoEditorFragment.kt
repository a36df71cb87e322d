/*
 * Lets the user trim and downscale a local video, add a caption and optional emoji, and send it
 * through the messenger. Launch options come from the fragment arguments and the activity intent.
 * onViewCreated then reads the file's metadata into the shared VideoProperties object and builds
 * the list of allowed scales from it. A child VideoTrimmerFragment is polled for playback bounds
 * and reports selections back through onSelectionChanged. The quality seek bar and the trimmer
 * both recompute the estimated size and resolution in VideoProperties. The send button turns those
 * values into a VideoInfo, or null when nothing changed.
 */
package im.actor.sdk.controllers.conversation.attach.video

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import im.actor.core.api.ApiBoolValue
import im.actor.core.api.ApiLongValue
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.entity.FileReference
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.utils.video.VideoInfo
import im.actor.runtime.bser.BserWriter
import im.actor.runtime.bser.DataOutput
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.conversation.attach.MediaWithCaptionActivity
import im.actor.sdk.databinding.FragmentVideoEditorBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.view.emoji.keyboard.KeyboardStatusListener
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard
import im.actor.sdk.view.emoji.keyboard.emoji.smiles.SmilesTextWatcher
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

class VideoEditorFragment :
    MediaWithCaptionActivity.MediaWithCaptionFragment<FragmentVideoEditorBinding>() {

    private var player: ExoPlayer? = null
    private var path: String? = null
    private var isVideo: Boolean = false
    private var parentId: Long? = null
    private var peer: Peer? = null
    private var currentQuote: MessageQuote? = null
    private var forcePublic: Boolean? = null
    private var receiverUserId: Int? = null
    private var unregistrar: Unregistrar? = null

    /**
     * Scale factors offered by the quality seek bar, in ascending order; a seek bar progress value
     * is used directly as an index into this list.
     */
    private val scaleList = mutableListOf<Double>()
    /**
     * Backing store for extra; it is created lazily by addToExtra on the first item.
     */
    private var _extra: ApiMapValue? = null
    /**
     * Returns null both when no item was added and when the map is empty, so sendVideo never
     * receives an empty map.
     */
    private val extra: ApiMapValue?
        get() = if (_extra == null || _extra!!.items.isEmpty()) {
            null
        } else {
            _extra
        }

    /**
     * Being a Kotlin object, this holds one set of values per process, shared by every instance of
     * this fragment. It keeps the last video's values until onViewCreated and onSelectionChanged
     * overwrite them. Durations and start/end are in milliseconds, and sizes are in bytes.
     */
    object VideoProperties {
        var originalWidth: Int = 0
        var originalHeight: Int = 0
        var originalSize: Long = 0
        var videoWidth: Int = 0
        var videoHeight: Int = 0
        var totalSize: Long = 0
        var selectionSize: Long = 0
        var totalDuration: Long = 0
        var selectionDuration: Long = 0
        var start: Long = 0
        var end: Long = 0
        var scale: Double = 1.0
        /**
         * Upper bound for the bitrate; onViewCreated clamps the file's own bitrate to at most 1280
         * * 720 = 921600.
         */
        var bitrate: Int = 1280 * 720
        var rotation: Int = 0
    }

    private fun addToExtra(item: ApiMapValueItem) {
        if (_extra == null) {
            _extra = ApiMapValue(ArrayList<ApiMapValueItem>().also {
                it.add(item)
            })
        } else {
            _extra!!.items.add(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)

        // After a restore, the arguments saved by onSaveInstanceState are preferred, and the live
        // arguments are used when that entry is absent.
        val bundle: Bundle = if (savedInstanceState != null) {
            savedInstanceState.getBundle("arguments")
                ?: arguments!!
        } else {
            arguments!!
        }

        path = bundle.getString("arg_file_path")
        isVideo = bundle.getBoolean("arg_is_video")
        if (bundle.containsKey(PARENT_ID)) {
            parentId = bundle.getLong(PARENT_ID)
        }
        // This reads a quote placed in the arguments; a quote saved at runtime sits at the top
        // level of the state bundle and is read back in onViewStateRestored instead. A quote that
        // fails to parse is silently left null.
        if (bundle.containsKey("msg_quote")) {
            try {
                currentQuote = MessageQuote.fromBytes(bundle.getByteArray("msg_quote"))
            } catch (ignore: IOException) {
            }
        }
        peer = Peer.fromUniqueId(bundle.getLong(PEER))

        // A false flag becomes null rather than false, and only a true flag adds the "is-public"
        // entry to extra.
        forcePublic = requireActivity().intent.getBooleanExtra("force_public", false)
        if (forcePublic!!) {
            addToExtra(ApiMapValueItem("is-public", ApiBoolValue(true)))
        } else forcePublic = null

        // A missing or zero id becomes null; a non-zero id is also sent as the "receiver-id" extra
        // entry, widened to a long.
        receiverUserId = requireActivity().intent.getIntExtra("rec_user_id", 0)
        if (receiverUserId != 0) {
            addToExtra(ApiMapValueItem("receiver-id", ApiLongValue(receiverUserId!!.toLong())))
        } else receiverUserId = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle("arguments", arguments)
        // With no quote, the key is removed so that a stale quote is not restored later.
        if (currentQuote != null) {
            try {
                val output = DataOutput()
                currentQuote!!.serialize(BserWriter(output))
                outState.putByteArray("msg_quote", output.toByteArray())
            } catch (ignore: IOException) {
            }
        } else {
            outState.remove("msg_quote")
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentVideoEditorBinding {
        return FragmentVideoEditorBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val videoTrimmerFragment = VideoTrimmerFragment()
        childFragmentManager.beginTransaction()
            .add(R.id.videoTrimmer, videoTrimmerFragment)
            .commit()

        binding.progress.value = 50
        binding.caption.typeface = Fonts.light()

        binding.send.requestFocus()
        binding.send.setOnClickListener {
            // Null means the original file is sent untouched; any downscale or trimmed range
            // produces a VideoInfo with the range in milliseconds and the target size, rotation
            // and bitrate.
            val videoInfo =
                if (VideoProperties.scale == 1.0 && VideoProperties.selectionDuration == VideoProperties.totalDuration)
                    null
                else VideoInfo(
                    VideoProperties.start,
                    VideoProperties.end,
                    VideoProperties.videoWidth,
                    VideoProperties.videoHeight,
                    VideoProperties.rotation,
                    VideoProperties.bitrate
                )

            val result = ActorSDKMessenger.messenger().sendVideo(
                peer,
                path,
                parentId,
                binding.caption.text.toString(),
                forcePublic,
                extra,
                receiverUserId,
                videoInfo,
                currentQuote
            )

            // On success the quote is cleared and the activity closes with RESULT_OK. A size-limit
            // error only shows a toast and keeps the editor open, and any other error code does
            // nothing.
            if (result.isSuccess) {
                currentQuote = null
                requireActivity().setResult(AppCompatActivity.RESULT_OK)
                requireActivity().finish()
            } else if (result.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
            }
        }

        emojiKeyboard = EmojiKeyboard(
            requireActivity(),
            binding.caption,
            false
        )
        // Swaps the emoji button icon to match whether the emoji keyboard is showing.
        emojiKeyboard?.setKeyboardStatusListener(object : KeyboardStatusListener {
            override fun onDismiss() {
                binding.ibEmoji.setImageResource(R.drawable.ic_emoji)
            }

            override fun onShow() {
                binding.ibEmoji.setImageResource(R.drawable.ic_keyboard)
            }

        })

        binding.caption.addTextChangedListener(
            SmilesTextWatcher(
                binding.caption.paint.fontMetricsInt,
                null
            )
        )
        binding.ibEmoji.setOnClickListener { emojiKeyboard!!.toggle() }

        binding.video.visibility = View.VISIBLE

        val context: Context = binding.root.context
        player = ExoPlayer.Builder(context).build()
        binding.video.player = player
        player?.setMediaItem(
            MediaItem.Builder()
                .setUri(Uri.fromFile(File(videoPath))).build()
        )
        player?.prepare()
        binding.root.requestFocus()
        // The play icon doubles as the paused-state flag: a tap while it is visible starts
        // playback and hides it, and any other tap pauses and shows it.
        binding.root.setOnClickListener {
            if (binding.playIV.visibility == View.VISIBLE) {
                player?.playWhenReady = true
                gone(binding.playIV)
            } else {
                player?.playWhenReady = false
                visible(binding.playIV)
            }
        }
        val viewLifecycle = viewLifecycleOwner.lifecycle
        // A background thread posts a check to the main thread every 10 ms until the view
        // lifecycle is destroyed. Each check runs only while the fragment is visible and hands the
        // current position and duration to the trimmer. When the trimmer returns false, playback
        // pauses and jumps back to the trimmer's start fraction times the duration.
        thread {
            while (viewLifecycle.currentState != Lifecycle.State.DESTROYED) {
                lifecycleScope.launch(Dispatchers.Main) {
                    if (isVisible) {
                        if (!videoTrimmerFragment.notifyVideoProgressed(
                                player!!.currentPosition,
                                player!!.duration
                            )
                        ) {
                            player?.playWhenReady = false
                            player?.seekTo((videoTrimmerFragment.startPosition * player!!.duration).toLong())
                            visible(binding.playIV)
                        }
                    }
                }
                Thread.sleep(10)
            }
        }

        val metadataRetriever = MediaMetadataRetriever()
        metadataRetriever.setDataSource(videoPath)

        // Metadata values are force-unwrapped, so the file must report width, height, rotation,
        // duration and bitrate.
        with(VideoProperties) {
            originalWidth = metadataRetriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH)!!.toInt()
            originalHeight =
                metadataRetriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
            rotation = metadataRetriever.extractMetadata(METADATA_KEY_VIDEO_ROTATION)!!.toInt()
            // For a rotation of 90 or 270, width and height are swapped so they describe the video
            // as displayed; for example, 1920x1080 at 90 degrees becomes 1080x1920.
            if (rotation % 180 != 0) {
                val x = originalHeight
                originalHeight = originalWidth
                originalWidth = x
            }
            totalDuration = metadataRetriever.extractMetadata(METADATA_KEY_DURATION)!!.toLong()
            bitrate = (1280 * 720).coerceAtMost(
                metadataRetriever.extractMetadata(METADATA_KEY_BITRATE)!!.toInt()
            )
            originalSize = File(videoPath).length()
            metadataRetriever.release()

            val maxSide = originalHeight.coerceAtLeast(originalWidth).toDouble()

            // Each standard long side no larger than the video yields a factor. For a longest side
            // of 1920 the list becomes 0.25, about 0.445, about 0.667 and 1.0. For 1000 it becomes
            // 0.48 and 0.854, and the next block appends 1.0.
            listOf(480.0, 854.0, 1280.0, 1920.0).forEach {
                if (maxSide >= it) scaleList += (it / maxSide)
            }

            // A video shorter than 480 on its longest side gets no choices, so the quality
            // controls are hidden and the scale stays at 1.0. Otherwise the seek bar starts at
            // index 0, the smallest scale.
            scale = if (scaleList.isEmpty()) {
                gone(binding.quality)
                gone(binding.lowerSize)
                gone(binding.higherQuality)
                1.0
            } else {
                if (scaleList.lastOrNull() != 1.0) scaleList += 1.0
                binding.quality.max = scaleList.size - 1
                binding.quality.progress = 0
                visible(binding.quality)
                visible(binding.lowerSize)
                visible(binding.higherQuality)
                scaleList[0]
            }

            // The size estimate shrinks slightly faster than the scale: 100 MB at scale 0.5 gives
            // about 100 * 0.483 = 48.3 MB.
            totalSize = (originalSize * scale.pow(1.05)).toLong()
            // The height is rounded and the width is derived from it to keep the aspect ratio. For
            // example, 1920x1080 at 0.25 gives a height of 270 and a width of ceil(1920 * 270 /
            // 1080) = 480.
            videoHeight = (originalHeight * scale).roundToInt()
            videoWidth = ceil(originalWidth.toDouble() * videoHeight / originalHeight).toInt()
        }

        // Posting to the view queue runs after layout, so the initial selection covers the whole
        // video and fills in the size and resolution text.
        binding.root.post {
            onSelectionChanged(0.0, 1.0)
        }

        // Repeats the onViewCreated size and resolution computation for the chosen scale, then
        // rescales the selection size by the fraction of the duration currently selected.
        binding.quality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                with(VideoProperties) {
                    scale = scaleList[progress]
                    totalSize = (originalSize * scale.pow(1.05)).toLong()
                    videoHeight = (originalHeight * scale).roundToInt()
                    videoWidth = ceil(originalWidth.toDouble() * videoHeight / originalHeight).toInt()

                    selectionSize = totalSize * selectionDuration / totalDuration

                    showVideoInfo()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Restores the quote stored by onSaveInstanceState, overriding any quote read from the
     * arguments in onCreate.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey("msg_quote")) {
            try {
                currentQuote = MessageQuote.fromBytes(savedInstanceState.getByteArray("msg_quote"))
            } catch (ignore: IOException) {
            }
        }
    }

    /**
     * Shows a line such as "480x270, duration, ~size", where the duration is truncated to whole
     * seconds.
     */
    private fun showVideoInfo() {
        with(VideoProperties) {
            binding.properties.text = LayoutUtil.formatNumber(
                "${videoWidth}x${videoHeight}, " +
                        ActorSDKMessenger.messenger()
                            .formatter.formatDuration((selectionDuration / 1000).toInt()) +
                        ", ~" +
                        ActorSDKMessenger.messenger()
                            .formatter.formatFileSize(selectionSize)
            )
        }
    }

    /**
     * Takes the selection as fractions of the video from 0.0 to 1.0. With a total of 60000 ms,
     * 0.25 to 0.75 gives start 15000, end 45000 and a selection of 30000, so the estimated size is
     * half of totalSize. Assumes totalDuration is non-zero.
     */
    fun onSelectionChanged(startPosition: Double, endPosition: Double) {

        VideoProperties.start = (VideoProperties.totalDuration * startPosition).toLong()
        VideoProperties.end = (VideoProperties.totalDuration * endPosition).toLong()
        VideoProperties.selectionDuration = VideoProperties.end - VideoProperties.start
        VideoProperties.selectionSize =
            VideoProperties.totalSize * VideoProperties.selectionDuration / VideoProperties.totalDuration

        showVideoInfo()
    }

    /**
     * An empty string stands in when no path was passed.
     */
    val videoPath: String
        get() = path ?: ""

    /**
     * Swiping is disabled while the editor is resumed and re-enabled in onStop, presumably so that
     * gestures on the trimmer and seek bar are not taken by the activity.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as BaseActivity).setCanSwipe(false)
    }

    override fun onStop() {
        super.onStop()
        (requireActivity() as BaseActivity).setCanSwipe(true)
    }

    /**
     * When the soft keyboard opens, the trimmer is hidden and the emoji button is shown. When it
     * closes, they swap back only if the emoji keyboard is not covering the input. The listener is
     * removed in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        unregistrar = KeyboardVisibilityEvent.registerEventListener(
            activity
        ) { isOpen ->
            if (isOpen) {
                visible(binding.ibEmoji)
                gone(binding.videoTrimmer)
            } else {
                if (!emojiKeyboard!!.isShowing) {
                    gone(binding.ibEmoji)
                    visible(binding.videoTrimmer)
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        unregistrar?.unregister()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    /**
     * Takes a fraction of the video's length, from 0.0 to 1.0, and converts it to milliseconds
     * using the player's duration.
     */
    fun seekTo(position: Double) {
        player?.seekTo((position * player!!.duration).toLong())
    }

    companion object {
        private const val PARENT_ID = "parent_id"
        private const val PEER = "peer"

        /**
         * Of the keys written by these factories, onCreate reads only arg_file_path; the others
         * remain in the arguments bundle.
         */
        fun getInstance(path: String?, senderId: Int): Fragment {
            val bundle = Bundle()
            bundle.putString("arg_file_path", path)
            bundle.putInt("arg_owner", senderId)
            val fragment: Fragment = VideoEditorFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun getInstance(fileId: Long, senderId: Int): Fragment {
            val bundle = Bundle()
            bundle.putLong("arg_file_id", fileId)
            bundle.putInt("arg_owner", senderId)
            val fragment: Fragment = VideoEditorFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Copies the file id, size, access hash and name from the reference into the arguments.
         */
        fun getInstance(ref: FileReference, senderId: Int): Fragment {
            val bundle = Bundle()
            bundle.putLong("arg_file_id", ref.fileId)
            bundle.putInt("ARG_FILE_SIZE", ref.fileSize)
            bundle.putLong("ARG_FILE_ACCESS", ref.accessHash)
            bundle.putString("ARG_FILE_NAME", ref.fileName)
            bundle.putInt("arg_owner", senderId)
            val fragment: Fragment = VideoEditorFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
