/*
 * Gives the rest of the SDK three places to run code: the main thread through one lazily made
 * Handler, an unbounded cached pool, and a two-thread scheduler whose futures can be cancelled.
 * All state is static and shared by every caller. Both pools start when the class loads and
 * nothing here shuts them down. Their threads are daemons, so they never keep the process alive.
 */
package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the SDK: the UI (main looper) handler, a cached pool for background work and a
 * scheduler for delayed and periodic tasks.
 */
public class AsyncManager {

    /**
     * Made on first use by ui(). It is volatile so that a thread that sees it non-null also sees
     * the fully built Handler.
     */
    private static volatile Handler uiHandler;

    private static final ExecutorService background = Executors.newCachedThreadPool(newThreadFactory("belsario-bg"));
    /**
     * With two threads, a delayed task such as a command timeout can still run while another
     * scheduled task is busy; any further due tasks wait.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, newThreadFactory("belsario-sched"));

    private static ThreadFactory newThreadFactory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named prefix-1, prefix-2 and so on, e.g. belsario-bg-1. Each factory
                // has its own counter, so the pool and the scheduler number their threads
                // separately.
                Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    /**
     * Double-checked locking: the lock is taken only while the handler is still null, and the
     * second check stops two racing threads from each making one.
     */
    private static Handler ui() {
        if (uiHandler == null) {
            synchronized (AsyncManager.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return uiHandler;
    }

    public static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current message and
     * never inline.
     */
    public static void runOnUI(Runnable runnable) {
        ui().post(runnable);
    }

    public static void runOnUIDelayed(Runnable runnable, long delayMs) {
        ui().postDelayed(runnable, delayMs);
    }

    /**
     * Removes only pending posts of this same Runnable instance; null is ignored.
     */
    public static void cancelUIRunnable(Runnable runnable) {
        if (runnable != null) {
            ui().removeCallbacks(runnable);
        }
    }

    public static Future<?> runInBackground(Runnable runnable) {
        return background.submit(runnable);
    }

    public static Future<?> scheduleTask(Runnable runnable, long delay, TimeUnit unit) {
        return scheduler.schedule(runnable, delay, unit);
    }

    /**
     * Per the executor contract, a run that throws stops all later runs, and a slow run delays the
     * next run instead of overlapping it.
     */
    public static Future<?> scheduleTaskAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        return scheduler.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }
}
