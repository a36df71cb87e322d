/*
 * The fade and zoom helpers work through the view's ViewPropertyAnimator, and each cancels the one
 * running before it, so the last call decides the final state. expand and collapse instead run a
 * framework Animation that rewrites the layout height on each frame. Hidden views get their alpha
 * or scale reset to 1, so the next show starts from a known state.
 */
package im.actor.sdk.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Inflation and the small show/hide animations of the app's views.
 */
object ViewUtils {

    private const val DURATION = 200L
    private const val SLOW_DURATION = 400L

    @JvmStatic
    fun inflate(layoutRes: Int, parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

    /**
     * Fades the view in; without animation it just becomes visible.
     */
    @JvmStatic
    fun showView(view: View?, isAnimate: Boolean = true, isSlow: Boolean = false) {
        if (view == null) return
        // Cancelling skips the end action of a running fade-out, which would otherwise hide the
        // view after this call has shown it.
        view.animate().cancel()
        if (!isAnimate) {
            view.alpha = 1f
            view.visibility = View.VISIBLE
            return
        }
        // A view that is still visible, for example halfway through a fade-out, fades in from its
        // current alpha instead of jumping to 0.
        if (view.visibility != View.VISIBLE) view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(if (isSlow) SLOW_DURATION else DURATION).start()
    }

    @JvmStatic
    fun goneView(view: View?, isAnimate: Boolean = true, isSlow: Boolean = false) =
        fadeOut(view, View.GONE, isAnimate, isSlow)

    @JvmStatic
    fun hideView(view: View?, isAnimate: Boolean = true, isSlow: Boolean = false) =
        fadeOut(view, View.INVISIBLE, isAnimate, isSlow)

    private fun fadeOut(view: View?, endVisibility: Int, isAnimate: Boolean, isSlow: Boolean) {
        if (view == null) return
        view.animate().cancel()
        // A view that is not visible has nothing to fade, so it only changes state: goneView on an
        // invisible view just makes it gone.
        if (!isAnimate || view.visibility != View.VISIBLE) {
            view.visibility = endVisibility
            return
        }
        view.animate().alpha(0f).setDuration(if (isSlow) SLOW_DURATION else DURATION)
            .withEndAction {
                view.visibility = endVisibility
                view.alpha = 1f
            }.start()
    }

    /**
     * Shows the view growing from nothing to its full size.
     */
    @JvmStatic
    fun zoomInView(view: View, animate: Boolean = false) {
        view.animate().cancel()
        view.visibility = View.VISIBLE
        if (!animate) {
            view.scaleX = 1f
            view.scaleY = 1f
            return
        }
        // Only a full-size view starts from 0; one caught mid-shrink grows from its current scale.
        if (view.scaleX == 1f) {
            view.scaleX = 0f
            view.scaleY = 0f
        }
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start()
    }

    /**
     * Shrinks the view to nothing, then removes it from the layout.
     */
    @JvmStatic
    fun zoomOutView(view: View, animate: Boolean = false) {
        view.animate().cancel()
        if (!animate || view.visibility != View.VISIBLE) {
            view.visibility = View.GONE
            return
        }
        view.animate().scaleX(0f).scaleY(0f).setDuration(DURATION).withEndAction {
            view.visibility = View.GONE
            view.scaleX = 1f
            view.scaleY = 1f
        }.start()
    }

    /**
     * Opens the view by growing its height from 0 to the height its content needs.
     */
    @JvmStatic
    fun expand(view: View) {
        // Measuring at the parent's exact width with unbounded height gives the height the content
        // needs. The view must already have a parent View, and that parent must be laid out for
        // its width to count.
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val target = view.measuredHeight
        // The height is set to 0 before the view turns visible, so no frame shows it at full size.
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        animateHeight(view, 0, target) {
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Closes the view by shrinking its height to 0, then removes it from the layout.
     */
    @JvmStatic
    fun collapse(view: View) {
        animateHeight(view, view.measuredHeight, 0) {
            view.visibility = View.GONE
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun animateHeight(view: View, from: Int, to: Int, end: () -> Unit) {
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The height is linear in the interpolated time: going from 0 to 300, a time of
                // 0.5 gives 150.
                view.layoutParams.height = from + ((to - from) * interpolatedTime).toInt()
                view.requestLayout()
            }

            override fun willChangeBounds() = true
        }
        animation.duration = DURATION
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            // The end step restores WRAP_CONTENT (and also sets GONE for collapse), and the extra
            // layout request applies it.
            override fun onAnimationEnd(animation: Animation) {
                end()
                view.requestLayout()
            }
        })
        view.startAnimation(animation)
    }

    /**
     * Turns the view to the given angle; the final rotation is exactly that angle.
     */
    @JvmStatic
    fun rotateTo(view: View, degrees: Int) {
        view.animate().rotation(degrees.toFloat()).setDuration(DURATION).start()
    }
}
