package im.actor.core.modules.file.entity;

/**
 * A file of the server that is downloaded whole: its id and where it is on this device.
 */
public class Downloaded {

    private final long fileId;
    private final String descriptor;

    public Downloaded(long fileId, String descriptor) {
        this.fileId = fileId;
        this.descriptor = descriptor;
    }

    public long getFileId() {
        return fileId;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
