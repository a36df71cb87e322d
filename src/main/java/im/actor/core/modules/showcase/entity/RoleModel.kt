package im.actor.core.modules.showcase.entity

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * A user role of the showcase group (ext "admin__user_roles"); row items list the role ids that see them.
 */
@Parcelize
data class RoleModel(
    val id: String,
    val name: String
) : Parcelable
