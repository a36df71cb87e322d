/*
 * Actions a message menu can offer, including paired set and unset entries.
 */
package im.actor.sdk.controllers.conversation.messages

enum class MessageMenuItemAction {
    REACTIONS,
    FORWARD,
    REPLY,
    EDIT,
    QUESTION_SET,
    QUESTION_UNSET,
    ANSWER_SET,
    ANSWER_UNSET,
    COLOR,
    COPY,
    DELETE,
    REPORT,
    SAVE,
    SHARE,
    PIN,
    UNPIN,
    BLOCK
}
