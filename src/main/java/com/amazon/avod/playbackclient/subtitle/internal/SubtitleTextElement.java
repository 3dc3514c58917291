/*
 * Holds one timed subtitle cue: its text, format, begin and end times in milliseconds, optional
 * region and style elements, and lists of text styles and annotations. Instances come only from
 * the nested Builder. Its build() checks that text, format, both times and both lists are set and
 * that begin precedes end, then calls the private constructor. compareTo takes a timestamp rather
 * than another cue and reports where that timestamp falls relative to the cue's time span.
 * Equality and hashing use only the two times and the text.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a section of text being displayed in a subtitle track
 */
public class SubtitleTextElement implements Comparable<Long> {
    private final String mSubtitleText;
    private final SubtitleFormat mFormat;
    private final long mBeginTimeMillis;
    private final long mEndTimeMillis;
    private final SubtitleRegionElement mRegionElement;
    private final SubtitleStyleElement mStyleElement;
    /**
     * Both lists are stored exactly as passed in, and the getters hand back those same list
     * objects.
     */
    private final List<SubtitleTextStyle> mTextStyles;
    private final List<SubtitleAnnotationElement> mAnnotationElements;

    /**
     * Region and style may be null. The times are not checked here because build() has already
     * checked them.
     */
    private SubtitleTextElement(@Nonnull final String subtitleText, @Nonnull final SubtitleFormat format, final long beginTimeMillis,
            final long endTimeMillis, @Nullable final SubtitleRegionElement regionElement,
            @Nullable final SubtitleStyleElement styleElement, @Nonnull final List<SubtitleTextStyle> textStyles,
            @Nonnull final List<SubtitleAnnotationElement> annotationElements) {
        mSubtitleText = Preconditions.checkNotNull(subtitleText, "subtitleText");
        mFormat = Preconditions.checkNotNull(format, "format");
        mBeginTimeMillis = beginTimeMillis;
        mEndTimeMillis = endTimeMillis;
        mRegionElement = regionElement;
        mStyleElement = styleElement;
        mTextStyles = Preconditions.checkNotNull(textStyles, "textStyles");
        mAnnotationElements = Preconditions.checkNotNull(annotationElements, "annotationElements");
    }

    @Nonnull
    static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @return the subtitle format
     */
    public SubtitleFormat getFormat() { return mFormat; }

    public long getBeginTimeStamp() {
        return mBeginTimeMillis;
    }

    public long getEndTimeStamp() {
        return mEndTimeMillis;
    }

    /**
     * @return the text contained in this cue
     */
    @Nonnull
    public String getSubtitleText() { return mSubtitleText; }

    /**
     * @return the region id or null if none specified
     */
    @Nullable
    public String getRegionId() {
        // A cue with no region element has no region id.
        return mRegionElement == null ? null : mRegionElement.getId();
    }

    @Nullable
    public SubtitleRegionElement getRegionElement() {
        return mRegionElement;
    }

    @Nullable
    public SubtitleStyleElement getStyleElement() {
        return mStyleElement;
    }

    /**
     * @return the style id or null if none specified
     */
    @Nullable
    public String getStyleId() {
        return mStyleElement == null ? null : mStyleElement.getId();
    }

    @Nonnull
    public List<SubtitleTextStyle> getTextStyles() {
        return mTextStyles;
    }

    @Nonnull
    public List<SubtitleAnnotationElement> getAnnotationElements() {
        return mAnnotationElements;
    }

    /**
     * @return whether or not this cue should be rendered vertically
     */
    public boolean isVertical() {
        // A cue with no region is never vertical.
        return mRegionElement != null && mRegionElement.isVertical();
    }

    /**
     * Returns 1 when the timestamp is before the cue, -1 when it is after, and 0 when it lies
     * within the inclusive span. For a cue from 1000 to 2000, the timestamp 500 gives 1, 2000
     * gives 0 and 2001 gives -1.
     */
    @Override
    public int compareTo(final Long timeStamp) {
        if (timeStamp < mBeginTimeMillis) {
            return 1;
        } else {
            if (timeStamp > mEndTimeMillis) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        } else if (!(that instanceof SubtitleTextElement)) {
            return false;
        } else {
            final SubtitleTextElement thatElement = (SubtitleTextElement)that;
            // Format, region, style and both lists are ignored, so two cues with the same times
            // and text are equal even when styled differently. This matches hashCode below.
            return Objects.equal(mBeginTimeMillis, thatElement.mBeginTimeMillis) &&
                    Objects.equal(mEndTimeMillis, thatElement.mEndTimeMillis) &&
                    Objects.equal(mSubtitleText, thatElement.mSubtitleText);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mBeginTimeMillis, mEndTimeMillis, mSubtitleText);
    }

    /**
     * Builder to create {@link SubtitleTextElement}
     */
    static class Builder {
        /**
         * Used as a not-set marker. The time setters reject negative values, so -1 can only mean
         * the time was never set.
         */
        private static final long UNINITIALIZED = -1;

        private SubtitleFormat mFormat;
        private long mBeginTime = UNINITIALIZED;
        private long mEndTime = UNINITIALIZED;
        private String mSubtitleText;
        private SubtitleRegionElement mRegionElement;
        private SubtitleStyleElement mStyleElement;
        private List<SubtitleTextStyle> mTextStyles;
        private List<SubtitleAnnotationElement> mAnnotationElements;

        Builder setFormat(final SubtitleFormat format) {
            mFormat = Preconditions.checkNotNull(format, "format");
            return this;
        }

        Builder setBeginTime(final long beginTime) {
            // Zero is accepted as a begin time; only negatives are rejected.
            Preconditions.checkArgument(beginTime >= 0, "Cannot set a negative begin time");
            mBeginTime = beginTime;
            return this;
        }

        Builder setEndTime(final long endTime) {
            Preconditions.checkArgument(endTime >= 0, "Cannot set a negative end time");
            mEndTime = endTime;
            return this;
        }

        Builder setSubtitleText(@Nonnull final String subtitleText) {
            mSubtitleText = Preconditions.checkNotNull(subtitleText);
            return this;
        }

        Builder setRegion(@Nullable final SubtitleRegionElement regionElement) {
            mRegionElement = regionElement;
            return this;
        }

        Builder setStyle(@Nullable final SubtitleStyleElement styleElement) {
            mStyleElement = styleElement;
            return this;
        }

        /**
         * Null is not checked here; build() rejects a missing list.
         */
        Builder setTextStyles(@Nonnull final List<SubtitleTextStyle> textStyles) {
            mTextStyles = textStyles;
            return this;
        }

        Builder setAnnotationElements(@Nonnull final List<SubtitleAnnotationElement> annotationElements) {
            mAnnotationElements = annotationElements;
            return this;
        }

        SubtitleTextElement build() {
            Preconditions.checkNotNull(mSubtitleText, "mSubtitleText");
            Preconditions.checkNotNull(mFormat, "mFormat");
            // These checks throw IllegalStateException if either time was never set.
            Preconditions.checkState(mBeginTime != UNINITIALIZED, "Begin time is required");
            Preconditions.checkState(mEndTime != UNINITIALIZED, "End time is required");
            // The check is strict, so a zero-length cue such as 1000 to 1000 is rejected.
            Preconditions.checkState(mBeginTime < mEndTime, "Begin time %d must be less than end time %d",
                    mBeginTime, mEndTime);
            Preconditions.checkNotNull(mTextStyles, "text styles");
            Preconditions.checkNotNull(mAnnotationElements, "Subtitle Annotations");

            return new SubtitleTextElement(mSubtitleText, mFormat, mBeginTime, mEndTime, mRegionElement, 
                    mStyleElement, mTextStyles, mAnnotationElements);
        }
    }
}
