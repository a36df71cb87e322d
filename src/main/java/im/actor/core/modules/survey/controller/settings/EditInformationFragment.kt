/*
 * Reads the survey's participant-information fields from the survey module as JSON and loads them
 * into the form module's shared editing list. The user can open the form field editor on one of
 * these fields, or on a new field of a type picked from a dialog. Next serialises the shared list
 * back into the schema's info_schema and saves it through setSchema.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.modules.survey.SurveyModule
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyInfoEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils

/**
 * The form that participants fill in about themselves (the schema's info_schema): its fields are
 * edited with the form designer's field editor, on the form module's list of fields being edited.
 */
class EditInformationFragment : EntityFragment<SurveyModule, SurveyInfoEditFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    /**
     * A getter, so each use reaches the form module's current list; this fragment keeps no list of
     * its own.
     */
    private val fields get() = ActorSDKMessenger.messenger().formModule.tempItemList

    init {
        setTitle(R.string.survey_info_page)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Replaces whatever the shared list held with the saved fields, and a missing schema
        // parses as an empty list. This runs in onCreate, so coming back from the field editor
        // does not reload the fields and drop its edits.
        fields.items = ArrayList(Gson().fromJson(module.getInfoPageJsonSchema(peer) ?: "[]", Array<FormElement>::class.java).toList())
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SurveyInfoEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tapped position indexes fields.items directly, because onResume builds the adapter
        // from that list in the same order.
        binding.surveyInfoFieldsLV.setOnItemClickListener { _, _, position, _ ->
            val field = fields.items[position]
            // The editor is given the field's tag and type to find the field it works on.
            startActivity(FormIntents.openEditField(requireActivity(), field.tag, field.type, false, null))
        }
        binding.surveyInfoAddFieldFAB.setOnClickListener {
            // The index of the picked name is passed as the field type, so form_element_names must
            // list the types in their numeric order.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.form_pick_field_type)
                .setItems(resources.getStringArray(R.array.form_element_names)) { _, type ->
                    startActivity(FormIntents.openEditField(requireActivity(), null, type, false, null))
                }
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The field editor changes the list; it is shown anew.
        binding.surveyInfoFieldsLV.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, fields.items.map { it.title.orEmpty() })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // Saving needs a connection, so while connecting the user is told and nothing is sent.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return true
        }
        val schema = module.getSchema(peer)
        // Only info_schema is replaced; the rest of the fetched schema is sent back as it was.
        schema.info_schema = Gson().toJsonTree(fields.items).asJsonArray
        // The screen closes only once the schema is saved.
        execute(module.setSchema(peer, schema)).then { finishActivity() }
        return true
    }
}
