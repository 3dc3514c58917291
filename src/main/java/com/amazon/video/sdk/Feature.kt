package com.amazon.video.sdk

/**
 * Base of every feature that the SDK hands out through PlayerSdk (player, local content manager,
 * downloads, sonar, capabilities, heuristics orchestrator).
 */
interface Feature
