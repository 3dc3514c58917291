package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * RoverContentFetcherPluginExecutorListener defines the listener
 * interface to be informed about plugin downloads.
 */
public interface RoverContentFetcherPluginExecutorListener {
    /**
     * The caller will be informed when the download
     * for the plugin starts.
     *
     * @param plugin The plugin being downloaded
     */
    void onDownloadStart(@Nonnull RoverContentFetcherPlugin plugin);

    /**
     * The caller will be informed when the download
     * for the plugin completes.
     *
     * @param plugin The plugin being downloaded
     * @param elapsedTime The elapsed time of the download
     */
    void onDownloadComplete(@Nonnull RoverContentFetcherPlugin plugin, @Nonnull TimeSpan elapsedTime);
}
