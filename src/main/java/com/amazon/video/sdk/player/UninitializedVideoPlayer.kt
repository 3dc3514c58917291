/*
 * Stands in for a VideoPlayer before a real one is available: each method it overrides throws
 * UninitializedPropertyAccessException carrying errorMessage, so any use before initialization
 * fails loudly instead of returning a made-up value. It stores nothing and no call changes state,
 * so calls may come in any order and each one fails the same way. errorMessage is the member the
 * UninitializedInstance contract asks for. Getters with a declared return type, such as
 * getCurrentPosition or getDuration, never return.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.content.ContentSession
import com.amazon.avod.media.framework.error.MediaException
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.support.PlayerStatistics
import com.amazon.avod.playback.AudioTrackChangeListener
import com.amazon.avod.playback.LiveAdEventListener
import com.amazon.avod.playback.LiveAdMetadataListener
import com.amazon.avod.playback.LiveEventStateListener
import com.amazon.avod.playback.LiveTimeWindowEventListener
import com.amazon.avod.playback.PlaybackAdStateChangeListener
import com.amazon.avod.playback.PlaybackContentEventListener
import com.amazon.avod.playback.PlaybackEventListener
import com.amazon.avod.playback.PlaybackExperienceController
import com.amazon.avod.playback.PlaybackPerformanceEventListener
import com.amazon.avod.playback.PlaybackQualityChangedEventListener
import com.amazon.avod.playback.PlaybackRightsValidatedListener
import com.amazon.avod.playback.PlaybackSessionBufferEventListener
import com.amazon.avod.playback.PlaybackStateEventListener
import com.amazon.avod.playback.PlaybackTimeDataEventListener
import com.amazon.video.sdk.player.util.UninitializedInstance
import java.io.File
import kotlin.UninitializedPropertyAccessException

/**
 * Placeholder videoPlayer whose every call throws [UninitializedPropertyAccessException].
 */
class UninitializedVideoPlayer : VideoPlayer, UninitializedInstance {
    /**
     * The arguments are never read, so a null spec or storagePath throws the same exception as a
     * valid one, and no preparation starts.
     */
    override fun prepareAsync(spec: VideoSpecification?, storagePath: File?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * Throws even though there is no surface to cancel, so callers cannot rely on this being a
     * harmless no-op.
     */
    override fun cancelSurfaceCreation() {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * Termination throws as well, and neither argument is read, so a teardown path that calls
     * terminate on the placeholder gets the exception instead of silently succeeding.
     */
    override fun terminate(
        shouldRetainReusableComponents: Boolean,
        terminationCause: MediaException?,
    ) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun setRenderingSettings(settings: VideoRenderingSettings) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun notifyUserLaunchedPlayback() {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * start and pause throw rather than ignoring the request, so a playback command sent too early
     * surfaces at once.
     */
    override fun start() {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun pause() {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * All three seek variants throw whatever position is passed, including zero or negative
     * values.
     */
    override fun seekTo(rawPositionMillis: Long) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun seekToUTC(positionMillis: Long) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun seekToUTCEncodeTime(positionMillis: Long) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * Position and duration getters throw instead of returning a default such as 0, so a
     * fabricated position is never mistaken for real playback progress.
     */
    override fun getCurrentPosition(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getElapsedAuxDuration(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getCurrentAbsolutePosition(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getCurrentPositionUTC(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getCurrentEncodeTimeUTCMillis(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getBufferPosition(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * The Int percentage behaves the same way, and there is no range to respect because nothing is
     * ever returned.
     */
    override fun getBufferPercentage(): Int {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getDuration(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getAuxContentDuration(): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * The return type is non-null, and throwing meets it without constructing a PlayerStatistics.
     */
    override fun getPlayerStatistics(): PlayerStatistics {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * No controller can be reached through the placeholder, because this call throws before
     * anything is returned.
     */
    override fun getPlaybackExperienceController(): PlaybackExperienceController {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * Listeners are not stored, so registering one here throws and keeps nothing that a later
     * player could pick up.
     */
    override fun addListener(listener: AudioTrackChangeListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(listener: PlaybackContentEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(playerListener: PlaybackEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(bufferListener: PlaybackSessionBufferEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(qualityChangedListener: PlaybackQualityChangedEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(stateListener: PlaybackStateEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(performanceListener: PlaybackPerformanceEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * The parameter type here has no ?, as in the other overloads without it, so a Java caller
     * passing null gets Kotlin's parameter null-check exception before the body runs, not
     * UninitializedPropertyAccessException.
     */
    override fun addListener(adStateChangeListener: PlaybackAdStateChangeListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(timeWindowEventListener: LiveTimeWindowEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(playbackTimeDataEventListener: PlaybackTimeDataEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(liveEventStateListener: LiveEventStateListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(playbackRightsValidatedListener: PlaybackRightsValidatedListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(liveAdMetadataListener: LiveAdMetadataListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun addListener(liveAdEventListener: LiveAdEventListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * Removal throws too, even for a listener that was never added, since no listener can ever
     * have been added.
     */
    override fun removeListener(listener: AudioTrackChangeListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(playerListener: PlaybackContentEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(playerListener: PlaybackEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(bufferListener: PlaybackSessionBufferEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(qualityChangedListener: PlaybackQualityChangedEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(stateListener: PlaybackStateEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(performanceListener: PlaybackPerformanceEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(adStateChangeListener: PlaybackAdStateChangeListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(liveTimeWindowEventListener: LiveTimeWindowEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(playbackTimeDataEventListener: PlaybackTimeDataEventListener?) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(liveEventStateListener: LiveEventStateListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(playbackRightsValidatedListener: PlaybackRightsValidatedListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(liveAdMetadataListener: LiveAdMetadataListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun removeListener(liveAdEventListener: LiveAdEventListener) {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * Clearing throws rather than succeeding trivially on an empty listener set.
     */
    override fun clearAllListeners() {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    override fun getContentSession(): ContentSession {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * No instance id exists, and the non-null String return is met only by throwing.
     */
    override fun getPlayerInstanceId(): String {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * The ad break start time is never used, and the projection throws like every other call.
     */
    override fun getProjectedCurrentAbsolutePositionMillis(adBreakStartTimeMillis: Long): Long {
        throw UninitializedPropertyAccessException(errorMessage)
    }

    /**
     * This message is carried by every exception thrown above. It is set during construction, so
     * it is already assigned when any method runs, even though it is declared last.
     */
    override val errorMessage: String = "videoPlayer is in an uninitialized state"
}
