package com.amazon.avod.media.audioformat;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.playbackclient.audiotrack.AudioTrackConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * AudioFormatProvider provides the {@link AudioFormat} to use for playback.
 */
public class AudioFormatProvider {
    private final AudioTrackConfig mAudioTrackConfig;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    /**
     * @return the singleton AudioFormatProvider
     */
    public static AudioFormatProvider getInstance() {
        // Holder idiom: the instance is created on the first call, under the JVM's
        // class-initialization guarantee.
        return SingletonHolder.INSTANCE;
    }

    private AudioFormatProvider() {
        this(AudioTrackConfig.getInstance(), DeviceCapabilityConfig.getInstance());
    }

    /**
     * Package-private so the configs can be passed in directly instead of the singletons.
     */
    AudioFormatProvider(@Nonnull final AudioTrackConfig audioTrackConfig,
                        @Nonnull final DeviceCapabilityConfig deviceCapabilityConfig) {
        this.mAudioTrackConfig = Preconditions.checkNotNull(audioTrackConfig);
        this.mDeviceCapabilityConfig = Preconditions.checkNotNull(deviceCapabilityConfig);
    }

    /**
     * @return the {@link AudioFormat} to use for playback. This is based on the
     * platform audio capabilities as well as the user audio format preference.
     */
    @Nonnull
    public AudioFormat determineAudioFormat() {
        // Dolby requires both platform pass-through and 5.1 support in the device config. Atmos
        // support is checked separately.
        return getCustomerPreferredAudioFormat(
                mAudioTrackConfig,
                PlatformAudioSupportProvider.INSTANCE.isPassThroughAvailable() && mDeviceCapabilityConfig.supportsDolby51(),
                PlatformAudioSupportProvider.INSTANCE.isDolbyDigitalPlusWithAtmosSupported());

    }

    /**
     * @return the {@link AudioFormat} that the customer prefers to hear, limited to what the platform supports
     */
    @Nonnull
    protected static AudioFormat getCustomerPreferredAudioFormat(@Nonnull final AudioTrackConfig audioTrackConfig,
                                                                 final boolean isDolbySupported,
                                                                 final boolean isAtmosSupported) {
        Preconditions.checkNotNull(audioTrackConfig, "audioTrackConfig");

        // Without Dolby the result is always STEREO, and the customer preference is not read.
        if (!isDolbySupported) {
            return AudioFormat.STEREO;
        }

        final AudioFormat audioFormat = audioTrackConfig.getCustomerPreferredAudioFormat();
        // convert Atmos to DD if atmos not supported
        if(!isAtmosSupported && AudioFormat.AC_3_7_1.equals(audioFormat)){
            return AudioFormat.AC_3_5_1;
        }
        return audioFormat;
    }

    private static class SingletonHolder {
        private static final AudioFormatProvider INSTANCE = new AudioFormatProvider();
    }
}
