/*
 * Holds three independent audio output flags, shared application-wide through one lazily created
 * instance. Each flag starts false and is volatile, so a value set on one thread is visible to
 * later reads on other threads.
 */
package com.amazon.avod.media.playback.render;

import javax.inject.Singleton;

/**
 * Application-global audio output settings.
 */
@Singleton
public class AudioOutputSettings {

    private volatile boolean mIsOpticalOutputEnabled;
    private volatile boolean mIsAudioConvertedToMono;
    private volatile boolean mIsDolbyHdmiPassthroughAvailable;

    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance call, which gives lazy,
         * thread-safe creation without explicit locking.
         */
        private static final AudioOutputSettings mAudioOutputSettings = new AudioOutputSettings();
    }

    public static AudioOutputSettings getInstance() {
        return SingletonHolder.mAudioOutputSettings;
    }

    private AudioOutputSettings() { }

    public boolean isOpticalOutputEnabled() {
        return mIsOpticalOutputEnabled;
    }

    public void setOpticalOutputEnabled(final boolean isOpticalOutputEnabled) {
        this.mIsOpticalOutputEnabled = isOpticalOutputEnabled;
    }

    public boolean isAudioConvertedToMono() {
        return mIsAudioConvertedToMono;
    }

    public void setAudioConvertedToMono(final boolean isAudioConvertedToMono) {
        this.mIsAudioConvertedToMono = isAudioConvertedToMono;
    }

    public boolean isDolbyHdmiPassthroughAvailable() {
        return mIsDolbyHdmiPassthroughAvailable;
    }

    public void setDolbyHdmiPassthroughAvailable(boolean mIsDolbyHdmiPassthroughAvailable) {
        this.mIsDolbyHdmiPassthroughAvailable = mIsDolbyHdmiPassthroughAvailable;
    }
}
