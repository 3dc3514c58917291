/*
 * Collects three facts about a server-inserted ad session from subscribed events: whether the
 * manifest has stitched ads, whether an aux cache key exists, and whether the ad plan has any
 * breaks. Once all three are known and reporting is enabled, each further event runs a check. The
 * check reports a mismatch when the ad plan disagrees with either of the other two facts. It also
 * reports a metadata string describing the combination to the playback reporter, the pmet reporter
 * and, if present, the diagnostics reporter.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.content.event.AuxCacheKeyEvent;
import com.amazon.avod.content.event.ManifestFetchedEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.event.AdPlanFetchedEvent;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.ServerInsertedStreamPmetMetrics;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports PlaybackEvents regarding VAST errors
 */
public class VastReporter {
    private static final String TYPE_SSAI = "ssai";
    private static final String ADS_ENABLED = "ads_enabled";
    private static final String ADS_DISABLED = "ads_disabled";
    private static final String AUX_ENABLED = "aux_key_enabled";
    private static final String AUX_DISABLED = "aux_key_disabled";
    private static final String MANIFEST_STITCHED = "manifest_stitched";
    private static final String MANIFEST_UNSTITCHED = "manifest_unstitched";

    /**
     * When false, events still update the three flags but nothing is reported.
     */
    private final boolean mIsVastReportingEnabled;

    private final PlaybackEventReporter mReporter;

    @Nullable
    private final AloysiusDiagnosticsReporter mAloysiusDiagnosticsReporter;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    /**
     * Each of these three flags stays null until its event arrives; null means unknown, not false.
     */
    private Boolean mHasStitchedManifest;
    private Boolean mHasAdPlan;
    private Boolean mHasAuxKey;

    /**
     * @param isReportingEnabled True to report VAST events, false otherwise
     * @param reporter The PlaybackEventReporter with which the Vast events will be posted
     * @param aloysiusDiagnosticsReporter Reporter for diagnostic information
     * @param pmetMetricReporter The pmet metric reporter
     */
    public VastReporter(final boolean isReportingEnabled,
            @Nonnull final PlaybackEventReporter reporter,
            @Nullable final AloysiusDiagnosticsReporter aloysiusDiagnosticsReporter,
            @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter) {
        mIsVastReportingEnabled = isReportingEnabled;
        mReporter = Preconditions.checkNotNull(reporter, "reporter");
        mAloysiusDiagnosticsReporter = aloysiusDiagnosticsReporter;
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "PmetMetricReporter");
    }

    /**
     * Handles a {@code ManifestFetchedEvent}
     *
     * @param event The event object
     */
    @Subscribe
    public void handleManifestFetchedEvent(@Nonnull final ManifestFetchedEvent event) {
        // Every event sets or overwrites a flag and then rechecks, so a repeat event after all
        // three are known reports again.
        mHasStitchedManifest = event.getManifest().hasStitchedAds();
        checkVastState();
    }

    /**
     * Handles an {@code AuxCacheKeyEvent}
     *
     * @param event The event object
     */
    @Subscribe
    public void handleAuxCacheKeyEvent(@Nonnull final AuxCacheKeyEvent event) {
        mHasAuxKey = event.hasAuxCacheKey();
        checkVastState();
    }

    /**
     * Handles an {@code AdPlanFetchedEvent}
     *
     * @param event The event object
     */
    @Subscribe
    public void handleAdPlanFetchedEvent(@Nonnull final AdPlanFetchedEvent event) {
        // An ad plan with no breaks counts as having no ads.
        mHasAdPlan = !event.getAdPlan().getBreaks().isEmpty();
        checkVastState();
    }

    private void checkVastState() {
        // Nothing is reported until all three flags are set.
        if (mHasAdPlan == null || mHasStitchedManifest == null || mHasAuxKey == null
                || !mIsVastReportingEnabled) {
            return;
        }

        // Check for a mismatch among the fetched events
        if (!mHasAdPlan.equals(mHasStitchedManifest) || !mHasAdPlan.equals(mHasAuxKey)) {
            mReporter.reportError("ServerInsertedAdMismatch", "VastMismatch", null);
            mPmetMetricReporter.reportServerInsertedStreamMetrics(ServerInsertedStreamPmetMetrics.VAST_MISMATCH);
            if (mAloysiusDiagnosticsReporter != null) {
                mAloysiusDiagnosticsReporter.handleDiagnosticsEvent(new AloysiusDiagnosticEvent("VastMismatch", "VastMismatch", AloysiusDiagnosticsState.Discrete));
            }
        }

        // Create a string to describe the type of server inserted ads being used
        final String adSessionData =
                String.format(Locale.US, "%s_%s_%s_%s", TYPE_SSAI,
                        mHasAdPlan ? ADS_ENABLED : ADS_DISABLED,
                        mHasAuxKey ? AUX_ENABLED : AUX_DISABLED,
                        mHasStitchedManifest ? MANIFEST_STITCHED : MANIFEST_UNSTITCHED);

        // Reported whether or not a mismatch was found; the three true flags give
        // "ssai_ads_enabled_aux_key_enabled_manifest_stitched".
        mReporter.reportMetric("AdEvent", "AdSessionMetaData", null, adSessionData, null);
        mPmetMetricReporter.reportServerInsertedStreamMetrics(ServerInsertedStreamPmetMetrics.SSAI);

        // The diagnostics reporter is optional, so it is used only when one was given.
        if (mAloysiusDiagnosticsReporter != null) {
            mAloysiusDiagnosticsReporter.handleDiagnosticsEvent(new AloysiusDiagnosticEvent("AdSessionMetadata", adSessionData, AloysiusDiagnosticsState.Discrete));
        }

    }
}
