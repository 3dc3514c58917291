package com.amazon.avod.userdownload.rights;

import java.util.Map;

/**
 * Implementation of a RightsManager that does nothing.  This is intended to fulfill dependency
 * injection requirements without introducing null checks or Optional to classes that
 * fully rely on the RightsManager for their operation.
 */
public class NoOpRightsManager implements RightsManager {
    /**
     * The right is neither consumed nor refused, and eventData is ignored.
     */
    @Override
    public void consumeDownloadRight(final String asin, final Map<String, String> eventData) {
        // Do nothing.  See javadoc.
    }

    @Override
    public void bulkReleaseRightsForUser(final String directedId) {
        // Do nothing.  See javadoc.
    }

    /**
     * The listener is dropped, so onReleaseRightsEventCompletion is never called here. A caller
     * that waits on it would wait forever.
     */
    @Override
    public void addReleaseRightsEventCompletionListener(
            ReleaseRightsEventCompletionListener releaseRightsEventCompletionListener) {
        // Do nothing.  See javadoc.
    }

    @Override
    public void releaseRights(String asin, String directedId, String contentType) {
        // Do nothing.  See javadoc.
    }
}
