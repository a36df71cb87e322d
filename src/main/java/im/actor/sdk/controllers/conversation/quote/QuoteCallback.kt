package im.actor.sdk.controllers.conversation.quote

/**
 * The screen above the quote bar: told when the user closes it.
 */
interface QuoteCallback {
    fun onQuoteCancelled()
}
