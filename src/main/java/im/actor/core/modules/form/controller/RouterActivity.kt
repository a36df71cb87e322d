package im.actor.core.modules.form.controller

import android.os.Bundle
import im.actor.core.modules.form.controller.settings.ExportFragment
import im.actor.core.modules.form.controller.settings.QuestionResultFragment
import im.actor.core.modules.form.controller.settings.SettingsFragment
import im.actor.core.modules.form.controller.settings.SurveyResultsFragment
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.conversation.messages.content.ForwardedFormFragment

/**
 * Hosts a single form-module screen, chosen by the "FRAGMENT_ID" int extra.
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives 0. That value, like any id not listed below, matches no branch, so
        // no fragment is shown.
        val type = intent.getIntExtra("FRAGMENT_ID", 0)

        when (type) {
            101 -> {
                showFragment(BuilderFragment(), false)
            }
            102 -> {
                // PARAM_1 is required here, and the !! throws if it is absent. PARAM_2 is an
                // optional initial template JSON and may be null.
                val param1 = intent.getStringExtra("PARAM_1")
                val param2 = intent.getStringExtra("PARAM_2")
                val fragment = FormTableBuilderFragment.createForTable(
                    dbId = param1!!,
                    initTemplateJson = param2
                )
                showFragment(fragment, false)
            }
            110 -> {
                showFragment(EditConditionFragment(), false)
            }
            201 -> {
                showFragment(ExportFragment(), false)
            }
            104 -> {
                showFragment(EntryFragment(), false)
            }
            105 -> {
                showFragment(EntryPagesEditorFragment(), false)
            }
            106 -> {
                showFragment(TableEntryEditorFragment(), false)
            }
            107 -> {
                showFragment(EditFieldFragment(), false)
            }
            108 -> {
                showFragment(CountryDivisionsFragment(), false)
            }
            115 -> {
                showFragment(EntriesFragment(), false)
            }
            116 -> {
                showFragment(SettingsFragment(), false)
            }
            117 -> {
                showFragment(ForwardedFormFragment(), false)
            }
            118 -> {
                showFragment(QuestionResultFragment(), false)
            }
            119 -> {
                showFragment(SurveyResultsFragment(), false)
            }
            120 -> {
                showFragment(CascadeFragment(), false)
            }
            121 -> {
                showFragment(EditFormulaFragment(), false)
            }
            122 -> {
                showFragment(EditPageFragment(), false)
            }
            123 -> {
                showFragment(FormCategoryFragment(), false)
            }
        }
    }

}
