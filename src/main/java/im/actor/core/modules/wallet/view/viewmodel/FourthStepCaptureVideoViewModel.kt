/*
 * Runs a CountUpTimer built with COUNTDOWN_TIME and publishes its state as LiveData. startTimer
 * first marks the timer as not finished. Each tick then publishes the raw second count as progress
 * and an mm:ss text. The timer ending, stopTimer, or nothing when the ViewModel is cleared,
 * determine whether a true finish Event is published.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import im.actor.core.modules.wallet.util.Event

class FourthStepCaptureVideoViewModel : ViewModel() {
    companion object {
        const val MAX_PROGRESS = 10
        const val MIN_DURATION_VIDEO_TIME = 5
        const val COUNTDOWN_TIME = 10_000L
    }

    /**
     * Replaced by each startTimer call; stopTimer and onCleared cancel whichever timer is stored
     * here.
     */
    private var timer: CountUpTimer? = null
    private val _currentTime = MutableLiveData<String>()
    private val _timerFinish = MutableLiveData<Event<Boolean>>()
    private val _currentProgress = MutableLiveData<Int>()

    val currentTime: LiveData<String>
        get() = _currentTime
    val timeFinish: LiveData<Event<Boolean>>
        get() = _timerFinish

    fun startTimer() {
        // Reset to not-finished before the new timer starts, so observers see a fresh state.
        _timerFinish.value = Event.dataEvent(false)
        timer = object : CountUpTimer(COUNTDOWN_TIME) {
            override fun onTick(second: Int) {
                // Progress gets the raw tick value, not the formatted text.
                _currentProgress.value = second
                // Example: second 65 gives minutes 1 and secondDisplay 5, then "01:05"; minutes of
                // 10 or more are not padded.
                val minutes = second / 60
                val secondDisplay = second % 60

                val text = if (minutes < 10) "0$minutes:" else "$minutes:"
                val secondText = if (secondDisplay < 10) "${text}0$secondDisplay" else "$text$secondDisplay"
                _currentTime.value = secondText
            }

            override fun onFinish() {
                _timerFinish.value = Event.dataEvent(true)
            }
        }.apply {
            start()
        }
    }

    fun stopTimer() {
        timer?.cancel()
        // Finish is published directly after cancelling, so observers are told the same as when
        // the timer ends.
        _timerFinish.value = Event.dataEvent(true)
    }

    override fun onCleared() {
        // Stops ticks from writing into LiveData after the ViewModel is cleared.
        timer?.cancel()
        super.onCleared()
    }

    val currentProgress: MutableLiveData<Int>
        get() = _currentProgress
}
