package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Live event-adapter switches. All default to false, so each behaviour stays off unless
 * configuration turns it on.
 */
public class EventAdapterConfig extends MediaConfigBase {

    private final ConfigurationValue<Boolean> mShouldJitterClosePlayerSignal;
    private final ConfigurationValue<Boolean> mShouldJitterStaticManifestEnd;
    private final ConfigurationValue<Boolean> mShouldHandlePlaybackCompletedEventBeforePlaybackStartEvent;

    public static final EventAdapterConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that only SingletonHolder can create the single instance.
     */
    private EventAdapterConfig() {
        mShouldJitterClosePlayerSignal = newBooleanConfigValue("live_shouldJitterClosePlayerSignal", false);
        mShouldJitterStaticManifestEnd = newBooleanConfigValue("live_shouldJitterStaticManifestEnd", false);
        mShouldHandlePlaybackCompletedEventBeforePlaybackStartEvent =
                newBooleanConfigValue("live_shouldHandlePlaybackCompletedEventBeforePlaybackStartEvent", false);
    }

    /**
     * Controls whether to jitter the playback completion event after successful closing of player.
     */
    public boolean shouldJitterClosePlayerSignal() {
        return mShouldJitterClosePlayerSignal.getValue();
    }

    /**
     * Controls whether to jitter the static manifest end callback from the media framework to MPA.
     */
    public boolean shouldJitterStaticManifestEnd() {
        return mShouldJitterStaticManifestEnd.getValue();
    }

    /**
     * Controls whether to handle playback completed event before playback start event
     */
    public boolean shouldHandlePlaybackCompletedEventBeforePlaybackStartEvent() {
        return mShouldHandlePlaybackCompletedEventBeforePlaybackStartEvent.getValue();
    }

    /**
     * Ensures that the instance of {@link EventAdapterConfig} is lazily initialized.
     */
    private static final class SingletonHolder {
        private static final EventAdapterConfig INSTANCE = new EventAdapterConfig();
    }
}
