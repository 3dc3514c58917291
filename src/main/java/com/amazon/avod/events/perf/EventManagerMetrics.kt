package com.amazon.avod.events.perf

/**
 * Private, so only metric names built in this file carry this prefix.
 */
private const val METRIC_PREFIX = "EventManager:"
