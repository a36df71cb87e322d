package im.actor.core.viewmodel;

import im.actor.runtime.Runtime;

/**
 * A view's binding to the upload of a message's file: the files module reports the upload's state
 * to it, and it passes the state on to the view on the main thread until the view detaches.
 */
public class UploadFileVM implements UploadFileCallback {

    private final long rid;
    private final UploadFileVMCallback callback;
    private volatile boolean detached;

    public UploadFileVM(long rid, UploadFileVMCallback callback) {
        this.rid = rid;
        this.callback = callback;
    }

    public long getRid() {
        return rid;
    }

    public boolean isDetached() {
        return detached;
    }

    public void detach() {
        detached = true;
    }

    @Override
    public void onNotUploading() {
        Runtime.postToMainThread(() -> {
            if (!detached) {
                callback.onNotUploaded();
            }
        });
    }

    @Override
    public void onUploading(float progress) {
        Runtime.postToMainThread(() -> {
            if (!detached) {
                callback.onUploading(progress);
            }
        });
    }

    @Override
    public void onUploaded() {
        Runtime.postToMainThread(() -> {
            if (!detached) {
                callback.onUploaded();
            }
        });
    }
}
