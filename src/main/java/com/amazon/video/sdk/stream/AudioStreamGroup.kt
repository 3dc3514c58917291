package com.amazon.video.sdk.stream

/**
 * The audio streams of the current content and the one being played.
 */
interface AudioStreamGroup : StreamGroup<AudioStream>
