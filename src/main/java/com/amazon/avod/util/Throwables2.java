package com.amazon.avod.util;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpful utility methods for working with throwables.<br>
 * <br>
 *
 * <b>Weak Crash Handling</b><br>
 * Utility for "weak crashes" (a.k.a. WTFs aka assertions). Proper use will vary
 * depending on the risk tolerance of your application and ultimately you must
 * continue to use judgement on when you must fail and when you can survive.
 * <ul>
 * <li>E.g. Critical data corruption or programming errors like illegal state
 * would normally be better to crash than to continue to enable further data
 * corruption or other secondary or delayed issues</li>
 * <li>On the other hand less critical data validation or data corruption issues
 * may be better to recover gracefully without crashing (e.g. showing an error
 * message or dropping a packet on the floor) and report the issue if possible
 * </li>
 * </ul>
 * Generally speaking, unless you can do better than crash your app, it's often
 * best to favor WTF style truly fatal crashes early in development as this will
 * ensure that issues must be fixed by someone.
 * Contrast to normal Throwable usage in which the caller is free to catch and
 * ignore the problem - usually with the best of intentions <i>just to get
 * something working</i> but which may accidentally lead to buggy situations or
 * data corruption - i.e. the kind of bugs which are really hard to fix.
 */
public class Throwables2 {

    /**
     * <code>true</code> enable weak crashes and other debug features.
     */
    private static volatile boolean sIsDebugBuild;

    /**
     * <code>true</code> to hide logging of weak crashes. Turning this on can be
     * useful in test environments like functional tests.
     */
    private static volatile boolean sSuppressLogging;

    /**
     * When <code>true</code> (and #isDebugBuild is also true) weak crashes will
     * result in a {@link RuntimeException} being thrown. The message from the
     * exception will contain the tag and message of the weak crash. Otherwise
     * weak crashes are logged to aid recovery of the error without crashing.
     */
    private static volatile boolean sWeakCrashesEnabled = true;

    /**
     * Hooks to be notified whenever a weak crash has occurred. Useful for Test.
     */
    private static final Set<WeakCrashListener> LISTENERS = Collections.synchronizedSet(new HashSet<WeakCrashListener>());
    
    /**
     * To be called by tests to cleanup the weak crash settings
     */
    public static void resetToDefaults() {
    	// Registered listeners are not cleared by this reset; tests must unregister their own.
    	sIsDebugBuild = false;
        sSuppressLogging = false;
        sWeakCrashesEnabled = true;
    }

    /**
     * Weak crashes throw only when this and sWeakCrashesEnabled are both true.
     */
    public static void setDebugBuild(final boolean isDebugBuild) {
        sIsDebugBuild = isDebugBuild;
    }

    public static void setWeakCrashesEnabled(final boolean enabled) {
        sWeakCrashesEnabled = enabled;
    }

    /**
     * <code>true</code> to hide logging of weak crashes. Turning this on can be
     * useful in test environments like functional tests.
     *
     * Suppressing logging has no affect if weak crashes are enabled and in a debug build.
     */
    public static void setSuppressLogging(final boolean suppress) {
        sSuppressLogging = suppress;
    }

    /**
     * Logs the exception as a wtf. In a debug build with weak crashes enabled
     * a {@link RuntimeException} is thrown instead.<br>
     */
    public static void propagateIfWeakMode(@Nonnull final Throwable throwable) {
        Preconditions.checkNotNull(throwable, "throwable");
        // getMessage() may be null; the internal method accepts a null message.
        propagateIfWeakModeInternal(true, "AmazonVideo.wtf", throwable.getMessage(), throwable);
    }

    /**
     * Logs the failure as a wtf. In a debug build with weak crashes enabled
     * a {@link RuntimeException} is thrown instead.<br>
     */
    public static void propagateIfWeakMode(@Nonnull final String tag, @Nonnull final String message) {
        Preconditions.checkNotNull(tag, "tag");
        Preconditions.checkNotNull(message, "message");
        propagateIfWeakModeInternal(true, tag, message, null);
    }

    /**
     * Logs the failure as a wtf if <code>wtf</code>, else as an error. In a debug
     * build with weak crashes enabled a {@link RuntimeException} is thrown instead.<br>
     */
    public static void propagateIfWeakMode(final boolean wtf, @Nonnull final String tag, @Nonnull final String message) {
        Preconditions.checkNotNull(tag, "tag");
        Preconditions.checkNotNull(message, "message");
        propagateIfWeakModeInternal(wtf, tag, message, null);
    }

    /**
     * Logs the formatted failure as a wtf. In a debug build with weak crashes
     * enabled a {@link RuntimeException} is thrown instead.<br>
     */
    public static void propagateIfWeakMode(@Nonnull final String tag, @Nonnull final String format, @Nonnull final Object ... args) {
        Preconditions.checkNotNull(tag, "tag");
        Preconditions.checkNotNull(format, "format");
        Preconditions.checkNotNull(args, "args");
        // Locale.US keeps numbers in the message the same on every device locale. A call with only
        // two strings resolves to the (tag, message) overload instead, so a lone format string is
        // never passed through String.format.
        propagateIfWeakMode(tag, String.format(Locale.US, format, args));
    }

    /**
     * Logs the exception as a wtf. In a debug build with weak crashes enabled
     * a {@link RuntimeException} is thrown instead.<br>
     */
    public static void propagateIfWeakMode(@Nonnull final String tag, @Nonnull final Throwable throwable) {
        Preconditions.checkNotNull(tag, "tag");
        Preconditions.checkNotNull(throwable, "throwable");
        propagateIfWeakModeInternal(true, tag, throwable.getMessage(), throwable);
    }

    /**
     * Logs the exception as a wtf if <code>wtf</code>, else as an error. In a debug
     * build with weak crashes enabled a {@link RuntimeException} is thrown instead.<br>
     */
    public static void propagateIfWeakMode(final boolean wtf, @Nonnull final String tag, @Nonnull final String message,
                                           @Nonnull final Throwable throwable) {
        Preconditions.checkNotNull(tag, "tag");
        Preconditions.checkNotNull(message, "message");
        Preconditions.checkNotNull(throwable, "throwable");
        propagateIfWeakModeInternal(wtf, tag, message, throwable);
    }

    /**
     * Logs the exception as a wtf if <code>wtf</code>, else as an error. In a debug
     * build with weak crashes enabled a {@link RuntimeException} is thrown instead.<br>
     */
    private static void propagateIfWeakModeInternal(final boolean wtf, @Nonnull final String tag,
                                                    @Nullable final String message, @Nullable final Throwable throwable) {

        // Checked first: in a debug build with weak crashes enabled the exception is thrown before
        // listeners run or anything is logged, so listeners only see non-throwing weak crashes.
        // Example: tag "T" and message "m" give a RuntimeException with message "T: m"; a null
        // message renders as "T: null".
        if (sIsDebugBuild && sWeakCrashesEnabled) {
            throw new RuntimeException(String.format(Locale.US, "%s: %s", tag, message), throwable);
        }

        // Notify registered listeners the weak crash has occurred
        notifyWeakCrashListeners(tag, message, throwable);

        // Listeners were already notified above, so suppressing logging never hides a weak crash
        // from them.
        if (sSuppressLogging) {
            // Logging logic is consolidated in a single place below.
            return;
        }
        if (wtf) {
            DLog.wtf(tag, message, throwable);
        } else {
            // Non-wtf path; throwable is null here when an overload without a throwable was used.
            DLog.exceptionf(throwable, tag, message);
        }
    }

    /**
     * Gets the 'root' or innermost cause of any nested exceptions, which may be
     * just the given throwable if it has no cause.
     *
     * @param throwable the throwable to inspect
     * @return source cause
     */
    public static @Nonnull Throwable getInnermostCause(@Nonnull final Throwable throwable) {
        // Walks getCause() until a throwable with no cause is found: for A caused by B caused by C
        // the result is C.
        Throwable t = throwable;
        Throwable cause;
        while (t != null) {
            cause = t.getCause();
            if (cause == null) {
                return t;
            }
            t = cause;
        }
        // Reached only when throwable itself is null.
        return throwable;
    }

    /**
     * Notifies any listeners that a weak crash occured.
     *
     * @param tag     The tag associated with the weak crash
     * @param message The message associated with the weak crash
     * @param throwable The throwable associated with the weak crash
     */
    private static void notifyWeakCrashListeners(@Nonnull final String tag, @Nullable final String message, @Nullable final Throwable throwable) {
        // Listeners run synchronously on the caller's thread, in no defined order since the set is
        // a HashSet. An exception from one skips the rest and reaches the caller of
        // propagateIfWeakMode.
        for (final WeakCrashListener listener : LISTENERS) {
            listener.onWeakCrash(tag, message, throwable);
        }
    }

    /**
     * Adds the given {@link WeakCrashListener} to the list of listeners to be notified when a weak crash occurs.
     *
     * @param weakCrashListener The WeakCrash listener to add
     */
    public static void registerWeakCrashListener(final WeakCrashListener weakCrashListener) {
        // The set holds each listener once by equals; registering the same listener twice keeps
        // one entry.
        LISTENERS.add(weakCrashListener);
    }

    /**
     * Removes the given {@link WeakCrashListener} from the list of listeners to be notified when a weak crash occurs.
     *
     * @param weakCrashListener The WeakCrash listener to remove
     */
    public static void unregisterWeakCrashListener(final WeakCrashListener weakCrashListener) {
        LISTENERS.remove(weakCrashListener);
    }

    /**
     * A listener which can be notified whenever a weak crash occurs.
     */
    public interface WeakCrashListener {
        /**
         * Called when a weak crash occurs.
         *
         * @param tag     The tag associated with the weak crash
         * @param message The message associated with the weak crash
         * @param throwable The throwable associated with the weak crash
         */
        void onWeakCrash(@Nonnull final String tag, @Nonnull final String message, @Nullable final Throwable throwable);
    }

}
