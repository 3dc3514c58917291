package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Object holding availability of content for playback representing the details
 * of why the content cannot be played if it cannot be played.
 */
public class AvailabilityStatus implements MetricParameter {
    /**
     * Immutable. Every constructor funnels into the last one, which requires a code and a DRM
     * security level but accepts a null profile.
     */
    private final AvailabilityCode mAvailabilityCode;
    private final ThirdPartyProfileName mSupportedProfile;
    private final int mMaxHdcpLevel;
    private final boolean mIsAutoResolved;

    /**
     * The security level that is available on this device.
     *
     * @see com.amazon.avod.playback.drm.DrmSecurityLevel
     */
    private final DrmSecurityLevel mDrmSecurityLevel;


    @SuppressWarnings("NullableProblems")
    public AvailabilityStatus(@Nonnull final AvailabilityCode availabilityCode) {
        // Defaults to no profile, not auto-resolved, no HDCP limit and DrmSecurityLevel.UNKNOWN.
        this(availabilityCode, null, false);
    }

    /**
     * Indicates availability with a supported profile and no HDCP level limit.
     */
    @SuppressWarnings("NullableProblems")
    public AvailabilityStatus(@Nonnull final AvailabilityCode availabilityCode, @Nullable final ThirdPartyProfileName supportedProfile,
            final boolean isAutoResolved) {
        // Integer.MAX_VALUE is the no-limit HDCP value; maxHdcpLevel is never range-checked.
        this(availabilityCode, supportedProfile, Integer.MAX_VALUE, isAutoResolved);
    }

    /**
     * Indicates availability with a maximum HDCP level and no supported profile.
     */
    @SuppressWarnings("NullableProblems")
    public AvailabilityStatus(@Nonnull final AvailabilityCode availabilityCode, final int maxHdcpLevel,
            final boolean isAutoResolved) {
        this(availabilityCode, null, maxHdcpLevel, isAutoResolved);
    }

    @SuppressWarnings("NullableProblems")
    public AvailabilityStatus(@Nonnull final AvailabilityCode availabilityCode,
            @Nullable final ThirdPartyProfileName supportedProfile, final int maxHdcpLevel, final boolean isAutoResolved) {
        // Constructors without a DRM level fall back to UNKNOWN.
        this(availabilityCode, supportedProfile, maxHdcpLevel, isAutoResolved, DrmSecurityLevel.UNKNOWN);
    }

    /**
     * Indicates availability of playback profiles for a device that has a certain
     * maximum allowable DRM security level.
     *
     * @see com.amazon.avod.playback.drm.DrmSecurityLevel
     */
    @SuppressWarnings("NullableProblems")
    public AvailabilityStatus(@Nonnull final AvailabilityCode availabilityCode, final int maxHdcpLevel, final boolean isAutoResolved,
                              @Nonnull final DrmSecurityLevel drmSecurityLevel) {
        this(availabilityCode, null, maxHdcpLevel, isAutoResolved, drmSecurityLevel);
    }

    /**
     * Indicates availability of playback profiles for a device that has a certain
     * maximum allowable DRM security level.
     *
     * @see com.amazon.avod.playback.drm.DrmSecurityLevel
     */
    @SuppressWarnings("NullableProblems")
    public AvailabilityStatus(@Nonnull final AvailabilityCode availabilityCode, @Nullable ThirdPartyProfileName supportedProfile, final int maxHdcpLevel,
                              final boolean isAutoResolved, @Nonnull final DrmSecurityLevel drmSecurityLevel) {
        mAvailabilityCode = Preconditions.checkNotNull(availabilityCode, "availabilityCode");
        mSupportedProfile = supportedProfile;
        mMaxHdcpLevel = maxHdcpLevel;
        mIsAutoResolved = isAutoResolved;
        mDrmSecurityLevel = Preconditions.checkNotNull(drmSecurityLevel, "drmSecurityLevel");
    }

    /**
     * Returns whether or not a given title is available on this device for playback.
     *
     * @return Whether or not the title is available for playback on this device.
     */
    public boolean isAvailable() {
        // Compares the code only; the profile, HDCP level and DRM level do not affect the result.
        return (mAvailabilityCode == AvailabilityCode.AVAILABLE);
    }

    @Nonnull
    public AvailabilityCode getAvailabilityCode() {
        return mAvailabilityCode;
    }

    @Nullable
    public ThirdPartyProfileName getSupportedProfile(){
        return mSupportedProfile;
    }

    public int getMaxHdcpLevel(){
        return mMaxHdcpLevel;
    }

    @Override
    public String toString() {
        final StringBuilder query = new StringBuilder();
        query.append(mAvailabilityCode.name());

        // The profile is appended only when the status is auto-resolved and a profile is present.
        // For example, code AVAILABLE with profile P gives AVAILABLE_P; otherwise the result is
        // just AVAILABLE.
        if (mIsAutoResolved && (mSupportedProfile != null)) {
                query.append("_");
                query.append(mSupportedProfile.name());
        }
        return query.toString();
    }

    public boolean isAutoResolved() {
        return mIsAutoResolved;
    }

    /** Gets the security level available on this device. @return The available {@link DrmSecurityLevel} on the device */
    public DrmSecurityLevel getDrmSecurityLevel() {
        return mDrmSecurityLevel;
    }

    /** {@inheritDoc} */
    @Override
    public String toReportableString() {
        // Metric reporting uses toString, so changing its format changes reported values.
        return toString();
    }
}
