package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleRubyPosition;
import com.amazon.avod.core.subtitle.SubtitleTextAlignmentType;
import com.amazon.avod.core.subtitle.SubtitleTextCombineType;
import com.amazon.avod.core.subtitle.SubtitleTextStylingType;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Overflow;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is an abstract representation of the style in the downloaded subtitle file.
 * This class supports both DFXP (TTML) and TTMLv2.
 */
public abstract class SubtitleStyleElement {

    /**
     * The format of the subtitle that this style element represents.
     */
    @Nonnull
    public abstract SubtitleFormat getFormat();

    /**
     * The Id of this style element, used to associate with the relevant annotations.
     */
    @Nonnull
    public abstract String getId();

    /**
     * The font family attribute for the style element.
     */
    @Nullable
    public abstract String getFontFamily();

    /**
     * The font weight attribute for the style element.
     */
    @Nullable
    public abstract String getFontWeight();

    /**
     * The font style attribute for the style element.
     */
    @Nullable
    public abstract String getFontStyle();

    /**
     * The font size attribute for the style element.
     */
    @Nullable
    public abstract String getFontSize();

    /**
     * The font color attribute for the style element.
     */
    @Nullable
    public abstract String getColor();

    /**
     * The extent dimension attribute for the style element.
     */
    @Nullable
    public abstract Dimension getExtent();

    /**
     * The origin dimension attribute for the style element.
     */
    @Nullable
    public abstract Dimension getOrigin();

    /**
     * The overflow attribute for the style element.
     */
    @Nullable
    public abstract Overflow getOverflow();

    /**
     * The text align Gravity attribute for the style element.
     */
    public abstract int getTextAlignGravity();

    /**
     * The display align Gravity attribute for the style element.
     */
    public abstract int getDisplayAlignGravity();

    /**
     * The font shear attribute for the style element.
     */
    @Nullable
    public abstract String getFontShear();

    /**
     * The text combine attribute for the style element.
     */
    @Nullable
    public abstract SubtitleTextCombineType getTextCombine();

    /**
     * The text emphasis attribute for the style element.
     */
    @Nullable
    public abstract String getTextEmphasis();

    /**
     * The ruby text styling attribute for the style element.
     */
    @Nonnull
    public abstract SubtitleTextStylingType getRuby();

    /**
     * The ruby text position attribute for the style element.
     */
    @Nonnull
    public abstract SubtitleRubyPosition getRubyPosition();

    /**
     * Returns the text alignment type, for {@link SubtitleFormat#DFXP} subtitles,
     * returns {@link SubtitleTextAlignmentType#UNRECOGNIZED}.
     */
    @Nullable
    public abstract SubtitleTextAlignmentType getTextAlign();

    /**
     * StyleElementV1 is used by DFXP subtitles to represent the styles.
     */
    static class StyleElementV1 extends SubtitleStyleElement {
        /**
         * Mirrors the builder's values one to one. The two gravity ints are 0 when the builder
         * never set them, and every other field except the id may be null.
         */
        private final String mId;
        private final String mFontFamily;
        private final String mFontWeight;
        private final String mFontStyle;
        private final String mFontSize;
        private final String mColor;
        private final Dimension mExtent;
        private final Dimension mOrigin;
        private final Overflow mOverflow;
        private final int mTextAlignGravity;
        private final int mDisplayAlignGravity;

        /**
         * Creates a {@link StyleElementV1} object which represents all the common style attributes.
         *
         * @param id                    Id of this style element, used to associate with the relevant annotations.
         * @param fontFamily            Font family of the style.
         * @param fontWeight            Font weight of the style.
         * @param fontStyle             Font style of the style.
         * @param fontSize              Font size of the style.
         * @param color                 Color of the style.
         * @param extent                The dimensions of the subtitle.
         * @param origin                The top left corner of the subtitle view.
         * @param overflow              The overflow behavior of the subtitle.
         * @param textAlignGravity      The text alignment of the subtitle.
         * @param displayAlignGravity   The display alignment of the subtitle.
         */
        private StyleElementV1(@Nonnull String id, @Nullable String fontFamily, @Nullable String fontWeight,
                               @Nullable String fontStyle, @Nullable String fontSize, @Nullable String color,
                               @Nullable Dimension extent, @Nullable Dimension origin, @Nullable Overflow overflow,
                               int textAlignGravity, int displayAlignGravity) {
            // The id is the only required attribute. A null id throws NullPointerException here,
            // so no instance ever holds a null id and getId keeps its Nonnull contract.
            mId = Preconditions.checkNotNull(id);
            mFontFamily = fontFamily;
            mFontWeight = fontWeight;
            mFontStyle = fontStyle;
            mFontSize = fontSize;
            mColor = color;
            mExtent = extent;
            mOrigin = origin;
            mOverflow = overflow;
            mTextAlignGravity = textAlignGravity;
            mDisplayAlignGravity = displayAlignGravity;
        }

        @Nonnull
        @Override
        public SubtitleFormat getFormat() {
            // Always DFXP. Callers can branch on getFormat to learn which getters carry parsed
            // values and which return the fixed defaults further down.
            return SubtitleFormat.DFXP;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("id", mId)
                    .add("fontFamily", mFontFamily)
                    .add("fontWeight", mFontWeight)
                    .add("fontStyle", mFontStyle)
                    .add("fontSize", mFontSize)
                    .add("color", mColor)
                    .add("extent", mExtent)
                    .add("origin", mOrigin)
                    .add("overflow", mOverflow)
                    .add("textAlignGravity", mTextAlignGravity)
                    .add("displayAlignGravity", mDisplayAlignGravity).toString();
        }

        /**
         * Compares all eleven fields, including both gravity ints. A field added here must also be
         * added to hashCode, or equal styles could hash differently.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // A V1 element never equals a V2 element, even when the id and the shared font
            // attributes match.
            if (!(o instanceof StyleElementV1)) {
                return false;
            }
            final StyleElementV1 other = (StyleElementV1) o;
            // Objects.equal boxes the two int fields and compares their values, so equal gravities
            // still match.
            return Objects.equal(mId, other.mId)
                    && Objects.equal(mFontFamily, other.mFontFamily)
                    && Objects.equal(mFontWeight, other.mFontWeight)
                    && Objects.equal(mFontStyle, other.mFontStyle)
                    && Objects.equal(mFontSize, other.mFontSize)
                    && Objects.equal(mColor, other.mColor)
                    && Objects.equal(mExtent, other.mExtent)
                    && Objects.equal(mOrigin, other.mOrigin)
                    && Objects.equal(mOverflow, other.mOverflow)
                    && Objects.equal(mTextAlignGravity, other.mTextAlignGravity)
                    && Objects.equal(mDisplayAlignGravity, other.mDisplayAlignGravity);
        }

        @Override
        public int hashCode() {
            // Lists exactly the fields compared in equals, so equal instances always land in the
            // same hash bucket.
            return Objects.hashCode(
                    mId,
                    mFontFamily,
                    mFontWeight,
                    mFontStyle,
                    mFontSize,
                    mColor,
                    mExtent,
                    mOrigin,
                    mOverflow,
                    mTextAlignGravity,
                    mDisplayAlignGravity);
        }

        /**
         * Each call returns a fresh builder whose fields all start null or 0.
         */
        @Nonnull
        static StyleElementV1.Builder newBuilder() {
            return new StyleElementV1.Builder();
        }

        @Nonnull
        @Override
        public String getId() {
            return mId;
        }

        @Nullable
        @Override
        public String getFontFamily() {
            return mFontFamily;
        }

        @Nullable
        @Override
        public String getFontWeight() {
            return mFontWeight;
        }

        @Nullable
        @Override
        public String getFontStyle() {
            return mFontStyle;
        }

        @Nullable
        @Override
        public String getFontSize() {
            return mFontSize;
        }

        @Nullable
        @Override
        public String getColor() {
            return mColor;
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

        /**
         * DFXP styles carry no ruby data. This returns the UNRECOGNIZED constant rather than null,
         * which keeps the base class's Nonnull contract.
         */
        @Override
        public SubtitleTextStylingType getRuby() {
            return SubtitleTextStylingType.UNRECOGNIZED;
        }

        @Override
        public SubtitleRubyPosition getRubyPosition() {
            return SubtitleRubyPosition.UNRECOGNIZED;
        }

        /**
         * UNRECOGNIZED rather than null, so a caller comparing against a specific combine type
         * gets false without a null check.
         */
        @Override
        public SubtitleTextCombineType getTextCombine() {
            return SubtitleTextCombineType.UNRECOGNIZED;
        }

        /**
         * Fixed UNRECOGNIZED, as the base class documents for DFXP. Text alignment for this format
         * is held in getTextAlignGravity instead.
         */
        @Override
        public SubtitleTextAlignmentType getTextAlign() {
            return SubtitleTextAlignmentType.UNRECOGNIZED;
        }

        /**
         * DFXP styles hold no font shear or text emphasis. This getter and getTextEmphasis return
         * null rather than a constant, so callers must null-check them.
         */
        @Override
        public String getFontShear() {
            return null;
        }

        @Override
        public String getTextEmphasis() {
            return null;
        }

        /**
         * Builder for {@link StyleElementV1} class.
         */
        static class Builder {
            /**
             * Builder state stays mutable and can be reused. build copies the current values, so
             * later setter calls leave already-built instances unchanged.
             */
            private String mId;
            private String mFontFamily;
            private String mFontWeight;
            private String mFontStyle;
            private String mFontSize;
            private String mColor;
            private Dimension mExtent;
            private Dimension mOrigin;
            private Overflow mOverflow;
            private int mTextAlignGravity;
            private int mDisplayAlignGravity;

            Builder() {
            }

            /**
             * Rejects a null id at once, so the failure points at the caller that passed it rather
             * than at build.
             */
            StyleElementV1.Builder setId(@Nonnull String id) {
                mId = Preconditions.checkNotNull(id);
                return this;
            }

            StyleElementV1.Builder setFontFamily(@Nullable String fontFamily) {
                mFontFamily = fontFamily;
                return this;
            }

            StyleElementV1.Builder setFontWeight(@Nullable String fontWeight) {
                mFontWeight = fontWeight;
                return this;
            }

            StyleElementV1.Builder setFontStyle(@Nullable String fontStyle) {
                mFontStyle = fontStyle;
                return this;
            }

            StyleElementV1.Builder setFontSize(@Nullable String fontSize) {
                mFontSize = fontSize;
                return this;
            }

            StyleElementV1.Builder setColor(@Nullable String color) {
                mColor = color;
                return this;
            }

            StyleElementV1.Builder setExtent(@Nullable Dimension extent) {
                mExtent = extent;
                return this;
            }

            StyleElementV1.Builder setOrigin(@Nullable Dimension origin) {
                mOrigin = origin;
                return this;
            }

            StyleElementV1.Builder setOverflow(@Nullable Overflow overflow) {
                mOverflow = overflow;
                return this;
            }

            StyleElementV1.Builder setTextAlignGravity(int textAlignGravity) {
                mTextAlignGravity = textAlignGravity;
                return this;
            }

            StyleElementV1.Builder setDisplayAlignGravity(int displayAlignGravity) {
                mDisplayAlignGravity = displayAlignGravity;
                return this;
            }

            /**
             * Throws NullPointerException with message "mId" when setId was never called. Every
             * other attribute may stay unset.
             */
            StyleElementV1 build() {
                Preconditions.checkNotNull(mId, "mId");
                return new StyleElementV1(mId,
                        mFontFamily,
                        mFontWeight,
                        mFontStyle,
                        mFontSize,
                        mColor,
                        mExtent,
                        mOrigin,
                        mOverflow,
                        mTextAlignGravity,
                        mDisplayAlignGravity);
            }
        }
    }


    /**
     * StyleElementV2 is used by TTMLv2 subtitles to represent the styles.
     */
    static class StyleElementV2 extends SubtitleStyleElement {
        /**
         * The text combine, ruby, ruby position and alignment fields hold constants matched by the
         * builder from raw attribute strings, not the strings themselves.
         */
        private final String mId;
        private final String mFontFamily;
        private final String mFontWeight;
        private final String mFontStyle;
        private final String mFontSize;
        private final String mColor;
        private final String mFontShear;
        private final SubtitleTextCombineType mTextCombine;
        private final String mTextEmphasis;
        private final SubtitleTextStylingType mRuby;
        private final SubtitleRubyPosition mRubyPosition;
        private final SubtitleTextAlignmentType mTextAlignment;

        /**
         * Creates a {@link SubtitleStyleElement.StyleElementV2} object which represents all the common styling
         * attributes.
         *
         * @param id            Id of this style element, used to associate with the relevant annotations.
         * @param fontFamily    Font family of the style.
         * @param fontWeight    Font weight of the style.
         * @param fontStyle     Font style of the style.
         * @param fontSize      Font size of the style.
         * @param color         Color of the style.
         * @param fontShear     Horizontal projection of the style.
         * @param textCombine   The specified glyphs of the subtitle text characters are displayed horizontally?
         * @param textEmphasis  The marks that are rendered at each character position of the associated character in subtitle.
         * @param ruby          The ruby type of the style.
         * @param rubyPosition  The ruby text position of the subtitle.
         * @param textAlignment Text alignment type of the subtitle.
         */
        private StyleElementV2(@Nonnull String id, @Nullable String fontFamily, @Nullable String fontWeight,
                               @Nullable String fontStyle, @Nullable String fontSize, @Nullable String color,
                               @Nullable String fontShear, @Nullable SubtitleTextCombineType textCombine,
                               @Nullable String textEmphasis, @Nullable SubtitleTextStylingType ruby,
                               @Nullable SubtitleRubyPosition rubyPosition, @Nullable SubtitleTextAlignmentType textAlignment) {
            // Same rule as V1: the id is required and all other attributes may be null.
            mId = Preconditions.checkNotNull(id);
            mFontFamily = fontFamily;
            mFontWeight = fontWeight;
            mFontStyle = fontStyle;
            mFontSize = fontSize;
            mColor = color;
            mFontShear = fontShear;
            mTextCombine = textCombine;
            mTextEmphasis = textEmphasis;
            mRuby = ruby;
            mRubyPosition = rubyPosition;
            mTextAlignment = textAlignment;
        }

        @Nonnull
        @Override
        public SubtitleFormat getFormat() {
            // Always TTMLv2. The layout getters below return fixed values for this format, so
            // callers should check getFormat before reading them.
            return SubtitleFormat.TTMLv2;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("id", mId)
                    .add("fontFamily", mFontFamily)
                    .add("fontWeight", mFontWeight)
                    .add("fontStyle", mFontStyle)
                    .add("fontSize", mFontSize)
                    .add("color", mColor)
                    .add("fontShear", mFontShear)
                    .add("textCombine", mTextCombine)
                    .add("textEmphasis", mTextEmphasis)
                    .add("ruby", mRuby)
                    .add("rubyPosition", mRubyPosition)
                    .add("textAlignment", mTextAlignment).toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // A V2 element never equals a V1 element, even with the same id and font attributes.
            if (!(o instanceof StyleElementV2)) {
                return false;
            }
            final StyleElementV2 other = (StyleElementV2) o;
            return Objects.equal(mId, other.mId)
                    && Objects.equal(mFontFamily, other.mFontFamily)
                    && Objects.equal(mFontWeight, other.mFontWeight)
                    && Objects.equal(mFontStyle, other.mFontStyle)
                    && Objects.equal(mFontSize, other.mFontSize)
                    && Objects.equal(mColor, other.mColor)
                    && Objects.equal(mFontShear, other.mFontShear)
                    && Objects.equal(mTextCombine, other.mTextCombine)
                    && Objects.equal(mTextEmphasis, other.mTextEmphasis)
                    && Objects.equal(mRuby, other.mRuby)
                    && Objects.equal(mRubyPosition, other.mRubyPosition)
                    && Objects.equal(mTextAlignment, other.mTextAlignment);
        }

        @Override
        public int hashCode() {
            // Same fields in the same order as equals. Keep the two in step when adding an
            // attribute.
            return Objects.hashCode(
                    mId,
                    mFontFamily,
                    mFontWeight,
                    mFontStyle,
                    mFontSize,
                    mColor,
                    mFontShear,
                    mTextCombine,
                    mTextEmphasis,
                    mRuby,
                    mRubyPosition,
                    mTextAlignment);
        }

        @Nonnull
        static StyleElementV2.Builder newBuilder() {
            return new StyleElementV2.Builder();
        }

        @Nonnull
        @Override
        public String getId() {
            return mId;
        }

        @Nullable
        @Override
        public String getFontFamily() {
            return mFontFamily;
        }

        @Nullable
        @Override
        public String getFontWeight() {
            return mFontWeight;
        }

        @Nullable
        @Override
        public String getFontStyle() {
            return mFontStyle;
        }

        @Nullable
        @Override
        public String getFontSize() {
            return mFontSize;
        }

        @Nullable
        @Override
        public String getColor() {
            return mColor;
        }

        @Override
        public String getFontShear() {
            return mFontShear;
        }

        @Override
        public SubtitleTextStylingType getRuby() {
            return mRuby;
        }

        @Override
        public SubtitleRubyPosition getRubyPosition() {
            return mRubyPosition;
        }

        @Override
        public SubtitleTextCombineType getTextCombine() {
            return mTextCombine;
        }

        @Override
        public String getTextEmphasis() {
            return mTextEmphasis;
        }

        /**
         * Null when the builder's setTextAlignment was never called. Otherwise this is whatever
         * findMatch returned for the raw string.
         */
        @Override
        public SubtitleTextAlignmentType getTextAlign() {
            return mTextAlignment;
        }

        /**
         * Unsupported for TTMLV2.
         */
        @Override
        public int getTextAlignGravity() {
            // Fixed 0, the same value V1 reports when no gravity was set, so a 0 alone cannot tell
            // the two cases apart.
            return 0;
        }

        /**
         * Unsupported for TTMLV2.
         */
        @Override
        public int getDisplayAlignGravity() {
            return 0;
        }

        /**
         * Unsupported for TTMLV2.
         */
        @Nullable
        @Override
        public Dimension getExtent() {
            // Extent, origin and overflow are not kept on a TTMLv2 style here, so these three
            // getters always return null for this format.
            return null;
        }

        /**
         * Unsupported for TTMLV2.
         */
        @Nullable
        @Override
        public Dimension getOrigin() {
            return null;
        }

        /**
         * Unsupported for TTMLV2.
         */
        @Nullable
        @Override
        public Overflow getOverflow() {
            return null;
        }

        /**
         * Builder for {@link StyleElementV2} class.
         */
        static class Builder {
            /**
             * Unset fields stay null, and build passes them through without defaults.
             */
            private String mId;
            private String mFontFamily;
            private String mFontWeight;
            private String mFontStyle;
            private String mFontSize;
            private String mColor;
            private String mFontShear;
            private SubtitleTextCombineType mTextCombine;
            private String mTextEmphasis;
            private SubtitleTextStylingType mRuby;
            private SubtitleRubyPosition mRubyPosition;
            private SubtitleTextAlignmentType mTextAlignment;

            Builder() {
            }

            StyleElementV2.Builder setId(@Nonnull String id) {
                mId = Preconditions.checkNotNull(id);
                return this;
            }

            StyleElementV2.Builder setFontFamily(@Nullable String fontFamily) {
                mFontFamily = fontFamily;
                return this;
            }

            StyleElementV2.Builder setFontWeight(@Nullable String fontWeight) {
                mFontWeight = fontWeight;
                return this;
            }

            StyleElementV2.Builder setFontStyle(@Nullable String fontStyle) {
                mFontStyle = fontStyle;
                return this;
            }

            StyleElementV2.Builder setFontSize(@Nullable String fontSize) {
                mFontSize = fontSize;
                return this;
            }

            StyleElementV2.Builder setColor(@Nullable String color) {
                mColor = color;
                return this;
            }

            StyleElementV2.Builder setFontShear(@Nullable String fontShear) {
                mFontShear = fontShear;
                return this;
            }

            /**
             * Converts the raw attribute when it is set, so the raw string is not kept. Two raw
             * values that findMatch maps to the same constant give equal elements.
             */
            StyleElementV2.Builder setTextCombine(@Nullable String textCombine) {
                mTextCombine = SubtitleTextCombineType.findMatch(textCombine);
                return this;
            }

            StyleElementV2.Builder setTextEmphasis(@Nullable String textEmphasis) {
                mTextEmphasis = textEmphasis;
                return this;
            }

            /**
             * Same conversion as setTextCombine. toString prints and equals compares the matched
             * constant, not the raw attribute.
             */
            StyleElementV2.Builder setRuby(@Nullable String ruby){
                mRuby = SubtitleTextStylingType.findMatch(ruby);
                return this;
            }

            StyleElementV2.Builder setRubyPosition(@Nullable String rubyPosition){
                mRubyPosition = SubtitleRubyPosition.findMatch(rubyPosition);
                return this;
            }

            StyleElementV2.Builder setTextAlignment(@Nullable String textAlignment) {
                mTextAlignment = SubtitleTextAlignmentType.findMatch(textAlignment);
                return this;
            }

            /**
             * Throws NullPointerException with message "mId" if setId was never called. The
             * builder stays usable for further builds.
             */
            StyleElementV2 build() {
                Preconditions.checkNotNull(mId, "mId");
                return new StyleElementV2(mId,
                        mFontFamily,
                        mFontWeight,
                        mFontStyle,
                        mFontSize,
                        mColor,
                        mFontShear,
                        mTextCombine,
                        mTextEmphasis,
                        mRuby,
                        mRubyPosition,
                        mTextAlignment);
            }
        }
    }
}
