package com.amazon.avod.media.playback.reporting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.playback.support.DeviceCapabilityDetector;
import com.amazon.avod.media.playback.support.PlaybackSupportInfo;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.qahooks.PlaybackQAEvent;
import com.amazon.avod.qahooks.PlaybackQAMetric;
import com.amazon.avod.qahooks.QALog;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporter to collect metric from the MediaSystem loading phase. It will report all errors as well as
 * device capabilities.
 */
public class MediaSystemLoadReporter {

    /**
     * These short keys name the fields of the JSON notes string sent with the load metric, so
     * renaming one changes the key in every report built after the change.
     */
    private static final String CORE_FREQUENCY = "freq";
    private static final String NEON_SUPPORT = "neon";
    private static final String HARDWARE_ACCELERATED = "hwAcc";
    private static final String RESOLUTION_CHAIN = "resPath";
    private static final String FINGERPRINT = "fp";
    private static final String NUMBER_OF_CORES = "cores";
    private static final String PLAYBACK_SUPPORTED = "supp";
    private static final String PLAYBACK_SUSTAINABLE = "sust";
    private static final String HIGHEST_SUSTAINABLE_BITRATE = "maxBit";
    private static final String HARDWARE = "hw";
    private static final String SCREEN_DPI = "dpi";
    private static final String FONT_MULTIPLIER = "font";
    private static final String PLAYBACK_INFO = "pbkInfo";

    private static final String MEDIA_SYSTEM_INITIALIZATION_METRIC_NAME = "AppLoad";
    private static final String MEDIA_SYSTEM_INITIALIZATION_ERROR_SUBTYPE =
            "MediaSystemInitializationError";
    private static final String MEDIA_SYSTEM_INITIALIZATION_FAILED =
            "Failed to initialize Media System.";

    private static final String MEDIA_SYSTEM_LOAD_FAILURE_COUNTER_NAME = "MediaSystem-LoadFailure";
    private static final String MEDIA_SYSTEM_LOAD_SUCCESS_COUNTER_NAME = "MediaSystem-LoadSuccess";
    private static final MinervaEventData EVENT_DATA =
            new MinervaEventData(MinervaEventData.MetricGroup.PLAYBACK_MEDIA_SYSTEM,
                                 MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID);
    private final PlaybackEventReporter mEventReporter;
    private final Configuration mConfiguration;
    private final DisplayMetrics mDisplayMetrics;

    /**
     * <p>Construct a reporter that will report using the given context by the time we get
     * the reportLoadMetric or reportLoadError methods called.</p>
     *
     * @param context the context that should be used by the time reports are sent.
     * @param eventReporterFactory creates a PlaybackEventReporter.
     * @param playbackSessionId the playback session id; must not be null.
     */
    public MediaSystemLoadReporter(@Nonnull final Context context,
                                   @Nonnull final EventReporterFactory eventReporterFactory,
                                   @Nonnull final String playbackSessionId) {
        // The reporter comes from the factory's standalone method, so load reports can be sent
        // without an active playback session.
        this(eventReporterFactory.newStandaloneEventReporter(playbackSessionId),
                context.getResources().getConfiguration(),
                context.getResources().getDisplayMetrics());
    }

    public MediaSystemLoadReporter(@Nonnull final PlaybackEventReporter eventReporter,
            @Nonnull final Configuration configuration,
            @Nonnull final DisplayMetrics displayMetrics) {
        // Null arguments fail here with a NullPointerException rather than later, when a report is
        // sent.
        mEventReporter = Preconditions.checkNotNull(eventReporter);
        mConfiguration = Preconditions.checkNotNull(configuration);
        mDisplayMetrics = Preconditions.checkNotNull(displayMetrics);
    }

    /**
     * Report when we fail to fully load the Media System.
     */
    public void reportLoadError(@Nonnull final Exception loadException) {
        Preconditions.checkNotNull(loadException);

        // The error event carries toString(), which includes the exception class, while the QA log
        // below gets only getMessage(), which may be null.
        mEventReporter.reportError(MEDIA_SYSTEM_INITIALIZATION_ERROR_SUBTYPE,
                                   MEDIA_SYSTEM_INITIALIZATION_FAILED,
                                   loadException.toString());
        Profiler.incrementCounter(MEDIA_SYSTEM_LOAD_FAILURE_COUNTER_NAME, EVENT_DATA);
        QALog.newQALog(PlaybackQAEvent.MEDIASYSTEM_INITIALIZE)
             .addMetric(PlaybackQAMetric.SUCCESS, false)
             .addMetric(PlaybackQAMetric.ERROR_CODE, loadException.getMessage())
             .send();
    }

    /**
     * Report when we successfully load the Media System.
     *
     * @param rendererSchemes
     *            The schemes that we successfully loaded.
     * @param resolutionChain
     *            The chain of schemes which was tried, such that the last is the one that successfully loaded.
     */
    public void reportLoadMetric(@Nonnull final ImmutableList<RendererScheme> rendererSchemes,
                                 @Nonnull final String resolutionChain) {
        Preconditions.checkNotNull(rendererSchemes, "rendererSchemes");
        // An empty list throws IllegalStateException rather than IllegalArgumentException. Only
        // the first scheme's capability detector is used for the notes.
        Preconditions.checkState(rendererSchemes.size() >= 1, "rendererSchemes must contain one or more schemes");
        Preconditions.checkNotNull(resolutionChain);

       final DeviceCapabilityDetector detector = rendererSchemes.get(0).getCapabilityDetector();

       final DeviceCapability deviceCapability = detector.getDeviceCapability();

       // A missing capability is only logged. getNoteField fills its fields with 0 or false, so
       // the metric is still sent.
       if (deviceCapability == null) {
            PlayerDLog.warnf("Failed to get device capabilities.");
       }

       // Simple class names are joined with a trailing separator, for example two schemes
       // FooScheme and BarScheme give "FooScheme;BarScheme;".
       final StringBuilder rendererSchemeNames = new StringBuilder();

       for (RendererScheme rendererScheme : rendererSchemes) {
           rendererSchemeNames.append(rendererScheme.getClass().getSimpleName()).append(";");
       }

        AloysiusReportingExtensions.getInstance().reportREXMetric("ResolutionChain", resolutionChain);
        final String notes = getNoteField(detector, deviceCapability, resolutionChain);
       mEventReporter.reportMetric(MEDIA_SYSTEM_INITIALIZATION_METRIC_NAME, rendererSchemeNames.toString(),
               null, notes, null);
        // Each distinct scheme combination gets its own counter, for example
        // "MediaSystem-LoadSuccess-FooScheme;BarScheme;". Locale.US keeps the name independent of
        // the device locale.
        Profiler.incrementCounter(String.format(Locale.US, "%s-%s", MEDIA_SYSTEM_LOAD_SUCCESS_COUNTER_NAME,
                                                 rendererSchemeNames.toString()), EVENT_DATA);
        QALog.newQALog(PlaybackQAEvent.MEDIASYSTEM_INITIALIZE)
             .addMetric(PlaybackQAMetric.SUCCESS, true)
            .addMetric(PlaybackQAMetric.RENDERER_SCHEME, rendererSchemeNames)
             .send();
    }

    /**
     * Generates a JSON string containing all hardware and software specifications
     * as well as the fingerprint of the device.
     *
     * @param detector
     *            Used to obtain device specifications.
     * @param deviceCapability
     *            Used to obtain capabilities.
     * @param resolutionChain
     *            The chain of schemes which was tried, such that the last is the one that successfully loaded.
     * @return The JSON string containing all the necessary data.
     */
    @Nonnull
    private String getNoteField(@Nonnull final DeviceCapabilityDetector detector,
                                @Nullable final DeviceCapability deviceCapability,
                                @Nonnull final String resolutionChain) {

        // This call sits outside the try block, so anything it throws reaches the caller instead
        // of producing a partial note.
        final PlaybackSupportInfo playbackSupportInfo = detector.getPlaybackSupportInfo();
        final JSONObject noteField = new JSONObject();

        // If a put throws, the remaining keys are skipped, but the keys already added are still
        // returned.
        try {
            noteField.put(FINGERPRINT, Build.FINGERPRINT);
            noteField.put(RESOLUTION_CHAIN, resolutionChain);
            noteField.put(NUMBER_OF_CORES, (deviceCapability == null) ? 0 : deviceCapability.getNumberOfCores());
            noteField.put(CORE_FREQUENCY, (deviceCapability == null) ? 0 : deviceCapability.getCoreFrequency());
            noteField.put(NEON_SUPPORT, (deviceCapability == null) ? false : deviceCapability.getNeonSupport());
            noteField.put(HARDWARE_ACCELERATED, (deviceCapability == null) ? false : deviceCapability.getHardwareAcceleration());
            noteField.put(PLAYBACK_SUPPORTED, playbackSupportInfo.isPlaybackSupported());
            noteField.put(PLAYBACK_SUSTAINABLE, playbackSupportInfo.isPlaybackSustainable());
            noteField.put(PLAYBACK_INFO, playbackSupportInfo.name());
            // The bitrate is zeroed whenever the capability is missing, so the detector is only
            // asked for it when a capability exists.
            noteField.put(HIGHEST_SUSTAINABLE_BITRATE, (deviceCapability == null) ? 0 : detector.getHighestSustainableBitrate());
            noteField.put(HARDWARE, Build.HARDWARE);
            noteField.put(SCREEN_DPI, mDisplayMetrics.densityDpi);
            // Two decimals with a US locale always give a dot separator, for example 1.0 becomes
            // "1.00" and 1.15 becomes "1.15".
            noteField.put(FONT_MULTIPLIER, String.format(Locale.US, "%.2f", mConfiguration.fontScale));
        } catch (JSONException e) {
            PlayerDLog.errorf("Failed to populate JSON object: %s", e);
        }

        return noteField.toString();
    }

}
