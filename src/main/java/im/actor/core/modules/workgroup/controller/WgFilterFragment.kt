/*
 * Lists one workgroup's tasks, transactions or stream entries in a plain RecyclerView, chosen by
 * the "kind" argument that create sets. The peer comes from the hosting activity's "chat_peer"
 * extra. The matching LiveData query of WorkgroupDao is observed for the view's lifetime, and each
 * emission replaces the adapter with a new Rows built over the fresh list. Tapping a task or
 * transaction row opens the record screen through WorkgroupIntents with that row's rid and JSON.
 */
package im.actor.core.modules.workgroup.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.workgroup.storage.WorkgroupStorage
import im.actor.core.modules.workgroup.util.WorkgroupIntents
import im.actor.core.modules.workgroup.view.WgStreamAct
import im.actor.core.modules.workgroup.view.WgTaskItem
import im.actor.core.modules.workgroup.view.WgTransItem
import im.actor.core.modules.workgroup.view.entity.WgStreamActVM
import im.actor.core.modules.workgroup.view.entity.WgTaskVM
import im.actor.core.modules.workgroup.view.entity.WgTransVM
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment

/**
 * The workgroup's tasks (101), transactions (102) or activity stream (103), newest first; a task
 * or a transaction opens on a tap.
 */
class WgFilterFragment : BaseFragment() {

    companion object {
        /**
         * The kind is kept in the arguments, so it survives recreation of the fragment.
         */
        fun create(kind: Int) = WgFilterFragment().apply { arguments = Bundle().apply { putInt("kind", kind) } }
    }

    /**
     * The whole view is the list; onViewCreated relies on this when it casts the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view as RecyclerView
        val peer = Peer.fromUniqueId(requireActivity().intent.getLongExtra("chat_peer", 0))
        val dao = WorkgroupStorage.getDatabase().workgroupDao()
        // Any kind other than 101 or 102, including a missing one that reads as 0, shows the
        // stream.
        when (requireArguments().getInt("kind")) {
            101 -> {
                setTitle(R.string.menu_tasks)
                // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
                // the list is not touched after that.
                dao.getTasksLive(peer.peerId).observe(viewLifecycleOwner) { tasks ->
                    list.adapter = Rows(tasks.size, { WgTaskItem(it.context) }) { row, i ->
                        (row as WgTaskItem).bind(peer, WgTaskVM.create(tasks[i]))
                        // The lambda captures this emission's list, so a tap opens the row as it
                        // was when bound.
                        row.setOnClickListener { startActivity(WorkgroupIntents.openTask(requireActivity(), tasks[i].id, tasks[i].json)) }
                    }
                }
            }
            102 -> {
                setTitle(R.string.menu_transactions)
                dao.getTransLive(peer.peerId).observe(viewLifecycleOwner) { trans ->
                    list.adapter = Rows(trans.size, { WgTransItem(it.context) }) { row, i ->
                        (row as WgTransItem).bind(peer, WgTransVM.create(trans[i]))
                        row.setOnClickListener { startActivity(WorkgroupIntents.openTransaction(requireActivity(), trans[i].id, trans[i].json)) }
                    }
                }
            }
            else -> {
                setTitle(R.string.wg_stream)
                dao.getStreamLive(peer.peerId).observe(viewLifecycleOwner) { acts ->
                    list.adapter = Rows(acts.size, { WgStreamAct(it.context) }) { row, i ->
                        (row as WgStreamAct).bind(peer, WgStreamActVM.create(acts[i]))
                    }
                }
            }
        }
    }

    /**
     * Rows holds a fixed count and builds and binds its rows through the lambdas. Since it never
     * changes, a new list needs a new adapter, and every row is rebuilt.
     */
    private class Rows(private val count: Int, private val create: (ViewGroup) -> View, private val bind: (View, Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = count

        /**
         * Every row has the same view type; the holder only wraps the view that create makes.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(create(parent)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, position)
    }
}
