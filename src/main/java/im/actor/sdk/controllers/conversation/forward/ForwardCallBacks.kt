package im.actor.sdk.controllers.conversation.forward

/**
 * The screen that shows the forward sheet: told when the sheet has sent and closes.
 */
interface ForwardCallBacks {
    fun onHide()
}
