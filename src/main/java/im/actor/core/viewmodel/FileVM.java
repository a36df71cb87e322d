package im.actor.core.viewmodel;

import im.actor.core.entity.FileReference;
import im.actor.runtime.Runtime;
import im.actor.runtime.files.FileSystemReference;

/**
 * A view's binding to a file: the files module reports the file's state to it, and it passes the
 * state on to the view on the main thread until the view detaches.
 */
public class FileVM implements FileCallback {

    private final FileReference fileReference;
    private final FileVMCallback callback;
    private volatile boolean detached;

    public FileVM(FileReference fileReference, FileVMCallback callback) {
        this.fileReference = fileReference;
        this.callback = callback;
    }

    public FileReference getFileReference() {
        return fileReference;
    }

    public boolean isDetached() {
        return detached;
    }

    public void detach() {
        detached = true;
    }

    @Override
    public void onNotDownloaded() {
        Runtime.postToMainThread(() -> {
            if (!detached) {
                callback.onNotDownloaded();
            }
        });
    }

    @Override
    public void onDownloading(float progress) {
        Runtime.postToMainThread(() -> {
            if (!detached) {
                callback.onDownloading(progress);
            }
        });
    }

    @Override
    public void onDownloaded(FileSystemReference reference) {
        Runtime.postToMainThread(() -> {
            if (!detached) {
                callback.onDownloaded(reference);
            }
        });
    }
}
