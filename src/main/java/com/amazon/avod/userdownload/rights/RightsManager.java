package com.amazon.avod.userdownload.rights;

import java.util.Map;

/**
 * Interface to the Rights Management System
 */
public interface RightsManager {
    /**
     * Notifies the Rights Management System that downloading was initiated for the given asin, so that the Rights Management System can consume a right
     *
     * @param asin asin of the download
     * @param eventData event-specific metadata
     */
    void consumeDownloadRight(String asin, Map<String, String> eventData);

    /**
     * Notifies the Rights Management System that content associated with the directedId was deleted, so that the Rights Management System can release all existing
     * rights for the directedId.
     * @param directedId directed id associated with the downloads
     */
    void bulkReleaseRightsForUser(String directedId);

    /**
     * Registers a callback to be invoked when a segment of the background rights release event
     * runnable has completed.
     *
     * @param releaseRightsEventCompletionListener Listener callback.
     */
    void addReleaseRightsEventCompletionListener(ReleaseRightsEventCompletionListener releaseRightsEventCompletionListener);

    /**
     * Notifies the Rights Management System that a rights release event must be dispatched.
     * @param asin specifies the asin for which rights must be released.
     * @param directedId specifies the user for which rights must be released.
     * @param contentType specifies the type of rights to be released (i.e. streaming).
     */
    void releaseRights(String asin, String directedId, String contentType);

    /**
     * Callback interface to be invoked when the rights release event segment is complete
     */
    public interface ReleaseRightsEventCompletionListener {
        /**
         * Called when a segment of the release rights event has completed.
         */
        void onReleaseRightsEventCompletion();
    }
}
