package im.actor.core.viewmodel;

/**
 * The upload state of a file; a listener overrides the events it needs. onUploaded(fileId,
 * accessHash) follows onUploaded() with the location of the uploaded file.
 */
public interface UploadFileCallback {

    default void onNotUploading() {
    }

    default void onUploading(float progress) {
    }

    default void onUploaded() {
    }

    default void onUploaded(long fileId, long accessHash) {
    }
}
