/*
 * Lists the feature kinds a PlayerSdk can report and build.
 */
package com.amazon.video.sdk

enum class PlayerSdkFeature {
    Player,
    UIPlayer,
    LocalContentManager,
    Download,
    Sonar,
    PlayerCapabilities,
    HeuristicsOrchestrator
}
