/*
 * Shows shared photos and videos in a grid whose column count follows the list's measured width.
 * createAdapter routes item clicks: single-pick hands the chosen rid back to the calling activity
 * and closes it, and other modes open the media viewer. getLayoutManager returns a grid with a
 * provisional span and schedules a one-shot layout listener that recomputes the span once the list
 * has a real width. Configuration changes schedule it again.
 */
package im.actor.sdk.controllers.media.sharedmedia.media.controller

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.BaseDocumentViewModel
import im.actor.sdk.controllers.media.sharedmedia.media.view.adapter.MediaAdapter
import im.actor.sdk.util.Screen

abstract class BaseMediaFragment<VM, FM> : BaseDocumentFragment<VM, FM, MediaAdapter>()
    where VM : BaseDocumentViewModel<FM> {

    override fun createAdapter() = MediaAdapter(
        peer,
        parentId,
        true,
        pickMode,
    ) {
        if (pickMode == PickMode.SINGLE) requireActivity().run {
            // The result holds a one-element long array with the picked rid under the RESULT key.
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(
                    "RESULT",
                    longArrayOf(it.rid)
                )
            })
            finish()
        } else {
            Intents.openMedia(requireActivity(), peer, it, parentId == null, false, true)
        }
    }

    private fun setUpLayoutManager() {
        binding.documentFragmentRV.apply {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so each setup runs once instead of on
                    // every later layout pass.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // A layout manager already present is assumed to be the grid from
                    // getLayoutManager, so only its span is updated.
                    if (layoutManager == null) layoutManager = GridLayoutManager(context, getSpanCount())
                    else (layoutManager as GridLayoutManager).spanCount = getSpanCount()
                }
            })
        }
    }

    // Falls back to 3 columns until the list has been measured
    internal fun getSpanCount() = if (binding.documentFragmentRV.width == 0) {
        // A measured list gets (width - 16dp) / 128dp columns using whole-number division. For
        // example, 1080 px at 3 px per dp gives (1080 - 48) / 384 = 2.
        3
    } else {
        (binding.documentFragmentRV.width - Screen.dp(16f)) / Screen.dp(128f)
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // The grid returned below may use the fallback of 3 columns; the scheduled listener
        // corrects the span after layout.
        setUpLayoutManager()
        return GridLayoutManager(context, getSpanCount())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation changes the list width, so the span is recomputed after the next layout.
        setUpLayoutManager()
    }
}
