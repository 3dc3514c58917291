package com.amazon.avod.session;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

/**
 * Interface that must be implemented by all retrievers used by
 * {@link ServiceSessionManager}.
 */
public interface SessionRetriever {
    /**
     * Gets the human-readable name of this retriever.
     * @return The name of this retriever
     */
    @Nonnull
    String name();

    /**
     * Gets the session retriever type.
     * @return The type of this retriever.
     */
    @Nonnull
    RetrieverType type();

    /**
     * Retrieves the session ID for the device, if available.
     *
     * @param callback Called when a session id has been retrieved or an error occurs.
     * @throws InterruptedException if interrupted while retrieving
     * @throws ExecutionException if the retrieval failed
     */
    void retrieveSessionId(@Nonnull SessionIdFetchingCallback callback) throws InterruptedException, ExecutionException;

    /**
     * Initialize this retriever.
     * @param applicationContext Application context
     */
    void initialize(@Nonnull final Context applicationContext);
}
