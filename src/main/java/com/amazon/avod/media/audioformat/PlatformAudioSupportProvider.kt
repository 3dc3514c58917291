/*
 * Answers audio capability queries by delegating to one of two PlatformAudioSupport
 * implementations. On every call it reads PlaybackConfig's isFireTv flag. When the flag is true,
 * the query goes to the implementation supplied through initialize; otherwise it goes to a
 * DefaultPlatformAudioSupport created when the object loads. Because of this, initialize must run
 * before any query on a FireTv device.
 */
package com.amazon.avod.media.audioformat

import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.util.PlayerDLog

/**
 * Audio Format active checker at the Android level.
*/
object PlatformAudioSupportProvider : PlatformAudioSupport {
    /**
     * Being lateinit, this throws UninitializedPropertyAccessException if read before initialize,
     * and only the FireTv branches read it.
     */
    private lateinit var fireTvPlatformAudioSupport: PlatformAudioSupport
    private val defaultPlatformAudioSupport = DefaultPlatformAudioSupport()

    /**
     * Called to initialize the FireTv specific PlatformAudioSupport implementation.
     */
    fun initialize(fireTvPlatformAudioSupport: PlatformAudioSupport) {
        this.fireTvPlatformAudioSupport = fireTvPlatformAudioSupport
    }

    override fun isPassThroughAvailable(): Boolean {
        if (PlaybackConfig.getInstance().isFireTv) {
            PlayerDLog.devf("Fetching isPassThroughAvailable() from fireTvPlatformAudioSupport")
            return fireTvPlatformAudioSupport.isPassThroughAvailable()
        }
        return defaultPlatformAudioSupport.isPassThroughAvailable()
    }

    override fun isDolbyDigitalPlusWithAtmosSupported(): Boolean {
        if (PlaybackConfig.getInstance().isFireTv) {
            PlayerDLog.devf("Fetching isDolbyDigitalPlusWithAtmosSupported() from fireTvPlatformAudioSupport")
            return fireTvPlatformAudioSupport.isDolbyDigitalPlusWithAtmosSupported()
        }
        return defaultPlatformAudioSupport.isDolbyDigitalPlusWithAtmosSupported()
    }
}
