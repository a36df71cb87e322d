/*
 * Holds one stored record saying that the block at a given index of a given file has been
 * downloaded.
 */
package im.actor.core.modules.file.entity;

public class FileDownloadedPart {

    private final long fileId;
    private final int blockIndex;

    public FileDownloadedPart(long fileId, int blockIndex) {
        this.fileId = fileId;
        this.blockIndex = blockIndex;
    }

    public int getBlockIndex() {
        return this.blockIndex;
    }

    public long getFileId() {
        return this.fileId;
    }
}
