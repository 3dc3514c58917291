/*
 * Reports Sye live playback to Aloysius by reusing AloysiusPlaybackReporter with fixed
 * collaborators and overriding how playback start is recorded and when periodic updates are
 * queued. A SyePlaybackStartEvent moves the shared state tracker to main start, sets
 * mPlaybackStarted, and queues a Context event followed by a Start event. produce queues an Update
 * only after that. The factory adds this reporter to the periodic scheduler as a producer.
 * Bitstream events skip event building and go straight onto the queue. The handlers and produce
 * are synchronized on the reporter, so a start and a periodic update never interleave.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.playback.sye.events.BitstreamEvent;
import com.amazon.avod.playback.sye.events.SyePlaybackStartEvent;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * A MediaEventReporter used to send Sye player event to Aloysius.
 */
public class SyeAloysiusPlaybackReporter extends AloysiusPlaybackReporter {

    /**
     * Passes null for the base constructor's second and fourth arguments, and a
     * ConsumptionIdProvider built from the given id. Each instance gets a new state tracker; the
     * ads, service-config and device-fulfillment collaborators are shared singletons.
     */
    public SyeAloysiusPlaybackReporter(@Nonnull final MediaEventQueue eventQueue,
                                       @Nonnull final PlaybackEventTransport playbackEventTransport,
                                       @Nonnull final String consumptionId,
                                       @Nonnull final Context context) {
        super(eventQueue, null, playbackEventTransport,
                null, new ConsumptionIdProvider(consumptionId),
                true, new AloysiusPlaybackStateTracker(),
                AdsConfig.getInstance(), AVODServiceConfig.getInstance(), AloysiusDeviceFulfillmentReporter.INSTANCE,
                context);
    }

    /**
     * Handles SyePlaybackStartEvent {@see com.amazon.avod.playback.sye.events.SyePlaybackStartEvent}
     * @param syePlaybackStartEvent the Sye playback start event
     */
    @Override
    public synchronized void handleSyePlaybackStartEvent(final SyePlaybackStartEvent syePlaybackStartEvent) {
        // produce queues updates only while the tracker reports MainPlaying, so the start action
        // has to reach the tracker here.
        mAloysiusPlaybackStateTracker.trigger(AloysiusPlaybackStateTracker.ActionType.MainStart);
        // Without this flag produce never sends Update events, even if the tracker already reports
        // MainPlaying.
        mPlaybackStarted = true;

        // Content context
        addMediaEvent(createMediaEvent(PlaybackMediaEvent.Action.Context,
                PlaybackMediaEvent.ContentContext.Feature, syePlaybackStartEvent.getEventTimeStamp()), mMediaEventContext);

        // The Context event is queued before Start, so it comes first in the queue; both carry the
        // start event's timestamp.
        PlayerDLog.devf("PlaybackEvent : sending switch event during switch");
        addMediaEvent(createMediaEvent(PlaybackMediaEvent.Action.Start,
                PlaybackMediaEvent.ContentContext.Feature, syePlaybackStartEvent.getEventTimeStamp()), mMediaEventContext);
        PlayerDLog.devf("PlaybackEvent : ResumeEvent sending main player start event");
    }

    /**
     * Handles Bitstream event {@see com.amazon.avod.playback.sye.events.BitstreamEvent}
     * by adding it to the media event queue.
     * @param bitstreamEvent the bitstream event
     */
    @Subscribe
    public synchronized void handleBitstreamEvent(final BitstreamEvent bitstreamEvent) {
        // Added to the queue as it is, without createMediaEvent or the media event context.
        mMediaEventQueue.add(bitstreamEvent);
    }

    /**
     * Sends an update event while the main content is playing.
     */
    @Override
    public synchronized void produce() {
        // All three conditions must hold. For example, before any start event, with no consumption
        // id, or once the tracker leaves MainPlaying, a call does nothing.
        if (mPlaybackStarted && mConsumptionIdProvider.getConsumptionId() != null && mAloysiusPlaybackStateTracker.getPlayerCurrentState() == AloysiusPlaybackStateTracker.PlaybackState.MainPlaying) {
            // Passes null as the timestamp, where the start events pass the incoming event's own
            // timestamp.
            addMediaEvent(createMediaEvent(PlaybackMediaEvent.Action.Update, PlaybackMediaEvent.ContentContext.Feature, null), mMediaEventContext);
            PlayerDLog.devf("PlaybackEvent : sending Update event while playing");
        }
    }
}
