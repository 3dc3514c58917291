/*
 * Answers audio capability queries on FireTv devices. Passthrough counts as available when optical
 * output is enabled or Dolby HDMI passthrough is available. Atmos support comes from runtime
 * device detection or from device config, as chosen by a flag that is read once and cached. The
 * detector is created lazily and reused.
 */
package com.amazon.avod.media.audioformat;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.render.AudioOutputSettings;
import com.amazon.avod.media.playback.support.DefaultDeviceCapabilityDetector;

/**
 * Implements {@link PlatformAudioSupport} for FireTv devices.
 */
public class FireTvPlatformAudioSupport implements PlatformAudioSupport {
    /**
     * Null means the flag has not been read yet; after the first query it holds the configured
     * value.
     */
    private Boolean isAtmosDeviceDetectionEnabled = null;
    private DefaultDeviceCapabilityDetector mDeviceCapabilityDetector;

    @Override
    public boolean isPassThroughAvailable() {
        return (AudioOutputSettings.getInstance().isOpticalOutputEnabled()
                || AudioOutputSettings.getInstance().isDolbyHdmiPassthroughAvailable());
    }

    @Override
    public boolean isDolbyDigitalPlusWithAtmosSupported() {
        boolean isDigitalPlusAtmosSupported = false;

        // Read the detection setting once and cache it
        if (isAtmosDeviceDetectionEnabled == null) {
            // Only the first query reads the configuration, so later changes to it have no effect
            // on this instance.
            isAtmosDeviceDetectionEnabled = MediaDefaultConfiguration.getInstance().isAtmosDeviceDetectionEnabled();
        }

        if (isAtmosDeviceDetectionEnabled) {
            if (mDeviceCapabilityDetector == null) {
                // Created on first use with the media system's shared context, then reused by
                // later queries.
                mDeviceCapabilityDetector = new DefaultDeviceCapabilityDetector(
                        MediaSystem.getInstance().getMediaSystemSharedContext());
            }
            isDigitalPlusAtmosSupported = mDeviceCapabilityDetector
                    .isDolbyDigitalPlusWithAtmosSupported();
        } else {
            //Read Atmos capability from config if detection is disabled.
            isDigitalPlusAtmosSupported = DeviceCapabilityConfig.getInstance().isDolbyDigitalPlusWithAtmosSupported();
        }

        return isDigitalPlusAtmosSupported;
    }

}
