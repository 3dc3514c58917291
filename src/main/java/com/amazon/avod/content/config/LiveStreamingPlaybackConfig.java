/*
 * Gathers the server keys of live playback on one eagerly built instance behind getInstance. Most
 * getters return their ConfigurationValue as read on each call. The look-ahead buffer is the
 * exception: a Heuristics object that carries a playback config overrides the configured seconds,
 * so the same call can return different values for different sessions. Time keys come back as
 * TimeSpan values read in milliseconds.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Settings of live streaming playback: buffer sizes, live window, front margins and manifest refresh on errors.
 */
public class LiveStreamingPlaybackConfig extends MediaConfigBase {

    private static final LiveStreamingPlaybackConfig INSTANCE = new LiveStreamingPlaybackConfig();

    /**
     * Defaults to 30 seconds. It is used only when the heuristics give no playback config.
     */
    private final ConfigurationValue<Integer> mLiveStreamingFutureBufferSizeSeconds =
            newIntConfigValue("playback_liveStreamingLookAheadBufferSizeInSeconds", 30);
    private final ConfigurationValue<Integer> mLiveStreamingMinTimeWindowDurationSeconds =
            newIntConfigValue("playback_liveStreamingMinTimeWindowDurationSeconds", 60);
    /**
     * Defaults to Integer.MAX_VALUE, so out of the box no int bitrate is above the cap.
     */
    private final ConfigurationValue<Integer> mLiveStreamingBaselineBitrateCap =
            newIntConfigValue("playback_liveStreamingBaselineBitrateCap", Integer.MAX_VALUE);
    /**
     * Both front margin values default to 0 ms. Their server values are read in milliseconds, as
     * the TimeUnit argument says.
     */
    private final TimeConfigurationValue mMaxDynamicFrontMargin = newTimeConfigurationValue(
            "playback_liveMaxDynamicFrontMarginMillis", TimeSpan.fromMilliseconds(0), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mDynamicFrontMarginStep = newTimeConfigurationValue(
            "playback_liveDynamicFrontMarginStepMillis", TimeSpan.fromMilliseconds(0), TimeUnit.MILLISECONDS);
    /**
     * A plain long in milliseconds, unlike the two TimeSpan margins above; the default is 0.
     */
    private final ConfigurationValue<Long> mLiveFrontMarginForRefreshDurationMillis =
            newLongConfigValue("playback_liveFrontMarginForRefreshDurationMillis", 0L);
    private final ConfigurationValue<Boolean> mIsUtcTranslationEnabled =
            newBooleanConfigValue("playback_liveIsUtcTranslationEnabled", true);
    /**
     * Refreshing the manifest on CDN errors is off by default. When it is turned on,
     * mMaxNumberOfCdnErrorAllowedForManifestRefresh (default 3) is the number of CDN errors it
     * allows.
     */
    private final ConfigurationValue<Boolean> mShouldRefreshManifestInCdnError =
            newBooleanConfigValue("playback_liveShouldRefreshManifestInCdnError", false);
    private final ConfigurationValue<Integer> mMaxNumberOfCdnErrorAllowedForManifestRefresh =
            newIntConfigValue("playback_liveMaxNumberOfCdnErrorAllowedForManifestRefresh", 3);
    private final ConfigurationValue<Boolean> mShouldRefreshManifestInError =
            newBooleanConfigValue("playback_liveShouldRefreshManifestInError", false);
    private final ConfigurationValue<Boolean> mEnableLiveStreamingDualRequest =
            newBooleanConfigValue("playback_enableLiveStreamingDualRequest", false);

    public static LiveStreamingPlaybackConfig getInstance() {
        return INSTANCE;
    }

    private LiveStreamingPlaybackConfig() {
    }

    /**
     * @return How far ahead of the play head live content is buffered, in seconds. The heuristics' delay behind
     *         the live head replaces the configured value when the heuristics have a playback config.
     */
    public int getLiveStreamingFutureBufferSizeSeconds(@Nullable final Heuristics currentHeuristics) {
        // Example: heuristics whose playback config says 45 seconds make this return 45, even
        // though the key holds 30. Null heuristics, or heuristics without a playback config, fall
        // through to the key.
        if (currentHeuristics != null && currentHeuristics.getHeuristicsPlaybackConfig() != null) {
            // getHeuristicsPlaybackConfig is called a second time here. The override therefore
            // relies on it returning the same non-null config as in the check above.
            return currentHeuristics.getHeuristicsPlaybackConfig().getDelayBehindLiveHeadSeconds();
        }
        return mLiveStreamingFutureBufferSizeSeconds.getValue();
    }

    /**
     * @return The shortest live window playback uses, in seconds.
     */
    public int getLiveStreamingMinTimeWindowDurationSeconds() {
        return mLiveStreamingMinTimeWindowDurationSeconds.getValue();
    }

    /**
     * @return The bitrate the baseline quality of live streams is capped to.
     */
    public int getLiveStreamingBaselineBitrateCap() {
        return mLiveStreamingBaselineBitrateCap.getValue();
    }

    @Nonnull
    public TimeSpan getMaxDynamicFrontMargin() {
        return mMaxDynamicFrontMargin.getValue();
    }

    @Nonnull
    public TimeSpan getDynamicFrontMarginStep() {
        return mDynamicFrontMarginStep.getValue();
    }

    public long getLiveFrontMarginForRefreshDurationMillis() {
        return mLiveFrontMarginForRefreshDurationMillis.getValue();
    }

    public boolean isUtcTranslationEnabled() {
        return mIsUtcTranslationEnabled.getValue();
    }

    public boolean shouldRefreshManifestInCdnError() {
        return mShouldRefreshManifestInCdnError.getValue();
    }

    public int getMaxNumberOfCdnErrorAllowedForManifestRefresh() {
        return mMaxNumberOfCdnErrorAllowedForManifestRefresh.getValue();
    }

    public boolean shouldRefreshManifestInError() {
        return mShouldRefreshManifestInError.getValue();
    }

    @Nonnull
    public Boolean getEnableLiveStreamingDualRequest() {
        return mEnableLiveStreamingDualRequest.getValue();
    }
}
