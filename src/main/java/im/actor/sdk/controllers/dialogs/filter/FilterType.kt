package im.actor.sdk.controllers.dialogs.filter

/**
 * The kinds of chat-list filters: the default ones, in the order of the filter labels, then the
 * user's own.
 */
enum class FilterType {
    ALL, UNREAD, NETWORK, CHAT, GROUP, CHANNEL, PROJECT, MEETING_BOX, WORKGROUP, LEDGER,
    EDUCATION_CHANNEL, TEST_CHANNEL, SURVEY_CHANNEL, FORM, SHOP, FORUM, WEB_CHANNEL, CUSTOM
}
