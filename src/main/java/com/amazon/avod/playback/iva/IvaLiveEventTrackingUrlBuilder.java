package com.amazon.avod.playback.iva;

import android.os.SystemClock;

import com.amazon.avod.ads.IvaTrackingErrorCodes;
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Helper class to get a URL that points at the tracker for a given {@link IvaNativeEventTrackingUrlEventTypes}
 * that is template-populated.
 *
 * Native Ad Markers to be populated:
 *      [EVENTTYPE] - Event type in camelCase (ex. ivaCtaInvoked)
 *      [ATTIME]    - Seconds elapsed since the start time, including milliseconds (ex. 5.3 for
 *                    5 secs 300 ms)
 *      [ERRORCODE] - Macro definitions for tracking information (optional)
 *      [CRV]       - Optional. Code Release Version of the client application; only populated when
 *                    the tracker URL contains the marker.
 *
 */
public class IvaLiveEventTrackingUrlBuilder {
    private final TemplatedEventTracker mTrackingEventUrl;
    /**
     * Static, so every builder measures ATTIME from the same origin. It starts when the class
     * loads and uses the monotonic elapsed-since-boot clock, so wall-clock changes do not shift
     * it.
     */
    private static long mStartTimeMillis = SystemClock.elapsedRealtime();
    private static final String LEGACY_IVA_CRV = "native_1_0";

    /**
     * Package-private hook that moves the shared origin for all instances at once.
     */
    static void setStartTimeMillis(final long startTimeMillis) {
       mStartTimeMillis = startTimeMillis;
    }

    /**
     * Makes a new instance from a given {@link TemplatedEventTracker}.
     * @param trackingEventUrl the full URL with macros included.
     */
    public IvaLiveEventTrackingUrlBuilder(@Nonnull final TemplatedEventTracker trackingEventUrl) {
        mTrackingEventUrl = trackingEventUrl;
    }

    /**
     * Returns a full URL pointing at the tracker for a given {@link IvaNativeEventTrackingUrlEventTypes}
     * with all Native Ad Markers populated using the provided values.
     *
     * @param eventType the {@link IvaNativeEventTrackingUrlEventTypes} to track.
     * @return the tracking url for the given {@link IvaNativeEventTrackingUrlEventTypes} with all
     * macro definitions populated.
     * @param ivaTrackingErrorCodes the {@link IvaTrackingErrorCodes} to report.
     */
    public String getPopulatedTrackingEventUrl(@Nonnull final IvaNativeEventTrackingUrlEventTypes eventType,
                                               @Nonnull final IvaTrackingErrorCodes ivaTrackingErrorCodes) {
        // Elapsed time relative to the shared origin. For example, 5300 ms becomes 5.3, written as
        // "5.3".
        final double attimeDouble = convertMillisecondsToSeconds(SystemClock.elapsedRealtime() - mStartTimeMillis);
        final ImmutableMap<String, String> supplementalParamsMap = ImmutableMap.of(
                IvaLiveEventTrackingUrlMarker.ATTIME.toString(),
                Double.toString(attimeDouble),
                IvaLiveEventTrackingUrlMarker.ERRORCODE.toString(),
                ivaTrackingErrorCodes.getErrorCode()
        );

        // The event type is taken from the enum's camelCase reporting name, not from the constant
        // name.
        return mTrackingEventUrl.createEventTrackerUrl(eventType.getReportingName(),
                supplementalParamsMap);
    }

    /**
     * Returns a full URL pointing at the tracker for a given {@link IvaNativeEventTrackingUrlEventTypes}
     * with all Native Ad Markers populated using the provided values.
     *
     * @param eventType the {@link IvaNativeEventTrackingUrlEventTypes} to track.
     * @return the tracking url for the given {@link IvaNativeEventTrackingUrlEventTypes} with all
     * macro definitions populated.
     */
    public String getPopulatedTrackingEventUrl(@Nonnull final IvaNativeEventTrackingUrlEventTypes eventType,
                                               final String codeReleaseVersion) {
        // Delegates with the reporting name, so CRV handling matches the String overload.
        return getPopulatedTrackingEventUrl(eventType.getReportingName(), codeReleaseVersion);
    }

    /**
     * Returns a full URL pointing at the tracker for a given value.
     * Use this method only for events that do not track errors.
     *
     * @param eventType the String value to be passed as event type.
     * @return the tracking url with all macro definitions populated.
     */
    public String getPopulatedTrackingEventUrl( @Nonnull final String eventType,
                                                final String codeReleaseVersion) {
        final ImmutableMap<String, String> supplementalParamsMap;
        // Enum toString gives the constant name, so this looks for the literal "[CRV]" in the
        // template. The CRV value is only supplied when that marker is present.
        if (mTrackingEventUrl.getTrackerUrl().contains("[" + IvaLiveEventTrackingUrlMarker.CRV + "]")) {
            final double attimeDouble = convertMillisecondsToSeconds(SystemClock.elapsedRealtime() - mStartTimeMillis);
            supplementalParamsMap = ImmutableMap.of(
                    IvaLiveEventTrackingUrlMarker.ATTIME.toString(),
                    Double.toString(attimeDouble),
                    IvaLiveEventTrackingUrlMarker.ERRORCODE.toString(),
                    "",
                    IvaLiveEventTrackingUrlMarker.CRV.toString(),
                    codeReleaseVersion != null ? codeReleaseVersion : LEGACY_IVA_CRV
            );
        } else {
            final double attimeDouble = convertMillisecondsToSeconds(SystemClock.elapsedRealtime() - mStartTimeMillis);
            supplementalParamsMap = ImmutableMap.of(
                    IvaLiveEventTrackingUrlMarker.ATTIME.toString(),
                    Double.toString(attimeDouble),
                    IvaLiveEventTrackingUrlMarker.ERRORCODE.toString(),
                    ""
            );
        }

        return mTrackingEventUrl.createEventTrackerUrl(eventType,
                supplementalParamsMap);
    }

    /**
     * Never supplies CRV, whatever the template holds, and ERRORCODE is always empty.
     */
    public String getPopulatedTrackingEventUrl(@Nonnull final String eventType) {
        final double attimeDouble = convertMillisecondsToSeconds(SystemClock.elapsedRealtime() - mStartTimeMillis);
        final ImmutableMap<String, String> supplementalParamsMap = ImmutableMap.of(
                IvaLiveEventTrackingUrlMarker.ATTIME.toString(),
                Double.toString(attimeDouble),
                IvaLiveEventTrackingUrlMarker.ERRORCODE.toString(),
                ""
        );

        return mTrackingEventUrl.createEventTrackerUrl(eventType,
                supplementalParamsMap);
    }

    /**
     * Returns a full URL pointing at the tracker with all Native Ad Markers populated using the
     * provided error code.
     *
     * @return the tracking url for the given {@link IvaTrackingErrorCodes}.
     */
    public String getPopulatedTrackingEventUrl(@Nonnull final IvaTrackingErrorCodes trackingErrorMacroDefinitionValue) {
        final double attimeDouble = convertMillisecondsToSeconds(SystemClock.elapsedRealtime() - mStartTimeMillis);
        final ImmutableMap<String, String> supplementalParamsMap = ImmutableMap.of(
                IvaLiveEventTrackingUrlMarker.ATTIME.toString(),
                Double.toString(attimeDouble),
                IvaLiveEventTrackingUrlMarker.ERRORCODE.toString(),
                trackingErrorMacroDefinitionValue.getErrorCode()
        );

        // No event type is passed here; only ATTIME and ERRORCODE are supplied.
        return mTrackingEventUrl.createEventTrackerUrl(supplementalParamsMap);
    }

    /**
     * Floating-point division keeps the milliseconds: 1250 gives 1.25 rather than 1.
     */
    private double convertMillisecondsToSeconds(final long timeMilliseconds) {
        return (double) timeMilliseconds / (double) 1000;
    }
}
