package im.actor.core.entity.content;

/**
 * Where a document's file is: on the server or, while it is uploading, on this device.
 */
public abstract class FileSource {

    public abstract String getFileName();

    public abstract int getSize();
}
