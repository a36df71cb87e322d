/*
 * Shows the answers of one exam submission's info page as a read-only list. onCreate reads the
 * info-page JSON schema for the peer and the submission id from the launching intent. Once the
 * view exists, a coroutine tied to the view lifecycle loads the submission and merges its info
 * JSON into that schema. It then turns the result into form elements, filters them by the viewer's
 * admin right and hands them to an EntryDetailsAdapter on the collection list. The options menu is
 * inflated with its delete, next and edit items hidden.
 */
package im.actor.core.modules.exam.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.adapter.EntryDetailsAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamInfoEntryDetailsBinding
import im.actor.sdk.util.ActorSDKMessenger

class EntryInformationFragment : EntityFragment<ExamModule, ExamInfoEntryDetailsBinding>(
    ActorSDKMessenger.messenger().examModule, true
) {
    private lateinit var model: SubmissionModel
    private var fields: List<BaseFormElement<*>>? = null
    private var adapter: EntryDetailsAdapter? = null
    /**
     * Falls back to 0 when the intent has no "PARAM_1" extra; it is set in onCreate, before init's
     * coroutine reads it.
     */
    private var submissionId: Long = 0
    private lateinit var schema: String

    init {
        setTitle(R.string.exam_info_page)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // The schema is read here, ahead of view creation, so the coroutine in init can merge it
        // with the submission's info; reading the lateinit field before onCreate would throw.
        this.schema = module.getInfoPageJsonSchema(peer)
        this.submissionId = requireActivity().intent.getLongExtra("PARAM_1", 0)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ExamInfoEntryDetailsBinding {
        val binding: ExamInfoEntryDetailsBinding = ExamInfoEntryDetailsBinding.inflate(layoutInflater, container, false)

        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The block runs once the view lifecycle reaches CREATED; model, fields and adapter are
        // only assigned inside it, and load() relies on fields being set just above, since it
        // dereferences fields with !!.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            model = module.getSubmission(peer, submissionId)
            fields = FormBuilder.extractElementFromJson(
                Formatter.mergeJson(schema, model.info)
            )

            adapter = EntryDetailsAdapter(peer, groupVM.isCanEditAdmins.get(), null, load())
            adapter!!.fragment = this@EntryInformationFragment
            binding.collection.adapter = adapter
            // Rebuilds the options menu after the data has arrived.
            activity?.invalidateOptionsMenu()
        }
        // This runs right away, not inside the coroutine, so the scroll handling is attached to
        // the list even before it has an adapter.
        changeElevationDuringScroll(binding.collection)
    }

    // Non-admins only see admin fields that are marked read-only for them
    private fun load(): MutableList<BaseFormElement<*>> {
        val list = mutableListOf<BaseFormElement<*>>()
        for (field in fields!!) {
            // An admin gets every field. For a non-admin, a field with forAdmin false is added,
            // and one with forAdmin true is added only if readOnlyForNonAdmins is also true.
            if (groupVM.isCanEditAdmins.get()) list.add(field)
            else {
                if (!field.forAdmin() || field.readOnlyForNonAdmins()) list.add(field)
            }
        }
        return list
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // The shared entity_form menu is reused, but this screen only displays data, so its
        // delete, next and edit items are hidden.
        menu.findItem(R.id.delete).isVisible = false
        menu.findItem(R.id.next).isVisible = false
        menu.findItem(R.id.edit).isVisible = false

        super.onCreateOptionsMenu(menu, inflater)
    }
}
