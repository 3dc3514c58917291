/*
 * Holds the streaming technology descriptions for live channels, with one optional entry for each
 * protocol, DASH and Smooth Streaming, serialized under the names DASH and SmoothStreaming. Both
 * nested types extend StreamingTechnologyBase, which takes the shared representations, URLs,
 * subtitle formats and HDR formats, and each adds its own fragment representations. The class
 * excludes nulls from JSON and both fields start null, so a protocol appears in the output only
 * after its setter has been called.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.media.service.prsv2.common.StreamingTechnologyBase;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Streaming technologies for live channels.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LiveStreamingTechnologies {
    /**
     * Null until setDash is called; the setter rejects null, so once set the value cannot be
     * cleared.
     */
    private Dash mDash;

    private SmoothStreaming mSmoothStreaming;

    /**
     * Returns null when no DASH configuration was set, and the class-level NON_NULL rule then
     * leaves it out of the JSON.
     */
    @JsonProperty("DASH")
    public Dash getDash() {
        return mDash;
    }

    public void setDash(@Nonnull final Dash dash) {
        mDash = checkNotNull(dash, "dash");
    }

    @JsonProperty("SmoothStreaming")
    public SmoothStreaming getSmoothStreaming() {
        return mSmoothStreaming;
    }

    public void setSmoothStreaming(@Nonnull final SmoothStreaming smoothStreaming) {
        mSmoothStreaming = checkNotNull(smoothStreaming, "smoothStreaming");
    }

    /** Live Streaming Technology configuration for DASH streaming. */
    public static class Dash extends StreamingTechnologyBase {
        /**
         * Required for DASH; a null list fails construction.
         */
        private final List<String> mFragmentRepresentations;

        /**
         * The only optional DASH field; it is marked to be left out of JSON when null.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private final List<String> mEdgeDeliveryAuthorizationSchemes;

        public Dash(
                @Nonnull final List<String> audioRepresentations,
                @Nonnull final List<String> videoRepresentations,
                @Nonnull final String manifestTemplateUrl,
                @Nonnull final String licenseAcquisitionUrl,
                @Nonnull final String certificateUrl,
                @Nonnull final List<String> fragmentRepresentations,
                @Nonnull final List<String> subtitleFormats,
                @Nonnull final List<PlaybackResourceServiceConstants.HdrFormat> hdrFormats,
                @Nullable final List<String> edgeDeliveryAuthorizationSchemes) {
            // The shared representations, URLs, subtitle formats and HDR formats go to the base
            // class first; the DASH-specific lists are stored after it returns.
            super(
                    audioRepresentations,
                    videoRepresentations,
                    manifestTemplateUrl,
                    licenseAcquisitionUrl,
                    certificateUrl,
                    subtitleFormats,
                    hdrFormats);
            mFragmentRepresentations = checkNotNull(fragmentRepresentations, "fragmentRepresentations");
            // Stored as given, including null.
            mEdgeDeliveryAuthorizationSchemes = edgeDeliveryAuthorizationSchemes;
        }

        @JsonProperty("fragmentRepresentations")
        @Nonnull
        public List<String> getFragmentRepresentations() {
            return mFragmentRepresentations;
        }

        @JsonProperty("edgeDeliveryAuthorizationSchemes")
        @Nullable
        public List<String> getEdgeDeliveryAuthorizationSchemes() {
            return mEdgeDeliveryAuthorizationSchemes;
        }
    }

    /** Live Streaming Technology configuration for Smooth Streaming. */
    public static class SmoothStreaming extends StreamingTechnologyBase {
        /**
         * Smooth Streaming has no edge delivery authorization schemes; fragment representations
         * are its only extra field.
         */
        private final List<String> mFragmentRepresentations;

        public SmoothStreaming(
                @Nonnull final List<String> audioRepresentations,
                @Nonnull final List<String> videoRepresentations,
                @Nonnull final String manifestTemplateUrl,
                @Nonnull final String licenseAcquisitionUrl,
                @Nonnull final String certificateUrl,
                @Nonnull final List<String> fragmentRepresentations,
                @Nonnull final List<String> subtitleFormats,
                @Nonnull final List<PlaybackResourceServiceConstants.HdrFormat> hdrFormats) {
            super(
                    audioRepresentations,
                    videoRepresentations,
                    manifestTemplateUrl,
                    licenseAcquisitionUrl,
                    certificateUrl,
                    subtitleFormats,
                    hdrFormats);
            // A null here throws NullPointerException after the base class has already been set
            // up.
            mFragmentRepresentations = checkNotNull(fragmentRepresentations, "fragmentRepresentations");
        }

        @JsonProperty("fragmentRepresentations")
        @Nonnull
        public List<String> getFragmentRepresentations() {
            return mFragmentRepresentations;
        }
    }
}
