package im.actor.sdk.controllers.conversation.inputbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils

/**
 * The voice note button of the input bar. Holding it records and releasing sends; sliding left
 * cancels, sliding up locks the recording so that it goes on without the finger. A tap on a locked
 * recording stops it for review; a tap then sends it, and a slide left cancels it.
 */
class VoiceRecorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface RecordingListener {
        fun onRecordingStarted()
        fun onRecordingLocked()
        fun onRecordingSend()
        fun onRecordingCanceled()
        fun onRecordingStopped()
    }

    private enum class State { IDLE, RECORDING, LOCKED, REVIEW }

    private var state = State.IDLE
    private var listener: RecordingListener? = null
    private var isLocked = false
    private var downX = 0f
    private var downY = 0f

    init {
        gravity = Gravity.CENTER
        minHeight = Screen.dp(48f)
        setPadding(Screen.dp(2f), 0, Screen.dp(2f), 0)
        setTextColor(Color.WHITE)
        show(State.IDLE)
    }

    fun setRecordingListener(listener: RecordingListener) {
        this.listener = listener
    }

    fun setTimerText(text: String) {
        if (state != State.IDLE) this.text = text
    }

    fun zoomIn() {
        ViewUtils.zoomInView(this, true)
    }

    fun zoomOut() {
        ViewUtils.zoomOutView(this, true)
    }

    /**
     * No recording starts until unlockAudio.
     */
    fun lockAudio() {
        isLocked = true
        alpha = 0.4f
    }

    fun unlockAudio() {
        isLocked = false
        alpha = 1f
    }

    /**
     * A recording under way is stopped for review, so that it is not lost with the screen.
     */
    fun stopOnPause() {
        if (state == State.RECORDING || state == State.LOCKED) {
            show(State.REVIEW)
            listener?.onRecordingStopped()
        }
    }

    private fun show(state: State) {
        this.state = state
        when (state) {
            State.IDLE -> setText(R.string.voice_record_hold)
            State.REVIEW -> setText(R.string.voice_record_send)
            else -> {}
        }
        setBackgroundColor(if (state == State.IDLE) ActorStyle.getPrimaryColor(context) else RECORDING_COLOR)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                if (state == State.IDLE) {
                    if (isLocked) return false
                    show(State.RECORDING)
                    listener?.onRecordingStarted()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (state != State.IDLE && downX - event.rawX > Screen.dp(CANCEL_DISTANCE)) {
                    show(State.IDLE)
                    listener?.onRecordingCanceled()
                } else if (state == State.RECORDING && downY - event.rawY > Screen.dp(LOCK_DISTANCE)) {
                    show(State.LOCKED)
                    listener?.onRecordingLocked()
                }
            }
            MotionEvent.ACTION_UP -> when (state) {
                State.RECORDING, State.REVIEW -> {
                    show(State.IDLE)
                    listener?.onRecordingSend()
                }
                State.LOCKED -> if (downY - event.rawY < Screen.dp(LOCK_DISTANCE)) {
                    // A tap of its own, not the release of the slide that locked it.
                    show(State.REVIEW)
                    listener?.onRecordingStopped()
                }
                State.IDLE -> {}
            }
            MotionEvent.ACTION_CANCEL -> if (state == State.RECORDING) {
                show(State.IDLE)
                listener?.onRecordingCanceled()
            }
        }
        return true
    }

    companion object {
        private const val CANCEL_DISTANCE = 100f
        private const val LOCK_DISTANCE = 80f
        private const val RECORDING_COLOR = 0xFFD32F2F.toInt()
    }
}
