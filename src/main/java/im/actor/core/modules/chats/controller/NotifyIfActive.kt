/*
 * Calls the callback only while the given scope is still active, and skips it after cancellation.
 */
package im.actor.core.modules.chats.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun notifyIfActive(viewLifecycleScope: CoroutineScope, onComplete: () -> Unit) {
    if (viewLifecycleScope.isActive) {
        onComplete()
    }
}
