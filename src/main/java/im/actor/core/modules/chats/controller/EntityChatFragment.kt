/*
 * Base for chat screens tied to a group entity and a processor module. The constructor sets root
 * navigation and unbinding on pause. onCreate looks up the group's view model from the peer.
 * onActiveStateAware defers the overridable onActive hook until the inner messages fragment is
 * resumed.
 */
package im.actor.core.modules.chats.controller

import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed

import im.actor.core.modules.chats.view.viewmodel.BaseChatViewModel
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.util.ActorSDKMessenger

import kotlinx.coroutines.launch

abstract class EntityChatFragment<T : BaseChatViewModel<F>, F, M : ProcessorModule<*>>(
    protected val module: M,
    root: Boolean
) : BaseChatFragment<T, F>() {

    lateinit var groupVM: GroupVM
        protected set

    /**
     * Root screens show the home-as-up control and are marked as root; every instance unbinds on
     * pause.
     */
    init {
        if (root) {
            setHomeAsUp(true)
            setRootFragment(true)
        }
        setUnbindOnPause(true)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Needs peer to be set before onCreate runs; the cast throws ClassCastException if the
        // stored value is not a GroupVM.
        groupVM = ActorSDKMessenger.groups().get(peer.peerId) as GroupVM
    }

    fun onActiveStateAware(
        needSeen: Boolean = false,
        onlySeenServiceMessage: Boolean = false
    ) {
        // Waits until the messages fragment is resumed, then launches onActive in its view
        // lifecycle scope, so the suspend work is cancelled when that view is destroyed.
        messagesDefaultFragment.lifecycleScope.launch {
            messagesDefaultFragment.lifecycle.withResumed {
                messagesDefaultFragment.viewLifecycleOwner.lifecycleScope.launch {
                    onActive(needSeen, onlySeenServiceMessage)
                }
            }
        }
    }

    /**
     * Hook for subclasses; the base does nothing with either flag.
     */
    open suspend fun onActive(
        needSeen: Boolean = false,
        onlySeenServiceMessage: Boolean = false
    ) {
        //nothing
    }
}
