/*
 * Shows the answers of one survey submission's info page as a list. onCreate reads the info-page
 * JSON schema from the module and the submission id from the hosting activity's "PARAM_1" extra.
 * onViewCreated then starts a lifecycle coroutine that fetches the submission, merges the schema
 * with the submission's info, and builds form elements. load() filters those elements by admin
 * rights, and the result goes into an EntryDetailsAdapter. The options menu inflates the shared
 * entity form menu but hides every action it touches, so nothing can be deleted, advanced or
 * edited here.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.adapter.EntryDetailsAdapter
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyInfoEntryDetailsBinding
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.launch

class EntryInformationFragment : EntityFragment<SurveyModule, SurveyInfoEntryDetailsBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    private lateinit var model: SubmissionModel
    private var schema: String? = null
    /**
     * Stays 0 when the intent has no "PARAM_1" extra, and that 0 is passed as is to getSubmission.
     */
    private var submissionId: Long = 0

    /**
     * Null until the coroutine in onViewCreated parses the merged JSON; load() dereferences it
     * with !!, so it may only run after that assignment.
     */
    private var fields: List<BaseFormElement<*>>? = null
    private var adapter: EntryDetailsAdapter? = null

    init {
        setTitle(R.string.survey_info_page)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        schema = module.getInfoPageJsonSchema(peer)
        submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveyInfoEntryDetailsBinding {
        return SurveyInfoEntryDetailsBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            // model is lateinit and gets its value only here, inside the coroutine, so it must not
            // be read before this line has run.
            model = module.getSubmission(peer, submissionId)
            fields = FormBuilder.extractElementFromJson(Formatter.mergeJson(schema, model.info))
            // load() runs after fields is set on the line above; the same admin flag is passed
            // both to the adapter and to the filter in load().
            adapter = EntryDetailsAdapter(peer, groupVM.isCanEditAdmins.get(), null, load())
            adapter?.let {
                it.fragment = this@EntryInformationFragment
                binding.collection.adapter = it
            }
            // Rebuilds the menu once the list is in place, after the asynchronous load has
            // finished.
            activity?.invalidateOptionsMenu()
        }
    }

    private fun load(): List<BaseFormElement<*>> {
        val result = ArrayList<BaseFormElement<*>>()
        for (element in fields!!) {
            // Checking admin requirement
            if (!groupVM.isCanEditAdmins.get() && element.forAdmin() && !element.readOnlyForNonAdmins()) {
                continue
            }

            result.add(element)
        }
        return result
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.delete).isVisible = false
        menu.findItem(R.id.next).isVisible = false
        menu.findItem(R.id.edit).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }
}
