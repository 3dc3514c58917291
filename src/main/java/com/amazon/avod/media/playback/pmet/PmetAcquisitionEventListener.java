/*
 * Turns content-acquisition events from the event bus into PMET timer and quality metrics for live
 * playback. initialize registers this listener with the bus so its two @Subscribe handlers can
 * receive fragment-download and new-content events, and terminate unregisters the same instance.
 * Three flags are read once from the reporting config at construction and decide which metrics are
 * sent. Each handler converts nanosecond timings to milliseconds and passes them, with the CDN
 * name, origin and title id, to the shared metric reporter.
 */
package com.amazon.avod.media.playback.pmet;

import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.FragmentInformationHolder;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.acquisition.events.NewContentDownloadedEvent;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetric;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.PlaybackPmetReportingConfig;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A PmetAcquisitionEventListener receives a {@link ContentEventFragmentDownloaded} and reports
 * the fragment time to first byte and fragment quality to PMET. It also receives a {@link NewContentDownloadedEvent} and
 * reports the manifest downloaded latency/total time to PMET. Both events are reported only for
 * live content.
 */
public class PmetAcquisitionEventListener implements MediaEventReporter {

    @Nonnull private final ContentManagementEventBus mEventBus;
    @Nonnull private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    /**
     * TimeUnit.toMillis truncates rather than rounds, so 1,999,999 ns is reported as 1 ms.
     */
    private final TimeUnit mNanoConverter = TimeUnit.NANOSECONDS;

    // Flags to determine if we want to report each metric
    private final boolean mIsFragmentQualityPmetReportingEnabled;
    /**
     * These flags are snapshots taken in the constructor, so changing the config afterwards does
     * not affect an existing listener.
     */
    private final boolean mIsFragmentDownloadPmetReportingEnabled;
    private final boolean mIsManifestDownloadPmetReportingEnabled;

    // Constant name for a total download time metric. This metric will be reported as a sub
    // metric of MANIFEST_DOWNLOAD.
    private static final String TOTAL_DOWNLOAD_TIME_METRIC = "Total";

    public PmetAcquisitionEventListener(@Nonnull final ContentManagementEventBus eventBus) {
        // Uses the process-wide reporter and config instances; the package-private constructor
        // takes both as parameters instead.
        this(eventBus, PlaybackPmetMetricReporter.getInstance(), PlaybackPmetReportingConfig.getInstance());
    }

    /* package */ PmetAcquisitionEventListener(@Nonnull final ContentManagementEventBus eventBus,
                                               @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
                                               @Nonnull final PlaybackPmetReportingConfig playbackPmetReportingConfig) {
        // A null argument fails here with a NullPointerException naming the parameter, instead of
        // later inside a handler.
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");

        // The config is only read for its three flags and is not stored, so it is checked
        // separately.
        Preconditions.checkNotNull(playbackPmetReportingConfig, "playbackPmetReportingConfig");
        mIsFragmentDownloadPmetReportingEnabled = playbackPmetReportingConfig.isFragmentDownloadPmetReportingEnabled();
        mIsFragmentQualityPmetReportingEnabled = playbackPmetReportingConfig.isFragmentQualityPmetReportingEnabled();
        mIsManifestDownloadPmetReportingEnabled = playbackPmetReportingConfig.isManifestDownloadPmetReportingEnabled();
    }

    /**
     * Initializes the class by registering the ContentManagementEventBusHandler
     */
    @Override
    public void initialize() {
        // Pairs with terminate, which unregisters this same instance.
        mEventBus.registerEventBusHandler(this);
    }

    /**
     * Terminates the class by unregistering the ContentManagementEventBusHandler
     */
    @Override
    public void terminate() {
        mEventBus.unregisterEventBusHandler(this);
    }

    /**
     * Handles the EventBus event for fragment downloaded
     */
    @Subscribe
    public void handleFragmentDownloadedEvent(final ContentEventFragmentDownloaded event) {
        final FragmentInformationHolder fragmentInformationHolder = event.getFragmentInformationHolder();
        // The content URL supplies CDN name and origin, so fragments without one are skipped.
        // Non-live content and fragments that are neither audio nor video are also dropped, all
        // before any reporting flag is consulted.
        if (fragmentInformationHolder.getContentUrl() == null
                || !ContentType.isLive(event.getContentType())
                || !(fragmentInformationHolder.isAudio() || fragmentInformationHolder.isVideo())) {
            return;
        }

        final String cdnName = fragmentInformationHolder.getContentUrl().getCdnName();
        final String origin = fragmentInformationHolder.getContentUrl().getOrigin();

        // Report fragment download latency
        if (mIsFragmentDownloadPmetReportingEnabled) {
            final StreamType streamType = fragmentInformationHolder.getStreamType();
            // For example, a time to first byte of 250,000,000 ns is reported as 250 ms.
            final long timeToTheFirstByteInMilliseconds = mNanoConverter.toMillis(event.getTimeToTheFirstByteInNanos());
            // Rapid-recap requests get their own pivot so their latencies are kept apart from
            // ordinary live fragments.
            final ContentTypePivot contentTypePivot = event.isRapidRecapRequested() ? ContentTypePivot.RECAP : ContentTypePivot.LIVE;
            // The stream type name is the sub-metric, so audio and video latencies are reported
            // under separate names.
            mPlaybackPmetMetricReporter.reportTimerMetric(PlaybackPmetMetric.FRAGMENT_DOWNLOAD,
                                                          streamType.name(),
                                                          timeToTheFirstByteInMilliseconds,
                                                          contentTypePivot,
                                                          cdnName,
                                                          origin,
                                                          event.getTitleId());
        }

        // Audio fragments that passed the filter above report latency but never quality.
        if (mIsFragmentQualityPmetReportingEnabled && fragmentInformationHolder.isVideo()) {
            // Width, height and display aspect ratio are reduced to a resolution band rather than
            // reported as raw dimensions.
            final VideoResolution.ResolutionBand band =
                    VideoResolution.getResolutionBand(fragmentInformationHolder.getWidth(),
                                                      fragmentInformationHolder.getHeight(),
                                                      fragmentInformationHolder.getDisplayAspectRatio());
            mPlaybackPmetMetricReporter.reportLivePlaybackFragmentQuality(band, cdnName, origin, event.getTitleId());
        }
    }

    /**
     * Handles the EventBus event for new content downloaded
     */
    @Subscribe
    public void handleNewContentDownloadedEvent(final NewContentDownloadedEvent event) {
        // Only manifest events must be handled
        if (!mIsManifestDownloadPmetReportingEnabled
                || !isManifestUrl(event.getContentUrl().getUrl())
                || !ContentType.isLive(event.getContentType())) {
            // The flag is tested first, so when manifest reporting is off the event's URL is never
            // inspected.
            return;
        }

        final DownloadStatistics downloadStatistics = event.getDownloadStatistics();
        final String cdnName = event.getContentUrl().getCdnName();
        final String origin = event.getContentUrl().getOrigin();

        // Report manifest download latency
        final long latencyInMilliseconds = mNanoConverter.toMillis(downloadStatistics.getLatencyInNanos());
        // Latency goes under MANIFEST_DOWNLOAD with a null sub-metric, and the pivot is always
        // LIVE here; recap is not distinguished for manifests.
        mPlaybackPmetMetricReporter.reportTimerMetric(PlaybackPmetMetric.MANIFEST_DOWNLOAD,
                                                      null,
                                                      latencyInMilliseconds,
                                                      ContentTypePivot.LIVE,
                                                      cdnName,
                                                      origin,
                                                      event.getTitleId());

        // Report manifest total download time
        final long totalTimeInMillis = mNanoConverter.toMillis(downloadStatistics.getTotalTimeInNanos());
        // A second timer under the same metric, told apart by the Total sub-metric. For example,
        // 40 ms latency and 120 ms total time produce two data points for one download.
        mPlaybackPmetMetricReporter.reportTimerMetric(PlaybackPmetMetric.MANIFEST_DOWNLOAD,
                                                      TOTAL_DOWNLOAD_TIME_METRIC,
                                                      totalTimeInMillis,
                                                      ContentTypePivot.LIVE,
                                                      cdnName,
                                                      origin,
                                                      event.getTitleId());
    }

    // A DASH (.mpd) or Smooth Streaming (.ism) manifest, with or without a query string
    private boolean isManifestUrl(final String downloadedUrl) {
        // Matching is case-sensitive and purely textual. For example, ".../channel.mpd?t=5"
        // matches through contains, while ".../channel.ism/Manifest" matches none of the four
        // tests and is ignored.
        return downloadedUrl.endsWith(".mpd")
                || downloadedUrl.contains(".mpd?")
                || downloadedUrl.endsWith(".ism")
                || downloadedUrl.contains(".ism?");
    }
}
