/*
 * Shows a paged list of shared documents for one chat peer in a RecyclerView, with subclasses
 * supplying the adapter, layout manager and initial filter model. onCreate reads the peer, an
 * optional parent id and the pick mode from the arguments before any view exists. onViewCreated
 * builds the view model by reflection and attaches the adapter behind a load-state footer. Each
 * activation feeds the view model's paging flow into the adapter and watches load states to show
 * the empty label or scroll to the top.
 */
package im.actor.sdk.controllers.media.sharedmedia.base.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.view.adapter.MessagesLoadStateAdapter
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentAdapter
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.BaseDocumentViewModel
import im.actor.sdk.databinding.FragmentBaseDocumentBinding
import im.actor.sdk.util.Fonts
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import java.lang.reflect.ParameterizedType

/**
 * createViewModel reads VM from the runtime class's direct superclass, so a concrete subclass
 * should extend this class directly with a concrete VM class as first argument.
 */
abstract class BaseDocumentFragment<VM : BaseDocumentViewModel<FM>, FM, A : BaseDocumentAdapter<*>> :
    BaseViewBindingFragment<FragmentBaseDocumentBinding>() {

    /**
     * Stays NONE when the argument is absent or names no constant.
     */
    protected var pickMode = PickMode.NONE
    lateinit var adapter: A
    protected lateinit var peer: Peer
    protected var parentId: Long? = null
    /**
     * Kept so a later onLoadComplete call, or a state that settles the outcome, can cancel the
     * running watcher.
     */
    private var onCompleteLoadStateFlowJob: Job? = null
    protected lateinit var viewModel: VM

    companion object {
        const val EXTRA_PICK_MODE = "pick-mode"

        enum class PickMode {
            SINGLE, MULTI, NONE
        }
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        val arg = requireArguments()
        peer = Peer.fromUniqueId(arg.getLong("chat_peer"))
        // getLong yields 0 for a missing key, so 0 is turned into null to mean no parent.
        parentId = arg.getLong("parent_id")
        if (parentId == 0L) {
            parentId = null
        }

        if (arg.containsKey(EXTRA_PICK_MODE)) {
            try {
                // An unknown name makes valueOf throw and a null string fails the !! check; both
                // are caught, leaving pickMode unchanged.
                pickMode = PickMode.valueOf(arg.getString(EXTRA_PICK_MODE)!!)
            } catch (e: Exception) {
            }
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FragmentBaseDocumentBinding {
        return FragmentBaseDocumentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = createViewModel()
        adapter = createAdapter()
        binding.documentFragmentRV.layoutManager = getLayoutManager()
        // The field keeps the bare paging adapter, so submitData, itemCount and selectedIds in
        // this class never see the footer.
        binding.documentFragmentRV.adapter = adapter.withLoadStateFooter(MessagesLoadStateAdapter())
        binding.documentFragmentEmptyTV.typeface = Fonts.bold()
    }


    override fun onActiveFrag() {
        super.onActiveFrag()
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished submission when newer PagingData arrives; the view
            // lifecycle scope stops collection when the view is destroyed.
            viewModel.load().collectLatest {
                adapter.submitData(this@BaseDocumentFragment.lifecycle, it)
            }
        }

        onLoadComplete {
            // Example: zero items with both ends reached shows the empty label and stops watching;
            // zero items with more to append does nothing and keeps watching; any items hide the
            // label and scroll to the top.
            if (adapter.itemCount == 0 && it.append.endOfPaginationReached && it.prepend.endOfPaginationReached) {
                onCompleteLoadStateFlowJob?.cancel()
                showView(binding.documentFragmentEmptyTV)
            } else if (adapter.itemCount != 0) {
                onCompleteLoadStateFlowJob?.cancel()
                goneView(binding.documentFragmentEmptyTV)
                binding.documentFragmentRV.smoothScrollToPosition(0)
            }
        }
    }

    private fun onLoadComplete(onComplete: (combinedLoadStates: CombinedLoadStates) -> Unit) {
        // Cancelling first keeps at most one watcher running.
        onCompleteLoadStateFlowJob?.cancel()
        onCompleteLoadStateFlowJob = viewLifecycleOwner.lifecycleScope.launch {
            // Only pass on states where every source, including the mediator, is idle
            adapter.loadStateFlow.filter {
                it.refresh is LoadState.NotLoading &&
                        it.prepend is LoadState.NotLoading &&
                        it.append is LoadState.NotLoading &&
                        it.source.refresh is LoadState.NotLoading &&
                        it.source.prepend is LoadState.NotLoading &&
                        it.source.append is LoadState.NotLoading &&
                        it.mediator?.refresh is LoadState.NotLoading &&
                        it.mediator?.prepend is LoadState.NotLoading &&
                        it.mediator?.append is LoadState.NotLoading
            }.collectLatest {
                // Skips the callback if the job was cancelled while this state was being
                // delivered.
                if (isActive) onComplete.invoke(it)
            }
        }
    }

    override fun onReactiveFrag() {
        super.onReactiveFrag()
        // The fragment can be re-activated without a view, and binding access would then fail.
        if (isViewBounded()) {
            binding.documentFragmentRV.smoothScrollToPosition(0)
        }
    }

    // Resolves the view model class from the subclass's first type argument and builds it
    // with a constructor taking nothing, the peer, or the peer and the initial filter model
    private fun createViewModel(): VM {
        val modelClass = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.getOrNull(0) as? Class<VM>
            ?: throw Exception(IllegalArgumentException("ViewModel constructor can not be resolved. Override createViewModel method."))

        // get returns the instance already held in this fragment's ViewModelStore, so the factory
        // runs only when none exists yet.
        return ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return modelClass.constructors[0].let { ctr ->
                    when (ctr.parameterTypes.size) {
                        0 -> ctr.newInstance() as T
                        1 -> ctr.newInstance(peer) as T
                        // peer is already set here because onCreate runs before onViewCreated.
                        2 -> ctr.newInstance(peer, getInitialLocalLoadFilterModel()) as T
                        else -> throw Exception(
                            IllegalArgumentException("ViewModel constructor can not be resolved. Override createViewModel method.")
                        )
                    }
                }
            }
        }).get(modelClass)
    }

    abstract fun createAdapter(): A
    abstract fun getLayoutManager(): RecyclerView.LayoutManager
    abstract fun getInitialLocalLoadFilterModel(): FM
    /**
     * Needs the adapter, so it can only be called after onViewCreated.
     */
    fun getSelectedIds(): ArrayList<Long> = adapter.selectedIds
}
