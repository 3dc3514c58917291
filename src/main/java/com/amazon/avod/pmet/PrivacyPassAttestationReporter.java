package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.metrics.pmet.util.Separator;
import com.amazon.avod.perf.DurationMetric;
import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public class PrivacyPassAttestationReporter {

    @Nonnull
    public static PrivacyPassAttestationReporter getInstance() {
        // One shared instance, created on the first call via the holder class.
        return PrivacyPassAttestationReporter.SingletonHolder.INSTANCE;
    }
    /**
     * Report a counter for a successful or unsuccessful attestation call.
     *
     * @param privacyPassAttestationMetrics Metrics to decipher if the attestation attempt was successful or unsuccessful.
     * @param pivot ContentTypePivot to report whether the playback context is Downloads or not.
     */
    public void reportPrivacyPassAttestationMetrics(@Nonnull final PrivacyPassAttestationMetrics privacyPassAttestationMetrics,
                                                    @Nonnull final ContentTypePivot pivot) {
        Preconditions.checkNotNull(privacyPassAttestationMetrics, "privacyPassAttestationMetrics");
        Preconditions.checkNotNull(pivot, "contentType");

        // The counter name is PRIVACYPASS_DEVICE_ATTESTATION, then a colon, then the metric's
        // string. The content type goes in as the value parameter.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PRIVACYPASS_DEVICE_ATTESTATION)
                .addNameParameters(
                        ImmutableList.of(Separator.COLON, privacyPassAttestationMetrics))
                .addValueParameter(pivot)
                .report();
    }

    /**
     * Report number of times we either had a successful or unsuccessful attempt of Privacy Pass Attestation.
     *
     * @param privacyPassAttestationMetrics Metrics to decipher if the attestation attempt was successful or unsuccessful via the scenario of the API called for.
     * @param pivot ContentTypePivot to report whether the playback context is Downloads or not.
     * @param incrementValue The total number of attestations performed
     */
    public void reportPrivacyPassAttestationCountMetrics(@Nonnull final PrivacyPassAttestationMetrics privacyPassAttestationMetrics,
                                                         @Nonnull final ContentTypePivot pivot,
                                                         final int incrementValue) {
        Preconditions.checkNotNull(privacyPassAttestationMetrics, "privacyPassAttestationMetrics");
        Preconditions.checkNotNull(pivot, "contentType");

        // This uses the same name and pivot as reportPrivacyPassAttestationMetrics, but adds
        // incrementValue to the counter. That lets several attestations be counted in one report.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PRIVACYPASS_DEVICE_ATTESTATION)
                .setIncrementValue(incrementValue)
                .addNameParameters(
                        ImmutableList.of(Separator.COLON, privacyPassAttestationMetrics))
                .addValueParameter(pivot)
                .report();
    }
    /**
     * Report time spent for both successful and unsuccessful attestation calls.
     *
     * @param privacyPassAttestationMetrics Metrics to decipher if the attestation attempt was successful or unsuccessful via the scenario of the API called for.
     * @param duration Duration of time taken to perform the attestation.
     */
    public void reportPrivacyPassAttestationTimeMetrics(@Nonnull final PrivacyPassAttestationMetrics privacyPassAttestationMetrics,
                                                        final long duration) {
        Preconditions.checkNotNull(privacyPassAttestationMetrics, "privacyPassAttestationMetrics");
        // The timer name is the PRIVACY_PASS metric name, a colon, then the metric string; for
        // example, "A" and "B" give "A:B". No content type pivot is attached to this timer.
        Profiler.reportTimerMetric(new DurationMetric(
                String.format("%s:%s", PlaybackPmetMetric.PRIVACY_PASS.getMetricName(), privacyPassAttestationMetrics.toReportableString()),
                duration,
                PlaybackPmetMetric.PRIVACY_PASS.getMinervaEventData()));
    }

    private static final class SingletonHolder {
        private static final PrivacyPassAttestationReporter INSTANCE = new PrivacyPassAttestationReporter();
    }
}
