/*
 * Lets the user pick a start, an end and a playback position on a video, each as a fraction from 0
 * to 1 of the frame strip's width, and fills that strip with thumbnails. Touches on the handles
 * and the indicator go through onTouch, which turns the finger's raw x into a fraction and passes
 * it to onStartChanged, onEndChanged or onIndicatorChanged. Those methods clamp the value, move
 * the view by margin or bias, and report to the parent VideoEditorFragment through seekTo and
 * onSelectionChanged. The width field is the pixel measure every fraction is scaled against, so it
 * is refreshed after layout and on each touch.
 */
package im.actor.sdk.controllers.conversation.attach.video

import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentVideoTrimmerBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.ceil

class VideoTrimmerFragment: BaseViewBindingFragment<FragmentVideoTrimmerBinding>() {
    /**
     * Per view, the pixel gap at ACTION_DOWN between the view's reference x and the finger's raw
     * x, so a drag keeps the grab point instead of jumping to the finger.
     */
    private val positionMap = mutableMapOf<View, Float>()
    /**
     * Stays -1 until the strip is first measured.
     */
    internal var width = -1
    /**
     * startPosition and endPosition are kept in [0, 1] with start <= end by the clamps in their
     * setters.
     */
    var startPosition = 0.0
    var endPosition = 1.0
    var indicatorPercent = 0.0
    private lateinit var videoPath: String
    private lateinit var videoEditorFragment: VideoEditorFragment

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Throws ClassCastException if the parent is any other kind of fragment.
        videoEditorFragment = parentFragment as VideoEditorFragment
        videoPath = videoEditorFragment.videoPath
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentVideoTrimmerBinding {
        return FragmentVideoTrimmerBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.apply {
            // Sizes are 0 before layout, so measuring and thumbnail loading wait for the first
            // global layout, and the listener removes itself so this runs once.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    this@VideoTrimmerFragment.width = binding.videoTrimmerFrames.width
                    showThumbnails()
                }
            })
        }
        // The start handle is tracked by its right edge, so the selection begins where the handle
        // ends.
        binding.videoTrimmerStart.setOnTouchListener { view, event ->
            onTouch(view, View::getRight, event) { onStartChanged(it, true) }
        }
        binding.videoTrimmerEnd.setOnTouchListener { view, event ->
            onTouch(view, View::getLeft, event) { onEndChanged(it, true) }
        }
        // The indicator is tracked by its centre, measured from the strip's left edge.
        binding.videoTrimmerIndicator.root.setOnTouchListener { view, event ->
            onTouch(view,
                { (it.left - binding.videoTrimmerFrames.left + it.width / 2) },
                event) { onIndicatorChanged(it, true) }
        }
        binding.videoTrimmerFrames.setOnTouchListener { v, event ->
            width = binding.videoTrimmerFrames.width //incase configuration changed
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A tap at x = 150 on a 600 px strip gives 0.25.
                    val x: Double = event.x.toDouble() / width
                    onIndicatorChanged(x, true)
                    true
                }
                else -> false
            }
        }
    }

    internal fun onStartChanged(offset: Double, trigger: Boolean) {
        // Clamped to [0, endPosition]: an offset of 0.9 with end at 0.6 gives 0.6.
        startPosition = maxOf(minOf(offset, endPosition), 0.0)
        (binding.videoTrimmerStart.layoutParams as ConstraintLayout.LayoutParams).also {
            it.marginStart = (width * startPosition).toInt()
            binding.videoTrimmerStart.layoutParams = it
        }
        // trigger is true only for user drags, so calls from the indicator or from layout neither
        // move the indicator again nor seek.
        if (trigger) {
            onIndicatorChanged(startPosition, false)
            videoEditorFragment.seekTo(startPosition)
        }
        // The selection is reported whether or not trigger is set.
        videoEditorFragment.onSelectionChanged(startPosition, endPosition)
    }

    internal fun onEndChanged(offset: Double, trigger: Boolean) {
        // Clamped to [startPosition, 1].
        endPosition = minOf(maxOf(offset, startPosition), 1.0)
        (binding.videoTrimmerEnd.layoutParams as ConstraintLayout.LayoutParams).also {
            // The margin counts from the right edge: end 0.75 on 600 px gives 150 px.
            it.marginEnd =  (width * (1 - endPosition)).toInt()
            binding.videoTrimmerEnd.layoutParams = it
        }
        if (trigger) {
            onIndicatorChanged(endPosition, false)
            videoEditorFragment.seekTo(endPosition)
        }
        videoEditorFragment.onSelectionChanged(startPosition, endPosition)
    }

    internal fun onIndicatorChanged(offset: Double, trigger: Boolean) {
        indicatorPercent = maxOf(offset, 0.0)
        indicatorPercent = minOf(indicatorPercent, 1.0)
        (binding.videoTrimmerIndicator.root.layoutParams as ConstraintLayout.LayoutParams).also {
            // horizontalBias places the view as a fraction of the space between its constraints.
            it.horizontalBias = indicatorPercent.toFloat()
            if (trigger) {
                // Moving the indicator outside the selection pulls the nearer bound with it.
                // trigger false stops those calls from moving the indicator back or seeking.
                if (indicatorPercent < startPosition) {
                    onStartChanged(indicatorPercent, false)
                }
                if (indicatorPercent > endPosition) {
                    onEndChanged(indicatorPercent, false)
                }
                (parentFragment as VideoEditorFragment).seekTo(indicatorPercent)
            }
            // The params are reassigned so the changed bias is applied.
            binding.videoTrimmerIndicator.root.layoutParams = it
        }
    }

    /**
     * onMove gives the view's reference x in pixels, and handleMove receives the new fraction.
     */
    private fun onTouch(view: View, onMove : (currentView: View)->Int, event: MotionEvent, handleMove: (offset: Double)->Unit): Boolean {
        width = binding.videoTrimmerFrames.width
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                positionMap[view] = onMove(view) - event.rawX
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // With a stored gap of -20, rawX 320 and width 600, this gives 0.5. A view with no
                // stored gap uses 0.
                handleMove((event.rawX + (positionMap[view]?:0f)).toDouble() / width)
                true
            }
            else -> false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a rotation, the margins are rebuilt from the stored fractions once the new width
        // is measured.
        view?.apply {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    this@VideoTrimmerFragment.width = binding.videoTrimmerFrames.width
                    onStartChanged(startPosition, false)
                    onEndChanged(endPosition, false)
                    onIndicatorChanged(indicatorPercent, false)
                    showThumbnails()
                }
            })
        }
    }

    internal fun showThumbnails() {
        // Sizes are read on the main thread before the work moves to IO.
        val viewWidth = binding.videoTrimmerFrames.width
        val viewHeight = binding.videoTrimmerFrames.height
        // The returned list is dropped, because getBitmaps updates the strip itself.
        lifecycleScope.launch(Dispatchers.IO) {
            getBitmaps(viewWidth, viewHeight)
        }
    }

    private fun getBitmaps(viewWidth: Int, viewHeight: Int): List<Bitmap> {
        val bitmapList = mutableListOf<Bitmap>()
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(videoPath)
            // Milliseconds are converted to microseconds for getFrameAtTime. A missing duration
            // throws and is caught below.
            val duration = mediaMetadataRetriever.extractMetadata (
                MediaMetadataRetriever.METADATA_KEY_DURATION) !!.toInt () * 1000L
            // Thumbnails are square, so their count is width over height rounded up: 600×80 gives
            // 7.5, so 8.
            val numThumbnails = ceil(viewWidth.toFloat() / viewHeight.toDouble()).toInt()
            // A 10 s video gives 10,000,000 µs / 8 = 1,250,000 µs between frames.
            val thumbnailIntervalUs = duration / numThumbnails

            for (i in 0 until numThumbnails) {
                // Takes the sync frame nearest each time and skips times that return no frame.
                val bitmap = mediaMetadataRetriever.getFrameAtTime(i * thumbnailIntervalUs,MediaMetadataRetriever.OPTION_CLOSEST_SYNC) ?: continue
                var scaledBitmap: Bitmap? = bitmap
                try {
                    // If scaling fails, the unscaled frame is kept.
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap !!, viewHeight, viewHeight, false)
                }
                catch(e:Exception) {
                    e.printStackTrace()
                }

                bitmapList.add(scaledBitmap !!)

                // A snapshot is handed to the main thread while the loop keeps adding, so
                // thumbnails appear one by one.
                val frames = bitmapList.toList()
                lifecycleScope.launch(Dispatchers.Main) {
                    binding.videoTrimmerFrames.apply {
                        setBitmapList(frames)
                        invalidate()
                    }
                }
            }
            return bitmapList
        }
        catch (e: Throwable) {
            e.printStackTrace()
        }
        finally {
            mediaMetadataRetriever.release()
        }
        return bitmapList
    }

    /**
     * Returns whether playback is still before the selection's end.
     */
    fun notifyVideoProgressed(position: Long, totalDuration: Long): Boolean {
        val indicatorPercent = position.toDouble()/totalDuration.toDouble()
        // Posted so the indicator moves on the UI thread, and only while the fragment is visible.
        view?.post {
            if (isVisible)
                onIndicatorChanged(indicatorPercent, false)
        }
        // Position 4500 of 10000 gives 0.45, which is below an end of 0.6, so true.
        return (indicatorPercent < endPosition)
    }
}
