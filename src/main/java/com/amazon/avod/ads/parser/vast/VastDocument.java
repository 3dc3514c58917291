package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to hold a Vast Document. Instances of this class are immutable.
 */
public class VastDocument {
    private final String mVersion;
    private final List<VastAd> mAds;

    /**
     * Constructs a VastDocument. The {@code version} parameter is required (cannot be {@code null})
     * but the {@code ads} parameter is optional (can be {@code null}).
     * 
     * @param ads can be {@code null}
     */
    public VastDocument(@Nonnull final String version, @Nullable final List<VastAd> ads) {
        // A null version fails with a NullPointerException whose message is "version". The ads
        // list may be null or empty.
        mVersion = Preconditions.checkNotNull(version, "version");
        mAds = ads;
    }

    @Nonnull
    public String getVersion() {
        return mVersion;
    }

    @Nullable
    public List<VastAd> getAds() {
        return mAds;
    }
}
