package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * VastInline implements VastAdData to represent an Inline Ad that contains all resources for the
 * creative. Instances of this class are immutable.
 */
public class VastInline implements VastAdData {
    private final VastAdSystem mAdSystem;
    private final String mAdTitle;
    private final List<VastImpression> mImpressions;
    private final List<VastInlineCreative> mCreatives;
    private final String mDescription;
    private final String mAdvertiser;
    private final VastPricing mPricing;
    private final List<URI> mSurvey;
    private final List<URI> mErrors;
    private final List<VastExtension> mExtensions;

    /**
     * Constructs a VastInline.
     * 
     * @param description Can be {@code null}.
     * @param advertiser Can be {@code null}.
     * @param pricing Can be {@code null}.
     * @param survey Can be {@code null}. The URIs should not be {@code null}.
     * @param errors Can be {@code null}. The URIs should not be {@code null}.
     * @param extensions Can be {@code null}.
     */
    public VastInline(@Nonnull final VastAdSystem adSystem, 
                      @Nonnull final String adTitle, 
                      @Nonnull final List<VastImpression> impressions,
                      @Nonnull final List<VastInlineCreative> creatives,
                      @Nullable final String description,
                      @Nullable final String advertiser,
                      @Nullable final VastPricing pricing,
                      @Nullable final List<URI> survey,
                      @Nullable final List<URI> errors,
                      @Nullable final List<VastExtension> extensions) {
        // The four required values are checked in this order. The first null one throws
        // NullPointerException with its parameter name. The remaining values may be null.
        mAdSystem = Preconditions.checkNotNull(adSystem, "adSystem");
        mAdTitle = Preconditions.checkNotNull(adTitle, "adTitle");
        // An empty impressions or creatives list is accepted. Only null is rejected.
        mImpressions = Preconditions.checkNotNull(impressions, "impressions");
        mCreatives = Preconditions.checkNotNull(creatives, "creatives");
        mDescription = description;
        mAdvertiser = advertiser;
        mPricing = pricing;
        mSurvey = survey;
        mErrors = errors;
        mExtensions = extensions;
    }

    @Override
    public VastAdSystem getAdSystem() {
        return mAdSystem;
    }

    @Nonnull
    public String getAdTitle() {
        return mAdTitle;
    }

    /**
     * Returns the stored VastImpression objects. Compare getImpressions, which maps them to their
     * URIs.
     */
    @Nonnull
    public List<VastImpression> getImpression() {
        return mImpressions;
    }

    @Nonnull
    public List<VastInlineCreative> getCreatives() {
        return mCreatives;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    @Nullable
    public String getAdvertiser() {
        return mAdvertiser;
    }

    @Nullable
    public VastPricing getPricing() {
        return mPricing;
    }

    @Nullable
    public List<URI> getSurvey() {
        return mSurvey;
    }

    /**
     * May be null, because the constructor accepts a null extensions list.
     */
    @Override
    public List<VastExtension> getExtensions() {
        return mExtensions;
    }

    /**
     * @return a {@link List} of {@link URI}s of error postbacks. May be {@code null}.
     */
    @Override
    @Nullable
    public List<URI> getErrors() {
        return mErrors;
    }

    @Override
    @Nullable
    public List<URI> getImpressions() {
        // Builds a new list on every call, so changes to it do not affect this object. Each
        // VastImpression maps to its URI in the same order. For example, 3 impressions give a
        // 3-element list. An empty impressions list gives an empty list. This method never returns
        // null, because mImpressions was checked in the constructor.
        List<URI> impressionList = Lists.newArrayListWithCapacity(mImpressions.size());
        for (VastImpression impression : mImpressions) {
            impressionList.add(impression.getUri());
        }
        return impressionList;
    }
}
