package im.actor.core.viewmodel;

/**
 * What a view bound to an upload hears, on the main thread.
 */
public interface UploadFileVMCallback {

    void onNotUploaded();

    void onUploading(float progress);

    default void onUploaded() {
    }
}
