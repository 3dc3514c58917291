package com.amazon.avod.media.download.plugin;

import javax.annotation.Nullable;

/**
 * A POJO for various versions of advisory ratings
 */
public class AdvisoryRatingModel {
    private final String mRegulatoryRating;
    private final String mAmazonMaturityRating;

    /**
     * Either rating may be null; values are stored as given, with no validation.
     */
    public AdvisoryRatingModel(@Nullable final String regulatoryRating, @Nullable final String amazonMaturityRating) {
        mRegulatoryRating = regulatoryRating;
        mAmazonMaturityRating = amazonMaturityRating;
    }

    /**
     * @return Text used to represent a regulatory rating
     */
    @Nullable
    public String getRegulatoryRating() {
        return mRegulatoryRating;
    }

    /**
     * @return Text used to represent the maturity rating
     */
    @Nullable
    public String getAmazonMaturityRating() {
        return mAmazonMaturityRating;
    }
}
