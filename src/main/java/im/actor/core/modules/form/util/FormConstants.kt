/*
 * Holds the form module's constants on top of EntityConstants: string metadata keys, a
 * parameter-passing key, and integer codes for the module's fragments.
 */
package im.actor.core.modules.form.util

import im.actor.core.modules.common.util.EntityConstants

class FormConstants : EntityConstants() {
    companion object {
        /**
         * All META_ keys have a meta- value except META_RECEIVER_USER_ID, whose value is
         * receiver-id.
         */
        const val META_PAGES = "meta-pages"
        const val META_SETTINGS = "meta-settings"
        const val META_SCHEMA = "meta-schema"
        const val META_HOME_PAGE = "meta-home-page"
        const val META_RECEIVER_USER_ID = "receiver-id"
        const val PARAMETER_PASSING_KEY = "formvalues"

        // Fragments
        const val FRAG_EDITOR = 101
        const val FRAG_TABLE_EDITOR = 102
        const val FRAG_ENTRIES = 103
        const val FRAG_ENTRY = 104
        const val FRAG_ENTRY_EDITOR = 105
        const val FRAG_TABLE_ENTRY_EDITOR = 106
        const val FRAG_EDIT_FIELD = 107
        const val FRAG_COUNTRY_ENTRY_EDITOR = 108
        const val FRAG_EDIT_CONDITION = 110
        const val FRAG_ENTRIES_ROOT = 115
        const val FRAG_SETTINGS = 116
        const val FRAG_FORWARDED_FORM = 117
        const val FRAG_QUESTION_RESULT = 118
        const val FRAG_SURVEY_RESULT = 119
        const val FRAG_CASCADE_ENTRY_EDITOR = 120
        const val FRAG_FORMULA_EDITOR = 121
        const val FRAG_PAGE_EDITOR = 122
        const val FRAG_FORM_CATEGORY = 123
        /**
         * FRAG_SETTINGS_EXPORT stands apart at 201, while the other codes run from 101 to 123 with
         * gaps.
         */
        const val FRAG_SETTINGS_EXPORT = 201
    }
}
