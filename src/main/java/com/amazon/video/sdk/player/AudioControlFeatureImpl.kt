/*
 * Keeps the volume, mute and audio post-processing state and forwards changes to a
 * PlaybackExperienceController once playback is prepared. Setters update the stored values under a
 * shared lock, then queue the actual controller calls on the player executor. onPrepared attaches
 * the controller and replays the stored state onto it, onTerminate detaches it, and onDestroy
 * resets the state to defaults. Volume and mute are linked: muting drives the volume to zero, and
 * unmuting restores the last non-zero volume.
 */
package com.amazon.video.sdk.player

import android.view.ViewGroup
import com.amazon.avod.media.AudioFormat
import com.amazon.avod.media.AudioStreamType
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.playback.PlaybackExperienceController
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.AudioTech
import com.amazon.video.sdk.stream.AudioVariant
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

/**
 * The AudioControlFeatureImpl is responsible for modifying the following audio characteristics:
 *  -Volume
 *  -Mute State
 *  -Audio post-processing
 *
 *  In addition, it requests audio format changes
 */
internal open class AudioControlFeatureImpl(config: PlayerConfig, playerExecutor: ExecutorService) :
    AudioControlFeature,
    PlaybackSessionLifecycle {
    /**
     * Null before onPrepared and after onTerminate; every forwarded call uses a safe call, so
     * changes made while it is null only update the stored state.
     */
    private var innerPlaybackExperienceController: PlaybackExperienceController? = null
    /**
     * Guards the volume, mute and controller fields; JVM monitors are reentrant, so onPrepared can
     * call the setters while already holding it.
     */
    private val mutex = Object()
    private val innerExecutor = playerExecutor
    private var innerVolume: Float =
        config.features?.audioControl?.initialVolume ?: UNITY_GAIN
    private var innerMuted: Boolean =
        config.features?.audioControl?.initialMuted ?: AUDIO_UNMUTED
    private var innerProcessingEnabled: Boolean =
        config.features?.audioControl?.initialProcessingEnabled ?: AUDIO_PROCESSING_ENABLED
    /**
     * Only the volume setter updates this, and only with values above zero, so muting never
     * overwrites the level that unmuting restores.
     */
    private var lastNonZeroVolume: Float = UNITY_GAIN

    override var volume: Float
        get() = synchronized(mutex) {
            return innerVolume
        }
        set(value) {
            SDKPlayerLogger.log("AudioControlFeature.setVolume(%s)", value)
            synchronized(mutex) {
                // Clamps out-of-range input, so setting 1.7 stores 1.0 and setting -0.2 stores 0.0
                // and marks the audio muted.
                innerVolume = value.coerceIn(
                    ZERO_GAIN,
                    UNITY_GAIN
                )
                if (innerVolume > ZERO_GAIN) {
                    lastNonZeroVolume = innerVolume
                }
                scaleVolume(innerVolume)
                // Keeps the two flags consistent, so any non-zero volume implicitly unmutes.
                if (innerVolume != ZERO_GAIN) {
                    innerMuted = AUDIO_UNMUTED
                } else {
                    innerMuted = true
                }
            }
        }

    override var muted: Boolean
        get() = synchronized(mutex) {
            return innerMuted
        }
        set(value) {
            SDKPlayerLogger.log("AudioControlFeature.setMuted(%s)", value)
            synchronized(mutex) {
                innerMuted = value
                // Example: after volume = 0.4, muted = true sends 0.0 and muted = false sends 0.4
                // back to the controller.
                innerVolume = if (value) {
                    ZERO_GAIN
                } else {
                    lastNonZeroVolume
                }
                scaleVolume(innerVolume)
            }
        }

    /**
     * Unlike volume and muted, this state is read and written without the mutex.
     */
    override var processingEnabled: Boolean
        get() {
            return innerProcessingEnabled
        }
        set(value) {
            SDKPlayerLogger.log("AudioControlFeature.setProcessingEnabled(%s)", value)
            innerProcessingEnabled = value
            toggleAudioProcessing(value)
        }

    override fun switchAudio(audio: AudioStream) {
        // Falls back to stereo when there is no active variant or its tech is not one of the three
        // mapped values.
        val preferredAudioFormat = audio.activeVariant?.let { mapAudioVariantToAudioFormat(it) }
            ?: AudioFormat.STEREO

        innerPlaybackExperienceController?.changeAudio(
            audio.id,
            preferredAudioFormat,
            audio.language,
            audio.activeVariant?.codec?.fourCC ?: AudioStreamType.DEFAULT.fourCC,
            true
        )
    }

    private fun mapAudioVariantToAudioFormat(audioVariant: AudioVariant): AudioFormat? {
        return when (audioVariant.tech) {
            AudioTech.STEREO -> AudioFormat.STEREO
            AudioTech.SURROUND -> AudioFormat.AC_3_5_1
            AudioTech.SPATIAL -> AudioFormat.AC_3_7_1
            else -> null
        }
    }

    private fun scaleVolume(volume: Float) {
        try {
            // The volume is captured when the task is queued, but the controller is read when the
            // task runs, so a controller detached in between turns the call into a no-op.
            innerExecutor.execute {
                synchronized(mutex) {
                    innerPlaybackExperienceController?.scaleVolume(
                        volume.coerceIn(
                            ZERO_GAIN,
                            UNITY_GAIN
                        )
                    )
                }
            }
        } catch (e: RejectedExecutionException) {
            // If the executor refuses the task, the stored state keeps the new value but the
            // controller never receives it.
            PlayerDLog.warnf(
                "AudioControlFeature.scaleVolume encountered rejected execution exception, player has likely terminated.",
            )
        }
    }

    private fun toggleAudioProcessing(processingEnabled: Boolean) {
        try {
            innerExecutor.execute {
                innerPlaybackExperienceController?.toggleAudioProcessing(processingEnabled)
            }
        } catch (e: RejectedExecutionException) {
            PlayerDLog.warnf(
                "AudioControlFeature.toggleAudioProcessing encountered rejected execution exception, player has likely terminated.",
            )
        }
    }

    override fun onPrepared(videoPresentation: VideoPresentation) {
        synchronized(mutex) {
            innerPlaybackExperienceController = videoPresentation.player.playbackExperienceController
            // The mute flag is saved first because the volume setter below rewrites innerMuted
            // from the volume; for example, a stored volume of 0.5 would otherwise clear a stored
            // mute.
            val storedMuted = innerMuted
            volume = innerVolume
            muted = storedMuted
            processingEnabled = innerProcessingEnabled
        }
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
        // NOP.
    }

    override fun onTerminate() {
        synchronized(mutex) {
            innerPlaybackExperienceController = null
        }
    }

    override fun onDestroy() {
        synchronized(mutex) {
            // This also resets lastNonZeroVolume, and the configured initial values are not
            // reapplied, so later playback starts at full gain, unmuted.
            innerVolume = UNITY_GAIN
            lastNonZeroVolume = UNITY_GAIN
            innerMuted = AUDIO_UNMUTED
            innerProcessingEnabled = AUDIO_PROCESSING_ENABLED
        }
    }

    companion object {
        const val ZERO_GAIN = 0f
        const val UNITY_GAIN = 1f
        const val AUDIO_UNMUTED = false
        const val AUDIO_PROCESSING_ENABLED = true
    }
}
