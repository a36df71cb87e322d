/*
 * Shows the stored values of one form entry as a vertical list of rows, each with a title and a
 * value drawn in a way chosen by the element's numeric type. At construction the adapter loads
 * file attachments from the entry's child messages into a map keyed by engine id, which file and
 * table rows then read. Holders are reused, so each bind first resets colors, text, visibility,
 * click handling and layout size, then runs one type branch. Rows whose content loads later
 * (users, divisions) write their model's tag into the row view and apply the result only if that
 * tag is still there; unbind clears it. The fragment field must be set before the first cascade
 * row binds, because the view model that row needs is created lazily from it.
 */
package im.actor.core.modules.form.view.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.LongSparseArray
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementComputation
import im.actor.core.modules.form.builder.model.FormElementPickerDate
import im.actor.core.modules.form.builder.model.FormElementPickerTime
import im.actor.core.modules.form.builder.model.FormElementTextNumber
import im.actor.core.modules.form.builder.model.FormHeader
import im.actor.core.modules.form.builder.model.FormHelpPhoto
import im.actor.core.modules.form.builder.model.FormHelpVideo
import im.actor.core.modules.form.builder.model.FormNote
import im.actor.core.modules.form.builder.viewholder.FormElementTableViewHolder
import im.actor.core.modules.form.entity.PhotoContent
import im.actor.core.modules.form.entity.VideoContent
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.util.FilesUtil
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.media.view.MediaViewFlexible
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.SDKFeatures
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.visible
import kotlinx.coroutines.runBlocking

/**
 * The list is read by position and never changed here; bitmapMap holds ready-made map images keyed
 * by adapter position, and a null model means no attachments are loaded.
 */
class EntryDetailsAdapter(
    val peer: Peer,
    val isAdmin: Boolean,
    model: EntryModel?,
    val list: List<BaseFormElement<*>>,
    val bitmapMap: Map<Int, Bitmap> = emptyMap()
) :
    RecyclerView.Adapter<EntryDetailsAdapter.ViewHolder>() {

    /**
     * Filled only by loadAttachments and read by file and table rows; nothing in this class
     * re-binds rows when it fills.
     */
    private val attachments = LongSparseArray<DocumentContent>()
    var fragment: BaseFragment? = null
    /**
     * A lazy value is computed once, so if fragment is still null on first access this stays null
     * for the adapter's life and cascade rows get no names.
     */
    val cascadeViewModel by lazy {
        fragment?.let {
            ViewModelProvider(it).get(CascadeViewModel::class.java)
        }
    }
    /**
     * Runs at construction, so loading starts before any row is bound.
     */
    init {
        loadAttachments(peer, model)
    }
    /**
     * Asks the conversation engine for the children of the message with the model's randomId and
     * keeps each child marked as a file attachment; with a null model nothing is requested.
     */
    private fun loadAttachments(peer: Peer, model: EntryModel?) {
        model?.apply {
            ActorSDKMessenger.messenger().getModuleContext().messagesModule.getConversationEngine(peer)
                .getChildren(randomId) { messages, _, _ ->
                    messages.forEach {
                        // A child counts only if its "attachment" ext is the string "file" and its
                        // content is a document; a missing ext gives null and the child is
                        // skipped.
                        if ((GlobalUtils.getExtValue(
                                it.getExt(),
                                "attachment"
                            ) as ApiStringValue?)?.text == "file" && it.content is DocumentContent
                        ) {
                            // A repeated engine id replaces the earlier document.
                            attachments.put(it.engineId, it.content as DocumentContent)
                        }
                    }
                }
        }
    }

    /**
     * Every row uses the same layout; viewType is not used and all per-type differences are made
     * in bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ViewUtils.inflate(R.layout.form_item_list, parent)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    /**
     * Clearing the tag here means a user or division load that ends after the holder is reused
     * finds no match and changes nothing.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    /**
     * Inner, so rows read the adapter's isAdmin, attachments, bitmapMap and fragment and can call
     * notifyItemChanged.
     */
    inner class ViewHolder(container: View) : RecyclerView.ViewHolder(container) {

        private val title: TextView = container.findViewById(R.id.formEntryTitleTV)
        val desc: TextView = container.findViewById(R.id.formEntryDescriptionTV)
        private val locationView: AppCompatImageView =
            container.findViewById(R.id.formEntryLocationIV)
        private val formDetailRV: RecyclerView = container.findViewById(R.id.formEntryDetailRV)
        private val formEntryHelpMV: MediaViewFlexible = container.findViewById(R.id.formEntryHelpMV)
        fun bind(model: BaseFormElement<*>) {
            // First match wins: read-only-for-non-admins, then admin-only, then read-only, else
            // transparent; comparing with true treats a null flag as false.
            itemView.setBackgroundColor(
                if (model.readOnlyForNonAdmins() == true)
                    Formatter.getReadOnlyForNonAdminsColor(itemView.context)
                else if (model.forAdmin() == true)
                    Formatter.getForAdminColor(itemView.context)
                else if (model.isReadOnly == true)
                    Formatter.getReadOnlyColor(itemView.context)
                else
                    Color.TRANSPARENT
            )
            // Admins see the element code after the title with one leading space, so a title "Age"
            // with code "A1" becomes "Age" followed by the formatted code text; otherwise the
            // title stands alone.
            val code = if (!model.code.isNullOrEmpty() && isAdmin)
                " ${itemView.context.getString(R.string.form_code_title, model.code)}" else ""
            val labelText = if (code.isEmpty()) model.title else "${model.title}$code"
            with(title) {
                setTextColor(ActorStyle.getTextPrimaryColor(context))
                typeface = Fonts.regular()
                // Only note rows (type 15) get clickable links; other rows undo link handling,
                // since this holder may last have shown a note.
                if (model.type == 15)
                    spanLinks(labelText)
                else {
                    text = labelText
                    setTextIsSelectable(false)
                    movementMethod = null
                    setOnLongClickListener(null)
                    setOnTouchListener(null)
                }
            }

            // Types 23 and 24 are help media with no value; any other element with a blank value
            // shows "-", and a filled one starts empty for its branch to set.
            if (!listOf(
                    23,
                    24
                ).contains(model.type) && model.value.isNullOrBlank()
            ) desc.text = "-"
            else desc.text = null
            desc.visible()
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                width = RecyclerView.LayoutParams.MATCH_PARENT
                height = RecyclerView.LayoutParams.WRAP_CONTENT
                itemView.layoutParams = this
            }
            itemView.visible()
            // Drops a click handler left by an earlier location row.
            itemView.setOnClickListener(null)
            locationView.gone()
            formDetailRV.gone()
            when (model.type) {
                // Header: no value line, medium font, and a grey band (dark at night) unless an
                // admin color was already chosen.
                0 -> {
                    desc.gone()
                    title.typeface = Fonts.medium()
                    if (model.forAdmin() != true && model.readOnlyForNonAdmins() != true) {
                        itemView.setBackgroundColor(
                            if (LayoutUtil.inNightMode(itemView.context))
                                itemView.context.getColorCompat(R.color.material_night_dark)
                            else
                                itemView.context.getColorCompat(R.color.md_grey_200)
                        )
                    }
                    // For admins a header meant only for non-admins is both sized to zero and
                    // hidden, so it takes no space in the list.
                    if (isAdmin && (model as FormHeader).justShowForNonAdmin) {
                        (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                            width = 0
                            height = 0
                            itemView.layoutParams = this
                        }
                        itemView.gone()
                    }
                }
                7 -> {
                    if (!model.value.isNullOrBlank()) desc.text =
                        (model as FormElementPickerDate).getRepresentation()
                }
                // User list: a value such as "[12, 34]" becomes ids 12 and 34, with "-" entries
                // dropped.
                18 -> {
                    if (!model.value.isNullOrBlank()) {
                        desc.gone()
                        val userIds = model.value
                            .removeSurrounding("[", "]")
                            .split(", ")
                            .filter { it != "-" }
                            .map { it.toLong() }
                        // Ids whose user is not yet in the local store must be fetched before the
                        // chips can be drawn.
                        val nonLoadedIds = userIds.filter { ActorSDKMessenger.users().getOrNull(it) == null }
                        // All users known: show them as a wrapping flex list.
                        if (nonLoadedIds.isEmpty()) {
                            val friendsAdapter =
                                FormDetailsUserAdapter(
                                    userIds.map { ActorSDKMessenger.users().get(it) },
                                    false
                                )
                            formDetailRV.layoutManager =
                                FlexboxLayoutManager(formDetailRV.context)
                            formDetailRV.adapter = friendsAdapter
                            formDetailRV.visible()
                        } else {
                            // The tag tells whether this holder still shows the same element when loading ends
                            itemView.tag = model.tag
                            // Otherwise the missing peers are loaded and, if this holder still
                            // shows the same element, the row is re-bound so the branch above runs
                            // with all users present.
                            ActorSDKMessenger.messenger().moduleContext.updatesModule
                                .loadRequiredPeers(nonLoadedIds.toTypedArray())
                                .then {
                                    if (model.tag == itemView.tag) {
                                        notifyItemChanged(adapterPosition)
                                        itemView.tag = null
                                    }
                                }
                        }
                    }
                }
                8 -> {
                    if (!model.value.isNullOrBlank()) desc.text =
                        (model as FormElementPickerTime).getRepresentation()
                }
                // Location: the value holds "lat,lng"; a bitmap for this position is used first,
                // else a static map image for that point is loaded with Picasso.
                12 -> {
                    if (!model.value.isNullOrBlank()) {
                        val latLng = model.value
                        if (bitmapMap.containsKey(adapterPosition)) {
                            locationView.setImageBitmap(bitmapMap[adapterPosition])
                        } else {
                            Picasso.get()
                                .load(
                                    "https://maps.googleapis.com/maps/api/staticmap?center=" +
                                            "$latLng" +
                                            "&zoom=15&size=400x200&scale=2&maptype=roadmap" +
                                            "&markers=color:red%7C$latLng" +
                                            "&key=" + SDKFeatures.apiKey
                                ).into(locationView)
                        }
                        locationView.visible()
                        // Tapping opens the location using the first and second comma parts, so
                        // "35.7,51.4" gives 35.7 and 51.4.
                        itemView.setOnClickListener {
                            itemView.context.startActivity(
                                Intents.openLocation(
                                    itemView.context,
                                    latLng.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble(),
                                    latLng.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble()
                                )
                            )
                        }
                    }
                }
                // Note: with its own color the row takes that background and black text; without
                // one it stays transparent with black text by day and white by night. Admin colors
                // set above are kept.
                15 -> {
                    desc.gone()
                    if (model.forAdmin() != true && model.readOnlyForNonAdmins() != true) {
                        if (model.color.isNotEmpty()) {
                            itemView.setBackgroundColor(LayoutUtil.parseColor(model.color))
                            title.setTextColor(Color.BLACK)
                        } else {
                            itemView.setBackgroundColor(Color.TRANSPARENT)
                            title.setTextColor(Color.BLACK.takeIf { !LayoutUtil.inNightMode(itemView.context) }
                                ?: Color.WHITE)
                        }
                    }
                    // Same hiding rule as headers: notes meant only for non-admins take no space
                    // for admins.
                    if (isAdmin) {
                        if ((model as FormNote).justShowForNonAdmin) {
                            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                                width = 0
                                height = 0
                                itemView.layoutParams = this
                            }
                            itemView.gone()
                        }
                    }
                }
                // Switch: a blank or "-" value shows the "none" string instead.
                11 -> {
                    desc.text =
                        model.value.takeIf { model.value.isNotBlank() && model.value != "-" }
                            ?: itemView.context.getString(R.string.form_switch_none)
                }
                16 -> {
                    if (!model.value.isNullOrBlank()) desc.text = model.value
                }
                // Table: records are drawn by a nested adapter that gets the loaded attachments
                // and fragment, then bound against the element's schema and raw value.
                20 -> {
                    if (!model.value.isNullOrBlank()) {
                        desc.gone()
                        val recordsAdapter = TableRecordsAdapter()
                        recordsAdapter.setAttachment(attachments)
                        recordsAdapter.myFragment = fragment
                        recordsAdapter.formElement = model
                        formDetailRV.layoutManager = LinearLayoutManager(formDetailRV.context)
                        formDetailRV.adapter = recordsAdapter
                        formDetailRV.visible()
                        FormElementTableViewHolder.bindTableRecyclerView(
                            formDetailRV,
                            recordsAdapter,
                            model.schema,
                            model.value!!
                        )
                    }
                }
                // Cascade: a value such as "[3, 7]" becomes ids 3 and 7, with spaces removed and
                // "-" entries dropped.
                22 -> {
                    if (!model.value.isNullOrBlank()) {
                        val ids = model.value
                            .removeSurrounding("[", "]")
                            .split(",")
                            .filter { it.trim() != "-" }
                            .map { it.replace(" ", "").toLong() }
                        // runBlocking holds this bind until the names arrive, so the text is set
                        // before bind returns; with no fetchURL the value line stays empty.
                        runBlocking {
                            val fetchURL = model.ext["fetchURL"]
                            if (fetchURL != null) {
                                if (cascadeViewModel != null)
                                    desc.text = cascadeViewModel?.getSelectedCascadeSync(fetchURL, ids)
                                        ?.map { it?.name }?.joinToString(", ")
                                else desc.text = null
                            }
                        }
                    }
                }
                // Files: ids from the value are matched to loaded attachments and ids without a
                // loaded document are left out; type 13 uses a vertical list, 14 and 17 a wrapping
                // layout.
                13, 14, 17 -> {
                    if (!model.value.isNullOrBlank()) {
                        desc.gone()
                        var docs = FilesUtil.getRemoteFileIds(model.value).mapNotNull {
                            if (attachments.containsKey(it))
                                attachments[it]
                            else null
                        }
                        val mediaAdapter = FormFileAdapter(docs, model.type!!, false)
                        formDetailRV.layoutManager =
                            if (model.type == 13)
                                LinearLayoutManager(formDetailRV.context)
                            else
                                FlexboxLayoutManager(formDetailRV.context)
                        formDetailRV.adapter = mediaAdapter
                        formDetailRV.visible()
                    }
                }
                19 -> {
                    // The result is computed from the full element list, so it can depend on other
                    // fields of the entry.
                    desc.text = (model as FormElementComputation).getComputationResult(itemView.context, list)
                }
                // Help photo: shown to non-admins always and to admins unless marked for
                // non-admins only; it is drawn only when the ext holds "photoContent" JSON.
                23 -> {
                    if (!isAdmin || !(model as FormHelpPhoto).getJustShowForNonAdmin()) {
                        var photoContent: PhotoContent? = null
                        (model.ext)?.get("photoContent")?.apply {
                            photoContent = Gson().fromJson(
                                this,
                                object : TypeToken<PhotoContent>() {}.type
                            )
                        }
                        photoContent?.apply {
                            formEntryHelpMV.setPhoto(peer, id, false, false, width.toInt(), height.toInt())
                        }
                    }
                }
                24 -> {
                    // Help video: same rule, reading "videoContent" and passing its id and size to
                    // the same media view call.
                    if (!isAdmin || !(model as FormHelpVideo).getJustShowForNonAdmin()) {
                        var videoContent: VideoContent? = null
                        (model.ext)?.get("videoContent")?.apply {
                            videoContent = Gson().fromJson(
                                this,
                                object : TypeToken<VideoContent>() {}.type
                            )
                        }
                        videoContent?.apply {
                            formEntryHelpMV.setPhoto(peer, id, false, false, width.toInt(), height.toInt())
                        }
                    }
                }
                // Divisions: the tag guard drops the titles if the holder was re-bound before the
                // lookup ended; otherwise they are joined with commas.
                21 -> {
                    if (!model.value.isNullOrBlank()){
                        itemView.tag = model.tag
                        DivisionsStorage.database.getDivisions(model.value).then {
                            if (itemView.tag == model.tag) {
                                desc.text = it.joinToString(", ") { division ->
                                    division.title
                                }
                                itemView.tag = null
                            }
                        }
                    }
                }
                else -> {
                    if (!model.value.isNullOrBlank()) {
                        // Numbers: a price is first split into groups, then formatted, else
                        // formatted directly; other types show the raw value.
                        if (model.type == 3) {
                            val value = (model as FormElementTextNumber).value
                            desc.text = if ((model).isPrice)
                                LayoutUtil.formatNumber(Formatter.getSeparatedString(value, false))
                            else
                                LayoutUtil.formatNumber(value)
                        } else
                            desc.text = model.value
                        // Links are made clickable on the shown text, keeping any formatting.
                        desc.spanLinks(desc.text.toString())
                    }
                }
            }
        }

        /**
         * Called when the view is recycled; see onViewRecycled.
         */
        fun unbind() {
            itemView.tag = null
        }
    }
}
