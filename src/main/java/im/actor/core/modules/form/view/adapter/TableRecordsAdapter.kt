/*
 * Shows table-form records as cards in a RecyclerView. Each card holds a list of column entries,
 * and binding inflates one title/value view per entry. The value is rendered by the entry's
 * numeric type: switch text, user chips, cascade names, file lists or linked plain text. The card
 * list is set or grown through addCard, addCardItem, setCards and clear, each of which redraws
 * every card. File columns use the attachments and peer set beforehand, and cascade columns need
 * the fragment and formElement set. The callback receives a position with true for a remove tap
 * and false for a card tap in edit mode.
 */
package im.actor.core.modules.form.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.viewholder.FormElementTableViewHolder
import im.actor.core.modules.form.util.FilesUtil
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.json.JSONArray
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.databinding.FormTableColumnValueItemBinding
import im.actor.sdk.databinding.FormTableRecordItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.gone
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.visible
import kotlinx.coroutines.launch

/**
 * editMode is read on every bind and click, so changing it shows on the remove buttons only after
 * cards are bound again.
 */
class TableRecordsAdapter(
    var editMode: Boolean = false,
    private val callback: ((Int, Boolean) -> Unit)? = null
) : RecyclerView.Adapter<TableRecordsAdapter.ViewHolder>() {

    /**
     * Outer list has one entry per record card, inner list its column entries in display order;
     * setCards stores the caller's list itself rather than a copy.
     */
    private var cards = ArrayList<ArrayList<FormElementTableViewHolder.TableRecordData>>()
    var myFragment: BaseFragment? = null
    var formElement: BaseFormElement<*>? = null
    private var peer: Peer? = null
    /**
     * Lazy caches its first result, so if myFragment is still null on first access the view model
     * stays null even after a fragment is assigned.
     */
    val cascadeViewModel: CascadeViewModel? by lazy {
        myFragment?.let { frag ->
            ViewModelProvider(frag).get(CascadeViewModel::class.java)
        }
    }
    /**
     * Known attachments keyed by file reference; a reference found here is used instead of being
     * resolved through the peer.
     */
    private var attachments = LongSparseArray<DocumentContent>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = FormTableRecordItemBinding.inflate( LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = cards.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(cards[position])
    }

    /**
     * Declared inner so bind can read editMode, callback, attachments, peer and the fragment of
     * the adapter.
     */
    inner class ViewHolder(private val formTableRecordItemBinding: FormTableRecordItemBinding) : RecyclerView.ViewHolder(formTableRecordItemBinding.root) {

        fun bind(rows: ArrayList<FormElementTableViewHolder.TableRecordData>) {
            formTableRecordItemBinding.formTableRemoveBT.setOnClickListener {
                // The position is read at click time, so it follows the card's current place in
                // the list rather than the position it was first bound at.
                this@TableRecordsAdapter.callback?.invoke(this.bindingAdapterPosition, true)
            }

            formTableRecordItemBinding.root.setOnClickListener {
                if (editMode)
                    this@TableRecordsAdapter.callback?.invoke(this.bindingAdapterPosition, false)
            }

            formTableRecordItemBinding.formTableRemoveBT.visibility = if (editMode) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Holders are recycled, so columns left from the previous record are removed before
            // this record's columns are added.
            formTableRecordItemBinding.formTableColumnValueLL.removeAllViews()
            rows.forEach { data ->
                val binding = FormTableColumnValueItemBinding.inflate(LayoutInflater.from(formTableRecordItemBinding.root.context), formTableRecordItemBinding.formTableColumnValueLL, false)

                binding.formTableRecordColumnTitleTV.setTypeface(Fonts.bold())
                binding.formTableRecordColumnTitleTV.text = data?.title

                when (data.type) {
                    // switch
                    11 -> {
                        with(binding.formTableRecordColumnValueTV) {
                            // A dash is treated like an empty value and shown as the localized
                            // "none" text.
                            this.text = if (data.value.isNullOrBlank() || data.value == "-") {
                                itemView.context.getString(im.actor.sdk.R.string.form_switch_none)
                            } else data.value
                            visible(this)
                        }
                    }
                    // people
                    18 -> {
                        if (data.value.isNullOrBlank()) {
                            with(binding.formTableRecordColumnValueTV) {
                                text = ""
                                visible(this)
                            }
                        } else {
                            // Example: "[12, -, 34]" is stripped to "12, -, 34", split on
                            // comma-space into "12", "-", "34", and the dash dropped, giving ids
                            // 12 and 34.
                            val myList =  data.value.removeSurrounding("[","]").split(", ").filterNot { it -> it == "-" }.map { it.toLong() }
                            // Ids not yet in the local user store; chips are built only when this
                            // list is empty.
                            val neededPeers = myList.filter { ActorSDKMessenger.users().getOrNull(it) == null }
                            if (neededPeers.isEmpty()) {
                                val peers = myList.map { ActorSDKMessenger.users()[it] as UserVM
                                }
                                val adapter = FormDetailsUserAdapter(peers, false)
                                with(binding.formTableDetailsRV) {
                                    layoutManager = FlexboxLayoutManager(context)
                                    this.adapter = adapter
                                    visible(this)
                                }
                            } else {
                                // rebind once the missing users are loaded, if this holder still shows the same record
                                formTableRecordItemBinding.root.tag = data.tag
                                // When the load finishes, the record is refreshed only if the root
                                // tag still equals this entry's tag, so a holder that was rebound
                                // meanwhile and had its tag changed or cleared is not redrawn. The
                                // refresh rebinds, and the users now in the store take the chip
                                // branch.
                                ActorSDKMessenger.messenger().moduleContext.updatesModule.loadRequiredPeers(neededPeers.toTypedArray()).then {
                                    if (data.tag == formTableRecordItemBinding.root.tag) {
                                        this@TableRecordsAdapter.notifyItemChanged(bindingAdapterPosition)
                                        formTableRecordItemBinding.root.tag = null
                                    }
                                }
                            }
                        }
                    }
                    // cascade
                    22 -> {
                        if (data.value.isNotEmpty()) {
                            // Splits on a bare comma and removes spaces, so "[5, 7, -]" yields 5
                            // and 7; a token that is not a number throws here.
                            val cascadeIds = data.value.removeSurrounding("[","]").split(",").filter { clm -> clm.trim() != "-" }.map { item ->
                                item.replace(" ", "").toLong()

                            }
                            var listUrl = ""
                            formElement?.let {
                                // Finds the schema column whose tag matches this entry and takes
                                // its fetch URL; if several match, the last one wins.
                                for(i in 0 until JSONArray(it.schema).length()){
                                    if (JSONArray(it.schema).getJSONObject(i).optString("tag") ==  data.tag) {
                                        listUrl = JSONArray(it.schema).getJSONObject(i).getJSONObject("ext").optString("fetchURL")
                                    }
                                }
                            }
                            // The selected cascade names are fetched without blocking the UI
                            // thread and shown when they arrive; with no fragment this keeps the
                            // value view as inflated, empty and shown.
                            myFragment?.lifecycleScope?.launch {
                                with(binding.formTableRecordColumnValueTV) {
                                    // With no fetch URL for this column, the value view is left as
                                    // inflated.
                                    if (listUrl.isNotEmpty()) {
                                        if (cascadeViewModel == null) {
                                            text = null
                                            visible(this)
                                        } else {
                                            // The names of the selected ids are joined with
                                            // comma-space, for example two names give "A, B".
                                            text = cascadeViewModel?.getSelectedCascadeSync(
                                                listUrl,
                                                cascadeIds
                                            )?.map { cascadeData -> cascadeData?.name }
                                                ?.joinToString(", ")
                                            visible(this)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // files
                    13, 14, 17 -> {
                        // Types 13, 14 and 17 are file columns; an empty value falls to the blank
                        // text below.
                        if (!data.value.isNullOrBlank()) {
                            with(binding.formTableRecordColumnValueTV) {
                                gone(this)
                            }
                            // The value is split into file references and image entries; only the
                            // file references go through the lookup below.
                            var (files,images) = FilesUtil.getRemoteAndLocal(data.value)
                            val allFiles = ArrayList<DocumentContent>()
                            files.forEach { fileRef ->
                                // prefer a known attachment, otherwise resolve the remote document
                                if (attachments.containsKey(fileRef)) {
                                    allFiles.add(attachments.get(fileRef)!!)
                                } else {
                                    // Without a peer, references missing from attachments are left
                                    // out of the list.
                                    peer?.let { peer ->
                                        FilesUtil.getRemoteDocContent(fileRef, peer)?.let {
                                            allFiles.add(it)
                                        }
                                    }
                                }
                            }
                            // Documents come first, then images, which is the order the file
                            // adapter receives them in.
                            val finalData = ArrayList<Any>()
                            finalData.addAll(allFiles)
                            finalData.addAll(images)

                            val adapter = FormFileAdapter(finalData, data.type)
                            with(binding.formTableDetailsRV) {
                                layoutManager =
                                    if(data.type == 13)  LinearLayoutManager(context) else  FlexboxLayoutManager(context)
                                this.adapter = adapter
                                visible(this)
                            }
                        } else {
                            with(binding.formTableRecordColumnValueTV) {
                                text = ""
                                visible(this)
                            }
                        }
                    }
                    else -> {
                        // Any other type shows the raw value as text with links made clickable,
                        // and hides the list view.
                        with(binding.formTableDetailsRV) {
                            gone(this)
                        }
                        with(binding.formTableRecordColumnValueTV) {
                            text = data.value
                            spanLinks(data.value)
                            visible(this)
                        }
                    }
                }
                // Column views are added in the order of the record's entries.
                formTableRecordItemBinding.formTableColumnValueLL.addView(binding.root)
            }
        }

    }

    /**
     * Appends one record card and redraws all cards.
     */
    fun addCard(totalRowForRecord: ArrayList<FormElementTableViewHolder.TableRecordData>) {
        cards.add(totalRowForRecord)
        notifyDataSetChanged()
    }

    fun addCardItem(col: FormElementTableViewHolder.TableRecordData, index: Int) {
        // index must refer to an existing card, or the list access throws.
        cards[index].add(col)
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole card list with the given list and redraws.
     */
    fun setCards(totalRowForAllRecords: ArrayList<ArrayList<FormElementTableViewHolder.TableRecordData>>) {
        cards = totalRowForAllRecords
        notifyDataSetChanged()
    }
    fun clear() {
        cards.clear()
        notifyDataSetChanged()
    }

    /**
     * Does not redraw; the new attachments are used from the next bind onward.
     */
    fun setAttachment(attachments: LongSparseArray<DocumentContent>) {
        this.attachments = attachments
    }

    /**
     * Like setAttachment, the peer affects only records bound after this call.
     */
    fun setPeer(peer: Peer) {
        this.peer = peer
    }


}
