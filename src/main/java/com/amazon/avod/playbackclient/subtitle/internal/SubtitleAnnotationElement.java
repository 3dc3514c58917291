package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.subtitle.SubtitleAnnotationTextPosition;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A piece of annotation text placed relative to a range of another piece of subtitle text.
 */
public class SubtitleAnnotationElement {
    /**
     * Start and end are int positions into the subtitle text that the annotation covers.
     */
    private final int mStart;
    private final int mEnd;
    private final String mAnnotationText;
    private final SubtitleAnnotationTextPosition mTextPosition;

    /**
     * Only reachable through Builder.build(), which enforces the non-null annotation text.
     */
    private SubtitleAnnotationElement(final int start, final int end, @Nonnull final String annotationText, @Nonnull final SubtitleAnnotationTextPosition textPosition) {
        mStart = start;
        mEnd = end;
        mAnnotationText = annotationText;
        mTextPosition = textPosition;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    @Nonnull
    public String getAnnotationText() {
        return mAnnotationText;
    }

    @Nonnull
    public SubtitleAnnotationTextPosition getTextPosition() {
        return mTextPosition;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Start", mStart)
                .add("End", mEnd)
                .add("AnnotationText", mAnnotationText)
                .add("TextPosition", mTextPosition)
                .toString();
    }

    /**
     * Create a new instance of {@link Builder}
     *
     * @return Builder {@link Builder}
     */
    @Nonnull
    static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder object for {@link SubtitleAnnotationElement}
     */
    static class Builder {
        private int mStart;
        private int mEnd;
        private String mAnnotationText;
        private SubtitleAnnotationTextPosition mTextPosition;

        /**
         * Set the start delta value
         *
         * @param start the start position of the annotation words
         * @return {@link Builder}
         */
        Builder setStart(final int start) {
            mStart = start;
            return this;
        }

        /**
         * Set the end delta value
         *
         * @param end the end position of the annotation words
         * @return {@link Builder}
         */
        Builder setEnd(final int end) {
            mEnd = end;
            return this;
        }

        /**
         * Set the actual annotation value
         *
         * @param annotationText the actual words to place 'over' text
         * @return {@link Builder}
         */
        Builder setAnnotationText(@Nonnull final String annotationText) {
            // Rejects null at the setter, so the failure points at the caller that passed it.
            mAnnotationText = Preconditions.checkNotNull(annotationText, "annotationText");
            return this;

        }

        /**
         * Set the {@link SubtitleAnnotationTextPosition}
         *
         * @param textPosition the position of the annotation text
         * @return {@link Builder}
         */
        Builder setTextPosition(@Nonnull final SubtitleAnnotationTextPosition textPosition) {
            // Null is rejected here, but build() does not check whether this setter was called.
            mTextPosition = Preconditions.checkNotNull(textPosition, "textPosition");
            return this;
        }

        /**
         * Build an instance of {@link SubtitleAnnotationElement}
         *
         * @return {@link SubtitleAnnotationElement}
         */
        SubtitleAnnotationElement build() {
            // Only the annotation text is checked here; start and end stay 0 when never set.
            Preconditions.checkNotNull(mAnnotationText, "AnnotationText");

            return new SubtitleAnnotationElement(mStart, mEnd, mAnnotationText, mTextPosition);
        }
    }
}
