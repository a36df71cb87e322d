package im.actor.sdk.controllers.conversation.quote

import im.actor.core.entity.MessageQuote

/**
 * The message that the next message replies to: its reference, sent with the reply, and the text
 * shown over the input.
 */
class Quote(val ref: MessageQuote, val text: String)
