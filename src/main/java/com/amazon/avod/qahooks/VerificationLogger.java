/*
 * Sends a QA log whenever a player's buffering starts or ends, tagged with the title id and buffer
 * event type. initialize must run before any buffer callback, because both handlers read the
 * stored video specification; buffering progress is ignored.
 */
package com.amazon.avod.qahooks;

import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Verification Logger used for collecting verification data on each test case.
 */
public class VerificationLogger implements PlaybackSessionBufferEventListener {
    /**
     * Set only by initialize; both buffering handlers read it on every event.
     */
    VideoSpecification mVideoSpec;

    /**
     * Initializes the PlaybackSessionEventListener
     * @param presentation A presentation of this video for a player.
     */
    public void initialize(@Nonnull final VideoPresentation presentation) {
        Preconditions.checkNotNull(presentation, "presentation parameter cannot be null.");
        // Checking the specification here lets the handlers read the title id without null checks
        // of their own.
        mVideoSpec = Preconditions.checkNotNull(presentation.getSpecification(),
                "video specification in presentation cannot be null.");

        // Registering comes last, after mVideoSpec is assigned, so no callback can arrive before
        // the specification is available.
        presentation.getPlayer().addListener(this);
    }

    /**
     * Progress is not logged; only buffering start and end become QA events.
     */
    @Override
    public void onBufferProgress(final float percentDownloaded) {
    }

    @Override
    public void onBufferStart(@Nonnull final PlaybackBufferEventType eventType, @Nonnull final PlaybackEventContext context,
            @Nullable final BufferingAnalysis analysis) {
        // The same title id fills both the ASIN and TITLE_ID metrics, and name() logs the enum
        // constant's name.
        QALog.newQALog(PlaybackQAEvent.BUFFERING_STARTED)
                .addMetric(PlaybackQAMetric.ASIN, mVideoSpec.getTitleId())
                .addMetric(PlaybackQAMetric.TITLE_ID, mVideoSpec.getTitleId())
                .addMetric(PlaybackQAMetric.BUFFER_EVENT_TYPE, eventType.name())
                .send();
    }

    @Override
    public void onBufferEnd(final PlaybackBufferEventType eventType, final PlaybackEventContext context) {
        QALog.newQALog(PlaybackQAEvent.BUFFERING_ENDED)
                .addMetric(PlaybackQAMetric.ASIN, mVideoSpec.getTitleId())
                .addMetric(PlaybackQAMetric.TITLE_ID, mVideoSpec.getTitleId())
                .addMetric(PlaybackQAMetric.BUFFER_EVENT_TYPE, eventType.name())
                .send();
    }
}
