/*
 * Shows the pinned dialogs of one filter in a reorderable list. bind keeps the pinned models of
 * the current filter, and for custom filters only the peers in the given id array. It then asks
 * the messenger for a display list of those peers and listens to it. Each change rebuilds the rows
 * by pairing dialogs with their models, sorted by sort key. Drag results from the adapter are
 * copied into the matching PinnedDialogModel and passed to CallBack. bind calls unbind first, so
 * the view can be rebound.
 */
package im.actor.sdk.controllers.dialogs.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.Dialog
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.generic.mvvm.DisplayList
import im.actor.runtime.storage.ListFilter
import im.actor.sdk.R
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.controllers.dialogs.PinnedDialogModel
import im.actor.sdk.controllers.dialogs.filter.FilterType
import im.actor.sdk.util.ActorSDKMessenger

class PinnedDialogsView : LinearLayout, DisplayList.Listener {

    /**
     * Both are set in init, which every constructor calls.
     */
    private lateinit var adapter: PinnedDialogsAdapter
    private lateinit var recyclerView: DragListView
    private var displayList: BindedDisplayList<Dialog>? = null
    private var currentPinnedDialogModels: List<PinnedDialogModel> = ArrayList()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }


    private fun init(context: Context) {
        // The layout is attached to this view, so findViewById can then find the DragListView.
        inflate(context, R.layout.pinned_dialogs_view, this)
        adapter = PinnedDialogsAdapter()
        recyclerView = findViewById(R.id.pinnedDialogsViewRV)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapter(adapter, false)
        recyclerView.setDragListCallback(
            object : DragListView.DragListCallback {
                // Every row may be dragged and dropped at any position.
                override fun canDragItemAtPosition(dragPosition: Int): Boolean = true

                override fun canDropItemAtPosition(dropPosition: Int): Boolean = true
            }
        )
        // Rows move only vertically, and the list itself does not scroll.
        recyclerView.setCanDragHorizontally(false)
        recyclerView.setScrollingEnabled(false)
        // The adapter handles drag events, so it computes the new sort keys when a drop ends.
        recyclerView.setDragListListener(adapter)
    }

    fun bind(
        networkId: Int,
        pinnedDialogModels: List<PinnedDialogModel>,
        currentFilterId: Long,
        currentFilterType: FilterType,
        customFilterPeerIds: Array<Long>?,
        source: DialogsSource,
        shouldShowMoreBtn: Boolean,
        isDragEnabled: Boolean
    ) {
        // Dropping the old display list first means only one list feeds this view.
        unbind()

        // A custom filter with a null id array yields no models, so no peers are requested and no
        // rows appear.
        currentPinnedDialogModels = if (currentFilterType == FilterType.CUSTOM) {
            customFilterPeerIds?.let {
                pinnedDialogModels.filter { filterItem ->
                    filterItem.parentFilterId == currentFilterId && customFilterPeerIds.contains(
                        filterItem.peerUniqueId
                    )
                }
            } ?: kotlin.run {
                emptyList()
            }
        } else {
            pinnedDialogModels.filter { filterItem ->
                filterItem.parentFilterId == currentFilterId
            }
        }
        val peerUniqueIds = currentPinnedDialogModels.map { it.peerUniqueId }.toTypedArray()
        // Only the Share source uses the SHARE list filter; every other source uses NONE.
        val type = if (source == DialogsSource.Share) {
            ListFilter.FilterType.SHARE
        } else {
            ListFilter.FilterType.NONE
        }
        recyclerView.isDragEnabled = isDragEnabled
        // The result may be null; then no listener is added and setList shows no rows.
        displayList = ActorSDKMessenger.messenger().getPinnedDialogsDisplayList(
            type,
            currentFilterId,
            peerUniqueIds,
            networkId,
            null,
        ).also {
            it?.addListener(this)
        }
        adapter.setSource(source)
        adapter.setShouldShowMoreBtn(shouldShowMoreBtn)
        // Fills the rows once now; later updates arrive through onCollectionChanged.
        setList(displayList, currentPinnedDialogModels)
    }

    fun setIsSelectable(isSelectable: Boolean) {
        adapter.setIsSelectable(isSelectable)
    }

    fun setSelectableCallBack(callBack: CheckedCallBacks) {
        adapter.setCheckedCallBack(callBack)
    }

    fun setCallBack(callBack: CallBack) {
        adapter.setOnDialogClick { callBack.onDialogClick(it) }
        adapter.setOnMoreClick { callBack.onMoreClick(it) }
        // The model found is the same object as in the list given to bind, so the caller's list
        // sees the new key too. If no model matches the peer, the callback is not called.
        adapter.setOnItemPositionChanged { dialogModel ->
            currentPinnedDialogModels.find { filterItem ->
                filterItem.peerUniqueId == dialogModel.dialog.peer.uniqueId
            }?.let {
                it.sortKey = dialogModel.sortKey
                callBack.onItemPositionChanged(it)
            }
        }
    }

    private fun setList(
        displayList: BindedDisplayList<Dialog>?,
        pinnedDialogModels: List<PinnedDialogModel>,
    ) {
        // The display list's own order is discarded. Dialogs with no matching pinned model are
        // dropped, and the rest are sorted ascending by key, so keys 300, 100 and 200 show as 100,
        // 200, 300.
        val list = displayList?.list ?: emptyList()
        val sortedList = ArrayList<PinnedDialogsView.DialogModel>()
        list.forEach { dialog ->
            pinnedDialogModels.find { it.peerUniqueId == dialog.peer.uniqueId }?.let { filterItem ->
                val sortKey = filterItem.sortKey
                sortedList.add(
                    PinnedDialogsView.DialogModel(
                        dialog,
                        sortKey
                    )
                )
            }
        }
        // The rows are copied into a new ArrayList so the adapter gets a mutable list it can
        // reorder while dragging.
        adapter.setItemList(ArrayList(sortedList.sortedBy { it.sortKey }))
    }

    fun unbind() {
        displayList?.removeListener(this)
        displayList = null
        adapter.setItemList(emptyList())
    }

    /**
     * A rebuild keeps any order set by a drag, because the new key was already stored in the
     * matching PinnedDialogModel.
     */
    override fun onCollectionChanged() {
        setList(displayList, currentPinnedDialogModels)
    }

    interface CallBack {
        fun onDialogClick(dialog: Dialog)
        fun onMoreClick(dialog: Dialog)
        fun onItemPositionChanged(pinnedDialogModel: PinnedDialogModel)
    }


    /**
     * The selection state lives here rather than in the rows, so each row re-reads its check state
     * whenever it is bound.
     */
    interface CheckedCallBacks {
        fun setChecked(dialog: Dialog)
        fun isChecked(dialog: Dialog): Boolean
        fun removeChecked(dialog: Dialog)
    }


    /**
     * The adapter rewrites sortKey in place when a drag ends.
     */
    data class DialogModel(
        val dialog: Dialog,
        var sortKey: Long
    )
}
