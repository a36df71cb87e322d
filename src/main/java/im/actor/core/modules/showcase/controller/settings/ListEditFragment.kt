/*
 * Edits one showcase list row for the current peer, using the row id passed in the activity
 * intent. Once the view exists, a coroutine loads the row, fills the title and description fields
 * and binds a drag list to an adapter built over that row. The add button opens a username picker
 * for a result, and onActivityResult turns the returned id into a new row item through the module.
 * Choosing "next" writes the edited texts back into the loaded row, saves it with updateRow, and
 * finishes the activity once that call completes.
 */
package im.actor.core.modules.showcase.controller.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.RowItem
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.view.adapter.settings.edit.list.page.EditListPageAdapter
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseListPageEditFragmentBinding

class ListEditFragment : BaseShowcaseFragment<ShowcaseListPageEditFragmentBinding>(true) {

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShowcaseListPageEditFragmentBinding =
        ShowcaseListPageEditFragmentBinding.inflate(inflater, container, false)


    companion object {
        // Request code that onActivityResult checks to recognise the username picker's answer.
        const val PICK_USERNAME = 1
    }

    /**
     * Assigned only inside the coroutine in onViewCreated, so the menu and result handlers read it
     * correctly only after that load has finished.
     */
    lateinit var rowModel: RowModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.showcase_edit_list)

        // Yields 0 when the intent has no "PARAM_1" extra.
        val rowId = requireActivity().intent.getLongExtra("PARAM_1", 0)

        // The add button picks a user by name; onActivityResult puts the user in the row.
        binding.showcaseAddUserIB.setOnClickListener {
            startActivityForResult(ShowcaseIntents.openSettingsPickUsername(requirePeer(), requireActivity()), PICK_USERNAME)
        }

        // The row is fetched by a suspending call, and the views are filled only after it returns.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            rowModel = viewModel.getRow(requirePeer(), rowId)

            binding.showcaseTitleET.setText(rowModel.title)
            binding.showcaseDescET.setText(rowModel.desc)
            val adapter = EditListPageAdapter(this@ListEditFragment, rowModel)

            binding.showcaseEditListPageDragLV.setLayoutManager(LinearLayoutManager(binding.root.context))
            // The same adapter is registered below as the drag listener, so drag events reach the
            // object built over this row.
            binding.showcaseEditListPageDragLV.setAdapter(adapter, false)
            binding.showcaseEditListPageDragLV.setCanNotDragBelowBottomItem(true)
            binding.showcaseEditListPageDragLV.setCanDragHorizontally(false)
            binding.showcaseEditListPageDragLV.setDragListListener(adapter)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // The shared entity_form menu is reused with edit and delete hidden, leaving "next" as the
        // action handled here.
        menu.findItem(R.id.edit).isVisible = false
        menu.findItem(R.id.delete).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.next) {
            val title = binding.showcaseTitleET.text.toString()
            // Blank input such as "   " is stored as null rather than as whitespace; the
            // description below follows the same rule.
            rowModel.title = if (title.isBlank()) null else title
            val desc = binding.showcaseDescET.text.toString()
            rowModel.desc = if (desc.isBlank()) null else desc
            // The activity is closed only in the then-callback, after updateRow has completed.
            execute(module.updateRow(requirePeer(), rowModel)).then {
                finishActivity()
            }
        }

        // Reached even after "next" is handled, so the superclass decides the returned value.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_USERNAME) {
            // Unique id of the peer picked by username
            val listId = data?.getLongExtra("result", 0)!!
            // The new item refers to this row through rowModel.randomId and carries the picked id;
            // RandomUtils.nextRid() supplies a fresh random id for the add call.
            module.addRowItem(requirePeer(), RowItem(
                rowModel.randomId, null, null, null, null,
                listId, null, null, null, null, null,
                ArrayList(), null
            ), RandomUtils.nextRid())
        }
    }
}
