package im.actor.sdk.controllers.group

/**
 * One row of a group's "admin_data" ext value (a JSON list): a title and its text.
 */
data class GroupExtAdminData(val title: String, val text: String)
