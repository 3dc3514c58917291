package com.amazon.avod.content.urlvending;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds session data of a Sye URL vending response.
 */
public class SyeUrlSessionData {

    /**
     * The session token and the validation flag are fixed at construction. The other three fields
     * stay null until their setters are called.
     */
    private final String mSessionToken;
    private final boolean mIsFromValidationEndpoint;
    private String mPlaybackEventServiceSessionToken;
    private String mDynamicRange;
    private String mFrameRateFeature;

    /**
     * @param sessionToken the play session token
     * @param isFromValidationEndpoint flag if session is from validation endpoint
     */
    public SyeUrlSessionData(@Nullable final String sessionToken, final boolean isFromValidationEndpoint) {
        this.mSessionToken = sessionToken;
        this.mIsFromValidationEndpoint = isFromValidationEndpoint;
    }

    /**
     * Deprecated, use getPlaybackEventServiceSessionToken instead.
     */
    @Nullable
    @Deprecated
    public String getSessionToken() {
        // Returns the token given at construction. It has no link to the playback event service
        // token.
        return mSessionToken;
    }

    @Nullable
    public String getDynamicRange() {
        return mDynamicRange;
    }

    @Nullable
    public String getFrameRateFeature() {
        return mFrameRateFeature;
    }

    public boolean isFromValidationEndpoint() {
        return mIsFromValidationEndpoint;
    }

    /**
     * Unlike the other setters, this one accepts null, so a token that was set can be cleared
     * again.
     */
    public void setPlaybackEventServiceSessionToken(@Nullable final String playbackEventServiceSessionToken) {
        mPlaybackEventServiceSessionToken = playbackEventServiceSessionToken;
    }

    /**
     * Null is rejected with a NullPointerException. Once set, the value can be replaced but not
     * cleared.
     */
    public void setDynamicRange(@Nonnull final String dynamicRange) {
        Preconditions.checkNotNull(dynamicRange, "dynamicRange");
        this.mDynamicRange = dynamicRange;
    }

    public void setFrameRateFeature(@Nonnull final String frameRateFeature) {
        Preconditions.checkNotNull(frameRateFeature, "frameRateFeature");
        this.mFrameRateFeature = frameRateFeature;
    }


    /**
     * Token of the playback event service session, if one has been set.
     */
    @Nullable
    public String getPlaybackEventServiceSessionToken() {
        return mPlaybackEventServiceSessionToken;
    }

}
