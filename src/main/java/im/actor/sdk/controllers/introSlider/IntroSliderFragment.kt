/*
 * Shows an onboarding slider in a ViewPager2, picking either a branded custom adapter or the
 * standard one when the view is created. Each path registers a page-change callback that redraws
 * the dot indicator and, on the last page, hides skip and relabels next as start. On the last
 * page, next marks the slider as done, starts the messaging app and finishes the activity, and
 * skip does the same from any page. Only the standard path sends analytics, sharing passedPosition
 * between its page callback and its next button.
 */
package im.actor.sdk.controllers.introSlider

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentIntroSliderBinding
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IntroSliderFragment : BaseViewBindingFragment<FragmentIntroSliderBinding>() {

    // Furthest page reached so far, used for analytics reporting
    private var passedPosition = 0

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentIntroSliderBinding {
        return FragmentIntroSliderBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter choice is made once per view creation, and every listener below is bound to
        // that adapter's item count.
        if (Brand.hasCustomIntroSlider()) initCustomAdapter() else initOfficialAdapter()
    }

    private fun initOfficialAdapter() {

        val introSliderAdapter = IntroSliderAdapter(activity)
        introSliderAdapter.setData(requireContext())
        binding.introSliderVp.adapter = introSliderAdapter

        binding.introSliderVp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The UI work is posted to the view lifecycle scope on Main, so it is dropped once
                // the view is destroyed; the isVisible and context check also skips it while the
                // fragment is hidden or detached.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    if (isVisible && context != null) {
                        showDots(position, introSliderAdapter.itemCount)
                        // Only moving past the furthest page reached so far is logged, and it logs
                        // the title of the page just left. For example, 0→1→2 logs the titles of
                        // pages 0 and 1, and going back to 1 logs nothing. Because position is
                        // above passedPosition, which starts at 0, the index passedPosition - 1 is
                        // never negative.
                        if (position > passedPosition) {
                            passedPosition = position
                            AnalyticsEvents.Help.helpSliderItemNext(introSliderAdapter.pageTitles[passedPosition - 1])
                        }
                        // The last index is itemCount - 1, so with 4 pages the start label and
                        // hidden skip button appear only at position 3.
                        if (position == introSliderAdapter.itemCount - 1) {
                            binding.skipBtn.invisible()
                            binding.nextBtn.text = resources.getString(R.string.start)
                        } else {
                            binding.skipBtn.visible()
                            binding.nextBtn.text = resources.getString(R.string.menu_next)
                        }
                    }
                }
            }
        })

        binding.nextBtn.setOnClickListener {
            // On the last page, next finishes onboarding; otherwise it moves to the next page with
            // a smooth scroll.
            if (binding.introSliderVp.currentItem == introSliderAdapter.itemCount - 1) {
                // The SDK is awaited before the slider flag is cleared and the messaging app is
                // started, and the activity is finished only after these calls.
                ActorSDK.sharedActor().waitForReady()
                ActorSDK.sharedActor().setShouldStartSlider(false)
                ActorSDK.sharedActor().startMessagingApp(activity)
                // By this point passedPosition has normally reached the last index, so this logs
                // the final page's title, which the page callback never logs because it only logs
                // the page being left.
                AnalyticsEvents.Help.helpSliderItemNext(introSliderAdapter.pageTitles[passedPosition])
                AnalyticsEvents.Help.helpSliderPass("start")
                finishActivity()
            } else {
                binding.introSliderVp.setCurrentItem(binding.introSliderVp.currentItem + 1, true)
            }
        }

        binding.skipBtn.setOnClickListener {
            ActorSDK.sharedActor().waitForReady()
            ActorSDK.sharedActor().setShouldStartSlider(false)
            ActorSDK.sharedActor().startMessagingApp(activity)
            AnalyticsEvents.Help.helpSliderPass("dismiss")
            finishActivity()
        }
    }

    /**
     * Follows the same page and button flow as the standard adapter, but sends no analytics
     * events.
     */
    private fun initCustomAdapter() {
        val customSliderAdapter = CustomIntroSliderAdapter(activity)
        customSliderAdapter.setData(requireContext())
        binding.introSliderVp.adapter = customSliderAdapter

        binding.introSliderVp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    if (isVisible && context != null) {
                        showDots(position, customSliderAdapter.itemCount)
                        if (position == customSliderAdapter.itemCount - 1) {
                            binding.skipBtn.invisible()
                            binding.nextBtn.text = resources.getString(R.string.start)
                        } else {
                            binding.skipBtn.visible()
                            binding.nextBtn.text = resources.getString(R.string.menu_next)
                        }
                    }
                }
            }
        })

        binding.nextBtn.setOnClickListener {
            if (binding.introSliderVp.currentItem == customSliderAdapter.itemCount - 1) {
                ActorSDK.sharedActor().waitForReady()
                ActorSDK.sharedActor().setShouldStartSlider(false)
                ActorSDK.sharedActor().startMessagingApp(activity)
                finishActivity()
            } else {
                binding.introSliderVp.setCurrentItem(binding.introSliderVp.currentItem + 1, true)
            }
        }

        binding.skipBtn.setOnClickListener {
            ActorSDK.sharedActor().waitForReady()
            ActorSDK.sharedActor().setShouldStartSlider(false)
            ActorSDK.sharedActor().startMessagingApp(activity)
            finishActivity()
        }

    }

    /**
     * Rebuilds the indicator from scratch on every call: it clears the layout, adds one light-grey
     * bullet per page, then colours the bullet at currentSlide with the primary colour. With size
     * 4 and currentSlide 2, the third of four dots is highlighted. currentSlide must be below
     * size, or the array access throws.
     */
    internal fun showDots(currentSlide: Int, size: Int) {
        binding.layoutDotsLl.removeAllViews()
        val dots = arrayOfNulls<TextView>(size)
        for (i in dots.indices) {
            // If context is null, no dots are created, and the later highlight step does nothing.
            context?.let { ctx ->
                dots[i] = TextView(ctx).apply {
                    text = HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
                dots[i]?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35f)
                dots[i]?.setTextColor(ActorStyle.getLightGreyColor(ctx))
                binding.layoutDotsLl.addView(dots[i])
            }
        }
        context?.let {
            dots[currentSlide]?.setTextColor(ActorStyle.getPrimaryColor(it))

        }
    }
}
