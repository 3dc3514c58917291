package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ContentUrlSelectorFactory {

    /**
     * Both configs are shared singletons and are read on every call, so config changes apply to
     * selectors created afterwards.
     */
    private final CdnSwitchConfig mCdnSwitchConfig = CdnSwitchConfig.INSTANCE;

    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig =
            SmoothStreamingPlaybackConfig.INSTANCE;

    /**
     * Creating a concrete {@link ContentUrlSelector}.
     *
     * @param audioVideoUrls {@link AudioVideoUrls} used to initialize the {@link ContentUrlSelector}
     * @param contentEventDispatcher the {@link EventDispatcher} used by the {@link ContentUrlSelector}
     *                               to dispatch content event.
     * @param failoverEnabled should we perform failover on failure.
     * @param failoverEnabledOnProperty whether failover is enabled on the property.
     * @param startPlaybackServerBased whether playback is started server based.
     * @param currentSessionId SessionId, can be {@code null}.
     * @return the content URL selector.
     */
    public ContentUrlSelector newContentUrlSelector(@Nonnull final AudioVideoUrls audioVideoUrls,
                                                    @Nonnull final EventDispatcher contentEventDispatcher,
                                                    final boolean failoverEnabled,
                                                    final boolean failoverEnabledOnProperty,
                                                    final boolean startPlaybackServerBased,
                                                    @Nullable final String currentSessionId) {
        Preconditions.checkNotNull(audioVideoUrls, "audioVideoUrls");
        Preconditions.checkNotNull(contentEventDispatcher, "contentEventDispatcher");

        // Per-error try limits are set only for CDN and network errors. Other error kinds get no
        // entry in this map.
        final ImmutableMap<ContentException.ContentError, Integer> maxNumberTriesPerError =
                new ImmutableMap.Builder<ContentException.ContentError, Integer>()
                .put(ContentException.ContentError.CDN_ERROR, mCdnSwitchConfig.getMaxNumberTriesForCdnError())
                .put(ContentException.ContentError.NETWORK_ERROR, mCdnSwitchConfig.getMaxNumberTriesForNetworkError())
                .build();

        // One new policy per selector, passed to whichever selector is built below.
        final SmoothStreamingContentUrlSwitchingPolicy switchingPolicy =
                new SmoothStreamingContentUrlSwitchingPolicy(
                        mCdnSwitchConfig.getMaxNumberTriesPerFragment(), maxNumberTriesPerError,
                        mCdnSwitchConfig.getWindowToRememberErrors(),
                        mCdnSwitchConfig.getMaxNumberOfCDNSwitchesPerWindow(),
                        mCdnSwitchConfig.getWindowToRememberCDNSwitches());

        // When the first condition below holds, this list must hold at least one URL. The first
        // URL's ads tracking endpoint is read through get(0), which throws on an empty list.
        final ImmutableList<ContentUrl> contentUrls = audioVideoUrls.getContentUrls();

        // if failover is enabled on the property or playback is server based, use the failover manager...
        if ((failoverEnabledOnProperty || startPlaybackServerBased)
                && mSmoothStreamingPlaybackConfig.isFailoverManagerBasedCDNSwitchingEnabled(contentUrls.get(0)
                        .getAdsTrackingEndpoint()) && audioVideoUrls.getFailoverManager() != null) {
            // The failover-manager path needs all three conditions: the property or server-based
            // flag, the config check for the first URL's tracking endpoint, and a non-null
            // failover manager. It gets the whole AudioVideoUrls and fresh status managers for
            // each selector.
            return new PlaybackUrlsBasedContentUrlSelector(switchingPolicy,
                    contentEventDispatcher, failoverEnabled, currentSessionId,
                    audioVideoUrls,
                    new LiveOriginStatusManager(), new FailoverRuleStatusManager(
                    mSmoothStreamingPlaybackConfig.getFailoverMap()),
                    mSmoothStreamingPlaybackConfig.shouldOverrideHttpsEnforced());
        } else {
            // ... else fallback on the default policy.
            return new AudioVideoUrlsBasedContentUrlSelector(contentUrls, switchingPolicy,
                    contentEventDispatcher, failoverEnabled, failoverEnabledOnProperty,
                    currentSessionId,
                    mSmoothStreamingPlaybackConfig.shouldOverrideHttpsEnforced());
        }
    }
}
