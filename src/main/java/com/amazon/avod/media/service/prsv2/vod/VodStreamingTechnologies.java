/*
 * Describes the DASH streaming technology in a VOD request. VodStreamingTechnologies holds at most
 * one Dash value, serialized under the "DASH" key. Dash passes seven shared fields to
 * StreamingTechnologyBase and adds VOD-specific ones. Its subtitle, trickplay and fragment lists
 * are required at construction, while the string options and the edge delivery schemes may be
 * null.
 */
package com.amazon.avod.media.service.prsv2.vod;

import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.media.service.prsv2.common.StreamingTechnologyBase;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VodStreamingTechnologies {

  /**
   * Stays null until setDash is called, so getDash can return null.
   */
  private Dash mDash;

  @JsonProperty("DASH")
  public Dash getDash() {
    return mDash;
  }

  /**
   * Null is rejected, so once set the DASH entry cannot be cleared through this setter.
   */
  public void setDash(@Nonnull Dash dash) {
    this.mDash = Preconditions.checkNotNull(dash, "dash");
  }

  public static class Dash extends StreamingTechnologyBase {
    private final String mManifestThinningToSupportedResolution;
    private final String mVastTimelineType;
    private final String mStitchType;
    private final String mSegmentInfoType;
    private final List<String> mSubtitleRepresentations;
    private final List<String> mTrickplayRepresentations;
    private final String mVariableAspectRatio;
    private final List<String> mFragmentRepresentations;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final List<String> mEdgeDeliveryAuthorizationSchemes;

    /**
     * The first seven arguments go to StreamingTechnologyBase.
     * segmentInfoTypeFromStreamingTechnology goes to the base, while the later, nullable
     * segmentInfoType is a separate value kept here and serialized as "segmentInfoType".
     */
    public Dash(@Nonnull final List<String> audioRepresentations,
        @Nonnull final List<String> videoRepresentations,
        @Nonnull final String manifestThinningType,
        @Nonnull final String segmentInfoTypeFromStreamingTechnology,
        @Nonnull final String securityType,
        @Nonnull final List<String> audioFormats,
        @Nonnull final List<PlaybackResourceServiceConstants.HdrFormat> hdrFormats,
        @Nullable final String manifestThinningToSupportedResolution,
        @Nullable final String vastTimelineType,
        @Nullable final String stitchType,
        @Nullable final String segmentInfoType,
        @Nonnull final List<String> subtitleRepresentations,
        @Nonnull final List<String> trickplayRepresentations,
        @Nullable final String variableAspectRatio,
        @Nonnull final List<String> fragmentRepresentations,
        @Nullable final List<String> edgeDeliveryAuthorizationSchemes) {
      super(audioRepresentations, videoRepresentations, manifestThinningType, segmentInfoTypeFromStreamingTechnology,
          securityType, audioFormats, hdrFormats);
      // Nullable string options are stored without checks, and a null value reaches the getters
      // unchanged.
      mManifestThinningToSupportedResolution = manifestThinningToSupportedResolution;
      mVastTimelineType = vastTimelineType;
      mStitchType = stitchType;
      mSegmentInfoType = segmentInfoType;
      // Required lists throw NullPointerException naming the argument, but an empty list is
      // accepted.
      mSubtitleRepresentations = Preconditions.checkNotNull(subtitleRepresentations, "subtitleRepresentations");
      mTrickplayRepresentations = Preconditions.checkNotNull(trickplayRepresentations, "trickplayRepresentations");
      mVariableAspectRatio = variableAspectRatio;
      mFragmentRepresentations = Preconditions.checkNotNull(fragmentRepresentations, "fragmentRepresentations");
      // May be null when no schemes are supplied, and the getter returns that null as is.
      mEdgeDeliveryAuthorizationSchemes = edgeDeliveryAuthorizationSchemes;
    }

    @JsonProperty("manifestThinningToSupportedResolution")
    @Nullable
    public String getManifestThinningToSupportedResolution() {
      return mManifestThinningToSupportedResolution;
    }

    @JsonProperty("vastTimelineType")
    @Nullable
    public String getVastTimelineType() {
      return mVastTimelineType;
    }

    @JsonProperty("stitchType")
    @Nullable
    public String getStitchType() {
      return mStitchType;
    }

    @JsonProperty("segmentInfoType")
    @Nullable
    public String getSegmentInfoType() {
      return mSegmentInfoType;
    }

    /**
     * The JSON name differs from the field: subtitle representations are sent as
     * "timedTextRepresentations".
     */
    @JsonProperty("timedTextRepresentations")
    @Nonnull
    public List<String> getSubtitleRepresentations() {
      return mSubtitleRepresentations;
    }

    @JsonProperty("trickplayRepresentations")
    @Nonnull
    public List<String> getTrickplayRepresentations() {
      return mTrickplayRepresentations;
    }

    @JsonProperty("variableAspectRatio")
    @Nullable
    public String getVariableAspectRatio() {
      return mVariableAspectRatio;
    }

    /**
     * Required list and never null after construction, though it may be empty.
     */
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
}
