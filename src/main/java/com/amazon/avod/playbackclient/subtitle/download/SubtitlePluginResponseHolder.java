/*
 * Links the plugin load status from PluginResponseHolder to a subtitle log that is filled in step
 * by step through the builder exposed by getSubtitleLogBuilder. Each result call builds a new
 * SubtitlePluginLog from the builder's current state and pairs it with the in-progress or finished
 * status.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginResponseHolder;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class SubtitlePluginResponseHolder extends PluginResponseHolder {

    private final SubtitlePluginLog.Builder mSubtitleLogBuilder;

    public SubtitlePluginResponseHolder() {
        this(SubtitlePluginLog.newBuilder());
    }

    SubtitlePluginResponseHolder(@Nonnull final SubtitlePluginLog.Builder subtitleLogBuilder) {
        mSubtitleLogBuilder = Preconditions.checkNotNull(subtitleLogBuilder, "SubtitlePluginLog.Builder cannot be null");
    }

    @Nonnull
    public SubtitlePluginLog.Builder getSubtitleLogBuilder() {
        return mSubtitleLogBuilder;
    }

    @Nonnull
    public SubtitlePluginLoadStatus getInProgressResult() {
        return getResult(deriveInProgressResult());
    }

    @Nonnull
    public SubtitlePluginLoadStatus getFinishedResult() {
        return getResult(deriveFinishedResult());
    }

    private SubtitlePluginLoadStatus getResult(final PluginLoadStatus loadStatus) {
        // build() runs the SubtitlePluginLog constructor checks. It throws unless withAsin,
        // withPresetActionStatus and withUrlActionStatus have already been called, because the
        // default durations of -1 fail the non-negative check. The builder is not reset, so later
        // calls see any data added in the meantime.
        return new SubtitlePluginLoadStatus(loadStatus, mSubtitleLogBuilder.build());
    }
}
