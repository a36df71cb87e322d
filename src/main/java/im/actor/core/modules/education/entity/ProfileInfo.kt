package im.actor.core.modules.education.entity

import im.actor.core.modules.common.EntityModel

/**
 * A member's profile in a course: the record that a member posts once, on opening the course, so
 * that the course's members list holds them.
 */
class ProfileInfo : EntityModel {
    companion object {
        const val DATA_TYPE = "profile_info"
    }
}
