/*
 * The executor calls onDownloadStart for every plugin when start is called, and onDownloadComplete
 * after a plugin's action chain finishes.
 */
package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Listener for {@link com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor}
 */
public interface ContentFetcherPluginExecutorListener {
    void onDownloadStart(@Nonnull final ContentFetcherPlugin plugin);

    /**
     * downloadedTime is TimeSpan.ZERO when the plugin was already complete.
     */
    void onDownloadComplete(@Nonnull final ContentFetcherPlugin plugin, @Nonnull final TimeSpan downloadedTime);
}
