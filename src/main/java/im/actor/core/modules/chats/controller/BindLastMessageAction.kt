/*
 * Callable action delegating to the fragment's bindLastMessageForScrollToBottom on each
 * invocation.
 */
package im.actor.core.modules.chats.controller

private class BindLastMessageAction(
    private val fragment: MessagesFragment<*, *>,
) : () -> Unit {

    override fun invoke() {
        fragment.bindLastMessageForScrollToBottom()
    }
}
