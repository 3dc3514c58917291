package com.amazon.avod.ads.parser.vmap;

import javax.annotation.Nullable;

/**
 * Information about alternative ad data sources which could be used when inserting ads at this break.
 */
public class VmapAdSource {
    private final String mId;

    /**
     * Boxed Booleans let an absent attribute stay null, distinct from an explicit false.
     */
    private final Boolean mAllowMultipleAds;
    private final Boolean mFollowRedirects;

    private final VmapVastAdData mVastData;
    private final VmapAdTagURI mAdTagURI;
    private final VmapCustomAdData mCustomAdData;

    /**
     * Nothing is checked. Any combination of vastData, adTagURI and customAdData is accepted,
     * including none of them, so callers must null-check each one.
     */
    public VmapAdSource(@Nullable final String id, @Nullable final Boolean allowMultipleAds,
            @Nullable final Boolean followRedirects, @Nullable final VmapVastAdData vastData,
            @Nullable final VmapAdTagURI adTagURI, @Nullable final VmapCustomAdData customAdData) {
        mId = id;
        mAllowMultipleAds = allowMultipleAds;
        mFollowRedirects = followRedirects;
        mVastData = vastData;
        mAdTagURI = adTagURI;
        mCustomAdData = customAdData;
    }

    @Nullable
    public String getId() {
        return mId;
    }

    @Nullable
    public Boolean getAllowMultipleAds() {
        return mAllowMultipleAds;
    }

    @Nullable
    public Boolean getFollowRedirects() {
        return mFollowRedirects;
    }

    /**
     * (Inline VAST)
     */
    @Nullable
    public VmapVastAdData getVastData() {
        return mVastData;
    }

    /**
     * (Dynamic VAST) A URI from which ad data can be fetched when ads are inserted.
     */
    @Nullable
    public VmapAdTagURI getAdTagURI() {
        return mAdTagURI;
    }

    /**
     * (Custom)
     */
    @Nullable
    public VmapCustomAdData getCustomAdData() {
        return mCustomAdData;
    }
}
