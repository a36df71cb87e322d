package im.actor.sdk.controllers.compose

import im.actor.core.entity.GroupType

/**
 * One entry of the create and help lists: a group type with its title, icon and tint colour (0 for
 * none). A disabled entry shows dimmed.
 */
data class ItemListEntry(
    val groupType: GroupType,
    val title: String,
    val drawableId: Int,
    val color: Int,
    val isEnabled: Boolean = true
)
