/*
 * Sizes the video view so the video keeps its aspect ratio inside the space the parent offers.
 * While the video dimensions are zero, it uses the parent-derived size unchanged.
 */
package com.norrivan.presentation.splash

import android.content.Context
import android.widget.VideoView

class SplashVideoView : VideoView {
    private var mVideoWidth = 0
    private var mVideoHeight = 0

    constructor(context: Context) : super(context)

    // Shrinks one side so the video keeps its aspect ratio within the measured bounds.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // From here on these hold pixel sizes, not packed specs: getDefaultSize gives the spec
        // size for AT_MOST or EXACTLY, and the passed size for UNSPECIFIED.
        widthMeasureSpec = getDefaultSize(mVideoWidth, widthMeasureSpec)
        heightMeasureSpec = getDefaultSize(mVideoHeight, heightMeasureSpec)

        // This guard also prevents division by zero in the two scaling formulas.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares aspect ratios without division. For example, a 1920x1080
            // video in 1000x1000 bounds gives 1920000 > 1080000, so the height becomes
            // 1000*1080/1920 = 562, because integer division truncates.
            if (mVideoWidth * heightMeasureSpec > widthMeasureSpec * mVideoHeight) {
                heightMeasureSpec = widthMeasureSpec * mVideoHeight / mVideoWidth
            } else if (mVideoWidth * heightMeasureSpec < widthMeasureSpec * mVideoHeight) {
                widthMeasureSpec = heightMeasureSpec * mVideoWidth / mVideoHeight
            }
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
