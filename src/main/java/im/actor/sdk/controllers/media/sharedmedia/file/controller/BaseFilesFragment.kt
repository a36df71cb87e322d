/*
 * Shows files in a vertical list by binding a files adapter to a document view model. In
 * single-pick mode, tapping a message returns it to the calling activity and closes it.
 */
package im.actor.sdk.controllers.media.sharedmedia.file.controller

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.BaseDocumentViewModel
import im.actor.sdk.controllers.media.sharedmedia.file.view.adapter.FilesAdapter

abstract class BaseFilesFragment<VM : BaseDocumentViewModel<FM>, FM : Any> : BaseDocumentFragment<VM, FM, FilesAdapter>() {

    override fun createAdapter() = FilesAdapter(
        peer,
        true,
        pickMode,
        if (pickMode == BaseDocumentFragment.Companion.PickMode.SINGLE) {
            { message: ChatItemModel.MessageModel ->
                Intent().apply {
                    // The result is always a long array, here holding only the tapped message's
                    // rid.
                    putExtra("RESULT", longArrayOf(message.rid))
                }.let {
                    // The result is set before finish so that it is delivered with the activity's
                    // closing.
                    requireActivity().setResult(Activity.RESULT_OK, it)
                    requireActivity().finish()
                }
            }
        } else null,
    )

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())
}
