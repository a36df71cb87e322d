/*
 * Hosts a single form screen chosen by the integer extra "FRAGMENT_ID", matched against the
 * `FormConstants` codes. Each branch constructs its fragment and shows it through `showFragment`
 * with `false`. Only the table editor is built with values read from the intent; every other
 * fragment is created with no arguments here. When no branch matches, no fragment is shown.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import im.actor.core.modules.form.controller.settings.ExportFragment
import im.actor.core.modules.form.controller.settings.QuestionResultFragment
import im.actor.core.modules.form.controller.settings.SettingsFragment
import im.actor.core.modules.form.controller.settings.SurveyResultsFragment
import im.actor.core.modules.form.util.FormConstants
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.conversation.messages.content.ForwardedFormFragment

class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra reads as 0 and is then matched like any other code.
        val type = intent.getIntExtra("FRAGMENT_ID", 0)

        when (type) {
            FormConstants.FRAG_EDITOR -> {
                showFragment(BuilderFragment(), false)
            }
            FormConstants.FRAG_TABLE_EDITOR -> {
                // `PARAM_1` is required: it is passed with `!!` as the table's `dbId`. `PARAM_2`
                // may be null and becomes the initial template JSON.
                val param1 = intent.getStringExtra("PARAM_1")
                val param2 = intent.getStringExtra("PARAM_2")
                val fragment = FormTableBuilderFragment.createForTable(
                    dbId = param1!!,
                    initTemplateJson = param2
                )
                showFragment(fragment, false)
            }
            FormConstants.FRAG_EDIT_CONDITION -> {
                showFragment(EditConditionFragment(), false)
            }
            FormConstants.FRAG_SETTINGS_EXPORT -> {
                showFragment(ExportFragment(), false)
            }
            FormConstants.FRAG_ENTRY -> {
                showFragment(EntryFragment(), false)
            }
            FormConstants.FRAG_ENTRY_EDITOR -> {
                showFragment(EntryPagesEditorFragment(), false)
            }
            FormConstants.FRAG_TABLE_ENTRY_EDITOR -> {
                showFragment(TableEntryEditorFragment(), false)
            }
            FormConstants.FRAG_EDIT_FIELD -> {
                showFragment(EditFieldFragment(), false)
            }
            FormConstants.FRAG_COUNTRY_ENTRY_EDITOR -> {
                showFragment(CountryDivisionsFragment(), false)
            }
            FormConstants.FRAG_ENTRIES_ROOT -> {
                showFragment(EntriesFragment(), false)
            }
            FormConstants.FRAG_SETTINGS -> {
                showFragment(SettingsFragment(), false)
            }
            FormConstants.FRAG_FORWARDED_FORM -> {
                // Unlike the other screens, this fragment comes from the conversation messages
                // package rather than the form controller package.
                showFragment(ForwardedFormFragment(), false)
            }
            FormConstants.FRAG_QUESTION_RESULT -> {
                showFragment(QuestionResultFragment(), false)
            }
            FormConstants.FRAG_SURVEY_RESULT -> {
                showFragment(SurveyResultsFragment(), false)
            }
            FormConstants.FRAG_CASCADE_ENTRY_EDITOR -> {
                showFragment(CascadeFragment(), false)
            }
            FormConstants.FRAG_FORMULA_EDITOR -> {
                showFragment(EditFormulaFragment(), false)
            }
            FormConstants.FRAG_PAGE_EDITOR -> {
                showFragment(EditPageFragment(), false)
            }
            FormConstants.FRAG_FORM_CATEGORY -> {
                showFragment(FormCategoryFragment(), false)
            }
        }
    }

}
