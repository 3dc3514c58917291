package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.api.internal.AdNode;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Base class for the top level tag.
 */
public interface AdInfo extends AdNode {

    /**
     * Get the ID attribute for the Ad object.
     *
     * @return the ID attribute for the Ad object, or null if ID is not available.
     */
    @Nullable
    String getAdId();

    /**
     * Get the ID of the ad server that served the Ad element.
     *
     * @return the ID of the ad server, or null if no ad server ID is available.
     */
    @Nullable
    String getAdServer();

    /**
     * Returns the {@link AdCreativeHolderNode} for this ad.
     *
     * @return the creative holder, or null if no creative holder is available.
     */
    @Nullable
    AdCreativeHolderNode getCreativeHolder();

    /**
     * Get the list of displayable ad elements independent of the tag type.
     *
     * @return a list of displayable ad elements.
     */
    List<AdInfo> getDisplayableAds();

    /**
     * Get the skip info from the nearest parent AdPod if it exists.
     *
     * @return the nearest parent AdPod skip info, or null if none exists.
     */
    @Nullable
    AdSkipInfo getParentSkipInfo();

    /**
     * Returns whether this is an Ad Pod type or not.
     *
     * @return true if this is an Ad Pod, or false otherwise.
     */
    boolean isAdPod();
}
