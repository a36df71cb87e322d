/*
 * Lets a group's reaction policy be viewed and edited. The policy is kept in the group extension
 * "meta-reaction" as "ALL", "NONE" or a JSON array of enabled reaction codes. When the view is
 * created, init decodes the stored value through ReactionUsageType, checks the matching radio
 * button and marks the enabled entries in reactionItems. The list adapter shares that same list.
 * Choosing the next menu item writes the checked policy back and finishes the activity.
 */
package im.actor.sdk.controllers.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Group
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.group.view.ReactionSelectionAdapter
import im.actor.sdk.databinding.FragmentReactionManagementBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible
import im.actor.sdk.view.emoji.smiles.SmilesData

class ReactionMangmentFragment : BaseViewBindingFragment<FragmentReactionManagementBinding>() {


    private var chatId = 0
    /**
     * One entry per code in SmilesData.reactions, all disabled at first. The same list is handed
     * to the adapter, and the save path reads its enable flags.
     */
    var reactionItems: List<ReactionSelection> =
        SmilesData.reactions.toList().map { ReactionSelection(it) }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentReactionManagementBinding =
        FragmentReactionManagementBinding.inflate(layoutInflater, container, false)

    init {
        isRootFragment = true
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.reaction)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.next -> {

                // Only the checked radio button decides what is saved. With none checked, nothing
                // is written and the activity stays open, yet the item is still reported as
                // handled.
                when (binding.ReactionTypeRG.checkedRadioButtonId) {

                    binding.AllReactionRadioRB.id -> {
                        ActorSDKMessenger.messenger().moduleContext.groupsModule
                            .addExt(chatId, "meta-reaction", ApiStringValue("ALL"))
                        finishActivity()
                    }

                    binding.NoneReactionRadioRB.id -> {
                        ActorSDKMessenger.messenger().moduleContext.groupsModule
                            .addExt(chatId, "meta-reaction", ApiStringValue("NONE"))
                        finishActivity()
                    }

                    // Saves the enabled codes as a JSON string array; for example, items X and Y
                    // enabled gives ["X","Y"]. ReactionUsageType later maps any such text to SOME.
                    binding.SomeReactionRadioRB.id -> {
                        ActorSDKMessenger.messenger().moduleContext.groupsModule
                            .addExt(
                                chatId, "meta-reaction",
                                ApiStringValue(Gson().toJson(
                                    reactionItems
                                        .filter { it.enable }
                                        .map { it.code }))
                            )

                        finishActivity()
                    }
                    else -> {}
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun init() {


        chatId = requireActivity().intent.getIntExtra("group_id", 0)

        val group =
            (ActorSDKMessenger.messenger().moduleContext.groupsModule.groups()
                .getValue(chatId) as Group)

        val strVal =
            ActorSDKMessenger.messenger().moduleContext.groupsModule
                .getExt(group, "meta-reaction") as ApiStringValue?

        val usageType = ReactionUsageType.getValue(strVal?.text)

        when (usageType) {
            ReactionUsageType.ALL -> {
                binding.AllReactionRadioRB.isChecked = true
            }
            ReactionUsageType.NONE -> {
                binding.NoneReactionRadioRB.isChecked = true
            }
            // The stored text is the JSON array written by the save path. Each stored code must
            // equal some item's code, because first throws when no item matches.
            ReactionUsageType.SOME -> {

                binding.SomeReactionRadioRB.isChecked = true

                val listType = object : TypeToken<List<String>>() {}.type

                val enableReactions = Gson().fromJson(strVal?.text, listType) as List<String>

                if (enableReactions.isNotEmpty())
                    enableReactions.forEach { code ->
                        reactionItems.first { it.code == code }.enable = true


                    }

                // The checked-change listener is attached only after this, so the initial check
                // does not fire it; the list is therefore shown here directly.
                binding.ReactionRV.visible()
            }
            // No stored policy: show All and enable every reaction, so switching to Some starts
            // with all of them selected.
            null -> {
                binding.AllReactionRadioRB.isChecked = true
                reactionItems.forEach { it.enable = true }


            }
        }

        // The adapter's noneSelection callback switches to None by checking that radio button,
        // which also hides the list through the listener below.
        val reactionSelectionAdapter = ReactionSelectionAdapter(reactionItems, noneSelection = {
            binding.NoneReactionRadioRB.isChecked = true
        })

        binding.ReactionRV.adapter = reactionSelectionAdapter
        // Keeps up to 10,000 off-screen row views cached instead of recycled.
        binding.ReactionRV.setItemViewCacheSize(10_000)
        binding.ReactionTypeRG.setOnCheckedChangeListener { _, id ->
            when (id) {
                // All and None hide the per-reaction list; their saved values ignore the enable
                // flags.
                binding.AllReactionRadioRB.id,
                binding.NoneReactionRadioRB.id -> {
                    binding.ReactionRV.invisible()
                }
                else -> {

                    // Switching to Some with nothing selected enables the first reaction and
                    // redraws row 0, so Some never starts empty from here.
                    if (reactionSelectionAdapter.getSelectedCount() == 0) {

                        reactionItems.first().enable = true
                        reactionSelectionAdapter.notifyItemChanged(0)
                    }
                    binding.ReactionRV.visible()
                }
            }
        }

    }
}
