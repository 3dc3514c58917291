/*
 * Restarts a playback session as a teardown task. Before the content session is terminated, it
 * posts a RestartBeginEvent that carries the restart cause and describes the old and new video
 * specs. Nothing runs after termination. The new spec and the cause are fixed at construction.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.playback.session.RestartBeginEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

public class RestartPlaybackSessionTask extends BasicTeardownTask {
    private final VideoSpecification mNewVideoSpecification;
    private final PlaybackRestartEvent mCause;

    public RestartPlaybackSessionTask(@Nonnull final EventBus eventBus,
                                      @Nonnull final ExceptionCallback parentCallback,
                                      @Nonnull final PlaybackSessionResources playbackSessionResources,
                                      @Nonnull final PlaybackSessionContext playbackSessionContext,
                                      @Nonnull final VideoSpecification newVideoSpecification,
                                      @Nonnull final PlaybackRestartEvent cause) {
        // Both the new spec and the cause are required and null-checked. The remaining superclass
        // arguments are fixed for every restart.
        super(eventBus, parentCallback, playbackSessionResources, playbackSessionContext, false, null, true);
        mNewVideoSpecification = Preconditions.checkNotNull(newVideoSpecification, "newVideoSpecification");
        mCause = Preconditions.checkNotNull(cause, "cause");
    }

    @Override
    protected void executePreContentSessionTerminationTasks() throws MediaException {
        // Both a content session and a video spec must be on the context, or this throws a
        // NullPointerException before any event is posted.
        final ContentSession contentSession = Preconditions.checkNotNull(
                mPlaybackSessionContext.getContentSession(), "contentSession");
        final VideoSpecification videoSpecification = Preconditions.checkNotNull(
                mPlaybackSessionContext.getVideoSpec(), "videoSpecification");
        // While the session is already restarting, the event carries placeholder values for the
        // audio details: "unknown" for the language, codec and selection parameters, and 0 for the
        // bitrate.
        if (contentSession.isRestarting()) {
            mPlaybackSessionResources.getPlaybackEventTransport().postEvent(
                    new RestartBeginEvent(mPlaybackSessionContext.getVideoSpec(),
                            videoSpecification, "unknown", "unknown", 0, "unknown", mCause)
            );
        } else {
            // Otherwise the audio details come from the current stream selection. A null audio
            // language is reported as "unknown", and the bitrate is that of the starting audio
            // quality level.
            final StreamSelections streamSelections = contentSession.getContext().getStreamSelections();
            final StreamIndex audioStream = streamSelections.getAudioStream();
            final String audioLanguage = MoreObjects.firstNonNull(audioStream.getLanguage(), "unknown");
            mPlaybackSessionResources.getPlaybackEventTransport().postEvent(
                    new RestartBeginEvent(videoSpecification, mNewVideoSpecification, audioLanguage,
                            audioStream.getFourCC(), streamSelections.getStartAudioQualityLevel().getBitrate(),
                            streamSelections.getSelectionParams(), mCause)
            );
        }
    }

    @Override
    protected void executePostContentSessionTerminationTasks() throws MediaException {
        // no-op
    }
}
