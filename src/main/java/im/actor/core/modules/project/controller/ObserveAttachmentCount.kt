package im.actor.core.modules.project.controller

import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import kotlinx.coroutines.flow.collectLatest

suspend fun TaskEditFragment.observeAttachmentCount(attachmentViewModel: NonLazyDefaultDocumentViewModel) {
    attachmentViewModel.getCount().collectLatest {
        setUpAttachmentCounter(it)
    }
}
