/*
 * Turns CountDownTimer's remaining-time ticks into elapsed whole seconds, once each second.
 */
package im.actor.core.modules.wallet.view.viewmodel

import android.os.CountDownTimer

/**
 * Count-up timer stopped by calling [.cancel]
 */
abstract class CountUpTimer protected constructor(private val duration: Long) :
    CountDownTimer(duration, INTERVAL_MS) {

    abstract fun onTick(second: Int)

    override fun onTick(msUntilFinished: Long) {
        // For example, with a duration of 10000 and 7000 ms left, 3 seconds are reported.
        onTick(((duration - msUntilFinished) / 1000).toInt())
    }

    override fun onFinish() {
        // The finish reports the full duration, for example 10.
        onTick((duration / 1000).toInt())
    }

    companion object {
        private const val INTERVAL_MS = 1000L
    }
}
