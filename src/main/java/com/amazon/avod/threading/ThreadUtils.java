package com.amazon.avod.threading;

import android.os.Looper;

import com.amazon.avod.util.DLog;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class ThreadUtils {
    /**
     * Both checks below run only while this is false.
     */
    private static boolean TURNED_OFF = false;

    private ThreadUtils() { }

    /**
     * To assert that a specific operation must be called from the UI thread.
     */
    @Deprecated
    public static void throwIfNotOnUIThread() {
        // Looper.myLooper() is null on a thread without a looper, which also fails the check.
        // Element [1] of a fresh stack trace is the method that called this one, and it is named
        // in the message.
        if (!TURNED_OFF && Looper.myLooper() != Looper.getMainLooper()) {
            String error = String.format(Locale.US,
                    "Can only call method %s#%s() from UI thread",
                    new Throwable().getStackTrace()[1].getClassName(),
                    new Throwable().getStackTrace()[1].getMethodName());
            throw new UnsupportedOperationException(error);
        }
    }

    /**
     * To assert that a specific operation cannot be called from the UI thread.
     */
    @Deprecated
    public static void throwIfCalledFromUI() {
        // Same caller lookup as above. Here the check fails only when the current looper is the
        // main looper.
        if (!TURNED_OFF && Looper.getMainLooper() == Looper.myLooper()) {
            String error = String.format(Locale.US,
                    "Cannot call method %s#%s() from UI thread",
                    new Throwable().getStackTrace()[1].getClassName(),
                    new Throwable().getStackTrace()[1].getMethodName());
            throw new UnsupportedOperationException(error);
        }
    }

    //TODO THREADING better way to do this? Maybe in the DeviceUtils??
    /**
     * Print out the stack trace of the current thread.
     * @param msg A message that can be sent out with this stack trace information.
     */
    public static void printStackTrace(final String msg) {
        DLog.errorf("[%s] [%s] [%s] %s", msg, Thread.currentThread().getId(), Thread.currentThread().getName(),
                Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    //TODO THREADING better way to do this? Maybe in the DeviceUtils??
    /**
     * Print out the stack traces of all live threads, marking the current thread.
     * @param msg A message that can be sent out with this stack trace information.
     */
    public static void printThreadDump(final String msg) {
        final long currentThreadId = Thread.currentThread().getId();
        // This is a snapshot of the threads alive at the moment of the call. Threads that start
        // later are not printed.
        final Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces.entrySet()) {
            Thread t = entry.getKey();
            String currentThreadIdString = "";
            // The current thread is matched by id, and its line gets a CURRENT_THREAD tag.
            if (t.getId() == currentThreadId) {
                currentThreadIdString = "CURRENT_THREAD";
            }
            DLog.errorf("[%s] [%s %s] [%s] %s",
                    msg, t.getId(), currentThreadIdString, t.getName(),
                    Arrays.toString(entry.getValue()));
        }
    }
}
