package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdParsingException;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.VastVmapParser;
import com.amazon.avod.ads.parser.vast.VastAd;
import com.amazon.avod.ads.parser.vast.VastDocument;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Breaks down document from vast and vmap into an object hierarchy to be
 * used internally to aid parsing and presentation.
 * <p>
 * Sequenced ads form the ad pod; unsequenced ads go into the ad buffet.
 */
public class AdDocument {

    /**
     * A comparator to sort ad pods.
     */
    private static final AdInfoComparator AD_INFO_COMPARATOR = new AdInfoComparator();

    /**
     * The HTTP client for loading external resources.
     */
    private final AdHttpClient mHttpClient;

    /**
     * Root of the ad object hierarchy.
     */
    private final VastDocument mInnerAdDocument;

    /**
     * The ad pod.
     */
    private final AdInfoNode mAdPod;

    /**
     * The remaining ads.
     */
    private final List<AdInfoNode> mAdBuffet;

    /**
     * Instantiates a new ad document.
     *
     * @param httpClient       The http client used to load external documents in nested entities.
     * @param document         the parsed VAST document
     */
    public AdDocument(final AdHttpClient httpClient,
                      final VastDocument document) {
        mHttpClient = Preconditions.checkNotNull(httpClient);
        mInnerAdDocument = Preconditions.checkNotNull(document);

        // Ads with a sequence go to the pod and the rest to the buffet. Within each list, document
        // order is kept.
        final ArrayList<AdInfoNode> adPodWrappers = Lists.newArrayList();
        final ArrayList<AdInfoNode> adBuffetWrappers = Lists.newArrayList();
        if (mInnerAdDocument.getAds() != null) {
            for (final VastAd vastAd : mInnerAdDocument.getAds()) {
                // sort by sequenced vs unsequenced. Adpod vs buffet respectively.
                if (vastAd.getSequence() != null) {
                    adPodWrappers.add(new AdInfoNode(mHttpClient, vastAd));
                } else {
                    adBuffetWrappers.add(new AdInfoNode(mHttpClient, vastAd));
                }
            }
        }

        // This only releases spare capacity; the lists are not resized again.
        adPodWrappers.trimToSize();
        adBuffetWrappers.trimToSize();

        if (adPodWrappers.size() > 0) {
            // sort the ad pod and create it.
            Collections.sort(adPodWrappers, AD_INFO_COMPARATOR);
            // The pod is a synthetic node with no ad data and no creative holder. Its children are
            // the sorted sequenced ads.
            final AdInfoNode adPod = new AdInfoNode(mHttpClient, true);
            for (AdInfoNode adPodWrapper : adPodWrappers) {
                adPod.addChild(adPodWrapper);
            }
            mAdPod = adPod;
        } else {
            mAdPod = null;
        }
        // The buffet is returned directly by getAdBuffet. It is empty, never null, when there are
        // no unsequenced ads.
        mAdBuffet = adBuffetWrappers;
    }

    /**
     * Determine if there is an ad pod.
     *
     * @return True if contains a ad pod, false otherwise
     */
    public boolean hasAdPod() {
        return mAdPod != null;
    }

    /**
     * Gets the ad pod. Null if one was not defined.
     * @return the ad pod.
     */
    @Nullable
    public AdInfoNode getAdPod() {
        return mAdPod;
    }

    /**
     * Gets the ad buffet.
     * @return the ad buffet.
     */
    @Nonnull
    public List<AdInfoNode> getAdBuffet() {
        return mAdBuffet;
    }

    /**
     * @return true if any any contained ad has unsolved entities
     */
    public boolean hasUnresolvedEntities() {
        // A document without a pod is judged on its buffet alone.
        if (mAdPod != null && mAdPod.hasUnresolvedEntities()) {
            return true;
        }

        for (final AdInfo adInfo : mAdBuffet) {
            if (adInfo.hasUnresolvedEntities()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Helper method to facilitate the creation of an ad document.
     *
     * @param httpClient       the http client to load external resources
     * @param adVastDocumentURI the URI to the VAST XML
     * @return An ad document from the location loaded by the http client
     * @throws AdParsingException if the document does not parse
     * @throws AdNetworkException if the document can not be loaded
     */
    public static AdDocument retrieveAdDocument(final AdHttpClient httpClient,
                                                final URI adVastDocumentURI)
                                                throws AdParsingException, AdNetworkException {
        // Network failures from processRequest propagate unchanged. Any exception from parsing is
        // wrapped as AdParsingException.
        final String response = httpClient.processRequest(adVastDocumentURI);
        final VastDocument vastDocument;
        try {
            vastDocument = VastVmapParser.loadVastDocument(response);
        } catch (Exception ex) {
            throw new AdParsingException(ex);
        }

        return new AdDocument(httpClient, vastDocument);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass()).add("Contains Ad Pod", hasAdPod()).add("Buffet Size", mAdBuffet.size()).toString();
    }

    /**
     * Comparator to sort ad pod types of ad representations.
     */
    private static class AdInfoComparator implements Comparator<AdInfoNode>, Serializable {
        private static final long serialVersionUID = -5381639123549267879L;

        @Override
        public int compare(final AdInfoNode info1, final AdInfoNode info2) {
            // Ascending by sequence. Integer comparison does not overflow on Integer.MAX_VALUE,
            // the value given to unsequenced ads.
            return ComparisonChain.start().compare(info1.getSequence(), info2.getSequence()).result();
        }
    }

}
