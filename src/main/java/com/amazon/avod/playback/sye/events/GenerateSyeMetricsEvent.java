package com.amazon.avod.playback.sye.events;

/**
 * Event which triggers SYE to generate metrics.
 */
public class GenerateSyeMetricsEvent {
}
