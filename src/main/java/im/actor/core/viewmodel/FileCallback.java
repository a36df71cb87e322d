package im.actor.core.viewmodel;

import im.actor.runtime.files.FileSystemReference;

/**
 * The download state of a file.
 */
public interface FileCallback {

    void onNotDownloaded();

    void onDownloading(float progress);

    void onDownloaded(FileSystemReference reference);
}
