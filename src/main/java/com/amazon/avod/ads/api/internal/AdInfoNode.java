package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdException;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdResolutionException;
import com.amazon.avod.ads.api.AdSkipInfo;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastAd;
import com.amazon.avod.ads.parser.vast.VastAdData;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Node of a ad info. creative holder can be filled if we are ad pod or if creative values set as inline or wrapper.
 * If either of these are true children contain more specific. If no children exist then this must be
 * end of the line.
 */
public class AdInfoNode implements AdInfoNodeMarker, AdInfo {

    /**
     * List of child objects contained in the this object.
     */
    // Nodes from resolved wrapper documents are added here. Resolving a node that is
    // not an ad pod narrows this list down to a single suitable child.
    private final List<AdInfoNode> mChildren = Lists.newLinkedList();

    /**
     * Holds the list of creatives and info about where the creatives are.
     */
    protected AdCreativeHolderNode mInfoContainer = null;

    /**
     * The getParent of this node.
     */
    private AdInfoNode mParent = null;

    /**
     * The http client used to send error beacons.
     */
    private final AdHttpClient mHttpClient;

    /**
     * Is this not a single ad but an ad pod.
     */
    private final boolean mIsAdPod;

    /**
     * The ad id of this ad.
     */
    private final String mAdId;

    /**
     * The ad server for information.
     */
    private final String mAdServer;

    /**
     * Top level errors.
     */
    private final URI mErrorUri;

    /**
     * The sequence of this ad in the overall ad pod.
     */
    private final int mSequence;

    /**
     * Instantiates a new ad information node.
     *
     * @param httpClient       the http client
     * @param ad               ad that is useful
     * @param isAdPod          whether this ad is an ad pod
     */
    public AdInfoNode(final AdHttpClient httpClient,
                      final VastAd ad,
                      final boolean isAdPod) {
        // A null ad makes a root node with no holder and sequence Integer.MAX_VALUE. A non-null ad
        // must have ad data and an ad system, or this throws NullPointerException.
        mHttpClient = Preconditions.checkNotNull(httpClient);
        mIsAdPod = isAdPod;

        // fill information if we are parsing anything other than then root node.
        if (ad != null) {
            mAdId = ad.getId();
            final VastAdData adData = ad.getAdData();
            mAdServer = adData.getAdSystem().getAdServer();

            // Only the first error URI is kept at node level. The holder keeps the full list and
            // beacons it separately.
            if (adData.getErrors() != null && !adData.getErrors().isEmpty()) {
                // get top level errors for nested wrapper information.
                mErrorUri = adData.getErrors().get(0);
            } else {
                mErrorUri = null;
            }


            mInfoContainer = new AdCreativeHolderNode(this, httpClient, ad.getAdData());
            // For non sequenced objects they are sequenced after sequenced ads.
            mSequence = Optional.fromNullable(ad.getSequence()).or(Integer.MAX_VALUE);
        } else {
            mAdId = null;
            mAdServer = null;
            mErrorUri = null;
            mSequence = Integer.MAX_VALUE;
        }
    }

    /**
     * Instantiates a new ad information node. Empty root node.
     *
     * @param httpClient the http client
     * @param isAdPod  is this an ad pod
     * @param adId  the ad id
     */
    public AdInfoNode(final AdHttpClient httpClient,
                      final boolean isAdPod,
                      final @Nullable String adId) {
        mHttpClient = Preconditions.checkNotNull(httpClient);
        mIsAdPod = isAdPod;
        mAdId = adId;
        mAdServer = null;
        mErrorUri = null;
        mSequence = Integer.MAX_VALUE;
    }

    /**
     * Instantiates a new ad nodes.
     *
     * @param adInfoInfoContainer the creatives.
     */
    public AdInfoNode(final AdHttpClient httpClient,
                      final VastAd adInfoInfoContainer) {
        this(httpClient, adInfoInfoContainer, false);
    }

    /**
     * Instantiates a new root ad node
     */
    public AdInfoNode(final AdHttpClient httpClient, final boolean isAdPod) {
        this(httpClient, null, isAdPod);
    }

    /**
     * Add child.
     *
     * @param child the child
     */
    public void addChild(final AdInfoNode child) {
        // This re-points the child's parent but does not remove the child from a previous parent's
        // list.
        child.mParent = this;
        mChildren.add(child);
    }

    @Override
    @Nullable
    public AdCreativeHolderNode getCreativeHolder() {
        return mInfoContainer;
    }

    public int getSequence() {
        return mSequence;
    }

    @Override
    public boolean isAdPod() {
        return mIsAdPod;
    }

    @Override
    public String getAdId() {
        return mAdId;
    }

    @Override
    public String getAdServer() {
        return mAdServer;
    }

    @Override
    public void sendImpression(final Duration playHead, final URI assetUri, final String consumptionId) throws AdNetworkException {
        // This walks from this node up to the root. Each holder fires at most once, so every
        // wrapper level in the chain reports one impression.
        callOnParentsAndThrow(new ThrowingParentCaller<AdNetworkException>() {
            @Override
            public void call(final AdInfoNode node) throws AdNetworkException {
                if (node.getCreativeHolder() != null) {
                    node.getCreativeHolder().sendImpression(playHead, assetUri, consumptionId);
                }
            }
        });
    }

    @Override
    public void sendError(final AdInfoErrorCode errorCode, final Duration playHead, final URI assetUri) throws AdNetworkException {
        // Unlike the holder, this overload requires a non-null error code.
        sendError(String.valueOf(errorCode.getErrorCode()), playHead, assetUri);
    }

    @Override
    public void sendError(final String errorCode, final Duration playHead, final URI assetUri) throws AdNetworkException {
        callOnParentsAndThrow(new ThrowingParentCaller<AdNetworkException>() {
            @Override
            public void call(final AdInfoNode node) throws AdNetworkException {
                // Each level sends its own top-level error URI and then its holder's error list.
                if (node.getErrorUri() != null) {
                    mHttpClient.sendVastBeacon(node.getErrorUri(), playHead, assetUri, errorCode, null);
                }
                if (node.getCreativeHolder() != null) {
                    node.getCreativeHolder().sendError(errorCode, playHead, assetUri);
                }
            }
        });
    }

    @Override
    public void sendIVAError(final String errorCode, final URI assetUri, final String consumptionId) throws AdNetworkException {
        mHttpClient.sendIVAVastBeacon(assetUri, errorCode, consumptionId);
    }

    @Override
    public void sendIVATrackers(@Nonnull final URL creativeURL) throws AdNetworkException {
        mHttpClient.sendIVACreativeBeacon(creativeURL);
    }

    @Override
    public List<AdInfo> getDisplayableAds() {
        // A pod with any unresolved entity yields no ads at all, rather than a partial pod.
        if (isAdPod() && hasUnresolvedEntities()) {
            // ad pod insertion broken
            return Collections.emptyList();
        } else if (mChildren.isEmpty() && mInfoContainer != null && !mInfoContainer.hasUnresolvedEntities()) {
            // no children and no unresolved nested entities
            return Lists.<AdInfo>newArrayList(this);
        } else {
            // go through all of the children
            final List<AdInfo> displayableAds = Lists.newLinkedList();
            for (final AdInfoNode child : mChildren) {
                displayableAds.addAll(child.getDisplayableAds());
            }
            return displayableAds;
        }
    }

    @Override
    public List<Creative> getDisplayableCreatives() {
        // This requires a creative holder. Pod and root nodes have none and throw
        // NullPointerException here.
        return mInfoContainer.getDisplayableCreatives();
    }

    @Override
    public boolean hasUnresolvedEntities() {
        if (mInfoContainer != null && mInfoContainer.hasUnresolvedEntities()) {
            return true;
        }

        for (final AdInfo child : mChildren) {
            if (child.hasUnresolvedEntities()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the parent of this object.
     * @return The parent object of this object
     */
    @Nullable
    public AdInfoNode getParent() {
        return mParent;
    }

    @Override
    public AdSkipInfo getParentSkipInfo() {
       // Skip info is read from the grandparent's holder only. The result is null when any link is
       // missing or there is no SKIPPABLE extension.
       if (mParent != null && mParent.getParent() != null && mParent.getParent().getCreativeHolder() != null) {
           return mParent.getParent().getCreativeHolder().getAdSkipInfo();
       }

        return null;
    }

    /**
     * Turns this tree of ads into an in order list sorted by the sequence int its ad
     * pod order.
     *
     * @throws AdResolutionException if there is any problems resolving an ad URI.
     */
    @Override
    public void resolveExternalEntities() throws AdException {
        // always resolve remote resources for this document
        if (mInfoContainer != null) {
            // This node's own fetch must run first, because it adds the children resolved below.
            // An exception here propagates at once, without trying the children.
            mInfoContainer.resolveExternalEntities();
        }

        //if there are any unresolved children
        if (hasUnresolvedEntities()) {
            AdException toThrow = null;
            // get all children to resolve entities
            // only throw once every child has been tried.
            for (final AdInfoNode child : mChildren) {
                try {
                    child.resolveExternalEntities();
                }  catch (AdException e) {
                    toThrow = e;
                }
            }

            if (!isAdPod()) {
                // if we are an ad find non-required ad that can be displayed. The first
                // such child is kept, unless a later one is not an ad pod while it is.
                AdInfoNode goodChild = null;
                for (final AdInfoNode child : mChildren) {
                    // A candidate must be fully resolved, have a creative holder, and have no
                    // required companion.
                    if (!child.hasUnresolvedEntities() && child.getCreativeHolder() != null && !child.getCreativeHolder().hasRequiredCompanion()) {
                        // no required companions
                        if (goodChild == null) {
                            goodChild = child;
                        } else if (goodChild.isAdPod() && !child.isAdPod()) {
                            goodChild = child;
                        }
                    }
                }

                if (goodChild == null) {
                    if (toThrow != null) {
                        throw toThrow;
                    } else {
                        throw new AdResolutionException("Could not find a suitable child node.");
                    }
                } else {
                    // The tree is narrowed to the chosen child, so the discarded children no
                    // longer affect hasUnresolvedEntities or getDisplayableAds.
                    mChildren.clear();
                    mChildren.add(goodChild);
                }
            } else {
                // ad pods rethrow the last child failure.
                if (toThrow != null) {
                    // Successful children stay in the pod, but the failure is still reported.
                    throw toThrow;
                }
            }
        }



    }

    /**
     * Run this function on all parents including self up the ad tree.
     *
     * @param caller  Call thru the implementation of the parent caller interface on all getParent's including this..
     */
    public void callOnParents(final ParentCaller caller) {
        // The callback runs on this node first, then on each ancestor up to the root.
        caller.call(this);
        if (mParent != null) {
            mParent.callOnParents(caller);
        }
    }

    /**
     * Run this function on all parents including self up the ad tree.
     *
     * @param caller  Call thru the implementation of the parent caller interface on all parents including this.
     * @throws E The exception
     */
    public <E extends Exception> void callOnParentsAndThrow(final ThrowingParentCaller<E> caller) throws E {
        caller.call(this);
        if (mParent != null) {
            mParent.callOnParentsAndThrow(caller);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
            .add("Ad Pod", mIsAdPod)
            .add("Children", mChildren.size())
            .toString();
    }

    /**
     * @return the wrapper error uri or null if none
     */
    @Nullable
    private URI getErrorUri() {
        return mErrorUri;
    }

    /**
     * Callback that does something on every parent in the tree.
     */
    public interface ParentCaller {
        void call(AdInfoNode object);
    }

    /**
     * Callback that can throw does something on every parent in the tree.
     * @param <E> Throwing exception
     */
    public interface ThrowingParentCaller<E extends Exception> {
        void call(AdInfoNode object) throws E;
    }
}
