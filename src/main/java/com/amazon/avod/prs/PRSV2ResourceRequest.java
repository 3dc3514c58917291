/*
 * Describes one PRS resource request, which callers assemble through the nested Builder. The
 * title, material type, consumption type, session context and a ResourceParamsCreator are
 * required; the response listener, heuristic profile and five flags are optional. build() passes
 * everything to the private constructor, which null-checks the required values, so a missing value
 * surfaces only at build time. Resource params are not created up front: getResourceParams calls
 * the creator on first use and caches the result. equals, hashCode and toString all use the same
 * ten values and ignore the creator, the listener and the cached params.
 */
package com.amazon.avod.prs;

import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used when requesting one or more resources from PRS.
 */
public class PRSV2ResourceRequest {
    private final String mTitleId;
    private final VideoMaterialType mVideoMaterialType;
    private final ConsumptionType mConsumptionType;
    private final ResourceParamsCreator mResourceParamsCreator;
    private final Map<String, String> mSessionContext;
    @Nullable
    private final String mHeuristicProfile;
    @Nullable
    private final PlaybackResourcesResponseListener mResponseListener;

    private final boolean mForValidation;
    private final boolean mForRapidRecap;
    private final boolean mIsAutoPlayRequest;
    private final boolean mDisableHDR;
    private final boolean mForceAVC;

    // Lazily created on first access; not included in equality or hash checks.
    private ResourceParams mResourceParams;

    /**
     * Null-checks only the five required references; heuristicProfile and responseListener may be
     * null. The session map is stored by reference, so later changes the caller makes to it show
     * up in this request and in its equality.
     */
    private PRSV2ResourceRequest(@Nonnull final String titleId, @Nonnull final VideoMaterialType videoMaterialType,
                                 @Nonnull final ConsumptionType consumptionType,
                                 @Nonnull final ResourceParamsCreator resourceParamsCreator,
                                 @Nonnull final Map<String, String> sessionContext,
                                 @Nullable final PlaybackResourcesResponseListener responseListener,
                                 @Nullable final String heuristicProfile,
                                 final boolean forValidation, final boolean forRapidRecap,
                                 final boolean isAutoPlayRequest, final boolean disableHDR,
                                 final boolean forceAVC) {
        this.mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        this.mVideoMaterialType = Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        this.mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        this.mResourceParamsCreator = Preconditions.checkNotNull(resourceParamsCreator, "resourceParamsCreator");
        this.mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        this.mHeuristicProfile = heuristicProfile;
        this.mResponseListener = responseListener;
        this.mForValidation = forValidation;
        this.mForRapidRecap = forRapidRecap;
        this.mIsAutoPlayRequest = isAutoPlayRequest;
        this.mDisableHDR = disableHDR;
        this.mForceAVC = forceAVC;
    }

    @Nonnull
    public String getTitleId() {
        return this.mTitleId;
    }

    @Nonnull
    public VideoMaterialType getVideoMaterialType() {
        return this.mVideoMaterialType;
    }

    @Nonnull
    public ConsumptionType getConsumptionType() {
        return this.mConsumptionType;
    }
    
    /**
     * If create() throws ContentException, the field stays null and the next call tries again.
     * Once create() succeeds, later calls return the same object. Because the creator runs only
     * here, a request can be built, hashed and compared without its params ever being created.
     */
    @Nonnull
    public ResourceParams getResourceParams() throws ContentException {
        if (this.mResourceParams == null) {
            this.mResourceParams = this.mResourceParamsCreator.create();
        }
        return this.mResourceParams;
    }

    @Nonnull
    public Map<String, String> getSessionContext() {
        return this.mSessionContext;
    }

    @Nullable
    public PlaybackResourcesResponseListener getResponseListener() {
        return this.mResponseListener;
    }

    @Nullable
    public String getHeuristicProfile() {
        return mHeuristicProfile;
    }

    public boolean isForValidation() {
        return mForValidation;
    }

    public boolean isForRapidRecap() {
        return mForRapidRecap;
    }

    public boolean isAutoPlayRequest() {
        return mIsAutoPlayRequest;
    }

    public boolean shouldDisableHDR() {
        return mDisableHDR;
    }

    public boolean shouldForceAVC() {
        return mForceAVC;
    }

    @Override
    @Nonnull
    public String toString() {
        // Leaves out the creator, the listener and the cached params, matching the values that
        // equality uses.
        return MoreObjects.toStringHelper(this)
                .add("titleId", mTitleId)
                .add("videoMaterialType", mVideoMaterialType)
                .add("consumptionType", mConsumptionType)
                .add("sessionContext", mSessionContext)
                .add("isForValidation", mForValidation)
                .add("isForRapidRecap", mForRapidRecap)
                .add("isAutoPlayRequest", mIsAutoPlayRequest)
                .add("disableHDR", mDisableHDR)
                .add("forceAVC", mForceAVC)
                .add("heuristicProfile", mHeuristicProfile)
                .toString();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the ten values that equals compares, so equal requests always get equal
        // hashes. Two requests that differ only in their creator or listener hash alike and
        // compare equal.
        return Objects.hashCode(mTitleId, mVideoMaterialType, mConsumptionType, mSessionContext,
                mForValidation, mForRapidRecap, mIsAutoPlayRequest, mDisableHDR,
                mForceAVC, mHeuristicProfile);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PRSV2ResourceRequest)) {
            return false;
        }
        final PRSV2ResourceRequest other = (PRSV2ResourceRequest) obj;
        // The required fields were null-checked in the constructor, so dereferencing them here
        // cannot throw.
        if (!mTitleId.equals(other.mTitleId)) {
            return false;
        }
        if (!mVideoMaterialType.equals(other.mVideoMaterialType)) {
            return false;
        }
        if (!mConsumptionType.equals(other.mConsumptionType)) {
            return false;
        }
        if (mForValidation != other.mForValidation) {
            return false;
        }
        if (mForRapidRecap != other.mForRapidRecap) {
            return false;
        }
        if (mIsAutoPlayRequest != other.mIsAutoPlayRequest) {
            return false;
        }
        if (mDisableHDR != other.mDisableHDR) {
            return false;
        }
        if (mForceAVC != other.mForceAVC) {
            return false;
        }
        // Null-aware comparison of the optional profile. null against null passes on to the next
        // check; null against "a", or "a" against null, fails; "a" against "b" fails through
        // String.equals.
        if ((mHeuristicProfile == null && other.mHeuristicProfile != null) ||
                (mHeuristicProfile != null && other.mHeuristicProfile == null) ||
                (mHeuristicProfile != null && !mHeuristicProfile.equals(other.mHeuristicProfile))) {
            return false;
        }
        // Map.equals compares entries, so two distinct maps holding the same key/value pairs count
        // as equal.
        return mSessionContext.equals(other.mSessionContext);
    }
    
    /**
     * Setters store values without checks and can be called in any order. Null checks for the five
     * required values happen only when build() reaches the constructor. Booleans that are never
     * set stay false, and optional references that are never set stay null.
     */
    public static class Builder {
        private String mTitleId;
        private VideoMaterialType mVideoMaterialType;
        private ConsumptionType mConsumptionType;
        private ResourceParamsCreator mResourceParamsCreator;
        private Map<String, String> mSessionContext;
        @Nullable
        private PlaybackResourcesResponseListener mResponseListener;
        @Nullable
        private String mHeuristicProfile;

        /**
         * Still passed into the built request and still counted in its equals and hashCode, even
         * though its setter is marked deprecated.
         */
        @Deprecated
        private boolean mForValidation;
        private boolean mForRapidRecap;
        private boolean mIsAutoPlayRequest;
        private boolean mDisableHDR;
        private boolean mForceAVC;

        public Builder titleId(final String mTitleId) {
            this.mTitleId = mTitleId;
            return this;
        }
        
        public Builder videoMaterialType(final VideoMaterialType mVideoMaterialType) {
            this.mVideoMaterialType = mVideoMaterialType;
            return this;
        }
        
        public Builder consumptionType(final ConsumptionType mConsumptionType) {
            this.mConsumptionType = mConsumptionType;
            return this;
        }

        public Builder paramsCreator(final ResourceParamsCreator mResourceParamsCreator) {
            this.mResourceParamsCreator = mResourceParamsCreator;
            return this;
        }

        public Builder sessionContext(final Map<String, String> mSessionContext) {
            this.mSessionContext = mSessionContext;
            return this;
        }

        public Builder responseListener(final PlaybackResourcesResponseListener mResponseListener) {
            this.mResponseListener = mResponseListener;
            return this;
        }

        @Nonnull
        public Builder heuristicProfile(final String heuristicProfile) {
            this.mHeuristicProfile = heuristicProfile;
            return this;
        }

        @Deprecated
        public Builder forValidation(final boolean mForValidation) {
            this.mForValidation = mForValidation;
            return this;
        }

        public Builder forRapidRecap(final boolean forRapidRecap) {
            this.mForRapidRecap = forRapidRecap;
            return this;
        }

        public Builder forAutoPlayRequest(final boolean forAutoPlayRequest) {
            this.mIsAutoPlayRequest = forAutoPlayRequest;
            return this;
        }

        public Builder shouldDisableHDR(final boolean disableHDR) {
            this.mDisableHDR = disableHDR;
            return this;
        }

        public Builder shouldForceAVC(final boolean forceAVC) {
            this.mForceAVC = forceAVC;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current state, so the builder can be
         * reused. Throws NullPointerException if titleId, videoMaterialType, consumptionType,
         * paramsCreator or sessionContext was never set.
         */
        public PRSV2ResourceRequest build() {
            return new PRSV2ResourceRequest(this.mTitleId, this.mVideoMaterialType, this.mConsumptionType,
                    this.mResourceParamsCreator, this.mSessionContext, this.mResponseListener, this.mHeuristicProfile,
                    this.mForValidation, this.mForRapidRecap, this.mIsAutoPlayRequest, this.mDisableHDR, this.mForceAVC);
        }
    }
}
