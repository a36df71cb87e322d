/*
 * Base for showcase screens that measures the fragment's view width once layout finishes and
 * publishes it through the `width` LiveData. Subclasses register width observers in `observers`.
 * Observers in the list are attached in `onResume` and detached in `onPause`, and any added while
 * the fragment is visible are attached at once. A change of orientation resets the width to 0 and
 * measures again. `module` supplies the showcase peer, and a fragment-scoped `ShowcaseViewModel`
 * is created in `onCreate`.
 */
package im.actor.core.modules.showcase.controller

import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import im.actor.core.entity.Peer
import im.actor.core.modules.showcase.ShowcaseModule
import im.actor.core.modules.showcase.view.viewmodel.ShowcaseViewModel
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * `root` is read only in `onCreate`, where true turns on the home-as-up button and root-fragment
 * mode.
 */
abstract class BaseShowcaseFragment<T : ViewBinding>(val root: Boolean) : BaseViewBindingFragment<T>() {
    init {
        needMediaHeader = true
    }

    lateinit var viewModel: ShowcaseViewModel
    var orientation = Configuration.ORIENTATION_PORTRAIT
    var width = MutableLiveData<Int>()
    val module: ShowcaseModule = messenger().showcaseModule
    val observers: MutableList<Observer<Int>> = MutableListWithAddListener()

    init {
        // Observers see 0 until the first layout pass has been measured, and again after each
        // orientation reset.
        width.value = 0
        setUnbindOnPause(true)
    }

    val hasPeer get() = module.showcasePeer != null

    /**
     * Throws a NullPointerException when the module has no showcase peer, so callers that cannot
     * be sure of one should check `hasPeer` first.
     */
    fun requirePeer(): Peer = module.showcasePeer!!

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        if (root) {
            setHomeAsUp(true)
            setRootFragment(true)
        }
        viewModel = ViewModelProvider(this)[ShowcaseViewModel::class.java]
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The starting orientation is recorded so that `onConfigurationChanged` reacts only to a
        // real change.
        orientation = requireActivity().resources.configuration.orientation
        measureWidth()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Other configuration changes, such as a font scale change, do not trigger a new
        // measurement.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation
            width.value = 0
            measureWidth()
        }
    }

    private fun measureWidth() {
        // When there is no view yet, nothing is measured and `width` keeps its current value.
        view?.let { v ->
            v.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener on its first call makes each `measureWidth` call
                    // produce one measurement rather than one per later layout pass.
                    v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    width.value = v.width
                    // Read the width again once the layout has settled
                    view?.postDelayed({ width.value = v.width }, 200)

                }
            })
        }
    }

    override fun onResume() {
        // Observers are tied to the view lifecycle and are paired with their removal in `onPause`.
        observers.forEach {
            width.observe(viewLifecycleOwner, it)
        }
        super.onResume()
    }

    override fun onPause() {
        observers.forEach {
            width.removeObserver(it)
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // Clears every observer still registered under the view's lifecycle owner, including any
        // observed outside the `observers` list.
        width.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    // Observers added while the fragment is visible start observing the width right away
    inner class MutableListWithAddListener : ArrayList<Observer<Int>>() {
        override fun add(element: Observer<Int>): Boolean {
            // When the fragment is not visible, the observer is only stored, and `onResume`
            // attaches it later.
            if (isVisible)
                width.observe(viewLifecycleOwner, element)
            return super.add(element)
        }
    }
}
