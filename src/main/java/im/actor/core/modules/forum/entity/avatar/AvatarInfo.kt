/*
 * Nullable avatar fields, saved as a single JSON column through ForumTypeConverters.
 */
package im.actor.core.modules.forum.entity.avatar

data class AvatarInfo(
        val avatar_id: Long? = null,
        val avatar_hash: Long? = null,
        val avatar_size: Int? = null,
        val avatar_name: String? = null)
