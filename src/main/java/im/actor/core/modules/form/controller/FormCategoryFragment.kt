/*
 * Shows a peer's form categories in a draggable vertical list and persists any change through the
 * form module. A view model supplies the category list for the current peer, and the adapter is
 * refilled on each emission. Dropping an item gives it a new sort key computed from its new
 * neighbours. The floating button opens a dialog that creates a category. Tapping a row opens the
 * same dialog prefilled, for renaming or deleting that row. Every write goes through `module` with
 * the fragment's `peer`, and new data comes back through the view model rather than from local
 * edits.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.entity.Category
import im.actor.core.modules.form.storage.CategoryModel
import im.actor.core.modules.form.view.adapter.CategoryAdapter
import im.actor.core.modules.form.view.viewmodel.CategoryViewModel
import im.actor.core.util.RandomUtils
import im.actor.runtime.Log
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentFormCategoryBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.Screen
import java.util.Date

class FormCategoryFragment : EntityFragment<FormModule, FragmentFormCategoryBinding>(
    ActorSDKMessenger.messenger().formModule, true
) {

    private lateinit var viewModel: CategoryViewModel
    private lateinit var categoryAdapter: CategoryAdapter

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentFormCategoryBinding {
        return FragmentFormCategoryBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        setTitle(R.string.form_category)
        // The view model is scoped to this fragment, so it survives configuration changes while
        // the fragment does.
        viewModel = ViewModelProvider(this)[CategoryViewModel::class.java]

        initRcy()

        subscribeObserverCategories()

        binding.fabButton.setOnClickListener {
            // New categories get a fresh random id from `RandomUtils.nextRid()`; the list
            // refreshes through the observed view model, not by inserting here.
            CreateFormCategoryFragment.create(
                { title -> module.addCategory(peer, Category(title), RandomUtils.nextRid()) }
            ).show(childFragmentManager, "CreateFormCategoryFragment")
        }
    }

    private fun initRcy() {
        val context = requireContext()
        categoryAdapter = CategoryAdapter(context) { model ->
            onItemClick(model)
        }

        with(binding.collection) {
            // An 80dp bottom padding with clipToPadding off lets the last rows scroll past that
            // inset instead of being cut off.
            setPadding(0, 0, 0, Screen.dp(80f))
            clipToPadding = false
            setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
            setDragListListener(object : DragListView.DragListListener {
                override fun onItemDragStarted(position: Int) {
                }

                override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {

                }

                override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                    if (fromPosition != toPosition) {
                        // Reads the dropped item at `toPosition`, so this relies on the adapter
                        // list already being reordered when the drag ends.
                        val model = categoryAdapter.getItem(toPosition) ?: return

                        val prevKey = if (toPosition > 0) {
                            categoryAdapter.getItem(toPosition - 1)?.sortKey
                        } else null

                        val nextKey = if (toPosition < categoryAdapter.itemCount - 1) {
                            categoryAdapter.getItem(toPosition + 1)?.sortKey
                        } else null

                        // With no upper neighbour the floor is 0, and with no lower neighbour the
                        // ceiling is the current time in milliseconds. For example, dropping
                        // between keys 100 and 300 gives 200. Dropping at the top, above a key of
                        // 300, gives 150.
                        val prevKeyFinal = prevKey ?: 0L
                        val nextKeyFinal = nextKey ?: Date().time

                        // Place the moved item midway between its new neighbours
                        val newKey = (prevKeyFinal + nextKeyFinal) / 2

                        // Long division can reproduce the old key, for example when the neighbours
                        // sit close together. In that case nothing is sent.
                        if (model.sortKey != newKey) {
                            model.sortKey = newKey
                            module.updateCategory(peer, model)
                        }
                    }
                }
            })

            setDragListCallback(object : DragListView.DragListCallback {
                // Rows still pending a server write are locked. All dragging is blocked while
                // `GlobalUtils.isConnecting()` reports true.
                override fun canDragItemAtPosition(dragPosition: Int): Boolean {
                    val model = categoryAdapter.getItem(dragPosition)
                    if (model != null && model.isPending) {
                        return false
                    }
                    return !GlobalUtils.isConnecting()
                }

                override fun canDropItemAtPosition(dropPosition: Int): Boolean {
                    return true
                }
            })

            isDragEnabled = true
            setCanDragHorizontally(false)
            @Suppress("UNCHECKED_CAST")
            setAdapter(categoryAdapter as DragItemAdapter<CategoryModel, CategoryAdapter.ViewHolder>, true)
        }
    }

    private fun onItemClick(model: CategoryModel) {
        // Edits a copy of the row with the new title, leaving the adapter's model untouched; the
        // third callback deletes the row.
        CreateFormCategoryFragment.create(
            { title -> updateCategory(model.copy(title = title)) },
            model.title,
            { deleteCategory(model) }
        ).show(childFragmentManager, "CreateFormCategoryFragment")
    }

    private fun updateCategory(model: CategoryModel) {
        execute(
            module.updateCategory(peer, model)
        )
            .failure { e ->
                if (e.message == "Item was deleted") {
                    toast(R.string.error_deleted_item)
                }
                Log.d("FormCategoryFragment", "faile=${e.message}")
            }
    }

    private fun deleteCategory(model: CategoryModel) {
        // Deletes by `randomId` and does not handle the result here; the row disappears when the
        // observed data changes.
        module.deleteCategory(peer, model.randomId)
    }

    private fun subscribeObserverCategories() {
        viewModel.getCategory(peer.peerId)
            .observe(viewLifecycleOwner) { data ->
                data?.let { categoryAdapter.setItemList(it) }
            }
    }
}
