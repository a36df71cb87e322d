package im.actor.core.modules.file;

import java.util.ArrayList;

/**
 * A file that is still being written, such as a video being compressed: its writer reports the
 * bytes written, the progress and the end, or reads that its readers cancelled it. Observers hear
 * the bytes written and the final size.
 */
public class UploadAsyncProvider {

    private final ArrayList<UploadAsyncListener> observers = new ArrayList<>();
    private volatile boolean isCanceled;
    private double progress;

    public void addObserver(UploadAsyncListener observer) {
        observers.add(observer);
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setAvailableBytes(long availableSize) {
        for (UploadAsyncListener o : observers) {
            o.didWriteData(availableSize);
        }
    }

    public void setCompleted(long fileSize) {
        for (UploadAsyncListener o : observers) {
            o.completed(fileSize);
        }
    }
}
