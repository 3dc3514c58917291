package com.amazon.avod.threading;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Utility class for posting to the UI thread and reporting exceptions on the UI thread.
 */
public final class UIThreadUtils {
    // Since this is a static utility class, we can share a single
    // data member for whatever component wants to post to the UI thread.
    private static final Handler POST_TO_MAIN_LOOPER = new Handler(Looper.getMainLooper());
    
    /**
     * Posts the specified {@link ProfiledRunnable} to the application's UI thread.
     *
     * @param profiledRunnable The {@link ProfiledRunnable} to be executed on the UI thread.  Must
     *        not be null.
     * @return true if the runnable was successfully placed in the message queue.  Returns false on
     *         failure, usually because the looper processing the message queue is exiting.
     */
    public static boolean postToUIThread(@Nonnull final ProfiledRunnable profiledRunnable) {
        Preconditions.checkNotNull(profiledRunnable, "profiledRunnable");
        // Handler.post returns false when the main looper is quitting, and the runnable then never
        // runs.
        return POST_TO_MAIN_LOOPER.post(profiledRunnable);
    }

    /**
     * Posts the specified {@link ProfiledRunnable} to the application's UI thread.
     *
     * @param profiledRunnable The {@link ProfiledRunnable} to be executed on the UI thread.  Must
     *        not be null.
     * @param token An object token that will be associated with the {@code profiledRunnable}.
     *        This can be used to cancel callbacks later. Must not be {@code null}.
     * @return true if the runnable was successfully placed in the message queue.  Returns false on
     *         failure, usually because the looper processing the message queue is exiting.
     */
    public static boolean postToUIThreadWithToken(@Nonnull final ProfiledRunnable profiledRunnable,
            @Nonnull final Object token) {
        Preconditions.checkNotNull(profiledRunnable, "profiledRunnable");
        Preconditions.checkNotNull(token, "token");
        // Posting at the current uptime makes the runnable due at once, like post. The difference
        // is that the token is attached, so the token-based remove methods can find the runnable.
        return POST_TO_MAIN_LOOPER.postAtTime(profiledRunnable, token, SystemClock.uptimeMillis());
    }
    
    /**
     * Posts the specified {@link ProfiledRunnable} to the application's UI thread. This
     * runnable will be delayed for a time specified by the delayMillis parameter.
     *
     * @param profiledRunnable The {@link ProfiledRunnable} to be executed on the UI thread.  Must
     *        not be null.
     * @param delayMillis How long to delay until the profiledRunnable will be called in
     *        milliseconds.
     * @return true if the runnable was successfully placed in the message queue.  Returns false on
     *         failure, usually because the looper processing the message queue is exiting.
     */
    public static boolean postToUIThreadDelayed(
            @Nonnull final ProfiledRunnable profiledRunnable,
            long delayMillis) {
        Preconditions.checkNotNull(profiledRunnable, "profiledRunnable");
        // The delay counts uptime, so time the device spends in deep sleep does not count toward
        // it.
        return POST_TO_MAIN_LOOPER.postDelayed(profiledRunnable, delayMillis);
    }
    
    /**
     * Posts the specified {@link ProfiledRunnable} to the application's UI thread. This
     * runnable will be delayed for a time specified by the delayMillis parameter.
     *
     * @param profiledRunnable The {@link ProfiledRunnable} to be executed on the UI thread.  Must
     *        not be null.
     * @param token An object token that will be associated with the {@code profiledRunnable}.
     *        This can be used to cancel callbacks later. Must not be {@code null}.
     * @param delayMillis How long to delay until the profiledRunnable will be called in
     *        milliseconds.
     * @return true if the runnable was successfully placed in the message queue.  Returns false on
     *         failure, usually because the looper processing the message queue is exiting.
     */
    public static boolean postToUIThreadDelayedWithToken(
            @Nonnull final ProfiledRunnable profiledRunnable,
            @Nonnull final Object token,
            final long delayMillis) {
        Preconditions.checkNotNull(profiledRunnable, "profiledRunnable");
        Preconditions.checkNotNull(token, "token");
        // Example: an uptime of 10,000 and a delay of 250 make the runnable due at 10,250 ms of
        // uptime. Deep sleep pauses uptime, so the wall-clock wait can be longer.
        return POST_TO_MAIN_LOOPER.postAtTime(
                profiledRunnable,
                token,
                SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * Removes any pending posts of runnable that is in the message queue. If you only want to
     * remove the runnable matching a token, use
     * {@link #removeCallbacks(com.amazon.avod.threading.ProfiledRunnable, Object)}.
     * 
     * @param profiledRunnable The {@link ProfiledRunnable} to remove from the message queue.
     */
    public static void removeCallbacks(
            @Nonnull final ProfiledRunnable profiledRunnable) {
        Preconditions.checkNotNull(profiledRunnable, "profiledRunnable");
        // This removes every pending post of this runnable made through this handler, whether or
        // not it carried a token.
        POST_TO_MAIN_LOOPER.removeCallbacks(profiledRunnable);
    }
    
    /**
     * Removes any pending posts of runnable with the given token that are in the message queue.
     * 
     * @param profiledRunnable The {@link ProfiledRunnable} to remove from the message queue.
     *        Must not be {@code null}.
     * @param token An object token that matches the token you used in calling
     *        #postToUIThreadWithToken or #postToUIThreadDelayedWithToken. Must not be
     *        {@code null}.
     */
    public static void removeCallbacks(@Nonnull final ProfiledRunnable profiledRunnable,
        @Nonnull final Object token) {
        Preconditions.checkNotNull(profiledRunnable, "profiledRunnable");
        Preconditions.checkNotNull(token, "token");
        // Only posts whose token is the same object are removed. The match is by identity, not
        // equals.
        POST_TO_MAIN_LOOPER.removeCallbacks(profiledRunnable, token);
    }
    
    /**
     * Removes any pending posts of runnables as well as any pending messages that match the
     * given token.
     * @param token An object token that matches the token you used in calling
     *        #postToUIThreadWithToken or #postToUIThreadDelayedWithToken. Must not be
     *        {@code null}.
     */
    public static void removeCallbacksAndMessages(@Nonnull final Object token) {
        Preconditions.checkNotNull(token, "token");
        // This also drops any messages whose obj is this token.
        POST_TO_MAIN_LOOPER.removeCallbacksAndMessages(token);
    }
    
    /**
     * Reports that an unexpected exception has occurred on a background thread.  Calling this
     * method causes the exception to be re-thrown on the UI thread, which will result in the  
     * application crashing.
     * 
     * @param unexpectedException The {@link RuntimeException} to be re-thrown on the UI thread.
     *         Must not be null.
     * @return true if the runnable was successfully placed in the message queue.
     */
    public static boolean reportException(@Nonnull final RuntimeException unexpectedException) {
        Preconditions.checkNotNull(unexpectedException, "exception");
        // The exception is thrown on the main thread, where an uncaught exception ends the app by
        // default. If the post fails, this returns false and the exception is never thrown.
        return postToUIThread(
                new ProfiledRunnable(
                        new ThrowExceptionRunnable(unexpectedException),
                        Profiler.TraceLevel.INFO,
                        "%s:reportException",
                        UIThreadUtils.class.getSimpleName()));
    }
    
    /*
     * Simple Runnable that throws the exception specified in the constructor.
     */
    private static class ThrowExceptionRunnable implements Runnable {
        private final RuntimeException mException;
        
        ThrowExceptionRunnable(@Nonnull final RuntimeException exception) {
            mException = exception;
        }
        
        @Override
        public void run() {
            // The same instance is rethrown, so its stack trace still shows where it was created
            // on the background thread.
            throw mException;
        }
    }
}
