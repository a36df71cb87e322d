/*
 * Lets the user choose which optional task fields a project uses, stored as a list of string keys.
 * onViewCreated reads the current keys from the module and sets one switch per key. It also wires
 * the percent row so it follows the progress and checklist switches. Tapping the menu's next item
 * makes next() rebuild the key list from the switches and the spinner index, save it through the
 * module, and close the activity once the save completes. Keys are matched by exact string, so the
 * read and write sides must use the same spellings.
 */
package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectSettingsAvdFeaturesFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class AdvFeaturesFragment : EntityFragment<ProjectModule, ProjectSettingsAvdFeaturesFragmentBinding>(
    ActorSDKMessenger.messenger().projectModule, true
) {
    /**
     * Spinner position mirrored here so next() can read it without querying the view; only the
     * value 1 makes next() store "preferedPercent", and 0 means the key is left out.
     */
    private var preferredPercentIndex = 0

    init {
        setTitle(R.string.project_settings_adv_features)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ProjectSettingsAvdFeaturesFragmentBinding {
        return ProjectSettingsAvdFeaturesFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each switch is checked only if its exact key is present; note the list switch reads the
        // key "taskListShow", not "list".
        val specialFields = module.getSpecialFields(peer)
        binding.startDate.isChecked = specialFields.contains("startDate")
        binding.dueDate.isChecked = specialFields.contains("dueDate")
        binding.weight.isChecked = specialFields.contains("weight")
        binding.budget.isChecked = specialFields.contains("budget")
        binding.estimatedTime.isChecked = specialFields.contains("estimatedTime")
        binding.spentTime.isChecked = specialFields.contains("spentTime")
        binding.progress.isChecked = specialFields.contains("progress")
        binding.checklist.isChecked = specialFields.contains("checklist")
        binding.list.isChecked = specialFields.contains("taskListShow")
        binding.taskNum.isChecked = specialFields.contains("taskNum")

        // Records every spinner change into preferredPercentIndex, which is the only value next()
        // consults for the percent key.
        binding.preferredDisplayedPercentSp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                preferredPercentIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The percent choice is shown when stored, or when both progress and checklist are enabled
        if(specialFields.contains("preferedPercent")) {
            visible(binding.preferredDisplayedPercentLL)
            // A stored "preferedPercent" key is mapped back to spinner position 1, the same index
            // next() turns into that key.
            preferredPercentIndex = 1
            binding.preferredDisplayedPercentSp.setSelection(preferredPercentIndex)
        } else if(binding.checklist.isChecked && binding.progress.isChecked) {
            visible(binding.preferredDisplayedPercentLL)
            preferredPercentIndex = 0
            binding.preferredDisplayedPercentSp.setSelection(preferredPercentIndex)
        } else {
            gone(binding.preferredDisplayedPercentLL)
            preferredPercentIndex = 0
        }
        // Turning progress off hides the row and resets the index to 0, so a later save drops
        // "preferedPercent"; turning it on while checklist is on re-shows the row with the current
        // index.
        binding.progress.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked && binding.checklist.isChecked) {
                visible(binding.preferredDisplayedPercentLL)
            } else {
                gone(binding.preferredDisplayedPercentLL)
                preferredPercentIndex = 0
            }
            binding.preferredDisplayedPercentSp.setSelection(preferredPercentIndex)
        }
        // Same rule as the progress listener with the roles swapped: both switches must be on for
        // the percent row to stay visible and its choice to survive.
        binding.checklist.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked && binding.progress.isChecked) {
                visible(binding.preferredDisplayedPercentLL)
            } else {
                gone(binding.preferredDisplayedPercentLL)
                preferredPercentIndex = 0
            }
            binding.preferredDisplayedPercentSp.setSelection(preferredPercentIndex)
        }
        binding.customFields.setOnClickListener {
            startActivity(ProjectIntents.openSettingsAdvancedFeaturesCustomFields(requireActivity()))
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // The shared entity form menu has a delete action that does not apply to these settings,
        // so it is hidden and only next is handled.
        menu.findItem(R.id.delete).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the full replacement key list in a fixed order; for example, with only due date and
     * checklist on and index 1, it sends ["dueDate", "checklist", "preferedPercent"].
     */
    private fun next() {
        val list = ArrayList<String>()

        if(binding.startDate.isChecked) {
            list.add("startDate")
        }

        if(binding.dueDate.isChecked) {
            list.add("dueDate")
        }

        if(binding.weight.isChecked) {
            list.add("weight")
        }

        if(binding.budget.isChecked) {
            list.add("budget")
        }

        if(binding.estimatedTime.isChecked) {
            list.add("estimatedTime")
        }

        if(binding.spentTime.isChecked) {
            list.add("spentTime")
        }

        if(binding.progress.isChecked) {
            list.add("progress")
        }

        if(binding.checklist.isChecked) {
            list.add("checklist")
        }

        if(binding.list.isChecked) {
            list.add("taskListShow")
        }

        if(binding.taskNum.isChecked) {
            list.add("taskNum")
        }

        if(preferredPercentIndex == 1) {
            list.add("preferedPercent")
        }

        // The activity closes only inside the promise callback, so it stays open until the
        // module's update has run.
        execute(module.setSpecialFields(peer, list)).then {_->
            finishActivity()
        }
    }
}
