package im.actor.sdk.controllers.conversation.messages.entity

/**
 * One shown change of a project record: what changed (key), on which record (title), and its text
 * before and after.
 */
class Act(val key: String, val title: String?, val before: String?, val after: String?)
