/*
 * Carries the XRay inputs for a PRS request. The creator captures the device class, token,
 * playback mode and an optional client capabilities token, and each create() call copies them into
 * a new XRayMetadataParams. That params object exposes Jackson-named properties, adds the default
 * locale when the value is read, and leaves out the capabilities token when it is null.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.prs.ResourceParams;
import com.amazon.avod.prs.ResourceParamsCreator;
import com.amazon.avod.util.IETFUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link ResourceParamsCreator} to get XRAY metadata resources.
 */
public class XRayMetadataParamsCreator implements ResourceParamsCreator {

    /**
     * The three required values are null-checked in the constructor, and only the capabilities
     * token may be null.
     */
    private final String mXRayDeviceClass;
    private final String mXrayToken;
    private final String mXrayPlaybackMode;
    private final String mXrayClientCapabilitiesToken;

    public XRayMetadataParamsCreator(@Nonnull final String xRayDeviceClass,
                                     @Nonnull final String xRayToken,
                                     @Nonnull final String xRayPlaybackMode,
                                     @Nullable final String xrayClientCapabilitiesToken) {
        mXRayDeviceClass = Preconditions.checkNotNull(xRayDeviceClass, "xRayDeviceClass");
        mXrayToken = Preconditions.checkNotNull(xRayToken, "xRayToken");
        mXrayPlaybackMode = Preconditions.checkNotNull(xRayPlaybackMode, "xRayPlaybackMode");
        mXrayClientCapabilitiesToken = xrayClientCapabilitiesToken;
    }

    /**
     * Each call builds a fresh params object from the same stored values, so one creator can be
     * used for repeated requests.
     */
    @Override
    public XRayMetadataParams create() {
        return new XRayMetadataParams(mXRayDeviceClass, mXrayToken, mXrayPlaybackMode, mXrayClientCapabilitiesToken);
    }

    /**
     * Repeats the non-null checks because its package-visible constructor can be called directly,
     * without going through the creator.
     */
    public static class XRayMetadataParams implements ResourceParams {

        private final String mXRayDeviceClass;
        private final String mXrayToken;
        private final String mXrayPlaybackMode;
        private final String mXrayClientCapabilitiesToken;

        XRayMetadataParams(@Nonnull final String xRayDeviceClass,
                           @Nonnull final String xRayToken,
                           @Nonnull final String xRayPlaybackMode,
                           @Nullable final String xrayClientCapabilitiesToken) {
            mXRayDeviceClass = Preconditions.checkNotNull(xRayDeviceClass, "xRayDeviceClass");
            mXrayToken = Preconditions.checkNotNull(xRayToken, "xRayToken");
            mXrayPlaybackMode = Preconditions.checkNotNull(xRayPlaybackMode, "xRayPlaybackMode");
            mXrayClientCapabilitiesToken = xrayClientCapabilitiesToken;
        }

        @Nonnull
        @JsonProperty("xrayDeviceClass")
        public String getXRayDeviceClass() {
            return mXRayDeviceClass;
        }


        @Nonnull
        @JsonProperty("xrayToken")
        public String getXrayToken() {
            return mXrayToken;
        }

        @Nonnull
        @JsonProperty("xrayPlaybackMode")
        public String getXrayPlaybackMode() {
            return mXrayPlaybackMode;
        }

        /**
         * Computed on every read from the JVM default locale rather than captured at construction;
         * for example, changing Locale.getDefault() between create() and serialization changes the
         * value sent.
         */
        @Nonnull
        @JsonProperty("preferredLocale")
        public String getPreferredLocale() {
            return IETFUtils.toAmazonLocaleString(Locale.getDefault());
        }

        /**
         * NON_NULL drops this field from the JSON when there is no capabilities token, instead of
         * writing an explicit null.
         */
        @Nullable
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty("exploreClientCapabilitiesToken")
        public String getXrayClientCapability() {
            return mXrayClientCapabilitiesToken;
        }

    }

}
