/*
 * Extends the default load callback and hands the base class a TriggerArchiveAction. It starts
 * triggerArchive again after a cancelled or failed history load. Both retries run on the main
 * dispatcher in the fragment's lifecycle scope, so they are dropped once that scope ends. A null
 * context throws at construction because of the !! assertion.
 */
package im.actor.core.modules.project.controller

import android.content.Context
import androidx.lifecycle.lifecycleScope
import im.actor.core.entity.Peer
import im.actor.core.modules.common.controller.DefaultLoadCallback
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Retries the archive load while the fragment is still in archive mode.
class TriggerArchiveCallback(private val fragment: HomeFragment, context: Context?, text: String?, action: TriggerArchiveAction?) : DefaultLoadCallback(context!!, text, false, action) {
    override fun onCanceled(peer: Peer, loadHistory: MessageLoadHistory) {
        super.onCanceled(peer, loadHistory)
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            // Archive mode is checked when the coroutine runs, so there is no retry if the
            // fragment has left archive mode in the meantime.
            if (fragment.isArchive) {
                fragment.triggerArchive()
            }
        }
    }

    override fun onFailed(peer: Peer, loadHistory: MessageLoadHistory) {
        // The base failure handling runs first, and only then is the retry scheduled.
        super.onFailed(peer, loadHistory)
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            if (fragment.isArchive) {
                fragment.triggerArchive()
            }
        }
    }
}
