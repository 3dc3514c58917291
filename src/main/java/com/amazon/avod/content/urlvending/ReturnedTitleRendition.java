/*
 * Holds one title rendition read from JSON by Jackson through the annotated constructor. The
 * parameter names come from the nested Constants holder, so reading and toString use the same
 * keys, and unknown JSON fields are skipped. The five string fields are never null once built,
 * because missing values become empty strings. The audit ping list and time shift policy stay null
 * when absent. Every field is final and set once in the constructor.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Models the metadata of a returned title rendition, such as the content ID and the audio and video quality.
 * Audio and video qualities are kept as string values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReturnedTitleRendition {

    private final String mAudioQuality;
    private final String mContentId;
    private final String mVideoQuality;
    private final String mVideoMaterialType;
    private final String mTitleId;
    /**
     * The list is stored as passed in, without a copy; getAuditPings hands out a fresh immutable
     * copy on each call.
     */
    private final List<AuditPing> mAuditPings;
    private final TimeShiftPolicy mTimeShiftPolicy;

    @JsonCreator
    public ReturnedTitleRendition(@JsonProperty(Constants.AUDIO_QUALITY) @Nullable final String audioQuality,
                                  @JsonProperty(Constants.CONTENT_ID) @Nullable final String contentId,
                                  @JsonProperty(Constants.VIDEO_QUALITY) @Nullable final String videoQuality,
                                  @JsonProperty(Constants.VIDEO_MATERIAL_TYPE) @Nullable final String videoMaterialType,
                                  @JsonProperty(Constants.TITLE_ID) @Nullable final String titleId,
                                  @JsonProperty(Constants.AUDIT_PINGS) @Nullable final List<AuditPing> auditPings,
                                  @JsonProperty(Constants.TIME_SHIFT_POLICY) @Nullable final TimeShiftPolicy timeShiftPolicy) {
        // A missing or JSON-null value becomes "" so the getters can keep their @Nonnull promise;
        // callers test for absence with isEmpty rather than a null check.
        this.mAudioQuality = Strings.nullToEmpty(audioQuality);
        this.mContentId = Strings.nullToEmpty(contentId);
        this.mVideoQuality = Strings.nullToEmpty(videoQuality);
        this.mVideoMaterialType = Strings.nullToEmpty(videoMaterialType);
        this.mTitleId = Strings.nullToEmpty(titleId);
        // Unlike the strings, absence is kept as null here, so callers can tell a missing list
        // from an empty one.
        this.mAuditPings = auditPings;
        this.mTimeShiftPolicy = timeShiftPolicy;
    }

    @Nonnull
    public String getAudioQuality() {
        return mAudioQuality;
    }

    @Nonnull
    public String getContentId() {
        return mContentId;
    }

    @Nonnull
    public String getVideoQuality() {
        return mVideoQuality;
    }

    @Nonnull
    public String getVideoMaterialType() {
        return mVideoMaterialType;
    }

    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Nullable
    public ImmutableList<AuditPing> getAuditPings() {
        // Copies on every call, so changes to the returned list cannot reach this object; Guava's
        // copyOf throws NullPointerException if the list holds a null element.
        return mAuditPings != null ? ImmutableList.copyOf(mAuditPings) : null;
    }

    @Nullable
    public TimeShiftPolicy getTimeShiftPolicy() {
        return mTimeShiftPolicy;
    }

    @Override
    public String toString() {
        // Keys match the JSON property names; audit pings go through getAuditPings, so each call
        // builds a fresh copy of the list.
        return MoreObjects.toStringHelper(this)
                .add(Constants.AUDIO_QUALITY, mAudioQuality)
                .add(Constants.CONTENT_ID, mContentId)
                .add(Constants.VIDEO_QUALITY, mVideoQuality)
                .add(Constants.VIDEO_MATERIAL_TYPE, mVideoMaterialType)
                .add(Constants.TITLE_ID, mTitleId)
                .add(Constants.AUDIT_PINGS, getAuditPings())
                .add(Constants.TIME_SHIFT_POLICY, mTimeShiftPolicy != null ? mTimeShiftPolicy.toString() : null)
                .toString();
    }

    /**
     * Json properties
     */
    private static class Constants {
        private static final String AUDIO_QUALITY = "audioQuality";
        private static final String CONTENT_ID = "contentId";
        private static final String VIDEO_QUALITY = "videoQuality";
        private static final String VIDEO_MATERIAL_TYPE = "videoMaterialType";
        private static final String TITLE_ID = "titleId";
        private static final String AUDIT_PINGS = "auditPings";
        private static final String TIME_SHIFT_POLICY = "timeShiftPolicy";

        /**
         * Private so the holder is never instantiated; it only supplies names.
         */
        private Constants() {}
    }
}
