package com.amazon.video.sdk.stream

/**
 * Data Model representing a Video Stream Group.
 *
 * Currently, client has access to only the Active VideoStream
 *
 */
interface VideoStreamGroup: StreamGroup<VideoStream>
