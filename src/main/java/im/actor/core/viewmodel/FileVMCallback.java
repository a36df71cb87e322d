package im.actor.core.viewmodel;

import im.actor.runtime.files.FileSystemReference;

/**
 * What a view bound to a file hears, on the main thread.
 */
public interface FileVMCallback {

    void onNotDownloaded();

    void onDownloading(float progress);

    void onDownloaded(FileSystemReference reference);
}
