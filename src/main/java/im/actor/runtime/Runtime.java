package im.actor.runtime;

import android.os.Handler;
import android.os.Looper;

import im.actor.runtime.actors.ThreadPriority;
import im.actor.runtime.threading.ImmediateDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Threads of the program: the Android main thread, a shared background pool, and named
 * dispatchers that each run their work on one thread of their own.
 */
public class Runtime {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(threads("background", Thread.NORM_PRIORITY));

    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayedToMainThread(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the work on the background pool, never on the caller's thread.
     */
    public static void dispatch(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static ImmediateDispatcher createImmediateDispatcher(String name, ThreadPriority priority) {
        int threadPriority = priority == ThreadPriority.HIGH ? Thread.MAX_PRIORITY
                : priority == ThreadPriority.LOW ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY;
        return Executors.newSingleThreadExecutor(threads(name, threadPriority))::execute;
    }

    /**
     * The device clock; the server's time is not known to the runtime.
     */
    public static long getCurrentSyncedTime() {
        return System.currentTimeMillis();
    }

    private static ThreadFactory threads(String name, int priority) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            thread.setPriority(priority);
            return thread;
        };
    }
}
