package im.actor.core.modules.project.controller

import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.view.adapter.AttachmentAdapter
import kotlinx.coroutines.flow.collectLatest

suspend fun TaskEditFragment.observeAttachments(attachmentViewModel: NonLazyDefaultDocumentViewModel, attachmentAdapter: AttachmentAdapter) {
    attachmentViewModel.load().collectLatest {
        attachmentAdapter.submitData(lifecycle, it)
    }
}
