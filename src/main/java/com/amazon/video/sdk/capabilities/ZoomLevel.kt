/*
 * Zoom setting with two values, Native and FullScreen.
 */
package com.amazon.video.sdk.capabilities

enum class ZoomLevel {
    Native,
    FullScreen
}
