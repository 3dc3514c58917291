/*
 * Wraps one parsed VAST non-linear ad that belongs to a CreativeNonLinearAds group, passing its
 * sizes, scaling flags and minimum suggested duration through from the parsed object. A parsed
 * inline non-linear also yields a click-through and a Resource, which can be read only in that
 * case, while a wrapper-only ad can still send its click tracking beacons. Click-through events go
 * to this ad first and then to the non-linear ads of other nodes reached through the group's
 * parent walk, using the group only to find the node and its AdInfo.
 */
package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastInlineNonLinear;
import com.amazon.avod.ads.parser.vast.VastWrapperNonLinear;
import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nullable;

/**
 * Non-linear Creative associated with {@link AdInfo}.
 */
public class CreativeNonLinear {
    private final CreativeNonLinearAds mParent;
    private final AdHttpClient mHttpClient;
    private final VastWrapperNonLinear mWrapperNonLinear;
    private final VastInlineNonLinear mInlineNonLinear;
    private final Resource mResource;
    
    public CreativeNonLinear(final AdHttpClient httpClient, final CreativeNonLinearAds parent, final VastWrapperNonLinear vastNonLinear) {
        mParent = Preconditions.checkNotNull(parent);
        mHttpClient = Preconditions.checkNotNull(httpClient);
        mWrapperNonLinear = Preconditions.checkNotNull(vastNonLinear);
        
        // For an inline non-linear the Resource is built from its resource right away; otherwise
        // both inline fields stay null and isDisplayable returns false.
        if (vastNonLinear instanceof VastInlineNonLinear) {
            mInlineNonLinear = (VastInlineNonLinear)vastNonLinear;
            mResource = new Resource(mInlineNonLinear.getResource());
        } else {
            mInlineNonLinear = null;
            mResource = null;
        }
    }
    
    /**
     * Check if the non-linear ad is inline and can be displayed.
     */
    public boolean isDisplayable() {
        return (mInlineNonLinear != null);
    }

    @Nullable
    public Integer getWidth() {
        return mWrapperNonLinear.getWidth();
    }
    
    @Nullable
    public Integer getHeight() {
        return mWrapperNonLinear.getHeight();
    }
    
    @Nullable
    public Integer getExpandedWidth() {
        return mWrapperNonLinear.getExpandedWidth();
    }
    
    @Nullable
    public Integer getExpandedHeight() {
        return mWrapperNonLinear.getExpandedHeight();
    }
    
    @Nullable
    public Boolean isScalable() {
        return mWrapperNonLinear.isScalable();
    }
    
    @Nullable
    public Boolean isMaintainAspectRatio() {
        return mWrapperNonLinear.isMaintainAspectRatio();
    }
    
    @Nullable
    public Duration getMinimumSuggestedDuration() {
        // A missing minimum suggested duration stays null instead of being wrapped in a Duration.
        if (mWrapperNonLinear.getMinSuggestedDuration() == null) {
            return null;
        }

        return new Duration(mWrapperNonLinear.getMinSuggestedDuration());
    }
    
    @Nullable
    public URI getClickThroughUri() {
        // Throws NullPointerException for a wrapper-only ad, so callers need isDisplayable to be
        // true before asking.
        Preconditions.checkNotNull(mInlineNonLinear);
        return mInlineNonLinear.getNonLinearClickThrough();
    }
    
    @Nullable
    public Resource getResource() {
        // Same guard as the click-through: reading the resource of a wrapper-only ad throws
        // NullPointerException.
        Preconditions.checkNotNull(mInlineNonLinear);
        
        return mResource;
    }
    
    /**
     * This ad's own trackers fire first, and a failure there throws before the walk starts. The
     * walk then covers every non-linear ad in every group of each other node it reaches, skipping
     * the node that is this ad's own AdInfo, so other ads there are not visited.
     */
    public void sendClickThroughEvent(final Duration playHead, final URI assetUri, final String consumptionId) throws AdNetworkException {
        this.internalSendClickThroughEvent(playHead, assetUri, consumptionId);

        mParent.getAdInfoNode().callOnParentsAndThrow(new AdInfoNode.ThrowingParentCaller<AdNetworkException>() {

            @Override
            public void call(final AdInfoNode adInfoNode) throws AdNetworkException {
                if (adInfoNode != mParent.getAdInfo() && adInfoNode.getCreativeHolder() != null) {
                    for (CreativeNonLinearAds creativeAds : adInfoNode.getCreativeHolder().getNonLinearCreatives()) {
                        for (CreativeNonLinear creativeNonLinear : creativeAds.getNonLinearAds()) {
                            creativeNonLinear.internalSendClickThroughEvent(playHead, assetUri, consumptionId);
                        }
                    }
                }
            }
        });
    }
    
    private void internalSendClickThroughEvent(final Duration playHead, final URI assetUri, final String consumptionId) throws AdNetworkException {
        // A null tracking list sends nothing; otherwise each URI gets one beacon with the
        // playhead, asset URI and consumption id, in list order.
        if (mWrapperNonLinear.getNonLinearClickTracking() != null) {
            for (URI uri : mWrapperNonLinear.getNonLinearClickTracking()) {
                mHttpClient.sendVastBeacon(uri, playHead, assetUri, consumptionId);
            }
        }
    }
}
