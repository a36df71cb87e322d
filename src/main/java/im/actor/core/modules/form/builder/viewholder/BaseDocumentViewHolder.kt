/*
 * Binds the shared parts of a file-picking form element to a list row: a hint line summing up the
 * element's limits, an error label, and the list of already chosen files. bind copies the limits
 * from the element into fields; bindValue splits the element's stored value into remote file ids
 * and local paths, keeps them in two lists the subclass can read, and shows them through a
 * FormFileAdapter. Removing an entry edits those lists and reports the re-merged value through the
 * reload listener. The removal callback reads maxFileCount when it fires, so it uses whatever bind
 * last stored.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager

import im.actor.core.entity.content.DocumentContent
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseElementDocument
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementVideo
import im.actor.core.modules.form.util.FilesUtil
import im.actor.core.modules.form.view.adapter.FormFileAdapter
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

abstract class BaseDocumentViewHolder(
    itemView: View,
    private val reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : BaseViewHolder(itemView, validateListener) {

    /**
     * Shows the chosen files; it is hidden whenever the element's value is blank.
     */
    private val valuesContainer: RecyclerView = itemView.findViewById(R.id.formElementValueRV)

    /**
     * Each pair keeps the remote id, which is used when the value is merged again, with its
     * resolved DocumentContent, which the adapter shows and removal matches against.
     */
    protected val selectedRemoteFileIds = ArrayList<Pair<Long, DocumentContent>>() // Remote
    protected val selectedLocalPath = ArrayList<String>() // Local

    /**
     * Copied from the element on every bind; null means no limit, and a count of 1 or less adds no
     * count line to the hint.
     */
    protected var fileSizeLimit: Int? = null
    protected var maxFileCount: Int? = null
    private var allowedTypes: String? = null

    override fun bind(
        position: Int,
        formElement: BaseFormElement<*>,
        context: Context,
        isEnable: Boolean
    ) {
        super.bind(position, formElement, context, isEnable)
        // The cast throws ClassCastException unless the element is a BaseElementDocument.
        val baseElementDocument = formElement as BaseElementDocument

        maxFileCount = baseElementDocument.maxFileCount
        fileSizeLimit = baseElementDocument.fileSizeLimit
        allowedTypes = baseElementDocument.allowedTypes

        // The hint is hidden only when no limit would add a line; for example, maxFileCount 1, no
        // size limit, blank types and a non-video element give GONE.
        val limitationHintTV = itemView.findViewById<AppCompatTextView>(R.id.formElementLimitationHint)
        // Type 17 is the video element
        if (
            (maxFileCount == null || maxFileCount!! <= 1) &&
            fileSizeLimit == null &&
            allowedTypes.isNullOrBlank() &&
            (formElement.getType() != 17 || (formElement as FormElementVideo).durationLimit == null)
        ) {
            gone(limitationHintTV)
        } else {
            // Each later line is prefixed with a line break only when text already exists, so a
            // size limit plus allowed types gives exactly two lines and no leading break.
            var limitationHint = ""
            if (maxFileCount != null && maxFileCount!! > 1) {
                limitationHint =
                    context.getString(R.string.form_elm_max_count, LayoutUtil.formatNumber(maxFileCount!!)) ?: ""
            }
            if (fileSizeLimit != null) {
                if(limitationHint.isNotEmpty()){
                    limitationHint += "\n"
                }
                // The size is first turned into readable text by the messenger's formatter, and
                // that text, not the raw Int, is passed to formatNumber.
                val fileSizeLm = ActorSDKMessenger.messenger().formatter.formatFileSize(fileSizeLimit!!)
                limitationHint += context.getString(R.string.form_elm_max_file_size, LayoutUtil.formatNumber(fileSizeLm)) ?: ""
            }
            if (!allowedTypes.isNullOrBlank()) {
                if(limitationHint.isNotEmpty()){
                    limitationHint += "\n"
                }
                limitationHint += context.getString(R.string.form_elm_allowed_file_types, allowedTypes) ?: ""
            }

            if(formElement.getType() == 17 &&
                (formElement as FormElementVideo).durationLimit != null){
                if(limitationHint.isNotEmpty()){
                    limitationHint += "\n"
                }
                // The smart cast from the check above allows durationLimit to be read here without
                // another cast.
                val durationLimit = formElement.durationLimit!!
                val videoDuration = ActorSDKMessenger.messenger().formatter.formatDuration(durationLimit)
                limitationHint +=
                    context.getString(R.string.form_elm_video_max_duration, LayoutUtil.formatNumber(videoDuration)) ?: ""
            }

            limitationHintTV.text = limitationHint
            visible(limitationHintTV)
        }

        val errorLabel = itemView.findViewById<AppCompatTextView>(R.id.formElementErrorTV)
        errorLabel.typeface = Fonts.bold()
        errorLabel.text = formElement.errorMsg
        // Whitespace-only messages count as no error and keep the label hidden.
        errorLabel.visibility = if(formElement.errorMsg != null && formElement.errorMsg!!.isNotBlank()) View.VISIBLE
                                else View.GONE
    }

    protected fun bindValue(context: Context, formElement: BaseFormElement<*>, isEnable: Boolean) {
        // Both lists are cleared first so that a recycled holder does not keep the files of the
        // element it showed before.
        selectedRemoteFileIds.clear()
        selectedLocalPath.clear()

        if (formElement.getValue().isBlank()) {
            gone(valuesContainer)
        } else {
            // The trimmed value is split into remote ids (first) and local paths (second).
            val remoteLocalPair = FilesUtil.getRemoteAndLocal(formElement.getValue().trim())
            remoteLocalPair.first.forEach {
                // Ids whose content cannot be resolved for this peer are left out, so they are
                // neither shown nor kept in any value merged later.
                FilesUtil.getRemoteDocContent(it, peer)?.let { remoteDocContent ->
                    selectedRemoteFileIds.add(Pair(it, remoteDocContent))
                }
            }
            selectedLocalPath.addAll(remoteLocalPair.second)

            val valuesList = ArrayList<Any>()
            // The adapter gets a mixed list: DocumentContent items for remote files first, then
            // String paths for local ones, which is how onRemoveClick tells them apart.
            valuesList.addAll(selectedRemoteFileIds.map { it.second })
            valuesList.addAll(selectedLocalPath)

            val formFileAdapter = FormFileAdapter(
                valuesList,
                formElement.getType(),
                isEnable,
                onRemoveClick = {
                    if (it is DocumentContent)
                        selectedRemoteFileIds.removeAll { pair -> pair.second == it }
                    else if (it is String)
                        selectedLocalPath.remove(it)
                    try {
                        // The remaining ids and paths are merged back into one value and sent to
                        // the listener under the element's tag.
                        reloadListener?.updateValue(
                            formElement.getTag(),
                            FilesUtil.mergeRemoteAndLocal(
                                selectedRemoteFileIds.map { it.first },
                                selectedLocalPath,
                                maxFileCount,
                                false
                            )
                        )
                    } catch (e: Exception) {
                        // A failure with this message shows a toast naming the limit, or 1 when no
                        // limit is set; any other exception is caught and nothing is shown.
                        if (e.message == "MAX_FILE_COUNT_ERROR") {
                            Toast.makeText(
                                context,
                                context.getString(
                                    R.string.picker_file_error_max_count,
                                    LayoutUtil.formatNumber(maxFileCount ?: 1)
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            )
            // Type 13 lists files vertically, others wrap in a flexbox
            valuesContainer.layoutManager =
                if (formElement.getType() == 13)
                    // A new adapter and layout manager are set on every bind, replacing those of
                    // any earlier element.
                    LinearLayoutManager(context)
                else
                    FlexboxLayoutManager(context)
            valuesContainer.adapter = formFileAdapter
            visible(valuesContainer)
        }
    }

}
