package com.amazon.avod.session;

import javax.annotation.Nullable;

/**
 * Callback for retrieving the session id asynchronously.
 */
public interface SessionIdFetchingCallback {
    /**
     * Method to be called when the session id has been retrieved.
     *
     * @param sessionId  The id of the session retrieved, as a string.
     *                   May be null if a session id could not be retrieved.
     */
    void onSessionIdFetched(@Nullable String sessionId);

    /**
     * Called when the session id could not be fetched asynchronously.
     */
    void onSessionIdFetchError();
}
