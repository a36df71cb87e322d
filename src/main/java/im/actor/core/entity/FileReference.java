/*
 * Holds a server file's location, name and size as fixed values, and reads the file id and access
 * hash out of the stored location on each call.
 */
package im.actor.core.entity;

import im.actor.core.api.ApiFileLocation;

/**
 * A file on the server: its location (id and access hash), name and size.
 */
public class FileReference {

    private final ApiFileLocation fileLocation;
    private final String fileName;
    private final int fileSize;

    public FileReference(ApiFileLocation fileLocation, String fileName, int fileSize) {
        this.fileLocation = fileLocation;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public ApiFileLocation getFileLocation() {
        return fileLocation;
    }

    /**
     * Throws NullPointerException if the reference was built with a null location, and so does
     * getAccessHash.
     */
    public long getFileId() {
        return fileLocation.getFileId();
    }

    public long getAccessHash() {
        return fileLocation.getAccessHash();
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }
}
