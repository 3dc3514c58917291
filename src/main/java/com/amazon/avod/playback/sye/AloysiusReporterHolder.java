/*
 * Holds one PlaybackMediaEventReporters bundle that is set after construction and handed out
 * either whole or as its ad identifier and player heuristic reporters. Every getter checks that
 * the bundle has been set and throws IllegalStateException until it is, so setMediaEventReporters
 * must run first. Calling it again replaces the bundle.
 */
package com.amazon.avod.playback.sye;

import com.amazon.avod.media.playback.reporting.aloysius.AloysiusAdIdentifierReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerHeuristicReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class AloysiusReporterHolder {
    /**
     * Null until setMediaEventReporters runs; the getters rely on that to detect early calls.
     */
    private PlaybackMediaEventReporters mMediaEventReporters;

    @Nonnull
    PlaybackMediaEventReporters getMediaEventReporters() {
        Preconditions.checkState(mMediaEventReporters != null, "calling before reporter is set");
        return mMediaEventReporters;
    }

    @Nonnull
    AloysiusAdIdentifierReporter getAdIdentifierReporter() {
        Preconditions.checkState(mMediaEventReporters != null, "calling before reporter is set");

        return mMediaEventReporters.getAloysiusAdIdentifierReporter();
    }

    @Nonnull
    AloysiusPlayerHeuristicReporter getPlayerHeuristicReporter() {
        Preconditions.checkState(mMediaEventReporters != null, "calling before reporter is set");

        return mMediaEventReporters.getAloysiusPlayerHeuristicReporter();
    }

    /**
     * Sets the media event reporters that the getters of this holder hand out.
     *
     * @param mediaEventReporters the reporters to hold; must not be null
     */
    void setMediaEventReporters(@Nonnull final PlaybackMediaEventReporters mediaEventReporters) {
        // Rejects null with a NullPointerException, so once set the field stays non-null.
        mMediaEventReporters = Preconditions.checkNotNull(mediaEventReporters, "mediaEventReporters");
    }
}
