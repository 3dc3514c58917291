package com.amazon.avod.ads.api;

import javax.annotation.Nullable;

/**
 * Class that holds the TEVS-related data for ad requests.
 */
public class TEVSClientDecorator {

    /** The consumption identifier. */
    private final String mConsumptionId;

    /** The user's advertising identifier. */
    private final String mAdvertisingId;

    /**
     * The user's opt-out setting for advertiser tracking.
     */
    private final Boolean mUserOptOutSetting;

    /**
     * Constructor.
     *
     * @param advertisingId the advertising identifier.
     * @param userOptOutSetting whether the user opts out of tracking.
     * @param consumptionId the consumption identifier.
     */
    public TEVSClientDecorator(@Nullable final String advertisingId,
                               @Nullable final Boolean userOptOutSetting,
                               @Nullable final String consumptionId) {
        // No argument is validated, and all three may be null. The opt-out value has three states,
        // so callers must handle null separately from false.
        mAdvertisingId = advertisingId;
        mUserOptOutSetting = userOptOutSetting;
        mConsumptionId = consumptionId;
    }

    /**
     * Gets the advertising identifier.
     *
     * @return The advertising identifier.
     */
    @Nullable
    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    /**
     * Gets the user's opt-out preference.
     *
     * @return The user's opt-out preference.
     */
    @Nullable
    public Boolean getUserOptOutSetting() {
        return mUserOptOutSetting;
    }

    /**
     * Gets the consumption ID.
     *
     * @return The consumption ID.
     */
    @Nullable
    public String getConsumptionId() {
        return mConsumptionId;
    }
}
