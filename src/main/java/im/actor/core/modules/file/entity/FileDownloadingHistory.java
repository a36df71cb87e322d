/*
 * Holds the stored facts about one download: the file id, its reference string and how many blocks
 * the file is split into.
 */
package im.actor.core.modules.file.entity;

public class FileDownloadingHistory {

    private final long fileId;
    private final String fileReference;
    /**
     * Sets the length of the block flag array that FileDownloadingStatus builds from this record.
     */
    private final int partsCount;

    public FileDownloadingHistory(long fileId, String fileReference, int partsCount) {
        this.fileId = fileId;
        this.fileReference = fileReference;
        this.partsCount = partsCount;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileReference() {
        return fileReference;
    }

    public int getPartsCount() {
        return partsCount;
    }
}
