/*
 * Fallback platform capabilities: it always reports passthrough as available and Atmos as
 * unsupported, and logs each answer at development level.
 */
package com.amazon.avod.media.audioformat;

import com.amazon.avod.util.PlayerDLog;

/**
 * Default implementation of {@link PlatformAudioSupport} that assumes Dolby passthrough is available.
 */
class DefaultPlatformAudioSupport implements PlatformAudioSupport {
    @Override
    public boolean isPassThroughAvailable() {
        PlayerDLog.devf("DefaultPlatformAudioSupport: isPassThroughAvailable() returning true");
        return true;
    }

    @Override
    public boolean isDolbyDigitalPlusWithAtmosSupported() {
        PlayerDLog.devf("DefaultPlatformAudioSupport: isDolbyDigitalPlusWithAtmosSupported() returning false");
        return false;
    }
}
