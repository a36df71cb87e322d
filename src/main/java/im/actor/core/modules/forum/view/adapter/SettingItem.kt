package im.actor.core.modules.forum.view.adapter

/**
 * A setting of a forum item, in its management list.
 */
class SettingItem(val title: String)
