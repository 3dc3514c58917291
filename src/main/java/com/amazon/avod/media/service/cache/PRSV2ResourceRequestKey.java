/*
 * Holds the inputs of one playback-resources request and serves as the cache key of
 * PlaybackResourcesCacheV2, whose loader reads it back to build the network request. The
 * constructor null-checks the required inputs, copies the experience list into a set, drops the
 * audio track for live material and builds a second experience set without Autoplay. equals and
 * hashCode compare only some of the fields, so keys that differ only in request type, audio track,
 * session token, the envelope apart from its correlation id, or the presence of Autoplay share one
 * cached result.
 */
package com.amazon.avod.media.service.cache;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackExperience;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Key of playback resources request.
 */
public class PRSV2ResourceRequestKey {
    @Nonnull
    private final String mTitleId;
    @Nonnull
    private final VideoMaterialType mVideoMaterialType;
    @Nonnull
    private final ConsumptionType mConsumptionType;
    /**
     * Passed on to the network request but outside equality, so the map sent is the one carried by
     * the key that caused the load.
     */
    @Nonnull
    private final Map<String, String> mSessionContext;
    private final boolean mForValidation;
    @Nonnull
    private final PlaybackEnvelope mPlaybackEnvelope;
    /**
     * Read from the envelope at construction rather than passed in; it is the only part of the
     * envelope that takes part in equals and hashCode, and it is compared null-tolerantly.
     */
    @Nonnull
    private final String mCorrelationId;
    @Nonnull
    private final XRayPlaybackMode mXRayPlaybackMode;
    @Nonnull
    private final EPrivacyConsentData mEPrivacyConsent;
    @Nonnull
    private final ClientPlaybackParameters mClientPlaybackParameters;
    @Nonnull
    private final RequestType mRequestType;
    /**
     * Every requested experience, Autoplay included; duplicates in the input list collapse here,
     * and the recap, autoplay and HDR checks read this set.
     */
    @Nonnull
    private final Set<PlaybackExperience> mPlaybackExperiences;
    @Nullable
    private final RendererSchemeType mRendererSchemeType;
    @Nullable
    private final PlaybackSettings mPlaybackSettings;
    private final boolean mShouldSupportDai;
    /**
     * Null for live material whatever the caller passed, and not part of equality.
     */
    @Nullable
    private final String mAudioTrackId;
    @Nullable
    private final String mPlaybackSessionToken;
    private final boolean mForceAVC;
    private final boolean mPreserveCdnAffinity;

    /**
     * The experience set minus Autoplay; only this set is used by equals and hashCode.
     */
    private final Set<PlaybackExperience> mPlaybackExperiencesForEqualsAndHashCode;

    public PRSV2ResourceRequestKey(@Nonnull final String titleId,
            @Nonnull final VideoMaterialType videoMaterialType,
            @Nonnull final ConsumptionType consumptionType,
            @Nonnull final Map<String, String> sessionContext,
            final boolean isForValidationRequest,
            @Nonnull final PlaybackEnvelope playbackEnvelope,
            @Nonnull final XRayPlaybackMode xRayPlaybackMode,
            @Nonnull final EPrivacyConsentData ePrivacyConsent,
            @Nonnull final ClientPlaybackParameters clientPlaybackParameters,
            @Nonnull final RequestType requestType,
            @Nonnull final List<PlaybackExperience> playbackExperiences,
            @Nullable final PlaybackSettings playbackSettings,
            final boolean shouldSupportDai,
            @Nullable final RendererSchemeType rendererSchemeType,
            @Nullable final String audioTrackId,
            @Nullable final String playbackSessionToken,
            final boolean forceAVC,
            final boolean preserveCdnAffinity) {
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mVideoMaterialType = Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        mForValidation = isForValidationRequest;
        mPlaybackEnvelope = Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
        mCorrelationId = mPlaybackEnvelope.getCorrelationId();
        mXRayPlaybackMode = Preconditions.checkNotNull(xRayPlaybackMode, "xRayPlaybackMode");
        mEPrivacyConsent = Preconditions.checkNotNull(ePrivacyConsent, "ePrivacyConsent");
        mClientPlaybackParameters = Preconditions.checkNotNull(clientPlaybackParameters, "clientPlaybackParameters");
        mRequestType = Preconditions.checkNotNull(requestType, "requestType");
        // The list is null-checked here, before the loop below walks the same list, so a null list
        // fails with the "playbackExperiences" message.
        mPlaybackExperiences = new HashSet<>(Preconditions.checkNotNull(playbackExperiences, "playbackExperiences"));

        mRendererSchemeType = rendererSchemeType;
        mPlaybackSettings = playbackSettings;
        mShouldSupportDai = shouldSupportDai;
        // When VideoMaterialTypeUtils reports the type as live the id is discarded, otherwise it
        // is kept as given.
        mAudioTrackId = VideoMaterialTypeUtils.isLive(mVideoMaterialType) ? null : audioTrackId;
        mPlaybackSessionToken = playbackSessionToken;
        mForceAVC = forceAVC;

        mPreserveCdnAffinity = preserveCdnAffinity;

        // Worked example: input [RapidRecap, Autoplay] gives mPlaybackExperiences {RapidRecap,
        // Autoplay} and this set {RapidRecap}, so the key equals one built from [RapidRecap] alone
        // while isAutoPlayRequested still returns true for it.
        mPlaybackExperiencesForEqualsAndHashCode = new HashSet<>();
        for (final PlaybackExperience playbackExperience : playbackExperiences) {
            /* The Autoplay experience is left out of equality, so a cached request with it is re-used for a
             * request without it.
             */
            if (playbackExperience == PlaybackExperience.Autoplay) {
                continue;
            }

            mPlaybackExperiencesForEqualsAndHashCode.add(playbackExperience);
        }
    }

    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Nonnull
    public VideoMaterialType getVideoMaterialType() {
        return mVideoMaterialType;
    }

    @Nonnull
    public ConsumptionType getConsumptionType() {
        return mConsumptionType;
    }

    @Nonnull
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }

    public boolean isForValidation() {
        return mForValidation;
    }

    @Nonnull
    public PlaybackEnvelope getPlaybackEnvelope() {
        return mPlaybackEnvelope;
    }

    @Nonnull
    public XRayPlaybackMode getXRayPlaybackMode() {
        return mXRayPlaybackMode;
    }

    @Nonnull
    public EPrivacyConsentData getEPrivacyConsent() {
        return mEPrivacyConsent;
    }

    @Nonnull
    public ClientPlaybackParameters getClientPlaybackParameters() {
        return mClientPlaybackParameters;
    }

    @Nonnull
    public RequestType getRequestType() {
        return mRequestType;
    }

    @Nonnull
    public Set<PlaybackExperience> getPlaybackExperiences() {
        return mPlaybackExperiences;
    }

    @Nullable
    public PlaybackSettings getPlaybackSettings() {
        return mPlaybackSettings;
    }

    @Nullable
    public RendererSchemeType getRendererSchemeType() {
        return mRendererSchemeType;
    }

    public boolean shouldSupportDai() {
        return mShouldSupportDai;
    }

    /**
     * These checks use the full set, so Autoplay is visible here even though equality ignores it.
     */
    public boolean isRapidRecapRequested() {
        return mPlaybackExperiences.contains(PlaybackExperience.RapidRecap);
    }

    public boolean isAutoPlayRequested() {
        return mPlaybackExperiences.contains(PlaybackExperience.Autoplay);
    }

    public boolean shouldDisableHDR() {
        return mPlaybackExperiences.contains(PlaybackExperience.DisableHDR);
    }

    public boolean shouldForceAVC() {
        return mForceAVC;
    }

    @Nullable
    public String getAudioTrackId() {
        return mAudioTrackId;
    }

    @Nullable
    public String getPlaybackSessionToken() {
        return mPlaybackSessionToken;
    }

    public boolean preserveCdnAffinity() {
        return mPreserveCdnAffinity;
    }

    @Nonnull
    @Override
    public String toString() {
        // Prints more fields than equality uses, such as audio track and session token, so two
        // keys with different strings can still be equal.
        return MoreObjects.toStringHelper(this)
                          .add("titleId", mTitleId)
                          .add("videoMaterialType", mVideoMaterialType)
                          .add("consumptionType", mConsumptionType)
                          .add("sessionContext", mSessionContext)
                          .add("isForValidation", mForValidation)
                          .add("xRayPlaybackMode", mXRayPlaybackMode)
                          .add("ePrivacyConsent", mEPrivacyConsent)
                          .add("clientPlaybackParams", mClientPlaybackParameters)
                          .add("requestType", mRequestType)
                          .add("playbackExperiences", mPlaybackExperiences)
                          .add("rendererSchemeType", mRendererSchemeType)
                          .add("playbackSettings", mPlaybackSettings)
                          .add("shouldSupportDai", mShouldSupportDai)
                          .add("audioTrackId", mAudioTrackId)
                          .add("playbackSessionToken", mPlaybackSessionToken)
                          .add("forceAVC", mForceAVC)
                          .add("mCorrelationId", mCorrelationId)
                          .add("mPreserveCdnAffinity", mPreserveCdnAffinity)
                          .toString();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal keys land in the same bucket; a
        // field added to equals must be added here as well.
        return Objects.hashCode(mTitleId,
                                mVideoMaterialType,
                                mConsumptionType,
                                mCorrelationId,
                                mXRayPlaybackMode,
                                mEPrivacyConsent,
                                mClientPlaybackParameters,
                                mShouldSupportDai,
                                mPlaybackSettings,
                                mRendererSchemeType,
                                mForceAVC,
                                mPlaybackExperiencesForEqualsAndHashCode.hashCode(),
                                mPreserveCdnAffinity);
    }

    @Override
    public boolean equals(final Object object) {
        // Enum fields are compared by identity, the nullable settings, renderer scheme and
        // correlation id null-tolerantly, and the required objects with equals directly because
        // the constructor rejected null for them.
        if (this == object) {
            return true;
        }
        if (!(object instanceof PRSV2ResourceRequestKey)) {
            return false;
        }
        final PRSV2ResourceRequestKey other = (PRSV2ResourceRequestKey) object;

        if (!this.mTitleId.equals(other.mTitleId)) {
            return false;
        }
        if (this.mVideoMaterialType != other.mVideoMaterialType) {
            return false;
        }
        if (this.mConsumptionType != other.mConsumptionType) {
            return false;
        }
        if (!java.util.Objects.equals(this.mCorrelationId, other.mCorrelationId)) {
            return false;
        }
        if (this.mXRayPlaybackMode != other.mXRayPlaybackMode) {
            return false;
        }
        if (!this.mEPrivacyConsent.equals(other.mEPrivacyConsent)) {
            return false;
        }
        if (!this.mClientPlaybackParameters.equals(other.mClientPlaybackParameters)) {
            return false;
        }
        if (this.mShouldSupportDai != other.mShouldSupportDai) {
            return false;
        }
        if (!java.util.Objects.equals(this.mPlaybackSettings, other.mPlaybackSettings)) {
            return false;
        }
        if (!java.util.Objects.equals(this.mRendererSchemeType, other.mRendererSchemeType)) {
            return false;
        }
        if (this.mForceAVC != other.mForceAVC) {
            return false;
        }
        // Compares the Autoplay-free sets, so [Autoplay, DisableHDR] matches [DisableHDR] but not
        // an empty list.
        if (!this.mPlaybackExperiencesForEqualsAndHashCode.equals(other.mPlaybackExperiencesForEqualsAndHashCode)) {
            return false;
        }

        if(this.mPreserveCdnAffinity != other.mPreserveCdnAffinity) {
            return false;
        }

        /* mSessionContext and mForValidation are not part of equality or hashCode().
         */
        return true;
    }

    /**
     * Carried by the key and reported together with the PRS version, for example as "PRSv2
     * CLIENT", but not part of equality.
     */
    public enum RequestType {
        CLIENT,
        PLAYER,
    }

    /**
     * Used here only as the prefix of the request-type report string, printed by its constant
     * name.
     */
    public enum PrsVersion {
        PRSv1,
        PRSv2,
    }
}
