/*
 * Session retriever that needs no setup and answers every request at once, on the calling thread,
 * with a null session id.
 */
package com.amazon.avod.session;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Do-nothing session id retriever. Always reports a null session id.
 */
public class NoopSessionRetriever implements SessionRetriever {
    public static final String NAME = "NONE";

    @Nonnull
    @Override
    public String name() {
        return NAME;
    }

    @Nonnull
    @Override
    public RetrieverType type() {
        return RetrieverType.NO_OP;
    }

    @Nullable
    @Override
    public void retrieveSessionId(@Nonnull final SessionIdFetchingCallback callback) throws InterruptedException, ExecutionException {
        // Reports success with null rather than calling onSessionIdFetchError, so a callback that
        // stores the result, such as the session manager, replaces any cached id with null.
        callback.onSessionIdFetched(null);
    }

    @Override
    public void initialize(@Nonnull final Context applicationContext) {
        // no-op
    }
}
