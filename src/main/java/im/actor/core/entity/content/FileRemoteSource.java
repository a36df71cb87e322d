/*
 * A FileSource backed by a FileReference. Name and size are read from the reference on each call,
 * and the reference itself stays available.
 */
package im.actor.core.entity.content;

import im.actor.core.entity.FileReference;

public class FileRemoteSource extends FileSource {

    private final FileReference fileReference;

    public FileRemoteSource(FileReference fileReference) {
        this.fileReference = fileReference;
    }

    public FileReference getFileReference() {
        return fileReference;
    }

    @Override
    public String getFileName() {
        return fileReference.getFileName();
    }

    @Override
    public int getSize() {
        return fileReference.getFileSize();
    }
}
