package com.amazon.avod.media.playback.util;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The region where the video should be rendered. Use {@link VideoRegionBuilder} to create.
 */
public class VideoRegion {

    private final int mFromTop;
    private final int mFromLeft;
    private final int mWidth;
    private final int mHeight;

    /**
     * Stores the values as given with no checks, so negative or zero sizes are kept.
     */
    public VideoRegion(final int fromTop, final int fromLeft, final int width, final int height) {
        this.mFromTop = fromTop;
        this.mFromLeft = fromLeft;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * @return the number of pixels between the top of the rendering location and the top of the
     *         container.
     */
    public int getFromTop() {
        return mFromTop;
    }

    /**
     * @return the number of pixels between the left of the rendering location and the left of the
     *         container.
     */
    public int getFromLeft() {
        return mFromLeft;
    }

    /**
     * @return the number of pixels between the left of the rendering location and the right of the
     *         rendering location.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return the number of pixels between the top of the rendering location and the bottom of the
     *         rendering location.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Return an interpolated region between this VideoRegion and another.
     *
     * @param target
     *            The region that this region should become.
     * @param fraction
     *            The fraction to interpolate by. This value should be between 0.0 and 1.0.
     * @return The interpolated region.
     */
    public @Nonnull
    VideoRegion interpolate(final @Nonnull VideoRegion target, final float fraction) {
        Preconditions.checkNotNull(target, "target");
        final int fromLeft = interpolate(getFromLeft(), target.getFromLeft(), fraction);
        final int fromTop = interpolate(getFromTop(), target.getFromTop(), fraction);
        final int width = interpolate(getWidth(), target.getWidth(), fraction);
        final int height = interpolate(getHeight(), target.getHeight(), fraction);
        // The constructor takes top before left, the reverse of the order computed above.
        return new VideoRegion(fromTop, fromLeft, width, height);
    }

    @Override
    public String toString() {
        return "[" + "from top=" + mFromTop + ", from left=" + mFromLeft + ", width=" + mWidth + ", height=" + mHeight + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // VideoRegion.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VideoRegion that = (VideoRegion) o;

        if (mFromTop != that.mFromTop) {
            return false;
        }
        if (mFromLeft != that.mFromLeft) {
            return false;
        }
        if (mWidth != that.mWidth) {
            return false;
        }
        return mHeight == that.mHeight;

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal regions share a hash.
        int result = mFromTop;
        result = 31 * result + mFromLeft;
        result = 31 * result + mWidth;
        result = 31 * result + mHeight;
        return result;
    }

    private static int interpolate(final int source, final int target, final float fraction) {
        // Casts the scaled difference, which truncates toward zero: 100 to 200 at 0.25 gives 125,
        // and 0 to -3 at 0.5 gives -1. The fraction is not clamped, so values outside 0..1
        // extrapolate past either end.
        return source + (int) ((target - source) * fraction);
    }
}
