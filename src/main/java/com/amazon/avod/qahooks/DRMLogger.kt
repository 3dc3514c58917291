/*
 * Records which DRM licence endpoint was called during playback and reports it as a QA event. Each
 * flag latches to true and stays set until clear resets both.
 */
package com.amazon.avod.qahooks

object DRMLogger {
    private var playreadyEndpoint: Boolean = false
    private var widevineEndpoint: Boolean = false
    fun setWidevineEndpoint() {
        widevineEndpoint = true
    }
    fun setPlayreadyEndpoint() {
        playreadyEndpoint = true
    }
    fun getWidevineEndpoint(): Boolean {
        return widevineEndpoint
    }
    fun getPlayreadyEndpoint(): Boolean {
        return playreadyEndpoint
    }
    fun clear() {
        widevineEndpoint = false
        playreadyEndpoint = false
    }

    /**
     * Each metric is true only when its endpoint alone was set, so if both endpoints were called,
     * both metrics report false.
     */
    fun generateQALogs() {
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_DRM_CALL)
            .addMetric(PlaybackQAMetric.DRM_WIDEVINE_CALL, widevineEndpoint && !playreadyEndpoint)
            .addMetric(PlaybackQAMetric.DRM_PLAYREADY_CALL, playreadyEndpoint && !widevineEndpoint)
            .send()
    }
}
