/*
 * Supplies debug overrides for live playback: event duration, start time and lookback duration,
 * plus lookback control, root mode, root and offset. Long settings default to UNSET (-1) and enum
 * settings default to null, so a getter returning either value means no override was configured. A
 * single lazily built instance is reached through getInstance.
 */
package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.playback.util.LiveLookbackControl;
import com.amazon.avod.media.playback.util.LiveLookbackRoot;
import com.amazon.avod.media.playback.util.LiveLookbackRootMode;

import javax.annotation.Nullable;

/**
 * Configuration class for debugging/test purposes.
 */
public class PlaybackDebugOverride extends MediaConfigBase {
    /** sentinel value for unset configuration */
    public static final long UNSET = -1L;

    /**
     * Every long field here is registered with UNSET as its default, so callers should compare
     * against -1 before treating a value as a time or duration.
     */
    private final ConfigurationValue<Long> mLiveEventDurationMillis;
    private final ConfigurationValue<Long> mLiveStartTimeMillis;
    private final ConfigurationValue<Long> mLiveEventLookBackDurationMillis;
    private final ConfigurationValue<LiveLookbackControl> mLookbackControl;
    private final ConfigurationValue<LiveLookbackRootMode> mLookbackRootMode;
    private final ConfigurationValue<LiveLookbackRoot> mLookbackRoot;
    private final ConfigurationValue<Long> mLookbackOffsetMillis;
    
    public static PlaybackDebugOverride getInstance() {
        return Holder.INSTANCE;
    }
    
    private PlaybackDebugOverride() {
        mLiveEventDurationMillis = newLongConfigValue("playback_liveEventDurationMillis", UNSET);
        mLiveStartTimeMillis = newLongConfigValue("playback_liveEventStartTimeMillis", UNSET);
        mLiveEventLookBackDurationMillis = newLongConfigValue("playback_liveEventLookBackDurationMillis", UNSET);
        // Enum settings have a null default, which is why their getters are marked Nullable; the
        // enum class is passed to tie the stored value to that type.
        mLookbackControl = newEnumConfigValue("playback_lookbackControl", null, LiveLookbackControl.class);
        mLookbackRootMode = newEnumConfigValue("playback_lookbackRootMode", null, LiveLookbackRootMode.class);
        mLookbackRoot = newEnumConfigValue("playback_lookbackRoot", null, LiveLookbackRoot.class);
        mLookbackOffsetMillis = newLongConfigValue("playback_lookbackOffsetMillis", UNSET);
    }

    /**
     * Unboxes the stored Long and returns -1 when no override exists; a configured 3600000 would
     * mean a one-hour event.
     */
    public long getLiveEventDurationMillis() {
        return mLiveEventDurationMillis.getValue();
    }

    public long getLiveEventStartTimeMillis() {
        return mLiveStartTimeMillis.getValue();
    }

    public long getLiveEventLookBackDurationMillis() {
        return mLiveEventLookBackDurationMillis.getValue();
    }

    /**
     * Gets the currently configured lookback control mode, if any.
     */
    @Nullable
    public LiveLookbackControl getLookbackControl() {
        return mLookbackControl.getValue();
    }

    /**
     * Gets the currently configured lookback root mode, if any.
     */
    @Nullable
    public LiveLookbackRootMode getLookbackRootMode() {
        return mLookbackRootMode.getValue();
    }

    /**
     * Gets the currently configured lookback root, if any.
     */
    @Nullable
    public LiveLookbackRoot getLookbackRoot() {
        return mLookbackRoot.getValue();
    }

    /**
     * Gets the currently configured lookback offset, or {@link #UNSET}.
     */
    public long getLookbackOffsetMillis() {
        return mLookbackOffsetMillis.getValue();
    }
    
    /**
     * The JVM initializes this class once, on the first getInstance call, which creates the
     * instance.
     */
    private static class Holder {
        private static final PlaybackDebugOverride INSTANCE = new PlaybackDebugOverride();
    }
}
