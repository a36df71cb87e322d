/*
 * Storage contract for two kinds of bookkeeping: per-peer records of which message history has
 * been loaded, keyed by a long peer unique id and a LoadFilterModel, and per-file download
 * progress keyed by file id. Reading and saving a history record are asynchronous through Promise,
 * while gap handling, deletion and every file-download method are plain synchronous calls.
 */
package im.actor.runtime;

import com.google.j2objc.annotations.ObjectiveCName;

import im.actor.core.entity.Message;
import im.actor.core.modules.file.entity.FileDownloadedPart;
import im.actor.core.modules.file.entity.FileDownloadingHistory;
import im.actor.core.modules.file.entity.FileDownloadingStatus;
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory;
import im.actor.core.modules.messaging.history.entity.LoadFilterModel;
import im.actor.runtime.promise.Promise;

import java.util.List;

public interface LoadHistoryManagerRuntime {

    /**
     * The same peer can have different records depending on the filter passed.
     */
    @ObjectiveCName("getMessageLoadHistoryWithPeerUniqueId:loadFilterModel:")
    Promise<MessageLoadHistory> getMessageLoadHistory(long peerUniqueId, LoadFilterModel loadFilterModel);

    @ObjectiveCName("saveMessageLoadHistoryWithMessageLoadHistory:")
    Promise<MessageLoadHistory> saveMessageLoadHistory(MessageLoadHistory history);

    @ObjectiveCName("deleteAllMessageLoadHistoriesWithPeerUniqueId:")
    void deleteAllMessageLoadHistories(long peerUniqueId);

    /**
     * Receives a history record together with the messages just loaded; deciding what counts as a
     * gap is left to the implementation.
     */
    @ObjectiveCName("handleMessageGapsWithLoadHistory:loadedMessage:")
    void handleMessageGaps(MessageLoadHistory history, List<Message> loadedMessages);

    @ObjectiveCName("getFileDownloadStatusWithFileId:")
    FileDownloadingStatus getFileDownloadStatus(long fileId);

    @ObjectiveCName("clearFileDownloadHistoryWithFileId:")
    void clearFileDownloadHistory(long fileId);

    /**
     * Stores one downloaded part, while saveFileDownloadHistory stores the whole history record
     * and clearFileDownloadHistory drops the state for a file id.
     */
    @ObjectiveCName("saveFileDownloadedPartWithFileDownloadedPart:")
    void saveFileDownloadedPart(FileDownloadedPart part);

    @ObjectiveCName("saveFileDownloadHistoryWithFileDownloadingHistory:")
    void saveFileDownloadHistory(FileDownloadingHistory history);
}
