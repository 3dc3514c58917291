package com.amazon.video.sdk.stream

/**
 * A callback that is triggered when active variant within an stream changes.
 *
 * Triggered when active variant within an stream changes for a specific stream.
 */
public fun interface ActiveVariantChangeCallback :
  EventListener<StreamEvent.ActiveVariantChange>
