package com.amazon.avod.content.event

/**
 * Event signalling recovery from a stale manifest error.
 */
class StaleManifestRecoveredEvent
