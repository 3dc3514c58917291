package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;

/**
 * Decides when a content url selector moves off the current content url after download failures.
 */
public interface ContentUrlSwitchingPolicy {

    /**
     * @param numberOfFailures How many times the download failed so far.
     * @param exception The last failure.
     * @return true if the selector should switch to another content url.
     */
    boolean shouldSwitchContentUrlOnFailure(int numberOfFailures, ContentException exception);

    /**
     * Called after the selector switched to another content url.
     */
    void onSwitchContentUrl();
}
