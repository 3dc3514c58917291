/*
 * Wires QoS reporting for smooth-streaming playback in three steps. initialize builds a composite
 * QoS reporter and a standalone reporter for the session, wraps them in a
 * DefaultPlaybackEventReporter, and creates ramp-up reporters for three resolution bands.
 * bindForPlayback then attaches the playback listener, the ramp-up reporters and a peak-bitrate
 * reporter to a playback event transport. bindForContentSession attaches the content and license
 * listeners to an event dispatcher, and each listener feeds its own part of the composite
 * reporter. Both bind methods and releaseAll read fields set by initialize, so it must run first.
 */
package com.amazon.avod.qos;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.pmet.PMETEventReporter;
import com.amazon.avod.qos.listeners.ContentManagementEventListener;
import com.amazon.avod.qos.listeners.DefaultPlaybackEventReporter;
import com.amazon.avod.qos.listeners.LicenseAcquisitionEventListener;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.CompositeSmoothStreamingEventReporter;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.amazon.avod.qos.reporter.internal.StandaloneEventReporter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Produces events for smooth streaming.
 */
public class SmoothStreamingVideoPresentationEventReporter implements VideoPresentationEventReporter {

    private final QosEventReporterFactory mReporterFactory;
    private final ContentManagementEventListener mContentEventListener;
    private final LicenseAcquisitionEventListener mLicensingEventListener;
    private final PlaybackEventListener mPlaybackEventListener;
    private final PMETEventReporter mPMETEventReporter;

    /**
     * These four fields are null until initialize sets them.
     */
    private CompositeSmoothStreamingEventReporter mQosReporter;
    private StandaloneEventReporter mStandaloneEventReporter;

    private DefaultPlaybackEventReporter mPlaybackReporterView;

    private List<ResolutionRampUpTimeReporter> mResolutionRampUpTimeReporters;

    @Inject
    public SmoothStreamingVideoPresentationEventReporter(
            final QosEventReporterFactory reporterFactory,
            final MediaSystemSharedContext mediaSystemSharedContext,
            final MediaEventQueue mediaEventQueue) {
        // Builds the content and playback listeners from the shared context's app context; the
        // playback listener also takes the context's executor service.
        this(reporterFactory,
            new ContentManagementEventListener(mediaSystemSharedContext.getAppContext()),
            new LicenseAcquisitionEventListener(),
            new PlaybackEventListener(mediaSystemSharedContext.getExecutorService(), mediaSystemSharedContext.getAppContext()),
            new PMETEventReporter());
    }

    SmoothStreamingVideoPresentationEventReporter(
            @Nonnull final QosEventReporterFactory reporterFactory,
            @Nonnull final ContentManagementEventListener contentEventListener,
            @Nonnull final LicenseAcquisitionEventListener licensingEventListener,
            @Nonnull final PlaybackEventListener playbackEventListener,
            @Nonnull final PMETEventReporter pmetEventReporter) {
        // Every collaborator is null-checked here, so a missing one fails at construction rather
        // than during playback.
        mReporterFactory = Preconditions.checkNotNull(reporterFactory, "reporterFactory");
        mContentEventListener = Preconditions.checkNotNull(contentEventListener, "contentListener");
        mLicensingEventListener = Preconditions.checkNotNull(licensingEventListener, "licensingListener");
        mPlaybackEventListener = Preconditions.checkNotNull(playbackEventListener, "playbackListener");
        mPMETEventReporter = Preconditions.checkNotNull(pmetEventReporter, "pmetEventReporter");
    }

    @Override
    public void initialize(final VideoPresentation videoPresentation,
                           final String reportingSessionId) {
        final QosClientContext serviceContext =
                QosClientContext.forPlayback(reportingSessionId,
                                             videoPresentation.getSpecification(),
                                             videoPresentation.getVideoOptions().getSessionContext());
        // The composite reporter supplies separate playback, content and licensing reporters,
        // which the bind methods below use.
        mQosReporter = mReporterFactory.newQosEventReporter(serviceContext);

        // A null playback reporter fails here with NullPointerException, before any view or
        // ramp-up reporter is built.
        final PlaybackEventReporter eventReporter = Preconditions.checkNotNull(mQosReporter.getPlaybackReporter());

        mStandaloneEventReporter = mReporterFactory.newStandaloneEventReporter(reportingSessionId);
        mPlaybackReporterView = new DefaultPlaybackEventReporter(serviceContext,
                                                                 eventReporter,
                                                                 mStandaloneEventReporter);
        // The ramp-up reporters tag their metrics with this primitive session ID rather than with
        // reportingSessionId.
        final String playbackSessionId = mPlaybackReporterView.getPrimitiveSessionId();
        // Each band is tracked and released independently. One reporter unregistering, after
        // reporting or after metadata shows its band is out of reach, leaves the other two
        // running.
        mResolutionRampUpTimeReporters =
                Lists.newArrayList(
                        new ResolutionRampUpTimeReporter(VideoResolution.ResolutionBand.HD, mStandaloneEventReporter, playbackSessionId),
                        new ResolutionRampUpTimeReporter(VideoResolution.ResolutionBand.HD_1080P, mStandaloneEventReporter, playbackSessionId),
                        new ResolutionRampUpTimeReporter(VideoResolution.ResolutionBand.ULTRA_HD, mStandaloneEventReporter, playbackSessionId));
    }

    @Override
    public String getUserWatchSessionId() {
        // Delegates to the view built in initialize.
        return mPlaybackReporterView.getUserWatchSessionId();
    }

    @Override
    @Nonnull
    public com.amazon.avod.playback.PlaybackEventReporter getPlaybackReporter() {
        return mPlaybackReporterView;
    }

    /**
     * Returns the PMET reporter made by the injected constructor or passed to the package-private
     * one; this class never binds it to any events.
     */
    @Nonnull
    public PMETEventReporter getPMETEventReporter() {
        return mPMETEventReporter;
    }

    /**
     * Sets the delivery type.
     *
     * @param deliveryType The type of delivery.
     */
    public void setDeliveryType(final DeliveryType deliveryType) {
        // Forwarded to the playback listener, which bindForPlayback attaches to the transport.
        mPlaybackEventListener.setDeliveryType(deliveryType);
    }

    /**
     * Sets the audio language.
     *
     * @param audioLanguage The language.
     */
    public void setAudioLanguage(final String audioLanguage) {
        mPlaybackEventListener.setAudioLanguage(audioLanguage);
    }

    /**
     * Binds a playback event transport to this reporter, which will generate playback events.
     *
     * @param playbackEventTransport Acquired event transport for playback.
     */
    public void bindForPlayback(final PlaybackEventTransport playbackEventTransport) {
        // Calling this before initialize throws NullPointerException, because mQosReporter and the
        // ramp-up list are still null.
        mPlaybackEventListener.bind(playbackEventTransport,
                                    mQosReporter.getPlaybackReporter());

        for (final ResolutionRampUpTimeReporter rampUpReporter : mResolutionRampUpTimeReporters) {
            rampUpReporter.bind(playbackEventTransport);
        }

        // Its constructor receives the transport, and this class keeps no reference to it.
        new PeakBitrateReachedEventReporter(playbackEventTransport,
                mStandaloneEventReporter,
                mPlaybackReporterView.getPrimitiveSessionId());
    }

    /**
     * Binds an event dispatcher for a content session.
     *
     * @param eventDispatcher The event dispatcher to use for the content session.
     */
    public void bindForContentSession(final EventDispatcher eventDispatcher) {
        // The content and license listeners each report into their own part of the composite
        // reporter.
        mContentEventListener.bind(eventDispatcher, mQosReporter.getContentReporter());
        mLicensingEventListener.bind(eventDispatcher, mQosReporter.getLicensingReporter());
    }

    /**
     * Stops reporting all events. Will not report any additional events after this has been called.
     */
    public void releaseAll() {
        // The listener releases run first. The ramp-up loop then throws NullPointerException if
        // initialize never ran, because the list is still null.
        mContentEventListener.release();
        mLicensingEventListener.release();
        mPlaybackEventListener.release();
        for (final ResolutionRampUpTimeReporter rampUpReporter : mResolutionRampUpTimeReporters) {
            rampUpReporter.release();
        }
    }
}
