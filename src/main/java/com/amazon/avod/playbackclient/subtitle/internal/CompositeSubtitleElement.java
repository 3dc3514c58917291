/*
 * Holds one subtitle ready for display: its joined text, the region and style it belongs to, and
 * its text elements, and answers layout questions by choosing between region and style. Extent and
 * origin come from the region unless the region's format is DFXP, in which case they come from the
 * style; overflow and both alignment gravities come from the region only for TTMLv2 and otherwise
 * from the style. Missing or AUTO values fall back to SubtitleAttribute defaults. The overloads
 * taking a direction or orientation then swap those defaults for extents and origins read from
 * SubtitleConfig when the object was built.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import android.view.Gravity;

import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Overflow;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains a sequence of all subtitle lines in a collection that belongs to the same style
 * and region. This also contains the associated style and region information.
 */
public class CompositeSubtitleElement {

    /**
     * Empty text with no region or style, so every layout getter returns its fallback: default
     * extent and origin, null overflow, not vertical, and gravity CENTER_HORIZONTAL | TOP. It is
     * built during class initialization through the constructor chain, so
     * SubtitleConfig.getInstance() is read at that point.
     */
    public static final CompositeSubtitleElement NO_CAPTION =
            new CompositeSubtitleElement("", null, null);

    private final String mText;
    private final SubtitleRegionElement mRegion;
    private final SubtitleStyleElement mStyle;
    private final ImmutableList<SubtitleTextElement> mSubtitleTextElements;
    /**
     * These five config-derived dimensions are read once per instance and are used only when the
     * region and style produce the default extent or origin.
     */
    private final Dimension mHorizontalSubtitleExtent;
    private final Dimension mVerticalSubtitleExtent;
    private final Dimension mSubtitleTopOrigin;
    private final Dimension mSubtitleLeftOrigin;
    private final Dimension mSubtitleRightOrigin;
    private final boolean mIsForcedNarrative;

    public CompositeSubtitleElement(@Nonnull String text,
                                    @Nullable SubtitleRegionElement region,
                                    @Nullable SubtitleStyleElement style) {
        // Delegates with an empty text-element list and a forced-narrative flag of false.
        this(text, region, style, ImmutableList.of());
    }

    public CompositeSubtitleElement(@Nonnull String text,
                                    @Nullable SubtitleRegionElement region,
                                    @Nullable SubtitleStyleElement style,
                                    @Nonnull ImmutableList<SubtitleTextElement> subtitleTextElements) {
        this(text, region, style, subtitleTextElements, SubtitleConfig.getInstance(), false);
    }

    public CompositeSubtitleElement(@Nonnull String text,
                                    @Nullable SubtitleRegionElement region,
                                    @Nullable SubtitleStyleElement style,
                                    @Nonnull ImmutableList<SubtitleTextElement> subtitleTextElements,
                                    boolean isForcedNarrative) {
        this(text, region, style, subtitleTextElements, SubtitleConfig.getInstance(), isForcedNarrative);
    }

    private CompositeSubtitleElement(@Nonnull String text,
                                     @Nullable SubtitleRegionElement region,
                                     @Nullable SubtitleStyleElement style,
                                     @Nonnull ImmutableList<SubtitleTextElement> subtitleTextElements,
                                     @Nonnull final SubtitleConfig subtitleConfig,
                                     boolean isForcedNarrative) {
        // The config is only checked here, not stored; its five values are converted through
        // Dimension.from, so later config changes do not affect an existing instance.
        Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
        mText = Preconditions.checkNotNull(text, "text");
        mRegion = region;
        mStyle = style;
        mSubtitleTextElements = Preconditions.checkNotNull(subtitleTextElements, "subtitleTextElements");
        mHorizontalSubtitleExtent = Dimension.from(subtitleConfig.getHorizontalSubtitleExtent());
        mVerticalSubtitleExtent = Dimension.from(subtitleConfig.getVerticalSubtitleExtent());
        mSubtitleTopOrigin = Dimension.from(subtitleConfig.getSubtitleTopOrigin());
        mSubtitleLeftOrigin = Dimension.from(subtitleConfig.getSubtitleLeftOrigin());
        mSubtitleRightOrigin = Dimension.from(subtitleConfig.getSubtitleRightOrigin());
        mIsForcedNarrative = isForcedNarrative;
    }

    /**
     * @return text of subtitle
     */
    @Nonnull
    public String getText() {
        return mText;
    }

    /**
     * @return The quadruplicate form of composite subtitle element extent.
     * @see SubtitleStyleElement#getExtent()
     */
    @Nonnull
    public Dimension getExtent() {

        // Stays null when there is no region, or when a DFXP region has no style; both cases fall
        // through to the default below.
        Dimension extent = null;

        if (mRegion != null) {
            if (mRegion.getFormat() != SubtitleFormat.DFXP) {
                extent = mRegion.getExtent();
            } else {
                if (mStyle != null) {
                    extent = mStyle.getExtent();
                }
            }
        }

        // AUTO is treated like a missing value, so this method returns either a concrete extent or
        // SubtitleAttribute.Defaults.EXTENT, never null.
        if (extent == null || extent.equals(Dimension.AUTO)) {
            extent = SubtitleAttribute.Defaults.EXTENT;
        }

        return extent;
    }

    /**
     * Returns the extent of the text when displayed, falling back to the configured
     * horizontal or vertical extent when none is specified.
     * @return The extent of the text when displayed.
     * @see SubtitleStyleElement#getExtent()
     * @param vertical whether the text flows vertically
     */
    public Dimension getExtent(final boolean vertical) {
        Dimension extent = getExtent();
        // An extent equal to the default is replaced even if the region or style set exactly that
        // value. For example, with no region, getExtent() returns the default, so vertical text
        // gets the configured vertical extent.
        if (extent.equals(Dimension.AUTO) || extent.equals(SubtitleAttribute.Defaults.EXTENT)) {
            if (vertical) {
                extent = mVerticalSubtitleExtent;
            } else {
                extent = mHorizontalSubtitleExtent;
            }
        }

        return extent;
    }

    /**
     * @return The quadruplicate form of style element origin.
     * @see SubtitleStyleElement#getOrigin()
     */
    @Nonnull
    public Dimension getOrigin() {

        Dimension origin = null;

        if (mRegion != null) {
            if (mRegion.getFormat() != SubtitleFormat.DFXP) {
                origin = mRegion.getOrigin();
            } else {
                if (mStyle != null) {
                    origin = mStyle.getOrigin();
                }
            }
        }

        if (origin == null || origin.equals(Dimension.AUTO)) {
            origin = SubtitleAttribute.Defaults.ORIGIN;
        }

        return origin;
    }

    /**
     * @return Object to calculate the offset we want to display.
     * @param orientation the gravity used to pick the default origin
     */

    public Dimension getOrigin(final int orientation) {

        Dimension origin = getOrigin();
        // As with extent, both a missing origin and one that merely equals the default are
        // replaced by the orientation-specific origin.
        if (origin.equals(Dimension.AUTO) || origin.equals(SubtitleAttribute.Defaults.ORIGIN)) {
            origin = getDefaultOrigin(orientation);
        }

        return origin;
    }

    /**
     * The orientation must equal one of the three combined gravity values exactly; any other
     * value, such as Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, yields
     * SubtitleAttribute.Defaults.ORIGIN unchanged.
     */
    private Dimension getDefaultOrigin(final int orientation) {
        switch (orientation) {
            case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                return mSubtitleTopOrigin;
            case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                return mSubtitleLeftOrigin;
            case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                return mSubtitleRightOrigin;
            default:
                return SubtitleAttribute.Defaults.ORIGIN;
        }
    }

    /**
     * @return overflow style
     */
    @Nullable
    public Overflow getOverflow() {
        // Returns null when there is no region, or when a non-TTMLv2 region comes with no style.
        if (mRegion == null) {
            return null;
        } else {
            // This branch keys on TTMLv2, not on DFXP as the extent and origin getters do, so a
            // region in any other non-TTMLv2 format also defers to the style here.
            if (mRegion.getFormat() == SubtitleFormat.TTMLv2) {
                return mRegion.getOverflow();
            } else if (mStyle != null) {
                return mStyle.getOverflow();
            }
        }

        return null;
    }

    /**
     * Only the region decides direction; the style is never consulted.
     */
    public boolean isVertical() {
        if (mRegion == null) {
            return false;
        } else {
            return mRegion.isVertical();
        }
    }

    /**
     * Returns gravity for the paragraph based on text alignment in both
     * the X and Y directions.
     */
    public int getGravity() {
        // The horizontal and vertical flags are combined with bitwise OR. With no region this
        // gives Gravity.CENTER_HORIZONTAL | Gravity.TOP.
        int gravity = getTextAlignGravity();
        gravity |= getDisplayAlignGravity();
        return gravity;
    }

    private int getTextAlignGravity() {
        if (mRegion == null) {
            return Gravity.CENTER_HORIZONTAL;
        }

        if (mRegion.getFormat() == SubtitleFormat.TTMLv2) {
            return mRegion.getTextAlignGravity();
        } else if (mStyle != null) {
            return mStyle.getTextAlignGravity();
        }

        return Gravity.CENTER_HORIZONTAL;
    }

    private int getDisplayAlignGravity() {
        if (mRegion == null) {
            return Gravity.TOP;
        }

        if (mRegion.getFormat() == SubtitleFormat.TTMLv2) {
            return mRegion.getDisplayAlignGravity();
        } else if (mStyle != null) {
            return mStyle.getDisplayAlignGravity();
        }

        return Gravity.TOP;
    }

    public boolean isForcedNarrative() {
        return mIsForcedNarrative;
    }

    @Nonnull
    public ImmutableList<SubtitleTextElement> getSubtitleTextElements() {
        return mSubtitleTextElements;
    }

    /**
     * Equality and hashCode compare only text, region, style and text elements. Two elements that
     * differ only in the forced-narrative flag or the config-derived dimensions count as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) { return true; }
        if (!(obj instanceof CompositeSubtitleElement)) { return false; }
        final CompositeSubtitleElement lhs = (CompositeSubtitleElement) obj;
        return Objects.equal(mText, lhs.mText) &&
                Objects.equal(mRegion, lhs.mRegion) &&
                Objects.equal(mStyle, lhs.mStyle) &&
                Objects.equal(mSubtitleTextElements, lhs.mSubtitleTextElements);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mText, mRegion, mStyle, mSubtitleTextElements);
    }

    @Override
    public String toString() {
        // The text elements and forced-narrative flag are left out of the string form.
        return MoreObjects.toStringHelper(this).add("text", mText)
                .add("region", mRegion)
                .add("style", mStyle)
                .toString();
    }
}
