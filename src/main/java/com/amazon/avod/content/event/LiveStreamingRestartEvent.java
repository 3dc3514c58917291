package com.amazon.avod.content.event;

import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * An event that triggers a Live Stream restart for some reason (e.g. origin failover, key rotation).
 */
public class LiveStreamingRestartEvent {
    /**
     * Type codes returned by getType. The factories below only ever produce origin switch and key
     * rotation.
     */
    public static final int TYPE_ORIGIN_SWITCH = 1;
    public static final int TYPE_HEALTH_SERVICE_RESTART = 2;
    public static final int TYPE_KEY_ROTATION = 3;
    /**
     * Fixed failure cause attached to every key rotation event.
     */
    private static final String CAUSE_KEY_ROTATION = "Key Rotation";

    /**
     * Marks an origin switch event that was created without a restart time. Key rotation events
     * never carry it, because their factory rejects negative times.
     */
    private static final long INVALID_RESTART_TIME_MILLIS = -1L;

    private final int mType;
    private final long mRestartTimeMillis;
    private final String mContentUrlSetId;
    private final AudioVideoUrls mAudioVideoUrls;
    private final boolean mOverridePreviousRestart;
    private final String mContentSessionUUID;
    private final String mFailoverRuleId;
    private final String mOldUrlSetId;
    private final String mfailureCause;

    /**
     * Creates a new instance of {@link LiveStreamingRestartEvent} as a {@link #TYPE_ORIGIN_SWITCH} event.
     */
    public static LiveStreamingRestartEvent newOriginSwitchEvent() {
        // All optional data is null and override is false, so this event carries only its type and
        // the -1 restart time.
        return newOriginSwitchEvent(null, null, INVALID_RESTART_TIME_MILLIS, false,  null, null, null, null);
    }

     /**
     * Creates a new instance of {@link LiveStreamingRestartEvent} as a {@link #TYPE_ORIGIN_SWITCH} event.
     *
     * @param contentUrlSetId The id of the failover content URL.
     * @param audioVideoUrls The result of failover content URL vending.
     * @param restartTimeMillis The minimum hard restart time in milliseconds.
     * @param overridePreviousRestart whether the event should override any previous live stream restart.
     * @param contentSessionUUID The UUID of the content session when the origin switch event happened
     * @param failoverRuleId The ID of the failover rule
     * @param oldUrlSetId The UrlSetId that was used before the origin switch event
     * @param failureCause The cause of the download failure
     */
    public static LiveStreamingRestartEvent newOriginSwitchEvent(@Nullable final String contentUrlSetId,
                                                                 @Nullable final AudioVideoUrls audioVideoUrls,
                                                                 final long restartTimeMillis,
                                                                 final boolean overridePreviousRestart,
                                                                 @Nullable final String contentSessionUUID,
                                                                 @Nullable final String failoverRuleId,
                                                                 @Nullable final String oldUrlSetId,
                                                                 @Nullable final String failureCause) {
        // Nothing is validated here. restartTimeMillis may be negative, including the -1 sentinel,
        // and every string may be null.
        return new LiveStreamingRestartEvent(TYPE_ORIGIN_SWITCH, restartTimeMillis, contentUrlSetId, audioVideoUrls, overridePreviousRestart, contentSessionUUID, failoverRuleId, oldUrlSetId, failureCause);
    }

    /**
     *
     * Creates a new instance of {@link LiveStreamingRestartEvent} as a {@link #TYPE_KEY_ROTATION} event.
     *
     * @param restartTimeMillis The minimum hard restart time in milliseconds.
     */
    public static LiveStreamingRestartEvent newKeyRotationEvent(final long restartTimeMillis) {
        // Throws IllegalArgumentException for negative times such as -1, so the sentinel cannot
        // appear on a key rotation event.
        Preconditions.checkArgument(restartTimeMillis >= 0, "restartTimeMillis must be non-negative.");
        // Key rotation carries no URL set, URLs, session or rule data, and it never overrides a
        // previous restart.
        return new LiveStreamingRestartEvent(TYPE_KEY_ROTATION, restartTimeMillis, null, null, false, null, null, null, CAUSE_KEY_ROTATION);
    }

    /**
     * Private, so every instance comes from a factory and its type is always origin switch or key
     * rotation.
     */
    private LiveStreamingRestartEvent(final int type,
                                      final long restartTimeMillis,
                                      @Nullable final String contentUrlSetId,
                                      @Nullable final AudioVideoUrls audioVideoUrls,
                                      final boolean overridePreviousRestart,
                                      @Nullable final String contentSessionUUID,
                                      @Nullable final String failoverRuleId,
                                      @Nullable final String oldUrlSetId,
                                      @Nullable final String failureCause) {
        mType = type;
        mRestartTimeMillis = restartTimeMillis;
        mContentUrlSetId = contentUrlSetId;
        mAudioVideoUrls = audioVideoUrls;
        mOverridePreviousRestart = overridePreviousRestart;
        mContentSessionUUID = contentSessionUUID;
        mFailoverRuleId = failoverRuleId;
        mOldUrlSetId = oldUrlSetId;
        mfailureCause = failureCause;
    }

    public int getType() {
        return mType;
    }

    /**
     * Gets the minimum hard restart time in milliseconds for both origin failover and key rotation
     */
    public long getRestartTimeMillis() {
        // Any other type throws IllegalStateException. Because only the factories above create
        // instances, this check always passes. Callers should still treat -1 as "no time given".
        Preconditions.checkState(mType == TYPE_KEY_ROTATION || mType == TYPE_ORIGIN_SWITCH,
                "getRestartTimeMillis should be only called for key rotation or origin failover restart type");
        return mRestartTimeMillis;
    }

    public @Nullable String getContentUrlSetId() {
        return mContentUrlSetId;
    }

    public @Nullable AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    /**
     * False for key rotation events and for the no-argument origin switch event.
     */
    public boolean shouldOverridePreviousRestart() {
        return mOverridePreviousRestart;
    }

    public @Nullable String getContentSessionUUID() {
        return mContentSessionUUID;
    }

    public @Nullable String getFailoverRuleId() {
        return mFailoverRuleId;
    }

    public @Nullable String getOldUrlSetId() {
        return mOldUrlSetId;
    }

    public @Nullable String getFailureCause() {
        return mfailureCause;
    }
}
