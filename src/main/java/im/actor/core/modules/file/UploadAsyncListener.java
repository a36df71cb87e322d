package im.actor.core.modules.file;

/**
 * Hears a file that is still being written for an upload: how much of it is written, and its size
 * once it is complete.
 */
public interface UploadAsyncListener {

    void completed(long fileSize);

    void didWriteData(long availableSize);
}
