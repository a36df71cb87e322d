/*
 * Lets the user edit a showcase for the current peer. It first loads showcase data through
 * `module`, then edits either the child showcase of the parent item passed in the activity intent
 * or the peer's root showcase. In root mode, any old slides or categories must be deleted first;
 * the fragment deletes them as messages, waits through LiveData until none remain, and then reruns
 * setup. If no root showcase exists, one is created, and editing starts once the live list reports
 * a non-pending showcase. Every path ends by binding `showcaseModel` to the drag list.
 */
package im.actor.core.modules.showcase.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Showcase
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.modules.showcase.util.ShowcaseDefaultLoadCallback
import im.actor.core.modules.showcase.view.adapter.settings.edit.EditRowAdapter
import im.actor.core.util.RandomUtils
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseEditFragmentBinding
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShowcaseEditFragment : BaseShowcaseFragment<ShowcaseEditFragmentBinding>(true) {

    /**
     * Null selects root mode; it is set only when the intent carries PARAM_1.
     */
    private var parentItemId: Long? = null
    private var showcaseModel: ShowcaseModel? = null

    init {
        setTitle(R.string.showcase_edit_showcase)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // The hasExtra check matters because getLongExtra would otherwise return the default 0,
        // which would then be used as a real parent id.
        if (requireActivity().intent.hasExtra("PARAM_1"))
            parentItemId = requireActivity().intent.getLongExtra("PARAM_1", 0)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShowcaseEditFragmentBinding {
        return ShowcaseEditFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading must finish before either initView runs. Cancelling closes the activity, and a
        // failure shows a connection toast before closing it.
        module.loadShowcase(parentItemId, object : ShowcaseDefaultLoadCallback(
            requireContext(), null, true, { finishActivity() }
        ) {
            override fun onComplete() {
                super.onComplete()
                // withStarted runs the view setup once, when the fragment is STARTED; its observers
                // stay for the view's life.
                lifecycleScope.launch {
                    withStarted {
                        // The mode is picked from whether a parent id arrived in the intent.
                        if (parentItemId == null)
                            initView()
                        else
                            initView(parentItemId!!)
                    }
                }
            }

            override fun onCancelled() {
                super.onCancelled()
                lifecycleScope.launch(Dispatchers.Main) {
                    finishActivity()
                }
            }

            override fun onFailed() {
                super.onFailed()
                lifecycleScope.launch(Dispatchers.Main) {
                    toast(R.string.error_connection)
                    finishActivity()
                }
            }
        })
    }

    private fun initView(parentItemId: Long) {
        lifecycleScope.launch {
            // If no showcase exists for this parent, the coroutine returns, so the drag list stays
            // hidden and the title is unchanged.
            val model = viewModel.getShowcaseByParent(requirePeer(), parentItemId) ?: return@launch
            lifecycleScope.launch(Dispatchers.Main) {
                showcaseModel = model
                setTitle(model.title)
                initDragLV()
            }
        }
    }

    private fun initView() {
        lifecycleScope.launch {
            // Both old lists are read before any view change, and editing is offered only when
            // both are empty.
            val oldSlides = viewModel.getRowItems(requirePeer(), 1)
            val oldCategories = viewModel.getRows(requirePeer(), 0)

            lifecycleScope.launch(Dispatchers.Main) {
                if (oldSlides.isEmpty() && oldCategories.isEmpty()) {
                    binding.showcaseMustRemoveOldLL.gone()

                    // This observer stays for the view's life. An empty list triggers creation of
                    // a showcase, whose arrival fires the observer again. The drag list is built
                    // only once a non-pending entry appears, and it is rebuilt on every later
                    // emission that still has one.
                    viewModel.getRootShowcasesLive(requirePeer()).observe(viewLifecycleOwner) {
                        if (it.isNotEmpty()) {
                            // only a showcase that is no longer pending can be edited
                            if (it.any { showcase -> !showcase.isPending }) {
                                showcaseModel = it.first { showcase -> !showcase.isPending }
                                initDragLV()
                            }
                        } else {
                            val showcase = Showcase(null, null)
                            module.addShowcase(requirePeer(), showcase, RandomUtils.nextRid())
                        }
                    }
                } else {
                    binding.showcaseMustRemoveOldLL.visible()
                    binding.showcaseRemoveOldBT.setOnClickListener {
                        // While connecting, the delete dialog is not offered and only a toast is
                        // shown.
                        if (GlobalUtils.isConnecting()) {
                            toast(R.string.error_connection)
                            return@setOnClickListener
                        }

                        showRemoveOldDialog(oldSlides, oldCategories)
                    }
                }
            }
        }
    }

    private fun showRemoveOldDialog(
        oldSlides: List<RowItemModel>,
        oldCategories: List<RowModel>
    ) = MaterialAlertDialogBuilder(requireContext()).apply {
        setTitle(R.string.showcase_remove_old_alert)
        setPositiveButton(R.string.dialog_yes) { _, _ ->
            lifecycleScope.launch {
                // Categories are deleted by their own random ids.
                val rowsRids = mutableListOf<Long>().apply {
                    oldCategories.forEach {
                        add(it.randomId)
                    }
                }
                // Row items include the top-level slides plus every slide inside each old
                // category. These are fetched one category at a time, so nested slides are deleted
                // too.
                val rowItemsRids = mutableListOf<Long>().apply {
                    oldSlides.forEach {
                        add(it.randomId)
                    }

                    oldCategories.forEach { category ->
                        viewModel.getRowItems(requirePeer(), category.randomId).forEach { slide ->
                            add(slide.randomId)
                        }
                    }
                }

                // Categories and row items are removed in one delete call on the combined id
                // array.
                module.deleteMessages(
                    requirePeer(),
                    mutableListOf<Long>().apply {
                        addAll(rowsRids)
                        addAll(rowItemsRids)
                    }.toLongArray()
                )

                // wait deleting response
                lifecycleScope.launch(Dispatchers.Main) {
                    // The promise resolves once the set holds both markers: 1 when no rows remain
                    // and 2 when no row items remain. For example, rows reach zero first, giving
                    // {1}; items reach zero later, giving {1, 2}, and resolution follows. Any
                    // exception from resolver.result is swallowed, and further emissions reach it
                    // again because the markers stay in the set.
                    val job = execute(Promise<Unit> { resolver ->
                        val counter = MutableLiveData<MutableSet<Int>>()
                        counter.value = mutableSetOf()

                        counter.observe(viewLifecycleOwner) { state ->
                            if (state != null && state.contains(1) && state.contains(2)) {
                                try {
                                    resolver.result(null)
                                } catch (_: Exception) {}
                            }
                        }

                        viewModel.getRowRemainingCount(requirePeer(), rowsRids.toLongArray()).observe(viewLifecycleOwner) {
                            if (it == 0) {
                                counter.value?.add(1)
                                // Mutating the set in place does not notify observers, so the same
                                // value is reassigned to make the counter observer run.
                                counter.value = counter.value
                            }
                        }

                        viewModel.getRowItemRemainingCount(requirePeer(), rowItemsRids.toLongArray()).observe(viewLifecycleOwner) {
                            if (it == 0) {
                                counter.value?.add(2)
                                counter.value = counter.value
                            }
                        }
                    })

                    // Setup reruns after deletion, so the old-data panel is re-evaluated against
                    // fresh queries.
                    job.then {
                        initView()
                    }
                }
            }
        }
        setNegativeButton(R.string.dialog_no) { _, _ ->
            // do nothing
        }
    }.show()

    /**
     * Requires showcaseModel to be set, since `!!` throws otherwise. Each call creates a new
     * adapter that also serves as the drag listener.
     */
    private fun initDragLV() {
        val adapter = EditRowAdapter(this, showcaseModel!!)
        binding.showcaseEditDragLV.apply {
            setLayoutManager(LinearLayoutManager(requireContext()))
            setAdapter(adapter, false)
            // Dragging is limited to vertical moves that stay above the bottom item.
            setCanNotDragBelowBottomItem(true)
            setCanDragHorizontally(false)
            setDragListListener(adapter)
        }
        binding.showcaseEditDragLV.visible()
    }
}
