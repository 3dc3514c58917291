/*
 * Turns a parsed VAST companion-ads group into one CreativeCompanion per parsed companion, all
 * sharing the same holder node, client and creative id. It also records the group's required
 * policy and whether the group came from an inline ad. Displayability here depends only on that
 * inline flag, not on the companions' own resources.
 */
package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastCompanion;
import com.amazon.avod.ads.parser.vast.VastCompanionAds;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CreativeCompanionAds {
    private final AdCreativeHolderNode mParent;
    private final AdHttpClient mHttpClient;
    private final List<CreativeCompanion> mCompanions = Lists.newLinkedList();
    private final VastCompanionAds.AdsRequired mAdsRequired;
    private final boolean mInline;
    
    public CreativeCompanionAds(final AdCreativeHolderNode parent,
                                final AdHttpClient httpClient,
                                final VastCompanionAds innerCompanionAds,
                                final boolean inline,
                                @Nullable final String id) {
        mParent = Preconditions.checkNotNull(parent);
        mHttpClient = Preconditions.checkNotNull(httpClient);
        Preconditions.checkNotNull(innerCompanionAds);
        mInline = inline;
        // A missing required attribute is read as none, so getAdsRequired never returns null.
        mAdsRequired = Optional.fromNullable(innerCompanionAds.getRequired()).or(VastCompanionAds.AdsRequired.none);

        // A null companion list leaves mCompanions empty instead of failing.
        if (null != innerCompanionAds.getCompanions()) {
            for(VastCompanion tmpCompanion : innerCompanionAds.getCompanions()) {
                // Each companion receives the group's id, not an id of its own.
                mCompanions.add(new CreativeCompanion(mParent, mHttpClient, tmpCompanion, id));
            }
        }
    }
    
    public VastCompanionAds.AdsRequired getAdsRequired() {
        return mAdsRequired;
    }
    
    /**
     * Check if the companion ads are inline and thus displayable.
     */
    public boolean isDisplayable() {
        return mInline;
    }
    
    /**
     * Get List of companion creatives.
     */
    @Nonnull
    public List<CreativeCompanion> getCompanions() {
        // Returns the mutable list itself, so a caller that changes it changes this object's
        // state.
        return mCompanions;
    }
}
