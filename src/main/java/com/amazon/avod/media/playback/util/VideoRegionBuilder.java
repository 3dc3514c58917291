package com.amazon.avod.media.playback.util;

/**
 * Calculate the rendering location of the video in the container.
 * <p>
 * This builder will calculate the size and location of the video as it will be rendered in the container.
 * The built regions take into account the maintained, original, aspect ratio of the video, with the rendered
 * region guaranteed to fit entirely within the constraints set by calls to this builder's methods. However,
 * the maintenance of the video's aspect ratio to produce the final region means that the region may be smaller
 * than the dimensions specified.
 * </p>
 * <p>
 * By default, the built region will be centered within the container, with the largest area possible without
 * going out of bounds.
 * </p>
 * <p>
 * You may need to call this multiple times if the aspect ratio, container size, or builder input changes.
 * </p>
 */
public class VideoRegionBuilder {
    /**
     * Both axes default to centered. Every size and margin starts null, meaning unset.
     */
    private HorizontalAlign mHorizontalAlign = HorizontalAlign.CENTER;
    private VerticalAlign mVerticalAlign = VerticalAlign.CENTER;

    /**
     * Each dimension and margin has a pixel form and a percent form. Each setter clears the other
     * form, so at most one of each pair is non-null.
     */
    private Integer mWidth = null;
    private Float mWidthPercent = null;
    private Integer mHeight = null;
    private Float mHeightPercent = null;

    private Integer mTop = null;
    private Float mTopPercent = null;
    private Integer mBottom = null;
    private Float mBottomPercent = null;
    private Integer mLeft = null;
    private Float mLeftPercent = null;
    private Integer mRight = null;
    private Float mRightPercent = null;

    public VideoRegionBuilder() {
    }

    /**
     * Copies every field, so later setter calls on either object do not affect the other. A null
     * argument throws NullPointerException on the first field read.
     */
    public static VideoRegionBuilder fromVideoRegionRules(final VideoRegionRules videoRegionRules) {
        final VideoRegionBuilder object = new VideoRegionBuilder();
        object.mHorizontalAlign = videoRegionRules.mHorizontalAlign;
        object.mVerticalAlign = videoRegionRules.mVerticalAlign;
        object.mWidth = videoRegionRules.mWidth;
        object.mWidthPercent = videoRegionRules.mWidthPercent;
        object.mHeight = videoRegionRules.mHeight;
        object.mHeightPercent = videoRegionRules.mHeightPercent;
        object.mTop = videoRegionRules.mTop;
        object.mTopPercent = videoRegionRules.mTopPercent;
        object.mBottom = videoRegionRules.mBottom;
        object.mBottomPercent = videoRegionRules.mBottomPercent;
        object.mLeft = videoRegionRules.mLeft;
        object.mLeftPercent = videoRegionRules.mLeftPercent;
        object.mRight = videoRegionRules.mRight;
        object.mRightPercent = videoRegionRules.mRightPercent;
        return object;
    }

    public VideoRegionBuilder width(final int width) {
        mWidth = width;
        mWidthPercent = null;
        return this;
    }

    public VideoRegionBuilder widthPercent(final float widthPercent) {
        mWidthPercent = widthPercent;
        mWidth = null;
        return this;
    }

    public VideoRegionBuilder height(final int height) {
        mHeight = height;
        mHeightPercent = null;
        return this;
    }

    public VideoRegionBuilder heightPercent(final float heightPercent) {
        mHeightPercent = heightPercent;
        mHeight = null;
        return this;
    }

    /** Minimum number of pixels between the top of the video and the top of the container. */
    public VideoRegionBuilder top(final int top) {
        mTop = top;
        mTopPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the top of the video and the top of the container. */
    public VideoRegionBuilder topPercent(final float topPercent) {
        mTopPercent = topPercent;
        mTop = null;
        return this;
    }

    /** Minimum number of pixels between the bottom of the video and the bottom of the container. */
    public VideoRegionBuilder bottom(final int bottom) {
        mBottom = bottom;
        mBottomPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the bottom of the video and the bottom of the container. */
    public VideoRegionBuilder bottomPercent(final float bottomPercent) {
        mBottomPercent = bottomPercent;
        mBottom = null;
        return this;
    }

    /** Minimum number of pixels between the left of the video and the left of the container. */
    public VideoRegionBuilder left(final int left) {
        mLeft = left;
        mLeftPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the left of the video and the left of the container. */
    public VideoRegionBuilder leftPercent(final float leftPercent) {
        mLeftPercent = leftPercent;
        mLeft = null;
        return this;
    }

    /** Minimum number of pixels between the right of the video and the right of the container. */
    public VideoRegionBuilder right(final int right) {
        mRight = right;
        mRightPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the right of the video and the right of the container. */
    public VideoRegionBuilder rightPercent(final float rightPercent) {
        mRightPercent = rightPercent;
        mRight = null;
        return this;
    }

    /** Align the video vertically within the container. Default is to center the video vertically. */
    public VideoRegionBuilder verticalAlign(final VerticalAlign verticalAlign) {
        mVerticalAlign = verticalAlign;
        return this;
    }

    /** Align the video horizontally within the container. Default is to center the video horizontally. */
    public VideoRegionBuilder horizontalAlign(final HorizontalAlign horizontalAlign) {
        mHorizontalAlign = horizontalAlign;
        return this;
    }

    /**
     * Build the video region.
     *
     * @param aspectRatio the aspect ratio of the video
     * @param containerWidth the width of the container the video is rendered into
     * @param containerHeight the height of the container the video is rendered into
     * @return the bounding region that the video is rendered into
     */
    public VideoRegion build(final float aspectRatio, final int containerWidth, final int containerHeight) {

        // A margin defaults to 0, and a pixel value wins over a percent. Percents are 0-100 of the
        // container side and truncate: 10 of 1080 gives 108.
        int topMin = 0;
        if (mTop != null) {
            topMin = mTop;
        } else if (mTopPercent != null) {
            topMin = (int) (containerHeight * mTopPercent / 100);
        }

        int bottomMin = 0;
        if (mBottom != null) {
            bottomMin = mBottom;
        } else if (mBottomPercent != null) {
            bottomMin = (int) (containerHeight * mBottomPercent / 100);
        }

        int leftMin = 0;
        if (mLeft != null) {
            leftMin = mLeft;
        } else if (mLeftPercent != null) {
            leftMin = (int) (containerWidth * mLeftPercent / 100);
        }

        int rightMin = 0;
        if (mRight != null) {
            rightMin = mRight;
        } else if (mRightPercent != null) {
            rightMin = (int) (containerWidth * mRightPercent / 100);
        }

        // The space left between the margins, used below as the upper bound for the rendered size:
        // 1920 - 100 - 100 = 1720. Margins larger than the container make it negative.
        final int minimumWidth = containerWidth - leftMin - rightMin;
        final int minimumHeight = containerHeight - topMin - bottomMin;

        int renderWidth;
        int renderHeight;

        if (mWidth != null) {
            renderWidth = mWidth;
        } else if (mWidthPercent != null) {
            renderWidth = Math.min((int) (containerWidth * mWidthPercent / 100), minimumWidth);
        } else {
            renderWidth = minimumWidth;
        }
        // Whatever source the width came from, it is held within the margins and floored at 0, so
        // it is never negative.
        renderWidth = Math.min(renderWidth, minimumWidth);
        renderWidth = Math.max(renderWidth, 0);

        // repeat for height
        if (mHeight != null) {
            renderHeight = mHeight;
        } else if (mHeightPercent != null) {
            // Unlike width, the percent height is bounded only by the clamp below.
            renderHeight = (int) (containerHeight * mHeightPercent / 100);
        } else {
            renderHeight = minimumHeight;
        }
        renderHeight = Math.min(renderHeight, minimumHeight);
        // Next, one side shrinks to match aspectRatio. With a 1720x1080 box and 16/9, 1720/1080 is
        // below the ratio, so width stays and height becomes (int)(1720 / 1.778) = 967. If either
        // side is 0, both become 0: a zero height gives an infinite ratio, and zero by zero gives
        // NaN, which fails the comparison.
        renderHeight = Math.max(renderHeight, 0);

        // At this point, render[Width,Height] may not preserve aspect ratio. Adjust that here.
        // Let's figure out where the constraint is.
        if (renderWidth / (float) renderHeight > aspectRatio) {
            // the height is the constraint. Just need to figure out width.
            renderWidth = (int) (renderHeight * aspectRatio);
        } else {
            // the width is the constraint. Just need to figure out height.
            renderHeight = (int) (renderWidth / aspectRatio);
        }

        // Finally, account for alignment
        int realLeft = leftMin;
        // Starts from the left- and top-aligned position, which each switch below may replace.
        int realTop = topMin;

        // A null alignment, which the setter accepts, throws NullPointerException at this switch.
        switch (mHorizontalAlign) {
            case LEFT:
                // realLeft already holds the left-aligned position.
                break;
            case CENTER:
                // Margin plus half the free space: a 1920 container with no margins and a 1440
                // width gives (1920 - 1440) / 2 = 240. Integer division leaves an odd leftover
                // pixel on the right.
                realLeft = realLeft + (containerWidth - renderWidth - rightMin - leftMin) / 2;
                break;
            case RIGHT:
                // Places the right edge exactly rightMin from the container's right edge.
                realLeft = containerWidth - renderWidth - rightMin;
                break;
            default:
                break;
        }

        switch (mVerticalAlign) {
            case TOP:
                // realTop already holds the top-aligned position.
                break;
            case CENTER:
                // Works like horizontal centering, and an odd leftover pixel goes below the video.
                realTop = realTop + (containerHeight - renderHeight - bottomMin - topMin) / 2;
                break;
            case BOTTOM:
                realTop = containerHeight - renderHeight - bottomMin;
                break;
            default:
                break;
        }

        return new VideoRegion(realTop, realLeft, renderWidth, renderHeight);
    }

    /**
     * Vertical alignment of the video.
     */
    public enum VerticalAlign {
        /** Video will be aligned to the top of the container. */
        TOP,

        /** Video will be centered vertically within the container. This is the default. */
        CENTER,

        /** Video will be aligned to the bottom of the container. */
        BOTTOM
    }

    /**
     * Horizontal alignment of the video.
     */
    public enum HorizontalAlign {
        /** Video will be aligned to the left of the container. */
        LEFT,

        /** Video will be centered horizontally within the container. This is the default. */
        CENTER,

        /** Video will be aligned to the right of the container. */
        RIGHT,
    }
}
