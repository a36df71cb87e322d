/*
 * A no-argument callback that runs the fragment's triggerArchive on the main dispatcher, tied to
 * the fragment's lifecycle scope.
 */
package im.actor.core.modules.project.controller

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TriggerArchiveAction(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.triggerArchive()
        }
    }
}
