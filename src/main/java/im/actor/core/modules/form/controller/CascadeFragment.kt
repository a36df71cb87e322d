/*
 * Lets the user pick one value per level of a cascading list, where each level's choices depend on
 * the choice made one level above. onCreate resolves the form element from the tag in the activity
 * intent. It parses the level list from the element's "cascadeLevels" extra, fills `selections`
 * with one null per level, and asks the view model for data using the "fetchURL" extra.
 * onViewCreated builds one row per level, caches the top-level entries as the view model publishes
 * them, and opens a searchable dialog when a row is tapped. The next menu item checks that every
 * level has a choice and returns the chosen ids to the calling activity.
 */
package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.CascadeData
import im.actor.core.modules.form.entity.CascadeLevel
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.FormCascadeItemBinding
import im.actor.sdk.databinding.FormCascadePickerBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.view.searchablespinner.SpinnerDialog

class CascadeFragment :
    EntityFragment<FormModule, FormCascadePickerBinding>(ActorSDKMessenger.messenger().formModule, true) {
    private var model: BaseFormElement<*>? = null
    private lateinit var cascadeViewModel: CascadeViewModel
    /**
     * Assigned only in onCreate, and only when the tag resolves to an element; onViewCreated and
     * save both read it.
     */
    internal lateinit var levels: List<CascadeLevel>
    /**
     * One slot per level, null until that level is chosen; slot i matches levels[i] and dropdown
     * row i.
     */
    internal val selections = ArrayList<CascadeData?>()
    /**
     * Top-level entries, replaced each time the view model's live data emits a non-null list;
     * until then it stays empty, so the first row's dialog has nothing to show.
     */
    private var cascadeData = emptyList<CascadeData>()

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        val intent = requireActivity().intent
        // The tag extra is required; `!!` throws if the activity was started without it.
        val tag = intent.getStringExtra("PARAM_1")!!
        model = FormBuilder.findObjectFromJsonByTag(tag, module.getSchema(peer))
        cascadeViewModel = ViewModelProvider(this).get(CascadeViewModel::class.java)
        model?.let { baseFormElement ->
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the generic List<CascadeLevel?> type at
            // runtime, so Gson can map the JSON array onto CascadeLevel objects.
            val typeToken = object :
                TypeToken<List<CascadeLevel?>>() {
            }.type
            levels = gson.fromJson(baseFormElement.ext["cascadeLevels"]!!, typeToken)
            // Pre-fills one null per level so that later writes like `selections[index] = ...`
            // replace an existing slot; ArrayList.set on a missing index would throw.
            for (i in levels.indices) {
                selections.add(null)
            }
        }
        model?.let { baseFormElement -> cascadeViewModel.getCascade(baseFormElement.ext["fetchURL"]!!) }
        setTitle(R.string.picker_map_activity_title)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FormCascadePickerBinding {
        return FormCascadePickerBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cascadeViewModel.cascadeData.observe(
            viewLifecycleOwner,
            Observer { cascadeData -> cascadeData?.let { this.cascadeData = cascadeData.toList() } })
        val dropdowns: MutableList<FormCascadeItemBinding> = ArrayList()
        for ((i, level) in levels.withIndex()) {
            val cascadeItemBinding = FormCascadeItemBinding.inflate(
                layoutInflater, binding.formCascadeLL, false
            )
            // A level that already holds a choice is shown enabled with the choice's name, so
            // values that are still in `selections` reappear when the view is rebuilt.
            if (selections.size > i && selections[i] != null) {
                selections[i]?.let { cascadeDatum ->
                    setEnableStatus(cascadeItemBinding.formCascadeValueTV, true)
                    cascadeItemBinding.formCascadeValueTV.text = cascadeDatum.name
                }
            } else {
                // An unchosen row is enabled only when the level above has a choice; with levels
                // A, B, C and only A chosen, B is enabled and C is not. For i == 0, the `i > 0`
                // check short-circuits before reading index -1.
                setEnableStatus(cascadeItemBinding.formCascadeValueTV, i > 0 && selections[i - 1] != null)
                cascadeItemBinding.formCascadeValueTV.text = level.name
            }
            binding.formCascadeLL.addView(cascadeItemBinding.root)
            dropdowns.add(cascadeItemBinding)
        }
        // The top level depends on nothing, so its row is always clickable.
        if (dropdowns.size > 0) {
            setEnableStatus(dropdowns[0].formCascadeValueTV, true)
        }
        for ((index, cascadeItemBinding) in dropdowns.withIndex()) {
            cascadeItemBinding.formCascadeValueTV.setOnClickListener {
                // Row 0 lists the cached top-level entries; a deeper row asks the view model for
                // the entries under the choice made one level up.
                val data =
                    if (index == 0) cascadeData else cascadeViewModel.getNextLevelEntries(
                        selections[index - 1]
                    )
                SpinnerDialog(
                    requireActivity(), data, levels[index].name, false, true,
                    onItemSelected = { cascadeDatum ->
                        if (selections.size <= index || selections[index] != cascadeDatum) {
                            selections[index] = cascadeDatum
                            cascadeItemBinding.formCascadeValueTV.text =
                                cascadeDatum?.name
                            // A changed choice invalidates every deeper level
                            for (i in index + 1 until selections.size) {
                                selections[i] = null
                                dropdowns[i].formCascadeValueTV.text = levels[i].name
                                setEnableStatus(dropdowns[i].formCascadeValueTV, false)
                            }
                            // Once this level has a value, the next row becomes selectable; the
                            // last level has no next row.
                            if (levels.size > index + 1 && index + 1 >= 0) {
                                setEnableStatus(dropdowns[index + 1].formCascadeValueTV, true)
                            }
                        }
                    }
                ).showSpinnerDialog()
            }
        }
    }

    /**
     * Colour follows clickability: primary text colour when enabled, secondary when disabled.
     */
    fun setEnableStatus(text: AppCompatTextView, status: Boolean) {
        text.isEnabled = status
        if (status) text.setTextColor(ActorStyle.getTextPrimaryColor(text.context)) else text.setTextColor(
        ActorStyle.getTextSecondaryColor(text.context))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Only the next action stays visible for this picker.
        menu.findItem(R.id.delete).isVisible = false
        menu.findItem(R.id.edit).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            save()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun save() {
        // A result is returned only when every level has a non-null choice; otherwise a toast is
        // shown and the activity stays open.
        if (selections.size != levels.size) {
            toast(R.string.form_invalid)
            return
        }
        for (i in levels.indices) {
            if (selections[i] == null) {
                toast(R.string.form_invalid)
                return
            }
        }
        val intent = Intent()
        // The ids are joined with List.toString, so ids 3 and 7 are sent as "[3, 7]" under the
        // "selected" extra.
        intent.putExtra("selected",
            selections.map{ cascadeDatum -> cascadeDatum!!.id}.toString())
        requireActivity().setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }
}
