/*
 * Translates IVA tracking error codes into reporting values: VAST-side codes become counter
 * metrics, and live-event tracking codes become live-event errors. Each translation is a lookup in
 * a static immutable map built once when the class loads. A code missing from a map gets a fixed
 * default, so neither method returns null. The class keeps no instance state and is used only
 * through its static methods.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.IvaLiveEventTrackingErrorCodes;
import com.amazon.avod.ads.IvaTrackingErrorCodes;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventErrors;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

public class IvaReportUtil {

    /**
     * Seven IVAErrorCode entries, keyed by the shared IvaTrackingErrorCodes type. Guava's builder
     * rejects duplicate keys in build(), so adding the same code twice makes class initialization
     * fail.
     */
    private static final Map<IvaTrackingErrorCodes, IvaAloysiusMetric.IvaCounterMetric> ERROR_CODES_TO_IVA_METRIC =
            new ImmutableMap.Builder<IvaTrackingErrorCodes, IvaAloysiusMetric.IvaCounterMetric>()
                    .put(IVAErrorCode.NO_ACTIONABLE_AD, IvaAloysiusMetric.IvaCounterMetric.VAST_NO_ACTIONABLE_AD)
                    .put(IVAErrorCode.INVALID_ACTIONABLE_AD, IvaAloysiusMetric.IvaCounterMetric.VAST_INVALID_ACTIONABLE_AD)
                    .put(IVAErrorCode.NO_INTERACTIVE_CREATIVE_FILE, IvaAloysiusMetric.IvaCounterMetric.VAST_NO_INTERACTIVE_CREATIVE_FILE)
                    .put(IVAErrorCode.INVALID_INTERACTIVE_CREATIVE_FILE, IvaAloysiusMetric.IvaCounterMetric.VAST_INVALID_INTERACTIVE_CREATIVE_FILE)
                    .put(IVAErrorCode.NO_AD_PARAMETERS, IvaAloysiusMetric.IvaCounterMetric.VAST_NO_AD_PARAMETERS)
                    .put(IVAErrorCode.INVALID_AD_PARAMETERS, IvaAloysiusMetric.IvaCounterMetric.VAST_INVALID_AD_PARAMETERS)
                    .put(IVAErrorCode.TOO_MANY_IVA_V2_EXTENSIONS, IvaAloysiusMetric.IvaCounterMetric.VAST_TOO_MANY_IVA_V2_EXTENSIONS)
                    .build();

    /**
     * Seven live-event entries, and the key and value names do not always match: NO_TRACKER_ERROR
     * maps to NO_TRACKING_URL_PRESENT, and MALFORMED_TRACKER_ERROR maps to MALFORMED_TRACKING_URL.
     * VAST_PARSE_ERROR is both a mapped value and the fallback in
     * convertTrackingErrorCodeToLiveEventError.
     */
    private static final Map<IvaTrackingErrorCodes, IvaLiveEventErrors> TRACKING_ERROR_CODES_TO_IVA_LIVE_EVENT_ERRORS =
            new ImmutableMap.Builder<IvaTrackingErrorCodes, IvaLiveEventErrors>()
                    .put(IvaLiveEventTrackingErrorCodes.VAST_PARSE_ERROR, IvaLiveEventErrors.VAST_PARSE_ERROR)
                    .put(IvaLiveEventTrackingErrorCodes.TOO_MANY_IVA_V3_EXTENSIONS, IvaLiveEventErrors.TOO_MANY_IVA_V3_EXTENSIONS)
                    .put(IvaLiveEventTrackingErrorCodes.TOO_MANY_IVA_V4_EXTENSIONS, IvaLiveEventErrors.TOO_MANY_IVA_V4_EXTENSIONS)
                    .put(IvaLiveEventTrackingErrorCodes.CTA_HANDLER_NETWORK_ERROR, IvaLiveEventErrors.CTA_HANDLER_NETWORK_ERROR)
                    .put(IvaLiveEventTrackingErrorCodes.CTA_HANDLER_BUILD_ERROR, IvaLiveEventErrors.CTA_HANDLER_BUILD_ERROR)
                    .put(IvaLiveEventTrackingErrorCodes.NO_TRACKER_ERROR, IvaLiveEventErrors.NO_TRACKING_URL_PRESENT)
                    .put(IvaLiveEventTrackingErrorCodes.MALFORMED_TRACKER_ERROR, IvaLiveEventErrors.MALFORMED_TRACKING_URL)
                    .build();

    public static final String PRE_AD_ERROR_AT_TIME = "-1";

    /**
     * Convert {@link IvaTrackingErrorCodes} to corresponding metric, if any. If no metric exists
     * for the IvaTrackingErrorCodes, the metric representing an unknown exception is returned.
     */
    public static IvaAloysiusMetric.IvaCounterMetric convertErrorCodeToIVAMetric(@Nonnull final IvaTrackingErrorCodes ivaErrorCode) {
        // A null code throws NullPointerException here, before any lookup.
        Preconditions.checkNotNull(ivaErrorCode, "ivaErrorCode");
        // For example, TOO_MANY_IVA_V2_EXTENSIONS gives VAST_TOO_MANY_IVA_V2_EXTENSIONS. A code
        // that lives only in the live-event map, such as CTA_HANDLER_BUILD_ERROR, falls through to
        // VAST_UNKNOWN_EXCEPTION.
        if (ERROR_CODES_TO_IVA_METRIC.containsKey(ivaErrorCode)) {
            return ERROR_CODES_TO_IVA_METRIC.get(ivaErrorCode);
        } else {
            return IvaAloysiusMetric.IvaCounterMetric.VAST_UNKNOWN_EXCEPTION;
        }
    }

    /**
     * Convert {@link IvaTrackingErrorCodes} to corresponding {@link IvaLiveEventErrors}. If no
     * metric exists for the IvaTrackingErrorCodes, the metric representing a parse error is returned.
     */
    public static IvaLiveEventErrors convertTrackingErrorCodeToLiveEventError(@Nonnull final IvaTrackingErrorCodes ivaTrackingErrorCode) {
        // There is no null check here. Guava's ImmutableMap reports no entry for a null key, so
        // null falls to the VAST_PARSE_ERROR default. Example: NO_TRACKER_ERROR gives
        // NO_TRACKING_URL_PRESENT, while an IVAErrorCode such as NO_AD_PARAMETERS gives
        // VAST_PARSE_ERROR.
        if (TRACKING_ERROR_CODES_TO_IVA_LIVE_EVENT_ERRORS.containsKey(ivaTrackingErrorCode)) {
            return TRACKING_ERROR_CODES_TO_IVA_LIVE_EVENT_ERRORS.get(ivaTrackingErrorCode);
        } else {
            return IvaLiveEventErrors.VAST_PARSE_ERROR;
        }
    }
}
