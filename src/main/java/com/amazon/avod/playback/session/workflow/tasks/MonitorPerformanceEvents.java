/*
 * Keeps the content session's playback performance report current while the task is active.
 * execute subscribes this object on the playback event transport and returns without signalling
 * completion. Each PlaybackPerformanceEvent then overwrites the report, and executeAbort
 * unsubscribes. Reports are stored only when the content session's effective type is STREAMING.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.playback.event.playback.PlaybackPerformanceEvent;
import com.amazon.avod.playback.session.PlaybackSession;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * Task that will monitor {@link PlaybackPerformanceEvent} and update the {@link ContentSession} with
 * the playback performance report in the event.
 */
public class MonitorPerformanceEvents extends AsyncResponseBasedTask {

    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;
    private final AVODServiceConfig mAVODServiceConfig;

    public MonitorPerformanceEvents(@Nonnull final PlaybackSession playbackSession,
                                    @Nonnull final EventBus eventBus,
                                    @Nonnull final ExceptionCallback exceptionCallback) {
        this(playbackSession, eventBus, AVODServiceConfig.getInstance(), exceptionCallback);
    }

    /**
     * Resources and context are taken from the session without null checks. The caller supplies
     * the config, and the public constructor uses the shared instance.
     */
    MonitorPerformanceEvents(@Nonnull final PlaybackSession playbackSession,
                             @Nonnull final EventBus eventBus,
                             @Nonnull final AVODServiceConfig avodServiceConfig,
                             @Nonnull final ExceptionCallback exceptionCallback) {
        super(eventBus,
              exceptionCallback,
              playbackSession.getResources().getMediaEventReporters().getAloysiusCustomMetricsReporter());
        mPlaybackSessionResources = playbackSession.getResources();
        mPlaybackSessionContext = playbackSession.getContext();
        mAVODServiceConfig = avodServiceConfig;
    }

    @Override
    public void execute() throws MediaException {
        // A null transport throws NullPointerException, which run does not catch as a
        // MediaException.
        Preconditions.checkNotNull(mPlaybackSessionResources.getPlaybackEventTransport(), "playbackEventTransport")
                .registerEventBusHandler(this);
    }

    @Subscribe
    public void onPlaybackPerformanceEvent(final PlaybackPerformanceEvent playbackPerformanceEvent){
        final ContentSession contentSession = mPlaybackSessionContext.getContentSession();
        // A null content session throws IllegalStateException from inside the handler.
        Preconditions.checkState(contentSession != null);

        // A session with no context, or one of any other type such as a download, leaves the
        // report unchanged.
        if (contentSession.getContext() != null
                && contentSession.getContext().getEffectiveSessionType() == ContentSessionType.STREAMING) {
            contentSession.setPlaybackPerformanceReport(playbackPerformanceEvent.getPlaybackPerformanceReport());
        }
    }

    @Override
    public void executeAbort() {
        mPlaybackSessionResources.getPlaybackEventTransport().unregisterEventBusHandler(this);
    }
}
