package im.actor.core.modules.project.controller

import im.actor.core.modules.project.storage.TagModel

/**
 * The parent of a TaskPickTagFragment gets the picked tags; null when none could be picked.
 */
interface OnTagPicked {
    fun onTagPicked(tags: List<TagModel>?)
}
