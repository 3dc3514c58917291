/*
 * Maps each step name to a fixed string and back. getValue returns the string stored for a
 * constant, and forValue scans the constants to find the one whose string matches its input
 * exactly.
 */
package com.amazon.urlvending.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ExecutedStep implements NamedEnum {
    HoldbackModifier("HoldbackModifier"),
    ProtocolModifier("ProtocolModifier"),
    NonMtaModifier("NonMtaModifier"),
    P9ProfileLiveRemovalFilter("P9ProfileLiveRemovalFilter"),
    DynamicManifestCachingUrlModifier("DynamicManifestCachingUrlModifier"),
    FilteredCdnTransformationModifier("FilteredCdnTransformationModifier"),
    DenaliUrlModifier("DenaliUrlModifier"),
    CloudFrontDomainModifier("CloudFrontDomainModifier"),
    NonSsaiFilter("NonSsaiFilter"),
    DynamicAdInsertionModifier("DynamicAdInsertionModifier"),
    NoFilter("NoFilter"),
    SmoothStreamingUrlModifier("SmoothStreamingUrlModifier"),
    EnumPropertySelectionFilter("EnumPropertySelectionFilter"),
    DeviceAudioQualityFilter("DeviceAudioQualityFilter"),
    ThumbnailRepresentationFilter("ThumbnailRepresentationFilter"),
    AudioTrackFilter("AudioTrackFilter"),
    DiscriminationFilter("DiscriminationFilter"),
    ManifestStitchingServiceModifier("ManifestStitchingServiceModifier"),
    SigningHandler("SigningHandler"),
    NoModifier("NoModifier"),
    RapidRecapRemovalFilter("RapidRecapRemovalFilter"),
    LiveManifestTypeFilter("LiveManifestTypeFilter"),
    StreamingTechnologySelectionFilter("StreamingTechnologySelectionFilter"),
    LegacySubtitleFilter("LegacySubtitleFilter"),
    VideoQualityFilter("VideoQualityFilter"),
    /**
     * The trailing comma before this semicolon lets new constants be appended without editing the
     * previous line.
     */
    ;

    /**
     * For every constant here the string matches its name, so forValue("NoFilter") returns
     * NoFilter.
     */
    private final String strValue;

    ExecutedStep(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Finds the enum corresponding to the given string value.
     *
     * @param strValue  A non-null string value enumerated above
     * @return The enum corresponding to the given string value, or null if none could be found
     */
    public static ExecutedStep forValue(final String strValue) {
        // A null input throws NullPointerException here instead of returning null.
        Preconditions.checkNotNull(strValue);
        // Checks all 25 constants in declaration order; the strings are distinct, so at most one
        // can match.
        for (final ExecutedStep enumValue : ExecutedStep.values()) {
            if (enumValue.strValue.equals(strValue)) {
                return enumValue;
            }
        }
        // Unknown or differently cased strings end here, so callers must check for null.
        return null;
    }
}
