package com.amazon.avod.media.downloadservice;

import android.net.Uri;

import javax.annotation.Nonnull;

/**
 * Callback to save an HTTP response.
 */
public interface DownloadCallback extends SaveCallback {

    /**
     * Called when a redirect occurs.
     */
    default void onDownloadRedirected(@Nonnull final Uri redirectedUrl) {
        // do nothing by default
    }
}
