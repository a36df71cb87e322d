/*
 * Tracks which blocks of one file are already downloaded, starting from a saved history record and
 * the list of stored parts. The constructor fills a flag array with one entry per block, then
 * derives the downloaded count, the completion flag and the first missing block. As blocks arrive,
 * setPartDownloaded marks them, and getNextBlock walks forward past any that are done.
 */
package im.actor.core.modules.file.entity;

import java.util.List;

public class FileDownloadingStatus {

    private final long fileId;
    private final String fileReference;
    private final boolean[] partsStatus;
    /**
     * Index of the first block not yet downloaded, or the parts count once every block is done.
     */
    private int nextBlock = 0;
    private int downloadedPartsCount;
    private boolean isCompleted;

    public FileDownloadingStatus(FileDownloadingHistory fileDownloadingHistory, List<FileDownloadedPart> fileDownloadedParts) {
        fileId = fileDownloadingHistory.getFileId();
        fileReference = fileDownloadingHistory.getFileReference();
        partsStatus = new boolean[fileDownloadingHistory.getPartsCount()];

        for (FileDownloadedPart fp : fileDownloadedParts) {
            // A stored part whose index is at or past the parts count is ignored rather than
            // marked.
            if(fp.getBlockIndex() < getPartsCount()) {
                partsStatus[fp.getBlockIndex()] = true;
            }
        }
        calculateNestedParameter();
    }

    /**
     * In one pass it counts downloaded flags and records the first false index. For flags
     * [T,F,T,F] this gives count 2, nextBlock 1 and not completed; with every flag true, nextBlock
     * becomes the parts count.
     */
    private void calculateNestedParameter() {
        boolean isNextBlockFound = false;
        for (int i = 0; i < getPartsCount(); i++) {
            if (isPartDownloaded(i)) {
                downloadedPartsCount++;
            } else {
                if (!isNextBlockFound) {
                    nextBlock = i;
                    isNextBlockFound = true;
                }
            }
        }
        isCompleted = downloadedPartsCount == getPartsCount();
        if (!isNextBlockFound) {
            nextBlock = getPartsCount();
        }
    }

    /**
     * Recursively skips blocks that are marked done. With flags [T,T,T,F] and nextBlock 1 it moves
     * to 2, then to 3, and returns 3. Past the last block isPartDownloaded is false, so it returns
     * the parts count.
     */
    public int getNextBlock() {
        if (!isPartDownloaded(nextBlock)) {
            return nextBlock;
        }
        increaseNextBlock();
        return getNextBlock();
    }

    public boolean isPartDownloaded(int blockIndex) {
        return blockIndex < getPartsCount() && partsStatus[blockIndex];
    }

    /**
     * Only the constructor computes isCompleted, so this leaves it unchanged; callers set it
     * through setIsCompleted.
     */
    public void setPartDownloaded(int blockIndex) {
        partsStatus[blockIndex] = true;
        downloadedPartsCount++;
    }

    public int getPartsCount() {
        return partsStatus.length;
    }

    /**
     * For example, 3 of 4 blocks downloaded gives 0.75.
     */
    public float getProgress() {
        return (float) downloadedPartsCount / (float) getPartsCount();
    }

    public int getDownloadedPartsCount() {
        return downloadedPartsCount;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileReference() {
        return fileReference;
    }

    public void increaseNextBlock() {
        nextBlock++;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }
}
