/*
 * Forwards the session context's data source to the lifecycle event handler's onPrepared, as a
 * single synchronous step with no event to wait for.
 */
package com.amazon.avod.playback.session.workflow.tasks;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import javax.annotation.Nonnull;

/**
 * This task calls {@code onPrepared} on the video player lifecycle event handler with the data source
 * of the playback session context.
 */
public class MainPlayerTriggeredOnPrepared extends SimpleTask {

    private final PlaybackSessionResources mPlaybackSessionResources;
    private final PlaybackSessionContext mPlaybackSessionContext;

    public MainPlayerTriggeredOnPrepared(@Nonnull final EventBus eventBus,
                                         @Nonnull final ExceptionCallback exceptionCallback,
                                         @Nonnull final PlaybackSessionResources playbackSessionResources,
                                         @Nonnull final PlaybackSessionContext playbackSessionContext){
        // The metrics reporter is read from playbackSessionResources in the super call, so a null
        // argument fails there with a bare NullPointerException before the named check below runs.
        super(eventBus, exceptionCallback, playbackSessionResources.getMediaEventReporters().getAloysiusCustomMetricsReporter());
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
    }

    @Override
    protected void execute() throws MediaException {
        PlayerDLog.logf("MainPlayerTriggeredOnPrepared calling onPrepared");
        // The data source is passed on exactly as returned, without a null check, and the
        // lifecycle handler is looked up on each call.
        mPlaybackSessionResources.getVideoPlayerLifecyleEventHandler().onPrepared(mPlaybackSessionContext.getDataSource());
    }

}
