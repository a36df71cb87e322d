package im.actor.core.modules.forum.util

object ForumConstants {

    /**
     * What a forum item is; screens pass it on by its ordinal.
     */
    enum class ForumItemType {
        SECTION, SUBJECT
    }
}
