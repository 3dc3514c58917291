package com.amazon.avod.userdownload.internal;

import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.userdownload.PauseToken;
import com.amazon.avod.userdownload.reporting.PauseCause;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Throwables2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * Manages the vending of {@link PauseToken}. This keeps track of vended tokens, creates
 * new tokens and releases tokens, reporting tokens that are never released.
 */
public class PauseTokenVendor {

    private final Object mLock = new Object();

    /**
     * Keyed by the raw token object, not the PauseToken. A leaked token therefore still counts in
     * hasAnyVendedTokens until it is released explicitly.
     */
    @GuardedBy("mLock")
    private final Map<Object, PauseCause> mVendedTokenCauses = Maps.newHashMap();

    /**
     * Weak keys let an unreleased, unreachable token drop out of this map. Its guard then becomes
     * collectable and reports the leak when finalized.
     */
    @GuardedBy("mLock")
    private final Map<PauseToken, PauseTokenGuard> mVendedTokenGuard = new WeakHashMap<>();

    /**
     * Requests a new {@link PauseToken}. This is an opaque token that should only be used to indicate
     * when an operation should be paused and when the operation is free to resume.
     *
     * @param cause A diagnostic indicating the operation that wishes to pause the queue.
     * @return A {@link PauseToken} associated with the given diagnostic
     */
    public PauseToken requestToken(final @Nonnull PauseCause cause) {
        Preconditions.checkNotNull(cause, "cause");

        synchronized (mLock) {
            // A fresh Object gives every token a distinct identity, even when two tokens share the
            // same cause.
            PauseToken token = new PauseToken(new Object(), cause);
            mVendedTokenGuard.put(token, new PauseTokenGuard(token));
            mVendedTokenCauses.put(token.getRawToken(), token.getCause());
            PlayerDLog.devf("Created new pause token: %s", token);
            return token;
        }
    }

    /**
     * Releases a previously vended {@link PauseToken}. This is the exact reverse of
     * {@link #requestToken(PauseCause)} and removes all traces of the given {@link PauseToken}.
     *
     * @param token A {@link PauseToken} to be released
     */
    public void releaseToken(final @Nonnull PauseToken token) {
        Preconditions.checkNotNull(token, "token");

        synchronized (mLock) {
            // Both maps are cleared unconditionally. A missing guard means this vendor no longer
            // tracks the token, for example after a second release.
            PauseTokenGuard guard = mVendedTokenGuard.remove(token);
            mVendedTokenCauses.remove(token.getRawToken());
            if (guard != null) {
                // Preventing leak detection for the given token
                guard.release();
                PlayerDLog.devf("Releasing existing pause token: %s", token);
            } else {
                PlayerDLog.devf("Could not release existing pause token (leak): %s", token);
            }
        }
    }

    /**
     * @return {@code true} if there are any {@link PauseToken}s currently tracked, {@code false} otherwise
     */
    public boolean hasAnyVendedTokens() {
        synchronized (mLock) {
            return !mVendedTokenCauses.isEmpty();
        }
    }

    /**
     * @return A collection of tracked {@link PauseCause}s
     */
    public ImmutableSet<PauseCause> getVendedTokenCauses() {
        synchronized (mLock) {
            // This returns a snapshot; tokens sharing a cause collapse to one entry.
            return ImmutableSet.copyOf(mVendedTokenCauses.values());
        }
    }

    /**
     * Tracks the life cycle of a {@link PauseToken}. It reports a leak when it is finalized
     * without having been released.
     */
    private static class PauseTokenGuard {
        // Indicates if the guard has ever been released.
        private volatile boolean mWasReleased = false;

        // Stores the caller's call stack when the guard is created.
        //
        // Note: The guard *must not* hold a strong reference to the program's token or it will
        // never be garbage collected unless released.
        private final Throwable mAllocationSite;

        public PauseTokenGuard(final PauseToken token) {
            // Only the token's text is captured, so the guard never holds the token strongly.
            // Holding it would keep the weak map entry alive forever.
            mAllocationSite = new RuntimeException(String.format(Locale.US, "PauseToken allocated here: %s", token));
        }

        /**
         * Marks the token as released. Once this method has been called no leak report
         * will be made for this guard.
         */
        public void release() {
            // Volatile because finalize runs on the finalizer thread, not the releasing thread.
            mWasReleased = true;
        }

        /**
         * Intercepts the finalization of the guard to ensure that the token has been properly released.
         */
        @Override
        @SuppressWarnings("deprecation")
        protected void finalize() throws Throwable {
            try {
                if (!mWasReleased) {
                    Throwables2.propagateIfWeakMode(mAllocationSite);
                }
            } catch (RuntimeException e) {
                // A RuntimeException from the leak check is reported here rather than escaping
                // finalize.
                UIThreadUtils.reportException(e);
            } finally {
                // The superclass finalizer always runs, even when the leak check throws.
                super.finalize();
            }
        }
    }
}
