/*
 * Holds the creatives of one VAST ad, which is either inline or a wrapper, and resolves a wrapper
 * by fetching the document its ad tag URI points at. The constructor sorts the ad's creatives into
 * linear, non-linear and companion lists and keeps its error URIs and extensions. An inline ad
 * counts as resolved at once. A wrapper stays unresolved until resolveExternalEntities fetches its
 * document and attaches the new nodes to the owning AdInfoNode. Before fetching, the parent chain
 * is walked with RedirectCycleDetector so that a redirect URI seen twice is refused. Beacon
 * methods delegate to the shared AdHttpClient, and impressions go out at most once per holder.
 */
package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdException;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdResolutionException;
import com.amazon.avod.ads.api.AdSkipInfo;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.CreativeCompanionAds;
import com.amazon.avod.ads.api.CreativeLinear;
import com.amazon.avod.ads.api.CreativeNonLinearAds;
import com.amazon.avod.ads.api.CreativeType;
import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastAdData;
import com.amazon.avod.ads.parser.vast.VastCompanionAds;
import com.amazon.avod.ads.parser.vast.VastCreativeHolder;
import com.amazon.avod.ads.parser.vast.VastExtension;
import com.amazon.avod.ads.parser.vast.VastExtensionSkipOffset;
import com.amazon.avod.ads.parser.vast.VastExtensionType;
import com.amazon.avod.ads.parser.vast.VastInline;
import com.amazon.avod.ads.parser.vast.VastInlineCreative;
import com.amazon.avod.ads.parser.vast.VastWrapper;
import com.amazon.avod.ads.parser.vast.VastWrapperCreative;
import com.amazon.avod.ads.parser.vast.VastWrapperLinear;
import com.amazon.avod.ads.parser.vast.VastWrapperNonLinearAds;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that holds on to any and all creatives represented in the VAST markup
 * as well as handling the VAST markup redirect.
 */
public class AdCreativeHolderNode implements AdCreativeHolder {
    /**
     * List of linear ads in the event there are multiples.
     */
    private final List<CreativeLinear> mLinearCreatives = Lists.newLinkedList();

    /**
     * List of non-linear ads in the event there are multiples.
     */
    private final List<CreativeNonLinearAds> mNonLinearCreatives = Lists.newLinkedList();

    /**
     * List of companions in the event there are multiples.
     */
    private final List<CreativeCompanionAds> mCompanionCreatives = Lists.newLinkedList();

    /**
     * List of error uris to send.
     */
    private List<URI> mErrors = null;

    /**
     * The inline of this ad document.
     */
    private VastInline mInline = null;

    /**
     * The wrapper part of this ad document.
     */
    private VastWrapper mWrapper = null;

    /**
     * Has the external document been retrieved.
     */
    private boolean mExternalResolved = false;

    /**
     * Have we sent any impressions.
     */
    private final AtomicBoolean mImpressionSent = new AtomicBoolean(false);

    /**
     * The external uri that wrapped ads need to reach to get the actual document.
     */
    protected URI mExternalUri = null;

    /**
     * List of extensions.
     */
    private final List<VastExtension> mVastExtensions;

    /**
     * ad info parent node
     */
    private final AdInfoNode mParent;

    /**
     * The http client used to load external documents.
     */
    private final AdHttpClient mHttpClient;

    /**
     * Instantiates a new creative holder node.
     *
     * @param parent the parent
     * @param httpClient the http client to load external documents.
     * @param adData the ad data in the creative holder
     */
    public AdCreativeHolderNode(final AdInfoNode parent, final AdHttpClient httpClient, final @Nullable VastAdData adData) {
        mParent = Preconditions.checkNotNull(parent);
        mHttpClient = Preconditions.checkNotNull(httpClient);
        if (adData != null) {
            // A null extension list becomes an empty one, so getAdSkipInfo can iterate without a
            // null check.
            mVastExtensions = MoreObjects.<List<VastExtension>>firstNonNull(adData.getExtensions(), Collections.<VastExtension>emptyList());

            List<? extends VastCreativeHolder> creatives = null;
            if (adData instanceof VastInline) {
                mInline = (VastInline) adData;
                // Inline markup has nothing external to fetch, so it is resolved from the start; a
                // wrapper leaves this false and keeps its ad tag URI for resolveExternalEntities.
                mExternalResolved = true;
                creatives = mInline.getCreatives();
            } else if (adData instanceof VastWrapper) {
                mWrapper = (VastWrapper) adData;
                mExternalUri = mWrapper.getVASTAdTagURI();
                creatives = mWrapper.getCreatives();
            }
            // Fails with a NullPointerException when the ad data is neither inline nor wrapper, or
            // when it returned no creative list.
            Preconditions.checkNotNull(creatives);

            for (VastCreativeHolder vastCreativeHolder : creatives) {

                String creativeId = null;
                if (vastCreativeHolder instanceof VastInlineCreative) {
                    creativeId = ((VastInlineCreative)  vastCreativeHolder).getId();
                } else if (vastCreativeHolder instanceof VastWrapperCreative) {
                    creativeId = ((VastWrapperCreative) vastCreativeHolder).getId();
                }

                // Creatives are matched against the wrapper element types; any creative that
                // matches none of the three is silently dropped.
                if (vastCreativeHolder.getCreative() instanceof VastWrapperLinear) {
                    mLinearCreatives.add(CreativeLinear.create(this, httpClient, (VastWrapperLinear) vastCreativeHolder.getCreative(), creativeId));
                } else if (vastCreativeHolder.getCreative() instanceof VastWrapperNonLinearAds) {
                    mNonLinearCreatives.add(new CreativeNonLinearAds(this, httpClient, (VastWrapperNonLinearAds) vastCreativeHolder.getCreative(), creativeId));
                } else if (vastCreativeHolder.getCreative() instanceof VastCompanionAds) {
                    // The flag passed to companions is true only when this holder wraps inline
                    // markup.
                    mCompanionCreatives.add(new CreativeCompanionAds(this, httpClient, (VastCompanionAds) vastCreativeHolder.getCreative(), mInline != null, creativeId));
                }
            }
            // May stay null, in which case sendError sends nothing from this holder.
            mErrors = adData.getErrors();
        } else {
            // An empty holder has no inline, wrapper or external URI, so it reports unresolved
            // entities and resolveExternalEntities throws on the null URI.
            mVastExtensions = Collections.emptyList();
        }
    }

    /**
     * Instantiates an empty creative holder node.
     *
     * @param parent the parent node
     * @param httpClient the http client
     */
    public AdCreativeHolderNode(final AdInfoNode parent, final AdHttpClient httpClient) {
        this(parent, httpClient, null);
    }

    @Override
    public boolean hasRequiredCompanion() {
        boolean requiredCompanion = false;
        // Keeps scanning after a match; the result is true if any companion group has a
        // requirement other than none, and false when there are no companions.
        for (final CreativeCompanionAds creative : mCompanionCreatives) {
            if (requiredCompanion || creative.getAdsRequired() != VastCompanionAds.AdsRequired.none) {
                requiredCompanion = true;
            }
        }
        return requiredCompanion;
    }

    @Override
    public void sendImpression(final Duration playHead, final URI assetUri, final String consumptionId) throws AdNetworkException {
        // getAndSet makes the check and the marking one atomic step, so concurrent or repeated
        // calls send at most once, even if the first send throws.
        if (mImpressionSent.getAndSet(true)) {
            return;
        }

        // Prefers the inline impressions and falls back to the wrapper's; Guava's firstNonNull
        // throws if both are null.
        final VastAdData vastAdData = MoreObjects.<VastAdData>firstNonNull(mInline, mWrapper);
        mHttpClient.sendVastBeacon(vastAdData.getImpressions(), playHead, assetUri, consumptionId);
    }

    @Override
    public void sendError(@Nullable final AdInfoErrorCode errorCode, @Nullable final Duration playHead, @Nullable final URI assetUri) throws AdNetworkException {
        // A null code is passed on as a null string; otherwise the numeric code is sent as its
        // decimal text.
        sendError(errorCode != null ? String.valueOf(errorCode.getErrorCode()) : null, playHead, assetUri);
    }

    @Override
    public void sendError(@Nullable final String errorCode, @Nullable final Duration playHead, @Nullable final URI assetUri) throws AdNetworkException {
        if (mErrors != null) {
            mHttpClient.sendVastBeacon(mErrors, playHead, assetUri, errorCode, null);
        }
    }

    @Override
    public void sendIVAError(final String errorCode, final URI assetUri, final String consumptionId) throws AdNetworkException {
        mHttpClient.sendIVAVastBeacon(assetUri, errorCode, consumptionId);
    }

    @Override
    public void sendIVATrackers(@Nonnull final URL creativeURL) throws AdNetworkException {
        mHttpClient.sendIVACreativeBeacon(creativeURL);
    }
    /**
     * Go through all of the creatives/remote documents required for this
     * ad to play.
     *
     * @throws AdResolutionException if the ad can not be resolved. Usually from
     *                               cycles in wrapped markup.
     */
    @Override
    public void resolveExternalEntities() throws AdException {
        // Checks run in this order so that resolved holders skip the URI and cycle checks
        // entirely.
        if (mExternalResolved) {
            return;
        } else if (mExternalUri == null) {
            throw new AdResolutionException("The external uri of a wrapper is null.");
        } else if (checkForCycles()) {
            throw new AdResolutionException("Cycle in wrapper resolution");
        }

        // Parsing or network failures propagate from here and leave the flag false, so a later
        // call fetches again.
        final AdDocument externalDoc = AdDocument.retrieveAdDocument(mHttpClient, mExternalUri);
        // These are two independent checks, so a fetched document may contribute both its ad pod
        // and its buffet. New nodes become siblings under the parent AdInfoNode, not children of
        // this holder.
        if (externalDoc.getAdPod() != null) {
            getParent().addChild(externalDoc.getAdPod());
        } if (externalDoc.getAdBuffet() != null) {
            for (final AdInfoNode infoNode : externalDoc.getAdBuffet()) {
                getParent().addChild(infoNode);
            }
        }

        // Set only after every child was attached, so a failure above never marks the wrapper
        // resolved.
        mExternalResolved = true;
    }

    @Override
    public boolean hasUnresolvedEntities() {
        return !mExternalResolved;
    }

    @Override
    public List<Creative>  getDisplayableCreatives() {
        final List<Creative> displayableCreatives = Lists.newLinkedList();

        // Order of the result is linear, then non-linear, then companions.
        for (final Creative linear : mLinearCreatives) {
            if (linear.isDisplayable()) {
                displayableCreatives.add(linear);
            }
        }

        for (final Creative nonLinear : mNonLinearCreatives) {
            if (nonLinear.isDisplayable()) {
                displayableCreatives.add(nonLinear);
            }
        }

        for (final CreativeCompanionAds companionAds : mCompanionCreatives) {
            if (companionAds.isDisplayable()) {
                // A companion group is filtered as a whole, then flattened into its individual
                // companions.
                displayableCreatives.addAll(companionAds.getCompanions());
            }
        }

        return displayableCreatives;
    }

    @Nonnull
    public List<CreativeLinear> getLinearCreatives() {
        // Returns the live internal list, so changes made by a caller change this holder.
        return mLinearCreatives;
    }

    @Nonnull
    public List<CreativeNonLinearAds> getNonLinearCreatives() {
        return mNonLinearCreatives;
    }

    @Nonnull
    public List<CreativeCompanionAds> getCompanionCreatives() {
        return mCompanionCreatives;
    }

    @Nonnull
    public List<Creative> getCreatives(final CreativeType type) {
        List<Creative> creatives = Collections.emptyList();

        if (type == CreativeType.linear) {
            // The cast through List<?> is needed because a List<CreativeLinear> cannot be cast
            // straight to List<Creative>. The result is the live internal list, not a copy.
            creatives = (List<Creative>) (List<?>) mLinearCreatives;
        } else if (type == CreativeType.nonlinear) {
            creatives = (List<Creative>) (List<?>) mNonLinearCreatives;
        } else if (type == CreativeType.companion) {
            // Companions are flattened into a fresh list, with no displayability filter, unlike
            // getDisplayableCreatives.
            creatives = Lists.newLinkedList();
            for (CreativeCompanionAds companionCreative : mCompanionCreatives) {
                creatives.addAll(companionCreative.getCompanions());
            }
        }

        // Any other type yields an immutable empty list.
        return creatives;
    }

    @Nonnull
    public List<VastExtension> getVastExtensions() {
        return mVastExtensions;
    }

    /**
     * Get the parent of this object.
     * @return The parent object of this object.
     */
    @Nonnull
    public AdInfoNode getParent() {
        return mParent;
    }

    /**
     * @return the external uri of the vast document.
     */
    URI getExternalUri() {
        return mExternalUri;
    }

    /**
     * For wrappers go up the parent list and checks for cycles that will prohibit
     * us from calling any further.
     *
     * @return true if the getParent() is a cycle
     */
    boolean checkForCycles() {
        try {
            // The walk starts at the owning node itself and climbs to the root, so this holder's
            // own URI is the first one recorded. For example, with node URIs U1, U2, U1 from this
            // node upward, the third visit repeats U1 and the method returns true.
            getParent().callOnParentsAndThrow(new RedirectCycleDetector());
            return false;
        } catch (CycleFoundException e) {
            // The exception is used only to stop the walk early and is turned into a boolean here.
            return true;
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
            .add("Wrapper", mWrapper != null)
            .add("Inline", mInline != null)
            .add("Linear Count", mLinearCreatives.size())
            .add("NonLinear Count", mNonLinearCreatives.size())
            .add("Companion Count", mCompanionCreatives.size())
            .toString();
    }

    @Nullable
    public AdSkipInfo getAdSkipInfo() {
        // Only the first SKIPPABLE extension counts; null means no skip information.
        for (final VastExtension extension: mVastExtensions) {
            if (VastExtensionType.SKIPPABLE.equals(extension.getExtensionType())) {
                final VastExtensionSkipOffset offset = extension.getSkipOffset();
                // Without a skip offset the timer is hidden and the offset is 0.
                final boolean showTimer = offset != null && offset.getShowTimer();
                // Offsets are converted to milliseconds, so a 5 second offset gives 5000.
                final long skipOffset = offset != null ? offset.getOffsetVal().getTotalMilliseconds() : 0;
                // A missing minimum ad length becomes 0.
                final long minAllowed = extension.getMinAdLength() != null ? extension.getMinAdLength().getTotalMilliseconds() : 0;
                // Passes the value through unchanged, null included.
                final Long buttonShowTime = extension.getButtonShowTime() != null ? extension.getButtonShowTime() : null;
                return new AdSkipInfo(showTimer, skipOffset, minAllowed, buttonShowTime);
            }
        }
        return null;
    }

    /**
     * Custom parent caller object that looks out for looping wrapper.
     */
    private static class RedirectCycleDetector implements AdInfoNode.ThrowingParentCaller<CycleFoundException> {
        /**
         * Created fresh for each cycle check, so URIs from earlier checks never leak into a new
         * walk.
         */
        Set<URI> mSeenUris = Sets.newHashSet();
        @Override
        public void call(final AdInfoNode node) throws CycleFoundException {
            // Nodes without a creative holder, such as an ad pod root, add nothing to the seen
            // set.
            if (node.getCreativeHolder() != null) {
                // A URI met a second time on the way up means the redirect chain loops back on
                // itself.
                if (mSeenUris.contains(node.getCreativeHolder().getExternalUri()))  {
                    throw new CycleFoundException();
                } else {
                    mSeenUris.add(node.getCreativeHolder().getExternalUri());
                }
            }
        }
    }

    /**
     * CycleFound Exception.
     */
    private static class CycleFoundException extends Exception {
        private static final long serialVersionUID = 8958673571457503425L;
    }
}
