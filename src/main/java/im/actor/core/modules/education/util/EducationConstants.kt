package im.actor.core.modules.education.util

import im.actor.core.modules.common.util.EntityConstants

class EducationConstants : EntityConstants() {
    /**
     * The kinds of a course's items; the ordinal goes in intents, the name (lower case) is the
     * item's type in storage.
     */
    enum class EducationItemType {
        LESSON, EXAM, FORM, SURVEY, SECTION
    }
}
