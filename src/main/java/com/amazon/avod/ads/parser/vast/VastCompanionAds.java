package com.amazon.avod.ads.parser.vast;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Class to hold Vast Companion Ads (collection of {@code VastCompanions}). Instances of this class
 * are immutable.
 */
public class VastCompanionAds {

    /**
     * Constant names are lower case, so Enum.valueOf only matches lower-case text.
     */
    public enum AdsRequired {
        all,
        any,
        none
    }

    private final AdsRequired mRequired;
    private final List<VastCompanion> mCompanions;

    /**
     * Constructs a VastCompanionAds. Both parameters are optional (can be {@code null}).
     * 
     * @param required Can be {@code null}.
     * @param companions Can be {@code null}.
     */
    public VastCompanionAds(@Nullable final AdsRequired required, @Nullable final List<VastCompanion> companions) {
        // Both values are stored as passed. A null required value and a null or empty companions
        // list are all accepted.
        mRequired = required;
        mCompanions = companions;
    }

    @Nullable
    public AdsRequired getRequired() {
        return mRequired;
    }

    @Nullable
    public List<VastCompanion> getCompanions() {
        return mCompanions;
    }

}
