/*
 * Assembles the Aloysius reporters for one Sye playback session. The nested Factory caches two
 * config flags when it is built. Its create method then builds each reporter on the shared event
 * queue, using the Sye-specific playback and error reporters, and collects them in one ordered
 * list. It registers the playback reporter, and the upscaling reporter when enabled, with the
 * scheduler taken from the provider, then wraps everything in a PlaybackMediaEventReporters. The
 * outer class only forwards its arguments to the base constructor; create returns the base type
 * directly and does not call it.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.PeriodicMediaEventScheduler;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * A container class which contains all of the MediaEventReporters. 
 */
public class SyeAloysiusReporters extends PlaybackMediaEventReporters {
    /**
     * SyeAloysiusReporters Constructor
     */
    public SyeAloysiusReporters(@Nonnull final AloysiusConfig aloysiusConfig,
                                @Nonnull final List<MediaEventReporter> reporters,
                                @Nonnull final Set<MediaEventProducer> producers,
                                @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                                @Nonnull final PeriodicMediaEventScheduler periodicScheduler,
                                @Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                                @Nonnull final AloysiusInterfaceReporter aloysiusInterfaceReporter,
                                @Nonnull final AloysiusTimedTextReporter aloysiusTimedTextReporter,
                                @Nonnull final AloysiusPlaybackReporter aloysiusPlaybackReporter,
                                @Nonnull final AloysiusDiagnosticsReporter aloysiusDiagnosticsReporter,
                                @Nonnull final AloysiusInteractionReporter aloysiusInteractionReporter,
                                @Nonnull final AloysiusCustomMetadataReporter aloysiusCustomMetadataReporter,
                                @Nonnull final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter,
                                @Nonnull final AloysiusAdIdentifierReporter aloysiusAdIdentifierReporter,
                                @Nonnull final AloysiusFailoverReporter failoverReporter,
                                @Nonnull final AloysiusDeviceReporter aloysiusDeviceReporter,
                                @Nonnull final AloysiusPlayerHeuristicReporter aloysiusPlayerHeuristicReporter,
                                @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                                @Nonnull final AloysiusAcquisitionReporter aloysiusAcquisitionReporter,
                                @Nonnull final AloysiusStallEventReporter aloysiusStallEventReporter,
                                @Nonnull final AloysiusErrorEventReporter aloysiusErrorEventReporter,
                                @Nonnull final AloysiusPlayerReporter aloysiusPlayerReporter,
                                @Nullable final AloysiusUpscalingReporter aloysiusUpscalingReporter,
                                @Nonnull final AloysiusMicroTraceReporter aloysiusMicroTraceReporter) {
        // Arguments pass through in the base constructor's order. The null fills the slot where
        // create passes the viewport reporter, so an instance built here supplies no viewport
        // reporter.
        super(aloysiusConfig,
                reporters,
                producers,
                mediaEventDispatcher,
                periodicScheduler,
                aloysiusBootstrapLoader,
                aloysiusInterfaceReporter,
                aloysiusTimedTextReporter,
                aloysiusPlaybackReporter,
                aloysiusDiagnosticsReporter,
                aloysiusInteractionReporter,
                aloysiusCustomMetadataReporter,
                aloysiusCustomMetricsReporter,
                aloysiusAdIdentifierReporter,
                failoverReporter,
                aloysiusDeviceReporter,
                aloysiusPlayerHeuristicReporter,
                aloysiusContentReporter,
                aloysiusAcquisitionReporter,
                aloysiusStallEventReporter,
                aloysiusErrorEventReporter,
                aloysiusPlayerReporter,
                null,
                aloysiusUpscalingReporter,
                aloysiusMicroTraceReporter);
    }

    /**
     * This is {@code Factory} subclass of {@link PlaybackMediaEventReporters.Factory}, which will be used to construct concrete instance of reporters for Sye playback.
     */
    public static class Factory extends PlaybackMediaEventReporters.Factory {
        /**
         * Both flags are read once, when the factory is built, so later config changes do not
         * reach sessions this factory creates. shouldUseViewPortReporter combines them.
         */
        private final boolean mShouldReportSessionId = AloysiusConfig.getInstance().shouldReportSessionId();
        private final boolean mViewportReporterEnabled = AloysiusConfig.getInstance().viewportReporterEnabled();

        /**
         * The constructor for this {@code PlaybackMediaEventReporters.Factory} which it injects all of its reporters and dependencies.
         *
         * PLEASE NOTE: MY DEPENDENCIES ARE RECKONED BY DAGGER!
         */
        @Inject
        public Factory(@Nonnull final MediaEventQueue eventQueue,
                       @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                       @Nonnull final Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider,
                       @Nonnull final Set<MediaEventProducer> producers,
                       @Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                       @Nonnull final Context context,
                       @Nonnull final AloysiusDeviceReporter aloysiusDeviceReporter,
                       @Nonnull final RendererSchemeController rendererSchemeController) {
            // The base factory holds these dependencies; create reads them back through inherited
            // fields such as mEventQueue, mContext and mPeriodicSchedulerProvider.
            super(eventQueue, mediaEventDispatcher, periodicSchedulerProvider, producers, aloysiusBootstrapLoader, context, aloysiusDeviceReporter, rendererSchemeController);
        }

        /**
         * This method creates all the reporter objects needed for the users as per the dependencies @{@link AloysiusConfig} provides
         *
         * This method takes following arguments:
         * 
         * @param playbackEventTransport         {@link PlaybackEventTransport} which will be used to retrieve and send the metrics to the Aloysius.
         * @param consumptionId The {@link String} which uniquely identifies the playback session.
         * @return {@code PlaybackMediaEventReporters} PlaybackMediaEventReporters instance that contains reporters.
         */
        public PlaybackMediaEventReporters create(@Nonnull final PlaybackEventTransport playbackEventTransport,
                                                  @Nonnull final String consumptionId) {
            // A linked list keeps reporters in the order they are added. That order is custom
            // metadata, custom metrics, the optional sonar reporter, the fixed group, then
            // optional viewport and upscaling, and micro trace last.
            final List<MediaEventReporter> reporters = Lists.newLinkedList();

            // Every reporter built here writes to the same mEventQueue. The null arguments below
            // fill collaborators that are not supplied for Sye playback.
            final AloysiusInterfaceReporterImpl interfaceReporter = new AloysiusInterfaceReporterImpl(mEventQueue,
                    true);
            final AloysiusDisplayReporter displayReporter = new AloysiusDisplayReporter(mEventQueue, mContext);
            final AloysiusTimedTextReporter timedTextReporter = new AloysiusTimedTextReporter(mEventQueue);
            // The Sye subclasses take the generic playback and error reporter slots. The playback
            // reporter receives consumptionId, so produce has an id to check.
            final SyeAloysiusPlaybackReporter playbackReporter = new SyeAloysiusPlaybackReporter(mEventQueue, playbackEventTransport, consumptionId, mContext);
            // The cast picks the constructor overload that takes a state tracker, and passes none.
            final AloysiusInteractionReporter interactionReporter = new AloysiusInteractionReporter(mEventQueue, (AloysiusPlaybackStateTracker) null);
            final AloysiusDiagnosticsReporter diagnosticsReporter = new AloysiusDiagnosticsReporter(mEventQueue, null, playbackEventTransport);
            final AloysiusAudioTrackReporter audioTrackReporter = new AloysiusAudioTrackReporter(mEventQueue, playbackEventTransport);
            final SyeAloysiusErrorEventReporter errorEventReporter = new SyeAloysiusErrorEventReporter(mEventQueue, playbackEventTransport, mContext);
            final AloysiusAdIdentifierReporterImpl adIdentifierReporter = new AloysiusAdIdentifierReporterImpl(mEventQueue);
            final AloysiusFailoverReporter failoverReporter = new AloysiusFailoverReporter(mEventQueue, null);
            final AloysiusPlayerHeuristicReporter playerHeuristicReporter = new AloysiusPlayerHeuristicReporter(mEventQueue, null);
            final AloysiusContentReporter contentReporter = new AloysiusContentReporter(mEventQueue);
            final AloysiusStallEventReporter stallEventReporter = new AloysiusStallEventReporter(mEventQueue, null);
            // A separate ConsumptionIdProvider is built from the same id, so the acquisition and
            // playback reporters hold different provider instances.
            final AloysiusAcquisitionReporter acquisitionReporter = new AloysiusAcquisitionReporter(mEventQueue, null, null, new ConsumptionIdProvider(consumptionId));

            final AloysiusPlayerReporter playerReporter = new AloysiusPlayerReporter(mEventQueue, playbackEventTransport, mContext, mRendererSchemeController);

            final AloysiusCustomMetadataReporter customMetadataReporter = new AloysiusCustomMetadataReporter(mEventQueue);
            reporters.add(customMetadataReporter);

            final AloysiusCustomMetricsReporter customMetricsReporter = new AloysiusCustomMetricsReporter(mEventQueue);
            reporters.add(customMetricsReporter);

            // The sonar reporter joins the list only when config enables it. It is not passed
            // separately to the container.
            if (mAloysiusConfig.shouldAloysiusSonarNotificationReporter()) {
                final AloysiusSonarNotificationReporter aloysiusSonarNotificationReporter =
                        new AloysiusSonarNotificationReporter(mEventQueue, null, playbackEventTransport);
                reporters.add(aloysiusSonarNotificationReporter);
            }

            // Several of these are also passed individually to the container below. The display
            // and audio track reporters reach it only through this list.
            reporters.add(displayReporter);
            reporters.add(interfaceReporter);
            reporters.add(timedTextReporter);
            reporters.add(playbackReporter);
            reporters.add(interactionReporter);
            reporters.add(diagnosticsReporter);
            reporters.add(audioTrackReporter);
            reporters.add(errorEventReporter);
            reporters.add(adIdentifierReporter);
            reporters.add(failoverReporter);
            reporters.add(playerHeuristicReporter);
            reporters.add(contentReporter);
            reporters.add(stallEventReporter);
            reporters.add(acquisitionReporter);
            reporters.add(playerReporter);

            final AloysiusViewportReporter viewportinfoReporter;

            // Viewport reporting needs both cached flags. When it is off, null goes into the
            // container's viewport slot.
            if (shouldUseViewPortReporter()) {
                viewportinfoReporter = new AloysiusViewportReporter(mEventQueue, mContext, false);
                reporters.add(viewportinfoReporter);
            } else {
                viewportinfoReporter = null;
            }

            // Of the reporters built here, only the playback reporter and, when enabled, the
            // upscaling reporter are added to this scheduler as producers.
            final PeriodicMediaEventScheduler scheduler = mPeriodicSchedulerProvider.get();

            scheduler.addMediaEventProducer(playbackReporter);

            final AloysiusUpscalingReporter aloysiusUpscalingReporter;
            // When enabled, the upscaling reporter is both a list member and a scheduler producer;
            // otherwise its container slot gets null.
            if (mAloysiusConfig.upscalingReporterEnabled()) {
                aloysiusUpscalingReporter = new AloysiusUpscalingReporter(mEventQueue, mContext);
                reporters.add(aloysiusUpscalingReporter);
                scheduler.addMediaEventProducer(aloysiusUpscalingReporter);
            } else {
                aloysiusUpscalingReporter = null;
            }

            // Always built, and added last so it ends the list.
            final AloysiusMicroTraceReporter aloysiusMicroTraceReporter = new AloysiusMicroTraceReporter(mEventQueue);
            reporters.add(aloysiusMicroTraceReporter);

            // The injected producers set and device reporter come from the factory's own fields;
            // the Sye reporters fill the playback and error slots.
            return new PlaybackMediaEventReporters(mAloysiusConfig,
                    reporters,
                    mProducers,
                    mMediaEventDispatcher,
                    scheduler,
                    mAloysiusBootstrapLoader,
                    interfaceReporter,
                    timedTextReporter,
                    playbackReporter,
                    diagnosticsReporter,
                    interactionReporter,
                    customMetadataReporter,
                    customMetricsReporter,
                    adIdentifierReporter,
                    failoverReporter,
                    mAloysiusDeviceReporter,
                    playerHeuristicReporter,
                    contentReporter,
                    acquisitionReporter,
                    stallEventReporter,
                    errorEventReporter,
                    playerReporter,
                    viewportinfoReporter,
                    aloysiusUpscalingReporter,
                    aloysiusMicroTraceReporter);
        }

        /**
         * Check whether a viewport reporter should be enabled or not.
         *
         * @return true if a viewport will be reported, false otherwise.
         */
        private boolean shouldUseViewPortReporter() {
            // True only when both flags are set. For example, viewport enabled but session-id
            // reporting off gives false, and no viewport reporter is built.
            return mShouldReportSessionId && mViewportReporterEnabled;
        }
    }
}
