package com.amazon.avod.playback;

import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.util.LiveLookbackControl;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.media.playback.util.LiveLookbackRoot;
import com.amazon.avod.media.playback.util.LiveLookbackRootMode;
import com.amazon.avod.playback.config.PlaybackDebugOverride;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Event metadata for LiveEvents.
 */
public class LiveEventInfo {

    private final long mPlayStartPositionUTCMillis;
    private final long mEventDurationMillis;
    private final long mEventStartTimeUtcMillis;
    private final LiveLookbackMetadata mMetadata;
    private final boolean mIsDynamic;

    /**
     * Creates a live event info instance.
     *
     * @param playStartPositionUTCMillis the utc position from where playback starts.
     * @param eventDurationMillis the duration of the live event.
     * @param eventStartTimeUtcMillis the utc start time of the live event.
     * @param metadata metadata to specify the lookback constraints of the live event.
     * @param isDynamic indicates if this live event is dynamic.
     *
     * @return a live event info instance.
     */
    @Nonnull
    public static LiveEventInfo newLiveEventInfo(final long playStartPositionUTCMillis,
                                                 final long eventDurationMillis,
                                                 final long eventStartTimeUtcMillis,
                                                 @Nonnull LiveLookbackMetadata metadata,
                                                 final boolean isDynamic) {
        // Checked before any field is read, because the debug block below may replace this
        // reference with a rebuilt copy.
        Preconditions.checkNotNull(metadata, "metadata");
        long eventDurationMillisLocal = eventDurationMillis;
        long eventStartTimeUTCMillisLocal = eventStartTimeUtcMillis;
        long legacyLiveLookbackMillis = metadata.getLegacyLiveLookbackMillis();
        LiveLookbackControl liveLookbackControl = metadata.getLiveLookbackControl();
        LiveLookbackRoot lookbackRoot = metadata.getLiveLookbackRoot();
        LiveLookbackRootMode lookbackRootMode = metadata.getLiveLookbackRootMode();
        long lookbackOffset = metadata.getLiveLookbackOffsetMillis();

        final PlaybackDebugOverride debugOverride = PlaybackDebugOverride.getInstance();
        // Overrides apply only when debug configuration is enabled; otherwise the inputs and the
        // given metadata object pass through unchanged.
        if (Framework.isDebugConfigurationEnabled()) {
            final long eventDurationDebugOverride = debugOverride.getLiveEventDurationMillis();
            // Duration and start-time overrides count as set when >= 0, so 0 is a valid override
            // and any negative value leaves the input in place.
            if (eventDurationDebugOverride >= 0) {
                eventDurationMillisLocal = eventDurationDebugOverride;
            }

            final long startTimeDebugOverride = debugOverride.getLiveEventStartTimeMillis();
            if (startTimeDebugOverride >= 0) {
                eventStartTimeUTCMillisLocal = startTimeDebugOverride;
            }

            final long lookbackDebugOverride = debugOverride.getLiveEventLookBackDurationMillis();
            // Lookback and offset overrides use -1 as the only "unset" value, unlike the >= 0 test
            // above, so other negative values do replace the input.
            if (lookbackDebugOverride != -1) {
                legacyLiveLookbackMillis = debugOverride.getLiveEventLookBackDurationMillis();
            }

            final LiveLookbackControl lookbackControlDebugOverride = debugOverride.getLookbackControl();
            if (lookbackControlDebugOverride != null) {
                liveLookbackControl = lookbackControlDebugOverride;
            }

            final LiveLookbackRoot lookbackRootDebugOverride = debugOverride.getLookbackRoot();
            if (lookbackRootDebugOverride != null) {
                lookbackRoot = lookbackRootDebugOverride;
            }

            final LiveLookbackRootMode lookbackRootModeDebugOverride = debugOverride.getLookbackRootMode();
            if (lookbackRootModeDebugOverride != null) {
                lookbackRootMode = lookbackRootModeDebugOverride;
            }

            final long lookbackOffsetDebugOverride = debugOverride.getLookbackOffsetMillis();
            if (lookbackOffsetDebugOverride != -1) {
                lookbackOffset = lookbackOffsetDebugOverride;
            }

            // Rebuilt whenever debug configuration is on, even if no override was set; it then
            // holds the same field values. Root mode comes before root in this constructor.
            metadata = new LiveLookbackMetadata(legacyLiveLookbackMillis, liveLookbackControl, lookbackRootMode, lookbackRoot, lookbackOffset);
        }

        // The private constructor takes isDynamic before metadata, unlike this factory.
        return new LiveEventInfo(playStartPositionUTCMillis, eventDurationMillisLocal, eventStartTimeUTCMillisLocal, isDynamic, metadata);
    }

    /**
     * Constructs a live event info instance.
     *
     * @param playStartPositionUTCMillis the utc position from where playback starts.
     * @param eventDurationMillis the duration of the live event.
     * @param eventStartTimeUTCMillis the utc start time of the live event.
     * @param metadata metadata to specify the lookback constraints of the live event.
     * @param isDynamic indicates if this live event is dynamic.
     */
    private LiveEventInfo(final long playStartPositionUTCMillis,
                          final long eventDurationMillis,
                          final long eventStartTimeUTCMillis,
                          final boolean isDynamic,
                          @Nonnull final LiveLookbackMetadata metadata) {
        mPlayStartPositionUTCMillis = playStartPositionUTCMillis;
        mEventDurationMillis = eventDurationMillis;
        mEventStartTimeUtcMillis = eventStartTimeUTCMillis;
        mIsDynamic = isDynamic;
        mMetadata = Preconditions.checkNotNull(metadata, "metadata");
    }

    /**
     * @return the event duration of the live event in milliseconds.
     */
    public long getEventDurationMillis() {
        return mEventDurationMillis;
    }

    /**
     * @return the event start time utc of the live event in milliseconds.
     */
    public long getEventStartTimeUtcMillis() {
        return mEventStartTimeUtcMillis;
    }

    /**
     * @param currentUtcMillis the current time for which to calculate the lookback duration.
     * @return the maximum amount of lookback available in milliseconds.
     */
    public long getLookBackDurationMillis(final long currentUtcMillis) {
        // The raw lookback is computed first and then clamped, so the window never starts before
        // the event start and is never negative.
        final long lookbackDuration = getLookbackDurationInMillisFromMetadata(currentUtcMillis);
        return clampLookbackDurationToEventStart(currentUtcMillis, lookbackDuration);
    }

    /**
     * @return the metadata object to access full metadata.
     */
    public LiveLookbackMetadata getLiveLookbackMetadata() {
        return mMetadata;
    }

    /**
     * Constrains the given lookback duration to the event start time in case the duration exceeds it.
     *
     * @param currentUtcMillis the current time for which to calculate the lookback.
     * @param lookbackDuration the theoretical lookback duration.
     * @return the lookback duration in millis, constrained by the event start time.
     */
    private long clampLookbackDurationToEventStart(final long currentUtcMillis,
                                                   final long lookbackDuration) {
        // Example with event start 4,000 and now 10,000: a lookback of 3,000 gives 7,000 > 4,000,
        // so 3,000 is returned. A lookback of 8,000 gives 2,000, so the time since start, 6,000,
        // is returned.
        if (currentUtcMillis - lookbackDuration > mEventStartTimeUtcMillis) {
            return Math.max(0, lookbackDuration);
        } else {
            // An UNRESTRICTED lookback (Long.MAX_VALUE) lands here for non-negative current times,
            // giving the time since event start. It gives 0 before the event starts.
            return Math.max(0, currentUtcMillis - mEventStartTimeUtcMillis);
        }
    }

    /**
     * Calculates the lookback duration in milliseconds for the given current time and the metadata.
     *
     * @param currentUtcMillis the current time for which to calculate the lookback.
     * @return the lookback duration in milliseconds.
     */
    private long getLookbackDurationInMillisFromMetadata(final long currentUtcMillis) {
        final long legacyLiveLookbackMillis = mMetadata.getLegacyLiveLookbackMillis();
        final LiveLookbackControl liveLookbackControl = mMetadata.getLiveLookbackControl();
        final LiveLookbackRootMode lookbackRootMode = mMetadata.getLiveLookbackRootMode();
        final LiveLookbackRoot lookbackRoot = mMetadata.getLiveLookbackRoot();
        final long liveLookbackOffsetMillis = mMetadata.getLiveLookbackOffsetMillis();

        // UNRESTRICTED wins even when root or mode is null; with any other control, a null field
        // falls back to the legacy value.
        if (liveLookbackControl == LiveLookbackControl.UNRESTRICTED) {
            return Long.MAX_VALUE;
        } else if (liveLookbackControl == null || lookbackRoot == null || lookbackRootMode == null) {
            return legacyLiveLookbackMillis;
        } else if (lookbackRoot == LiveLookbackRoot.LIVEHEAD) {
            // LIVEHEAD combined with FIXED is treated as malformed: it is logged and the legacy
            // lookback is used.
            if (lookbackRootMode == LiveLookbackRootMode.FIXED) {
                PlayerDLog.warnf("Malformed lookback metadata %s falling back to legacy lookback duration!", mMetadata);
                return legacyLiveLookbackMillis;
            } else {
                // The offset's sign is ignored at the live head: -30,000 and 30,000 both give
                // 30,000 ms.
                return Math.abs(liveLookbackOffsetMillis);
            }
        } else {
            // Despite its name, this holds the time elapsed since play start, not a UTC instant.
            // Example: now 100,000, start 40,000, offset 10,000 gives 50,000; an offset beyond the
            // elapsed time gives 0.
            final long playHeadPositionUTCMillis = currentUtcMillis - mPlayStartPositionUTCMillis;
            return Math.max(0, playHeadPositionUTCMillis - liveLookbackOffsetMillis);
        }
    }

    /**
     * @return true if the current live event is dynamic, false otherwise
     */
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Override
    public String toString() {
        // A negative duration is printed as the raw number; the end time is still start plus
        // duration, so it then falls before the start.
        return MoreObjects.toStringHelper(this)
                .add("mPlayStartTime", new Date(mPlayStartPositionUTCMillis))
                .add("mEventDuration", mEventDurationMillis < 0? mEventDurationMillis : TimeSpan.fromMilliseconds(mEventDurationMillis))
                .add("mEventStartTime", new Date(mEventStartTimeUtcMillis))
                .add("mEventEndTime", new Date(mEventStartTimeUtcMillis + mEventDurationMillis))
                .add("mLookbackMetadata", mMetadata)
                .add("mIsDynamic", mIsDynamic)
                .toString();
    }
}
