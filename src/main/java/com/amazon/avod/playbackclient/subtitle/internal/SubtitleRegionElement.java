/*
 * Describes one subtitle region, the box that subtitle text is laid out in, through one abstract
 * set of getters with two package-private implementations. RegionElementV1 reports DFXP and
 * carries only an id and a style id, answering every layout getter with null, 0 or false.
 * RegionElementV2 reports TTMLv2 and carries extent, origin, overflow, alignments, gravities,
 * position and writing mode, answering null for the style id. Each implementation is immutable and
 * is made through its nested Builder, whose build checks the required fields before calling the
 * private constructor.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.subtitle.SubtitleDisplayAlignment;
import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleRegionWritingMode;
import com.amazon.avod.core.subtitle.SubtitleTextAlignmentType;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Overflow;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p> For V2 elements, an instance of this class holds much of the information necessary to render
 * text within a line box.
 *
 */
public abstract class SubtitleRegionElement {
    /**
     * Required for both kinds: each builder and constructor rejects a null id.
     */
    @Nonnull
    public abstract String getId();

    /*
     * For backward-compatibility with V1
     */
    @Nullable
    public abstract String getStyleId();

    /**
     * Only V2 can answer true, based on its writing mode; V1 always answers false.
     */
    public abstract boolean isVertical();

    @Nullable
    public abstract Dimension getExtent();

    @Nullable
    public abstract Dimension getOrigin();

    @Nullable
    public abstract Overflow getOverflow();

    /**
     * The two gravity values are plain ints with no range check anywhere here. V1 returns 0 for
     * both, which is also what a V2 builder holds when the matching setter is never called.
     */
    public abstract int getTextAlignGravity();

    public abstract int getDisplayAlignGravity();

    @Nullable
    public abstract SubtitleTextAlignmentType getTextAlignment();

    @Nullable
    public abstract SubtitleDisplayAlignment getDisplayAlignment();

    @Nullable
    public abstract String getPosition();

    @Nullable
    public abstract SubtitleRegionWritingMode getWriteMode();

    /**
     * The one getter that every implementation answers with a fixed non-null value, DFXP for V1
     * and TTMLv2 for V2, so it is how callers tell the two kinds apart.
     */
    @Nonnull
    public abstract SubtitleFormat getFormat();

    /**
     * Immutable region for the TTMLv2 format; every field except the id may be null or, for the
     * gravities, 0.
     */
    static class RegionElementV2 extends SubtitleRegionElement {
        private final String mId;
        private final Dimension mExtent;
        private final Dimension mOrigin;
        private final Overflow mOverflow;
        private final int mTextAlignGravity;
        private final int mDisplayAlignGravity;
        private final SubtitleTextAlignmentType mTextAlignment;
        private final SubtitleDisplayAlignment mDisplayAlignment;
        private final String mPosition;
        private final SubtitleRegionWritingMode mWriteMode;

        /**
         * Private, so instances come only from Builder.build; the id is checked again here even
         * though build has already checked it.
         */
        private RegionElementV2(
                @Nonnull final String id,
                @Nullable final Dimension extent,
                @Nullable final Dimension origin,
                @Nullable final Overflow overflow,
                final int textAlignGravity,
                final int displayAlignGravity,
                @Nullable final SubtitleDisplayAlignment displayAlignment,
                @Nullable final String position,
                @Nullable final SubtitleRegionWritingMode writeMode,
                @Nullable final SubtitleTextAlignmentType textAlignment) {
            this.mId = Preconditions.checkNotNull(id);
            this.mExtent = extent;
            this.mOrigin = origin;
            this.mOverflow = overflow;
            this.mTextAlignGravity = textAlignGravity;
            this.mDisplayAlignGravity = displayAlignGravity;
            this.mDisplayAlignment = displayAlignment;
            this.mPosition = position;
            this.mWriteMode = writeMode;
            this.mTextAlignment = textAlignment;
        }

        @Nonnull
        @Override
        public SubtitleFormat getFormat() {
            return SubtitleFormat.TTMLv2;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("id", mId)
                    .add("extent", mExtent)
                    .add("origin", mOrigin)
                    .add("overflow", mOverflow)
                    .add("textAlignGravity", mTextAlignGravity)
                    .add("displayAlignGravity", mDisplayAlignGravity)
                    .add("textAlignment", mTextAlignment)
                    .add("position", mPosition)
                    .add("writeMode", mWriteMode)
                    .add("displayAlignment", mDisplayAlignment)
                    .toString();
        }

        /**
         * Package-private entry point; each call returns a fresh, empty Builder.
         */
        @Nonnull
        static Builder newBuilder() {
            return new Builder();
        }

        @Nonnull
        @Override
        public String getId() {
            return mId;
        }

        @Nullable
        @Override
        public Dimension getExtent() {
            return mExtent;
        }

        @Nullable
        @Override
        public Dimension getOrigin() {
            return mOrigin;
        }

        @Nullable
        @Override
        public Overflow getOverflow() {
            return mOverflow;
        }

        @Override
        public int getTextAlignGravity() {
            return mTextAlignGravity;
        }

        @Override
        public int getDisplayAlignGravity() {
            return mDisplayAlignGravity;
        }

        @Nullable
        @Override
        public SubtitleTextAlignmentType getTextAlignment() {
            return mTextAlignment;
        }

        @Nullable
        @Override
        public SubtitleDisplayAlignment getDisplayAlignment() {
            return mDisplayAlignment;
        }

        @Nullable
        @Override
        public SubtitleRegionWritingMode getWriteMode() {
            return mWriteMode;
        }

        @Nullable
        @Override
        public String getPosition() {
            return mPosition;
        }

        /**
         * Of the writing modes, only TB, TBLR and TBRL count as vertical; any other mode falls to
         * the default branch and counts as horizontal.
         */
        @Override
        public boolean isVertical() {
            // Checked first because a switch on a null enum throws NullPointerException; a missing
            // writing mode counts as horizontal.
            if (mWriteMode == null) {
                return false;
            }
            switch (mWriteMode) {
                case TB:
                case TBLR:
                case TBRL:
                    return true;
                default :
                    return false;
            }
        }

        /**
         * Compares all ten fields. The instanceof check against RegionElementV2 means a V1 region
         * never equals a V2 one, even with the same id.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RegionElementV2)) {
                return false;
            }

            RegionElementV2 rhs = (RegionElementV2) other;
            return Objects.equal(mId, rhs.mId)
                    && Objects.equal(mExtent, rhs.mExtent)
                    && Objects.equal(mOrigin, rhs.mOrigin)
                    && Objects.equal(mOverflow, rhs.mOverflow)
                    && Objects.equal(mTextAlignGravity, rhs.mTextAlignGravity)
                    && Objects.equal(mDisplayAlignGravity, rhs.mDisplayAlignGravity)
                    && Objects.equal(mDisplayAlignment, rhs.mDisplayAlignment)
                    && Objects.equal(mPosition, rhs.mPosition)
                    && Objects.equal(mWriteMode, rhs.mWriteMode)
                    && Objects.equal(mTextAlignment, rhs.mTextAlignment);
        }

        /**
         * Hashes only six of the ten fields compared in equals. Since they are a subset, equal
         * regions still hash alike, and regions differing only in alignment, position or writing
         * mode just share a hash.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(mId, mExtent, mOrigin, mOverflow,
                    mTextAlignGravity, mDisplayAlignGravity);
        }

        /**
         * V2 regions carry no style id, so this is always null.
         */
        @Nullable
        @Override
        public String getStyleId() { return null; }

        /**
         * Mutable collector for a V2 region: unset reference fields stay null, unset gravities
         * stay 0, and only the id must be set before build.
         */
        static class Builder {
            private String mId;
            private Dimension mExtent;
            private Dimension mOrigin;
            private Overflow mOverflow;
            private SubtitleTextAlignmentType mTextAlignment;
            private SubtitleDisplayAlignment mDisplayAlignment;
            private int mTextAlignGravity;
            private int mDisplayAlignGravity;
            private String mPosition;
            private SubtitleRegionWritingMode mWriteMode;

            /**
             * A null id fails here at once with NullPointerException rather than later in build.
             */
            @Nonnull
            Builder setId(@Nonnull final String id) {
                this.mId = Preconditions.checkNotNull(id);
                return this;
            }

            @Nonnull
            Builder setExtent(@Nullable final Dimension extent) {
                this.mExtent = extent;
                return this;
            }

            @Nonnull
            Builder setOrigin(@Nullable final Dimension origin) {
                this.mOrigin = origin;
                return this;
            }

            @Nonnull
            Builder setOverflow(@Nullable final Overflow overflow) {
                this.mOverflow = overflow;
                return this;
            }

            @Nonnull
            Builder setTextAlignGravity(final int textAlignGravity) {
                this.mTextAlignGravity = textAlignGravity;
                return this;
            }

            @Nonnull
            Builder setDisplayAlignGravity(final int displayAlignGravity) {
                this.mDisplayAlignGravity = displayAlignGravity;
                return this;
            }

            /**
             * Takes the raw attribute string and stores whatever
             * SubtitleDisplayAlignment.findMatch returns for it. setWriteMode and setTextAlignment
             * below follow the same pattern with their own types.
             */
            @Nonnull
            Builder setDisplayAlignment(String displayAlignment) {
                this.mDisplayAlignment = SubtitleDisplayAlignment.findMatch(displayAlignment);
                return this;
            }

            @Nonnull
            Builder setPosition(String position) {
                this.mPosition = position;
                return this;
            }

            @Nonnull
            Builder setWriteMode(String writeMode) {
                this.mWriteMode = SubtitleRegionWritingMode.findMatch(writeMode);
                return this;
            }

            @Nonnull
            Builder setTextAlignment(String textAlignment) {
                this.mTextAlignment = SubtitleTextAlignmentType.findMatch(textAlignment);
                return this;
            }

            /**
             * Checks the id here so an unset one fails with a message naming mId. build does not
             * reset the builder, so each call gives a new region with the current values.
             */
            @Nonnull
            SubtitleRegionElement build() {
                Preconditions.checkNotNull(mId, "mId");
                return new RegionElementV2(
                        mId,
                        mExtent,
                        mOrigin,
                        mOverflow,
                        mTextAlignGravity,
                        mDisplayAlignGravity,
                        mDisplayAlignment,
                        mPosition,
                        mWriteMode,
                        mTextAlignment);
            }
        }    }

    /**
     * Immutable region for the DFXP format that holds just an id and a style id, both required;
     * every layout getter answers with a fixed empty value.
     */
    static class RegionElementV1 extends SubtitleRegionElement {
        private final String mId;
        private final String mStyleId;

        /**
         * Private, so instances come only from Builder.build; both arguments are checked again
         * with their own messages.
         */
        private RegionElementV1(@Nonnull final String id,
                                @Nonnull final String styleId) {
            this.mId = Preconditions.checkNotNull(id, "id");
            this.mStyleId = Preconditions.checkNotNull(styleId, "styleId");
        }

        @Nonnull
        @Override
        public SubtitleFormat getFormat() {
            return SubtitleFormat.DFXP;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("id", mId)
                    .add("styleId", mStyleId)
                    .toString();
        }

        /**
         * Package-private entry point; each call returns a fresh, empty Builder.
         */
        @Nonnull
        static Builder newBuilder() {
            return new Builder();
        }

        @Nonnull
        @Override
        public String getId() {
            return mId;
        }

        @Nonnull
        @Override
        public String getStyleId() {
            return mStyleId;
        }

        /**
         * Two V1 regions are equal when both id and style id match; hashCode below uses the same
         * two fields.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RegionElementV1)) {
                return false;
            }

            RegionElementV1 rhs = (RegionElementV1) other;
            return Objects.equal(mId, rhs.mId)
                    && Objects.equal(mStyleId, rhs.mStyleId);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mId, mStyleId);
        }

        /**
         * getWriteMode here is always null, so DFXP regions are always treated as horizontal.
         */
        @Override
        public boolean isVertical() {
            return false;
        }

        /**
         * This and the getters that follow return null, or 0 for the gravities. Code that reads
         * layout from a region must cope with those values for DFXP input.
         */
        @Nullable
        @Override
        public Dimension getExtent() {
            return null;
        }

        @Nullable
        @Override
        public Dimension getOrigin() {
            return null;
        }

        @Nullable
        @Override
        public Overflow getOverflow() {
            return null;
        }

        @Override
        public int getTextAlignGravity() {
            return 0;
        }

        @Override
        public int getDisplayAlignGravity() {
            return 0;
        }

        @Nullable
        @Override
        public SubtitleTextAlignmentType getTextAlignment() {
            return null;
        }

        @Nullable
        @Override
        public SubtitleDisplayAlignment getDisplayAlignment() {
            return null;
        }

        @Nullable
        @Override
        public String getPosition() {
            return null;
        }

        @Nullable
        @Override
        public SubtitleRegionWritingMode getWriteMode() { return null; }

        /**
         * Both id and style id must be set before build; either setter throws NullPointerException
         * on null straight away.
         */
        static class Builder {
            private String mId;
            private String mStyleId;

            @Nonnull
            Builder setId(@Nonnull final String id) {
                this.mId = Preconditions.checkNotNull(id, "id");
                return this;
            }

            @Nonnull
            Builder setStyleId(@Nonnull final String styleId) {
                this.mStyleId = Preconditions.checkNotNull(styleId, "styleId");
                return this;
            }

            /**
             * Checks both fields so that a missing one fails with a message naming the field that
             * was never set.
             */
            @Nonnull
            SubtitleRegionElement build() {
                Preconditions.checkNotNull(mId, "mId");
                Preconditions.checkNotNull(mStyleId, "mStyleId");
                return new RegionElementV1(mId, mStyleId);
            }
        }
    }

}
