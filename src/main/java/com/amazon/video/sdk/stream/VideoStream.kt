package com.amazon.video.sdk.stream

/**
 * A video stream and its variants (qualities).
 */
interface VideoStream : Stream<VideoVariant>
