package com.amazon.avod.media;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
  * VideoResolution contains a video's width, height, and supports computation of various
  * derived metadata, such as resolution band, etc.
  *
  */
public class VideoResolution {
    /**
     * Set once in the constructor and never changed, so an instance never changes after
     * construction.
     */
    private final int mWidth;
    private final int mHeight;
    private final double mAspectRatio;
    /**
     * Marks that no aspect ratio was supplied. The two-argument constructor stores it, and
     * getStorageAspectRatioAdjustedHeight treats it, and any ratio at or below 0, as absent.
     */
    public static final double ASPECT_RATIO_UNAVAILABLE = -1;
    private static final double DEFAULT_ASPECT_RATIO = 16.0 / 9;
    /**
     * Tolerance for comparing a stored ratio with the sentinel, since a computed double may not
     * equal -1 exactly.
     */
    private static final Double DELTA = Double.valueOf(0.01);

    /**
     * Construct a VideoResolution with the given width and height, and without  aspect ratio.
     */
    public VideoResolution(@Nonnegative final int width, @Nonnegative final int height) {
        this(width, height, ASPECT_RATIO_UNAVAILABLE);
    }

    /**
     * Construct a VideoResolution with the given width and height, and aspect ratio.
     */
    public VideoResolution(@Nonnegative final int width, @Nonnegative final int height,
            final double aspectRatio) {
        // Only width and height are checked. The @Nonnegative annotations do nothing at runtime,
        // and the aspect ratio is stored unchecked, so 0, NaN or another negative can get through.
        Preconditions.checkArgument(width >= 0, "width must be non-negative!");
        Preconditions.checkArgument(height >= 0, "height must be non-negative!");

        mWidth = width;
        mHeight = height;
        mAspectRatio = aspectRatio;
    }

    /**
     * @return the height in pixels of this video resolution
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return the storage space aspect ratio adjusted height in pixels of this video resolution
     */
    public int getStorageAspectRatioAdjustedHeight() {
        // Derives height from width when a positive ratio is stored, and falls back to the stored
        // height otherwise. The cast truncates: width 1000 with ratio 3.0 gives 333.
        if ((mAspectRatio > 0) && (Math.abs(mAspectRatio - ASPECT_RATIO_UNAVAILABLE) > DELTA)) {
            return (int)((double) mWidth / mAspectRatio);
        } else {
            return mHeight;
        }
    }

    /**
     * @return the width in pixels of this video resolution
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return whether or not this video falls into the SUB_SD band
     * @deprecated Use getResolutionBand()
     */
    @Deprecated
    public boolean isSubSD() {
        return getResolutionBand() == ResolutionBand.SUB_SD;
    }

    /**
     * @return whether or not this video falls into the SD band
     * @deprecated Use getResolutionBand()
     */
    @Deprecated
    public boolean isSD() {
        return getResolutionBand() == ResolutionBand.SD;
    }

    /**
     * @return whether or not this video falls into the HD band
     * @deprecated Use getResolutionBand()
     */
    @Deprecated
    public boolean isHD() {
        return getResolutionBand() == ResolutionBand.HD;
    }

    /**
     * @return whether or not this video falls into the HD_1080P band
     * @deprecated Use getResolutionBand()
     */
    @Deprecated
    public boolean isHD1080p() {
        return getResolutionBand() == ResolutionBand.HD_1080P;
    }

    /**
     * @return whether or not this video falls into the ULTRA_HD band
     * @deprecated Use getResolutionBand()
     */
    @Deprecated
    public boolean isUltraHD() {
        return getResolutionBand() == ResolutionBand.ULTRA_HD;
    }

    /**
     * Convenience test to determine if this resolution is SD _or_ HIGHER.
     */
    public boolean isSDOrHigher() {
        return isSDOrHigher(mWidth, mHeight);
    }

    /**
     * @return whether or not the resolution supplied reaches 640x480 in width or height
     */
    public static boolean isSDOrHigher(final int width, final int height) {
        return ResolutionBand.SD.satisfiesOrExceeds(width, height);
    }

    /**
     * Convenience test to determine if this resolution is QHD _or_ HIGHER.
     */
    public boolean isQHDOrHigher() {
        return isQHDOrHigher(mWidth, mHeight);
    }

    /**
     * @return whether or not the resolution supplied reaches 960x540 in width or height
     */
    public static boolean isQHDOrHigher(final int width, final int height) {
        return ResolutionBand.QHD.satisfiesOrExceeds(width, height);
    }

    /**
     * @return whether or not this video reaches 1280x720 in width or height
     */
    public boolean isHDOrHigher() {
        return isHDOrHigher(mWidth, mHeight);
    }

    /**
     * @return whether or not the resolution supplied reaches 1280x720 in width or height
     */
    public static boolean isHDOrHigher(final int width, final int height) {
        return ResolutionBand.HD.satisfiesOrExceeds(width, height);
    }

    /**
     * @return whether or not this video reaches 1920x1080 in width or height
     */
    public boolean isHD1080pOrHigher() {
        return isHD1080pOrHigher(mWidth, mHeight);
    }

    /**
     * @return whether or not the resolution supplied reaches 1920x1080 in width or height
     */
    public static boolean isHD1080pOrHigher(final int width, final int height) {
        return ResolutionBand.HD_1080P.satisfiesOrExceeds(width, height);
    }

    /**
     * @return whether or not this video reaches 3840x2160 in width or height
     */
    public boolean isUltraHDOrHigher() {
        return isUltraHDOrHigher(mWidth, mHeight);
    }

    /**
     * @return whether or not the resolution supplied reaches 3840x2160 in width or height
     */
    public static boolean isUltraHDOrHigher(final int width, final int height) {
        return ResolutionBand.ULTRA_HD.satisfiesOrExceeds(width, height);
    }

    /**
     * @return  a {@link VideoResolution.ResolutionBand ResolutionBand} object describing
     * the calling ({@code this})
     */
    public ResolutionBand getResolutionBand() {
        // Checks run from lowest to highest band so that each resolution lands in a
        // single resolution band.
        if (!isSDOrHigher()) {
            // A band's thresholds are joined by "or", so one dimension reaching a minimum is
            // enough. 1280x540 lands in HD although its height alone is only QHD. The stored
            // aspect ratio plays no part here.
            return ResolutionBand.SUB_SD;
        }
        if (!isQHDOrHigher()) {
            return ResolutionBand.SD;
        }
        if (!isHDOrHigher()) {
            return ResolutionBand.QHD;
        }
        if (!isHD1080pOrHigher()) {
            return ResolutionBand.HD;
        }
        if (!isUltraHDOrHigher()) {
            return ResolutionBand.HD_1080P;
        }
        return ResolutionBand.ULTRA_HD;
    }

    /**
     * @return  The resolution band an object of specified resolution would fall into.
     */
    @Nonnull
    public static ResolutionBand getResolutionBand(final int width, final int height,
            final double ar) {
        // Zero width would make height / width below yield Infinity or NaN instead of throwing, so
        // it is rejected here. Negative width is not rejected.
        Preconditions.checkArgument(width != 0, "width should not be 0");

        double aspectRatio = ar;
        // This is an exact comparison with the sentinel, unlike the DELTA check in
        // getStorageAspectRatioAdjustedHeight. An absent ratio is taken as 16:9.
        if (aspectRatio == ASPECT_RATIO_UNAVAILABLE) {
            aspectRatio = DEFAULT_ASPECT_RATIO;
        }
        // This is the display ratio divided by the storage ratio (width / height). Example:
        // 960x720 with ar 2.0 gives 1.5. An ar of 0 gives 0, which later makes adjustedHeight 0.
        double ratio = (double) height / width * aspectRatio;
        int adjustedWidth = width;
        int adjustedHeight = height;

        // Only one side is scaled: width is stretched when ratio >= 1, and height is shrunk
        // otherwise. So 960x720 at ar 2.0 becomes 1440 wide (HD), and 1280x720 at ar 1.0 becomes
        // 405 high but stays HD through its width.
        if (ratio >= 1.0) {
            adjustedWidth = (int)(width * ratio);
        } else {
            adjustedHeight = (int)(height * ratio);
        }

        // Uses the same lowest-to-highest ladder as the instance method, but on the adjusted size.
        if (!isSDOrHigher(adjustedWidth, adjustedHeight)) {
            return ResolutionBand.SUB_SD;
        }
        if (!isQHDOrHigher(adjustedWidth, adjustedHeight)) {
            return ResolutionBand.SD;
        }
        if (!isHDOrHigher(adjustedWidth, adjustedHeight)) {
            return ResolutionBand.QHD;
        }
        if (!isHD1080pOrHigher(adjustedWidth, adjustedHeight)) {
            return ResolutionBand.HD;
        }
        if (!isUltraHDOrHigher(adjustedWidth, adjustedHeight)) {
            return ResolutionBand.HD_1080P;
        }
        if (isUltraHDOrHigher(adjustedWidth, adjustedHeight)) {
            return ResolutionBand.ULTRA_HD;
        }

        return ResolutionBand.UNKNOWN;
    }

    /**
     * Get the aspect ratio.
     */
    public double getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Returns a string representation of the resolution.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass())
            .add("Height", getHeight())
            .add("Width", getWidth())
            .add("AspectRatio", getAspectRatio())
            .add("StorageAspectRatioAdjustedHeight", getStorageAspectRatioAdjustedHeight())
            .toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // instanceof also returns false for null. Equality and hashCode use only width and height,
        // so resolutions that differ only in aspect ratio are equal.
        if (!(obj instanceof VideoResolution)) {
            return false;
        }

        final VideoResolution other = (VideoResolution)obj;
        return Objects.equal(getWidth(), other.getWidth()) && Objects.equal(getHeight(), other.getHeight());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getWidth(), getHeight());
    }

    /** Enumerated "bands" categorizing resolutions by their minimum width and height.
     */
    public enum ResolutionBand implements MetricParameter {
        /**
         * UNKNOWN's MIN_VALUE thresholds satisfy satisfiesOrExceeds for every input, and SUB_SD's
         * zeros do so for any non-negative size. Neither band is used as a threshold in this
         * class.
         */
        UNKNOWN(Integer.MIN_VALUE, Integer.MIN_VALUE),
        SUB_SD(0, 0),
        SD(640, 480),
        QHD(960, 540),
        HD(1280, 720),
        HD_1080P(1920, 1080),
        ULTRA_HD(3840, 2160);

        /** Minimum width of the bounds defining this image resolution. */
        private final int mMinWidth;
        /** Minimum height of the bounds defining this image resolution. */
        private final int mMinHeight;

        /** Allow each instance (enum type) to supply width/height that serves as the
         * basis of resolution comparison.
         */
        ResolutionBand(final int width, final int height) {
            mMinWidth = width;
            mMinHeight = height;
        }

        /** Accessor for the minimum width of this band. */
        public int getMinWidth() {
            return mMinWidth;
        }

        /** Accessor for the minimum height of this band. */
        public int getMinHeight() {
            return mMinHeight;
        }

        /**
         * @return true if the width or the height reaches this band's minimum, false otherwise.
         */
        public boolean satisfiesOrExceeds(final int width, final int height) {
            // Either dimension alone qualifies, so a very wide or very tall size can reach a band
            // through one side.
            return ((width >= mMinWidth)
                 || (height >= mMinHeight));
        }

       /** Tests whether the given resolution stays below the band following this one.
        *
        * @return true if the given resolution does not reach the next higher band
        *  (always true for ULTRA_HD), false otherwise or for UNKNOWN.
        */
        public boolean doesNotExceed(final int width, final int height) {

            final boolean higherIsHigher;
            // Each band tests against the thresholds of the band above it, in the same order as
            // getResolutionBand, so adding a band means updating both.
            switch (this) {
            case SUB_SD:
                higherIsHigher = SD.satisfiesOrExceeds(width, height);
                break;
            case SD:
                higherIsHigher = QHD.satisfiesOrExceeds(width, height);
                break;
            case QHD:
                higherIsHigher = HD.satisfiesOrExceeds(width, height);
                break;
            case HD:
                higherIsHigher = HD_1080P.satisfiesOrExceeds(width, height);
                break;
            case HD_1080P:
                higherIsHigher = ULTRA_HD.satisfiesOrExceeds(width, height);
                break;
            case ULTRA_HD:
                // Short-circuit
                return true;
            // Reached only for UNKNOWN.
            default:
                return false;
            }

            return !higherIsHigher;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public String toReportableString() {
            // Reported values are the constant names, so renaming a constant changes what metrics
            // record.
            return this.name();
        }
    }
}
