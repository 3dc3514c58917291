package com.amazon.avod.media.playback.util;

/**
 * Configuration object for {@link VideoRegionBuilder}
 */
public class VideoRegionRules {

    /**
     * Fields are package-private so VideoRegionBuilder.fromVideoRegionRules can read them
     * directly. The rules hold no container size, so one instance can seed builders for any
     * container. Defaults match the builder's.
     */
    VideoRegionBuilder.HorizontalAlign mHorizontalAlign = VideoRegionBuilder.HorizontalAlign.CENTER;
    VideoRegionBuilder.VerticalAlign mVerticalAlign = VideoRegionBuilder.VerticalAlign.CENTER;

    /**
     * As in the builder, pixel and percent forms of each value pair up. Each setter nulls the
     * other form, so at most one is set. Percents are 0-100 of the container side.
     */
    Integer mWidth = null;
    Float mWidthPercent = null;
    Integer mHeight = null;
    Float mHeightPercent = null;

    Integer mTop = null;
    Float mTopPercent = null;
    Integer mBottom = null;
    Float mBottomPercent = null;
    Integer mLeft = null;
    Float mLeftPercent = null;
    Integer mRight = null;
    Float mRightPercent = null;

    /**
     * Starts with centered alignment and no sizes or margins, which gives the largest centered
     * region.
     */
    public VideoRegionRules() {
    }

    /**
     * Setters return this so calls can be chained.
     */
    public VideoRegionRules width(final int width) {
        mWidth = width;
        mWidthPercent = null;
        return this;
    }

    public VideoRegionRules widthPercent(final float widthPercent) {
        mWidthPercent = widthPercent;
        mWidth = null;
        return this;
    }

    public VideoRegionRules height(final int height) {
        mHeight = height;
        mHeightPercent = null;
        return this;
    }

    public VideoRegionRules heightPercent(final float heightPercent) {
        mHeightPercent = heightPercent;
        mHeight = null;
        return this;
    }

    /** Minimum number of pixels between the top of the video and the top of the container. */
    public VideoRegionRules top(final int top) {
        mTop = top;
        mTopPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the top of the video and the top of the container. */
    public VideoRegionRules topPercent(final float topPercent) {
        mTopPercent = topPercent;
        mTop = null;
        return this;
    }

    /** Minimum number of pixels between the bottom of the video and the bottom of the container. */
    public VideoRegionRules bottom(final int bottom) {
        mBottom = bottom;
        mBottomPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the bottom of the video and the bottom of the container. */
    public VideoRegionRules bottomPercent(final float bottomPercent) {
        mBottomPercent = bottomPercent;
        mBottom = null;
        return this;
    }

    /** Minimum number of pixels between the left of the video and the left of the container. */
    public VideoRegionRules left(final int left) {
        mLeft = left;
        mLeftPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the left of the video and the left of the container. */
    public VideoRegionRules leftPercent(final float leftPercent) {
        mLeftPercent = leftPercent;
        mLeft = null;
        return this;
    }

    /** Minimum number of pixels between the right of the video and the right of the container. */
    public VideoRegionRules right(final int right) {
        mRight = right;
        mRightPercent = null;
        return this;
    }

    /** Minimum number of pixels, in percent, between the right of the video and the right of the container. */
    public VideoRegionRules rightPercent(final float rightPercent) {
        mRightPercent = rightPercent;
        mRight = null;
        return this;
    }

    /** Align the video vertically within the container. Default is to center the video vertically. */
    public VideoRegionRules verticalAlign(final VideoRegionBuilder.VerticalAlign verticalAlign) {
        // Accepts null, but a builder made from these rules then throws NullPointerException when
        // built.
        mVerticalAlign = verticalAlign;
        return this;
    }

    /** Align the video horizontally within the container. Default is to center the video horizontally. */
    public VideoRegionRules horizontalAlign(final VideoRegionBuilder.HorizontalAlign horizontalAlign) {
        mHorizontalAlign = horizontalAlign;
        return this;
    }

}
