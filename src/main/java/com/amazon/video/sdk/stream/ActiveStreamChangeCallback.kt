package com.amazon.video.sdk.stream

/**
 * A callback that is triggered when the active stream changes.
 *
 * Triggered when the active stream changes.
 */
public fun interface ActiveStreamChangeCallback :
  EventListener<StreamEvent.ActiveStreamChange>
