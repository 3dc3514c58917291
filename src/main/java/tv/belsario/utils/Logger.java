/*
 * Checks every log call against one process-wide level, adds a fixed prefix to the tag and sends
 * the line to android.util.Log, with ASSERT routed to Log.wtf. All the shorthand methods funnel
 * into log(), so the level check and the formatting live in one place.
 */
package tv.belsario.utils;

import android.util.Log;

/**
 * SDK logger over android.util.Log. Lines below the current level are dropped; NONE drops all.
 */
public class Logger {

    public enum TYPE {
        /**
         * The priorities reuse Log's constants, so comparing them orders the levels. NONE's
         * Integer.MAX_VALUE sits above all of them, so setting it drops every line.
         */
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT), NONE(Integer.MAX_VALUE);

        final int priority;

        TYPE(int priority) {
            this.priority = priority;
        }
    }

    private static final String PREFIX = "VZB_";
    /**
     * Defaults to INFO, so VERBOSE and DEBUG lines are dropped until the level is lowered.
     */
    private static volatile TYPE logLevel = TYPE.INFO;

    public static TYPE getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(TYPE level) {
        // A null level turns logging off, rather than causing a NullPointerException later in
        // isLoggable.
        logLevel = level != null ? level : TYPE.NONE;
    }

    public static boolean isLoggable(TYPE type) {
        // Example: at level WARN (5), ERROR (6) gets through and INFO (4) is dropped; a line typed
        // NONE is never logged.
        return type != TYPE.NONE && type.priority >= logLevel.priority;
    }

    public static void log(String tag, String msg, TYPE type, Throwable tr) {
        if (type == null || !isLoggable(type)) {
            return;
        }
        // Tag "Command", for example, is written as "VZB_Command".
        String t = PREFIX + tag;
        String m = msg == null ? "null" : msg;
        if (tr != null) {
            // The stack trace is appended to the message so it is logged as one entry.
            m = m + '\n' + Log.getStackTraceString(tr);
        }
        if (type == TYPE.ASSERT) {
            Log.wtf(t, m);
        } else {
            Log.println(type.priority, t, m);
        }
    }

    public static void v(String tag, String msg) { log(tag, msg, TYPE.VERBOSE, null); }

    public static void v(String tag, String msg, Throwable tr) { log(tag, msg, TYPE.VERBOSE, tr); }

    public static void d(String tag, String msg) { log(tag, msg, TYPE.DEBUG, null); }

    public static void d(String tag, String msg, Throwable tr) { log(tag, msg, TYPE.DEBUG, tr); }

    public static void i(String tag, String msg) { log(tag, msg, TYPE.INFO, null); }

    public static void i(String tag, String msg, Throwable tr) { log(tag, msg, TYPE.INFO, tr); }

    public static void w(String tag, String msg) { log(tag, msg, TYPE.WARN, null); }

    public static void w(String tag, String msg, Throwable tr) { log(tag, msg, TYPE.WARN, tr); }

    public static void e(String tag, String msg) { log(tag, msg, TYPE.ERROR, null); }

    public static void e(String tag, String msg, Throwable tr) { log(tag, msg, TYPE.ERROR, tr); }

    public static void wtf(String tag, String msg) { log(tag, msg, TYPE.ASSERT, null); }

    public static void wtf(String tag, String msg, Throwable tr) { log(tag, msg, TYPE.ASSERT, tr); }

    /**
     * Logs that a state thought impossible was reached, tagged with the calling class and method.
     */
    public static void wtf() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method, so stack[1] is the caller. The guard covers a runtime that
        // leaves the trace empty.
        StackTraceElement caller = stack.length > 1 ? stack[1] : null;
        // Keeps the text after the last dot, e.g. tv.belsario.utils.Command gives Command; nested
        // classes keep their $ suffix.
        String tag = caller != null ? caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1) : "Logger";
        String where = caller != null ? caller.getMethodName() + ":" + caller.getLineNumber() : "unknown";
        log(tag, "Unexpected state at " + where, TYPE.ASSERT, null);
    }
}
