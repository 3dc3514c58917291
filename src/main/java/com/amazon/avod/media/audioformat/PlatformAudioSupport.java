package com.amazon.avod.media.audioformat;

/**
 * This interface provide platform specific audio related notifications
 */
public interface PlatformAudioSupport {
    /**
     * @return true if the playback device can receive Dolby formats via HDMI pass-through (ex: AC-3, EC-3, etc)
     */
    boolean isPassThroughAvailable();

    /**
     * @return true if the device supports Dolby Digital with Atmos
     */
    boolean isDolbyDigitalPlusWithAtmosSupported();
}
