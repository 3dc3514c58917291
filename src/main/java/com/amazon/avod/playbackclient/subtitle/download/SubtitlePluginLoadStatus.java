package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Status record of Subtitle specific plugin load.
 */
public class SubtitlePluginLoadStatus {

    private final PluginLoadStatus mPluginLoadStatus;
    private final SubtitlePluginLog mPluginLog;

    /**
     * Constructor.
     *
     * @param pluginLoadStatus Status of plugin load.
     * @param subtitlePluginLog {@link SubtitlePluginLog} object containing a variety of information about that we need to
     *                                                  log regarding this plugin load.
     */
    public SubtitlePluginLoadStatus(@Nonnull final PluginLoadStatus pluginLoadStatus, @Nonnull final SubtitlePluginLog subtitlePluginLog) {
        // Both arguments are required; a null for either throws NullPointerException at
        // construction.
        this.mPluginLoadStatus = Preconditions.checkNotNull(pluginLoadStatus, "Plugin load status cannot be null");
        this.mPluginLog = Preconditions.checkNotNull(subtitlePluginLog, "Plugin log cannot be null");
    }

    /**
     * Returns the general status of the plugin load.
     *
     * @return status of the plugin load
     */
    @Nonnull
    public PluginLoadStatus getLoadingStatus() {
        return mPluginLoadStatus;
    }

    /**
     * Serializes the {@link SubtitlePluginLog} object into the format it is sent to metrics.
     *
     * @return Plugin log as formatted string.
     */
    @Nullable
    public String getPluginLog() {
        // The log is serialized again on every call and the result is not cached. It may return
        // null, so callers must check for it before sending metrics.
        return SubtitlePluginLogSerializer.serialize(mPluginLog);
    }
}
