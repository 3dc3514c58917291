package com.norrivan.presentationcommon

import android.content.Context
import android.widget.VideoView

/**
 * A VideoView that sizes itself to keep the video's aspect ratio while
 * covering the available space.
 *
 * Use [setVideoSize] once the video dimensions are known.
 * Before those dimensions are set the view fills the parent normally.
 */
class SplashVideoView(context: Context) : VideoView(context) {

    private var videoWidth = 0
    private var videoHeight = 0

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        // Measure again so onMeasure picks up the new ratio.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Also avoids dividing by zero in the ratio below.
        if (videoWidth <= 0 || videoHeight <= 0) {
            setMeasuredDimension(maxWidth, maxHeight)
            return
        }

        // For example, a 1920x1080 video (ratio 1.78) in a 1000x1000 parent (ratio 1.0) is wider,
        // so it is measured 1777x1000.
        val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
        val parentRatio = maxWidth.toFloat() / maxHeight.toFloat()

        // One side always matches the parent and the other meets or exceeds it, so the video
        // covers the whole area.
        if (videoRatio > parentRatio) {
            // Video is wider — match height, width overflows
            setMeasuredDimension((maxHeight * videoRatio).toInt(), maxHeight)
        } else {
            // Video is taller — match width, height overflows
            setMeasuredDimension(maxWidth, (maxWidth / videoRatio).toInt())
        }
    }
}
