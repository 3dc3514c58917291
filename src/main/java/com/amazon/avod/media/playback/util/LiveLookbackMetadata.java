package com.amazon.avod.media.playback.util;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * Represents lookback metadata of currently live playback.
 */
public class LiveLookbackMetadata {
    /**
     * Shared sentinel: the -1 legacy value marks lookback as unavailable, and every newer field is
     * null with a zero offset.
     */
    public static final LiveLookbackMetadata LOOKBACK_UNAVAILABLE = new LiveLookbackMetadata(-1);

    /** Specifies available live lookback duration in ms.
     *  Kept for backwards compatibility, see {@link LiveLookbackMetadata#getLegacyLiveLookbackMillis()}
     */
    @Deprecated
    private final long mLegacyLiveLookbackMillis;
    /**
     * Represents LiveLookbackControl that restricts movement along the live timeline.
     */
    private final LiveLookbackControl mLiveLookbackControl;

    /**
     * Root mode for lookback: FIXED or ROLLING.
     */
    private final LiveLookbackRootMode mLiveLookbackRootMode;

    /** Root from which the lookback offset is measured. */
    private final LiveLookbackRoot mLiveLookbackRoot;

    /** Offset in ms from root. */
    private final long mLiveLookbackOffsetMillis;

    /**
     * Legacy-only form that leaves control, root mode and root null and the offset 0, so callers
     * must null-check those getters.
     */
    public LiveLookbackMetadata(final long legacyLiveLookbackMillis) {
        this(legacyLiveLookbackMillis, null, null, null, 0);
    }

    /**
     * Defines supported live lookback functionality.
     * @param legacyLiveLookbackMillis specifies available live lookback duration in ms
     * @param liveLookbackControl specifies LiveLookbackControl
     * @param liveLookbackRootMode which defined root for maximum lookback period.
     * @param liveLookbackRoot which defined root for maximum lookback period.
     * @param liveLookbackOffsetMillis specifies live lookback offset in ms from the root
     */
    public LiveLookbackMetadata(
            final long legacyLiveLookbackMillis,
            @Nullable final LiveLookbackControl liveLookbackControl,
            @Nullable final LiveLookbackRootMode liveLookbackRootMode,
            @Nullable final LiveLookbackRoot liveLookbackRoot,
            final long liveLookbackOffsetMillis) {
        // Nothing is validated here. Negative durations, negative offsets and nulls are all stored
        // as given.
        mLegacyLiveLookbackMillis = legacyLiveLookbackMillis;
        mLiveLookbackControl = liveLookbackControl;
        mLiveLookbackRootMode = liveLookbackRootMode;
        mLiveLookbackRoot = liveLookbackRoot;
        mLiveLookbackOffsetMillis = liveLookbackOffsetMillis;
    }

    /** @return legacy live lookback in ms, kept for backwards compatibility*/
    @Deprecated
    public long getLegacyLiveLookbackMillis() {
        return mLegacyLiveLookbackMillis;
    }

    /** @return LiveLookbackControl */
    @Nullable
    public LiveLookbackControl getLiveLookbackControl() {
        return mLiveLookbackControl;
    }

    /** @return {@link LiveLookbackRootMode} */
    @Nullable
    public LiveLookbackRootMode getLiveLookbackRootMode() {
        return mLiveLookbackRootMode;
    }

    /** @return {@link LiveLookbackRoot} */
    @Nullable
    public LiveLookbackRoot getLiveLookbackRoot() {
        return mLiveLookbackRoot;
    }

    /** @return live lookback offset in ms from {@link LiveLookbackRoot} */
    public long getLiveLookbackOffsetMillis() {
        // Returns 0 both when built with the legacy constructor and when an offset of 0 was passed
        // explicitly, so the value alone cannot tell the two apart.
        return mLiveLookbackOffsetMillis;
    }

    @Override
    public String toString() {
        // Only non-negative legacy values are converted to a TimeSpan. A negative one, such as the
        // -1 of LOOKBACK_UNAVAILABLE, prints as the raw number.
        return MoreObjects.toStringHelper(this)
                .add("legacyLiveLookback", (mLegacyLiveLookbackMillis >= 0) ?
                        TimeSpan.fromMilliseconds(mLegacyLiveLookbackMillis) : mLegacyLiveLookbackMillis)
                .add("liveLookbackControl", mLiveLookbackControl)
                .add("liveLookbackRootMode", mLiveLookbackRootMode)
                .add("liveLookbackRoot",  mLiveLookbackRoot)
                .add("liveLookbackOffsetMillis", mLiveLookbackOffsetMillis)
                .toString();
    }
}
