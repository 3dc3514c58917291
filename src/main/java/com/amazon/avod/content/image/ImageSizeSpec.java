package com.amazon.avod.content.image;

import java.util.Arrays;
import java.util.Locale;

/**
 * Immutable class which describes the size of an image in pixels.
 */
public class ImageSizeSpec {
    /** The value used to represent that a single image dimension was not specified. */
    public static final int NOT_SPECIFIED = 0;
    private final int mWidth;
    private final int mHeight;
    /**
     * The hash is computed once, because both fields are final, and it covers the same two fields
     * that equals compares.
     */
    private final int mHashCode;

    /**
     * Gives a spec with both dimensions set to NOT_SPECIFIED.
     */
    private ImageSizeSpec() {
    	this(NOT_SPECIFIED, NOT_SPECIFIED);
    }

    public ImageSizeSpec(final int width, final int height) {
    	mWidth = width;
        mHeight = height;
        mHashCode = Arrays.hashCode(new int[] { mWidth, mHeight });
    }

    /** @return The width of the image, or {@link #NOT_SPECIFIED} if it isn't known. */
    public int getWidth() {
    	return mWidth;
    }

    /** @return The height of the image, or {@link #NOT_SPECIFIED} if it isn't known. */
    public int getHeight() {
    	return mHeight;
    }

    /**
     * Check if width is specified or not.
     * @return true if width is available and specified. False otherwise.
     */
    public boolean isWidthSpecified() {
        // NOT_SPECIFIED is 0, so both zero and negative widths count as unspecified.
        return mWidth > NOT_SPECIFIED;
    }

    /**
     * Check if height is specified or not.
     * @return true if height is available and specified. False otherwise.
     */
    public boolean isHeightSpecified() {
        return mHeight > NOT_SPECIFIED;
    }

    /**
     * Check if width and height both are specified or not.
     * @return true if width and height both are available and specified. False otherwise.
     */
    public boolean isSpecified() {
        return mWidth > NOT_SPECIFIED && mHeight > NOT_SPECIFIED;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a plain ImageSizeSpec, even
        // with the same dimensions.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        final ImageSizeSpec thatImageDim = (ImageSizeSpec) o;
        return (thatImageDim.mWidth == mWidth) && (thatImageDim.mHeight == mHeight);
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public String toString() {
    	// Only negative values print as "?" and zero prints as "0", so (-1, 90) gives "?x90".
    	// Locale.US keeps the digits ASCII.
    	final String widthStr = mWidth >= 0 ? String.valueOf(mWidth) : "?";
    	final String heightStr = mHeight >= 0 ? String.valueOf(mHeight) : "?";
        return String.format(Locale.US, "%sx%s", widthStr, heightStr);
    }
}
