/*
 * Carries one picker entry's details, fixed at construction. Instances compare by id alone, so two
 * entries with different paths but the same id collapse to one in a set or map.
 */
package im.actor.core.viewmodel;

/**
 * A file of the device's media store, as the file picker lists it. Files are equal when their
 * media store ids are.
 */
public class SimpleFile {

    private final long id;
    private final String path;
    private final String fileName;
    private final String mimeType;
    private final long fileSize;
    private final long dateTaken;

    public SimpleFile(long id, String path, String fileName, String mimeType, long fileSize, long dateTaken) {
        this.id = id;
        this.path = path;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.dateTaken = dateTaken;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public boolean equals(Object o) {
        // Every other field is ignored: id 7 with path a equals id 7 with path b. Because
        // instanceof is used, a subclass instance can also be equal.
        return o instanceof SimpleFile && ((SimpleFile) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id only, which matches equals.
        return Long.hashCode(id);
    }
}
