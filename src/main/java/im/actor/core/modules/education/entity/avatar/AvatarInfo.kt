/*
 * Avatar file reference whose fields all default to null, so any may be absent.
 */
package im.actor.core.modules.education.entity.avatar

data class AvatarInfo(val avatar_id: Long? = null,
                      val avatar_hash: Long? = null,
                      val avatar_size: Int? = null,
                      val avatar_name: String? = null)
