/*
 * Shows an intro screen whose progress bar follows the loading of dialog history and, when the
 * brand enables it, the showcase. History progress arrives through the conductor, brand config
 * loads next, and then the showcase if one is configured. With a showcase, history fills the first
 * half of the bar and the showcase the second half. Every progress change runs a 500 ms animation,
 * and once the animated value reaches 100 the messaging app starts and this activity finishes.
 */
package im.actor.sdk.controllers.root

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator

import im.actor.core.entity.Peer
import im.actor.core.modules.common.util.EntityUtils
import im.actor.core.modules.conductor.ConductorProcessor
import im.actor.core.modules.messaging.history.DialogsHistoryActor
import im.actor.core.modules.showcase.util.ShowcaseLoadCallback
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseViewBindingActivity
import im.actor.sdk.databinding.ActivityIntroBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.TestUtils
import im.actor.sdk.util.UpdateManager
import im.actor.sdk.util.brand.Brand

class IntroActivity : BaseViewBindingActivity<ActivityIntroBinding>(), ConductorProcessor, ValueAnimator.AnimatorUpdateListener, ShowcaseLoadCallback {

    override fun onCreateViewBinding(inflater: LayoutInflater, savedInstanceState: Bundle?): ActivityIntroBinding {
        return ActivityIntroBinding.inflate(inflater)
    }

    /**
     * Several animations can reach 100, so this flag keeps the messaging app from starting more
     * than once.
     */
    private var isStarted = false

    private val hasShowcase: Boolean
        get() = Brand.isSupportFeature("showcase")

    init {
        setCanSwipe(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Brand.intro(this)

        // Paired with the decrement in onDestroy so tests wait while this screen is loading.
        TestUtils.espressoIdlingIncrement()

        binding.introAppInfoVersionTV.text = "${getString(R.string.version)} ${LayoutUtil.formatNumber(UpdateManager.getAppVersion(this))}"

        binding.introProgressPB.max = 100

        if (messenger().preferences.getBool("dialogs_history_loaded_1", false)) {
            // 99 stays below 100, so the app doesn't start until loadShowcase sets the final
            // value.
            setIntroProgress(if (hasShowcase) 50 else 99)
            onDialogsLoaded()
        } else {
            messenger().getModuleContext().conductor.addProcessor(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also detaches the processor if the activity closes before loading completes.
        messenger().getModuleContext().conductor.removeProcessor(this)
        TestUtils.espressoIdlingDecrement()
    }

    override fun conductorProcess(peer: Peer, data: Any) {
        if (data is DialogsHistoryActor.ConductorLoadProgress) {
            val progress = EntityUtils.percent(data.getMaximum(), data.getValue())
            // For example, 30 of 60 is 50 percent, shown as 25 when a showcase follows.
            setIntroProgress(if (hasShowcase) progress.toInt() / 2 else progress.toInt())
        } else if (data is DialogsHistoryActor.ConductorLoadComplete) {
            messenger().getModuleContext().conductor.removeProcessor(this)
            onDialogsLoaded()
        }
    }

    private fun onDialogsLoaded() {
        // Both the cached-history path and the live-load path end here, so brand config always
        // loads before the showcase decision.
        messenger()
            .loadBrandConfig()
            .then { loadShowcase() }
    }

    private fun loadShowcase() {
        if (hasShowcase) {
            // Without a showcase peer there is nothing to load, so the bar goes straight to 100.
            if (messenger().getShowcaseModule().showcasePeer != null) {
                setIntroProgress(50)
                messenger().getShowcaseModule().loadShowcase(null, this)
            } else {
                setIntroProgress(100)
            }
        } else {
            setIntroProgress(100)
        }
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // Only an animated value of 100 or more starts the app; lower values just update the
        // percentage label.
        if (isViewBounded) {
            val value = valueAnimator.animatedValue as Int
            if (value < 100) {
                binding.introProgressPercentTV.text = "%${LayoutUtil.formatNumber(EntityUtils.percent(100, value).toInt())}"
            } else if (!isStarted) {
                isStarted = true
                binding.introProgressPercentTV.text = "%${LayoutUtil.formatNumber(100)}"
                ActorSDK.sharedActor().startMessagingApp(this@IntroActivity)
                finish()
            }
        }
    }

    override fun onProgress(max: Int?, value: Int?, cancelFunction: (Unit) -> Unit) {
        if (max != null && value != null) {
            // Showcase loading fills the second half of the progress bar
            val progress = (value / 2.0 / max + 0.5) * 100
            setIntroProgress(progress.toInt())
        }
    }

    /**
     * Completion, cancellation and failure all set 100, so the app starts whatever the showcase
     * outcome.
     */
    override fun onComplete() {
        setIntroProgress(100)
    }

    override fun onCancelled() {
        setIntroProgress(100)
    }

    override fun onFailed() {
        setIntroProgress(100)
    }

    private fun setIntroProgress(value: Int) {
        // Posted to the UI thread because progress callbacks may come from other threads; each
        // call animates from the bar's current progress toward the new value.
        runOnUiThread {
            if (isViewBounded) {
                val progressAnimator = ObjectAnimator.ofInt(binding.introProgressPB, "progress", value)
                progressAnimator.duration = 500L
                progressAnimator.addUpdateListener(this)
                progressAnimator.interpolator = DecelerateInterpolator()
                progressAnimator.start()
            }
        }
    }
}
