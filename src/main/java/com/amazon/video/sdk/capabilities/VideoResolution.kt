/*
 * Width and height in pixels, as measured from the window.
 */
package com.amazon.video.sdk.capabilities

data class VideoResolution(val width: Int, val height: Int)
