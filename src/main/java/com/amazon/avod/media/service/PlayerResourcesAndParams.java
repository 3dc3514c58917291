/*
 * Gathers the inputs for a resource request and turns them, once at construction, into fixed
 * query-string and post-body maps that callers read through the DesiredResource and
 * AdditionalParams interfaces. The two public constructors fill in defaults and fetch shared
 * collaborators from PlayerResourcesExternalParamHolder, so they block until that holder is
 * initialized; the package-private constructor takes everything explicitly. When PlaybackUrls is
 * requested, the query parameters come from a PlaybackUrlsInformation built from the same inputs
 * and a resolved renderer scheme. Every field is final, so an instance never changes after it is
 * built.
 */
package com.amazon.avod.media.service;

import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackresource.types.SubtitleFormat;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.prs.AdditionalParams;
import com.amazon.avod.prs.DesiredResource;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PlayerResourcesAndParams implements DesiredResource, AdditionalParams {
    private final Optional<String> mAudioTrackId;
    private final ImmutableSet<Resource> mDesiredResources;
    private final boolean mDisableHDR;
    private final boolean mForceAVC;
    private final boolean mForceDash;
    private final EPrivacyConsentData mEPrivacyConsent;
    private final ClientPlaybackParameters mClientPlaybackParameters;
    /**
     * Built once in the constructor from mPlaybackToken, and empty when the token is null or
     * empty.
     */
    private final Map<String, String> mPostBodyParamsMap;
    /**
     * Built last in the constructor because it reads nearly every other field.
     */
    private final Map<String, String> mQueryStringMap;
    private final boolean mShowAds;
    private final RendererSchemeType mRendererSchemeType;
    private final String mPlaybackToken;
    private final AdvertisingIdCollector mAdvertisingIdCollector;
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    private final RendererSchemeController mRendererSchemeController;
    private final String mTitleId;
    private final ConsumptionType mConsumptionType;
    private final ContentType mContentType;
    private final Optional<String> mUserWatchSessionId;
    private final Optional<String> mVersion;

    /**
     * Used by callers without a session id, version or event reporter: those become absent or null
     * and forceDash is false. The three shared collaborators come from the holder, whose getters
     * wait for initialize, so this call can block.
     */
    public PlayerResourcesAndParams(@Nonnull String titleId, @Nonnull ContentType contentType, @Nullable String audioTrackId, @Nullable String playbackToken, @Nonnull ImmutableSet<Resource> desiredResources, boolean showAds, boolean disableHDR, boolean forceAVC, @Nonnull EPrivacyConsentData ePrivacyConsent, @Nonnull ClientPlaybackParameters clientPlaybackParameters, @Nullable RendererSchemeType rendererSchemeType, @Nonnull ConsumptionType overrideConsumptionType) {
        this(titleId, Optional.fromNullable(audioTrackId), overrideConsumptionType, contentType, Optional.absent(), Optional.absent(), null, false, PlayerResourcesExternalParamHolder.getPlaybackSupportEvaluator(), rendererSchemeType, playbackToken, ePrivacyConsent, clientPlaybackParameters, PlayerResourcesExternalParamHolder.getAdvertisingIdCollector(), desiredResources, PlayerResourcesExternalParamHolder.getRendererSchemeController(), showAds, disableHDR, forceAVC);
    }

    /**
     * Takes the evaluator directly but still fetches the advertising-id collector and
     * renderer-scheme controller from the holder, with the same wait.
     */
    public PlayerResourcesAndParams(@Nonnull String titleId, @Nonnull Optional<String> audioTrackId, @Nonnull ConsumptionType consumptionType, @Nonnull ContentType contentType, @Nonnull Optional<String> userWatchSessionId, @Nonnull Optional<String> version, @Nullable PlaybackEventReporter playbackEventReporter, boolean forceDash, @Nonnull PlaybackSupportEvaluator playbackSupportEvaluator, @Nullable RendererSchemeType rendererSchemeType, @Nullable String playbackToken, @Nonnull EPrivacyConsentData ePrivacyConsent, @Nonnull ClientPlaybackParameters clientPlaybackParameters, @Nonnull ImmutableSet<Resource> desiredResources, boolean showAds, boolean disableHDR, boolean forceAVC) {
        this(titleId, audioTrackId, consumptionType, contentType, userWatchSessionId, version, playbackEventReporter, forceDash, playbackSupportEvaluator, rendererSchemeType, playbackToken, ePrivacyConsent, clientPlaybackParameters, PlayerResourcesExternalParamHolder.getAdvertisingIdCollector(), desiredResources, PlayerResourcesExternalParamHolder.getRendererSchemeController(), showAds, disableHDR, forceAVC);
    }

    /**
     * Only the references checked below are null-checked; the Optional arguments, the reporter,
     * the renderer type and the token are stored as given and may be null.
     */
    PlayerResourcesAndParams(@Nonnull String titleId, @Nullable Optional<String> audioTrackId, @Nonnull ConsumptionType consumptionType, @Nonnull ContentType contentType, @Nullable Optional<String> userWatchSessionId, @Nullable Optional<String> version, @Nullable PlaybackEventReporter playbackEventReporter, boolean forceDash, @Nonnull PlaybackSupportEvaluator playbackSupportEvaluator, @Nullable RendererSchemeType rendererSchemeType, @Nullable String playbackToken, @Nonnull EPrivacyConsentData ePrivacyConsent, @Nonnull ClientPlaybackParameters clientPlaybackParameters, @Nonnull AdvertisingIdCollector advertisingIdCollector, @Nonnull ImmutableSet<Resource> desiredResources, @Nonnull RendererSchemeController rendererSchemeController, boolean showAds, boolean disableHDR, boolean forceAVC) {
        this.mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        this.mAudioTrackId = audioTrackId;
        this.mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        this.mContentType = Preconditions.checkNotNull(contentType, "contentType");
        this.mUserWatchSessionId = userWatchSessionId;
        this.mVersion = version;
        this.mPlaybackEventReporter = playbackEventReporter;
        this.mForceDash = forceDash;
        this.mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator, "playbackSupportEvaluator");
        this.mRendererSchemeType = rendererSchemeType;
        this.mPlaybackToken = playbackToken;
        this.mEPrivacyConsent = Preconditions.checkNotNull(ePrivacyConsent, "ePrivacyConsent");
        this.mClientPlaybackParameters = Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
        // Must come after mPlaybackToken is assigned, since buildPostBodyParams reads it; called
        // earlier, it would see null and leave the token out.
        this.mPostBodyParamsMap = buildPostBodyParams();
        this.mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        this.mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        this.mDesiredResources = Preconditions.checkNotNull(desiredResources, "desiredResources");
        this.mShowAds = showAds;
        this.mDisableHDR = disableHDR;
        this.mForceAVC = forceAVC;
        // Kept last: buildQueryStringParams reads the desired resources, renderer controller, ads,
        // HDR and codec flags, so any earlier call would see null or false values and could throw
        // a NullPointerException.
        this.mQueryStringMap = buildQueryStringParams();
    }

    @Override // com.amazon.avod.prs.AdditionalParams
    public boolean hasQueryStringParams() {
        // Always true, even when the query map is empty, as for a desired set with none of
        // PlaybackUrls, SubtitleUrls or TrickplayUrls.
        return true;
    }

    @Override // com.amazon.avod.prs.AdditionalParams
    public boolean hasPostBodyParams() {
        // Same test as buildPostBodyParams, so this is true exactly when that map holds the
        // playbackToken entry.
        return !Strings.isNullOrEmpty(this.mPlaybackToken);
    }

    @Override // com.amazon.avod.prs.AdditionalParams
    @Nonnull
    public Map<String, String> getPostBodyParams() {
        return this.mPostBodyParamsMap;
    }

    @Override // com.amazon.avod.prs.AdditionalParams
    @Nonnull
    public Map<String, String> getQueryStringParams() {
        return this.mQueryStringMap;
    }

    @Override // com.amazon.avod.prs.DesiredResource
    @Nonnull
    public Set<Resource> getDesiredResourcesSet() {
        return this.mDesiredResources;
    }

    private Map<String, String> buildQueryStringParams() {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        // The controller resolves the scheme from the requested type, which may be null, and a
        // null second argument; the resolved type, not the raw one, goes to
        // PlaybackUrlsInformation.
        RendererSchemeType rendererSchemeType = this.mRendererSchemeController.getRendererScheme(this.mRendererSchemeType, null).getSchemeType();
        // PlaybackUrls takes precedence over the Https override. {PlaybackUrls, SubtitleUrls}
        // gives the delegated parameters plus subtitleFormat; {SubtitleUrls, TrickplayUrls} gives
        // deviceProtocolOverride=Https plus subtitleFormat; {TrickplayUrls} gives only the
        // override.
        if (this.mDesiredResources.contains(Resource.PlaybackUrls)) {
            builder.putAll(new PlaybackUrlsInformation(this.mTitleId, this.mAudioTrackId, this.mConsumptionType, this.mContentType, this.mUserWatchSessionId, this.mVersion, this.mAdvertisingIdCollector, this.mPlaybackEventReporter, this.mForceDash, this.mPlaybackSupportEvaluator, rendererSchemeType, this.mPlaybackToken, this.mShowAds, this.mDisableHDR, this.mForceAVC, this.mEPrivacyConsent, this.mClientPlaybackParameters).getQueryStringParams());
        } else if (this.mDesiredResources.contains(Resource.SubtitleUrls) || this.mDesiredResources.contains(Resource.TrickplayUrls)) {
            builder.put("deviceProtocolOverride", "Https");
        }
        // Checked apart from the branch above, so subtitleFormat joins the entries of either
        // branch.
        if (this.mDesiredResources.contains(Resource.SubtitleUrls)) {
            builder.put("subtitleFormat", SubtitleFormat.TTMLv2.getValue());
        }
        // ImmutableMap.Builder throws IllegalArgumentException at build() when a key was put
        // twice, so the delegated parameters must not already hold subtitleFormat when subtitles
        // are also requested.
        return builder.build();
    }

    private Map<String, String> buildPostBodyParams() {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        // A null or empty token leaves the map empty rather than sending a blank value.
        if (!Strings.isNullOrEmpty(this.mPlaybackToken)) {
            builder.put("playbackToken", this.mPlaybackToken);
        }
        return builder.build();
    }
}
