/*
 * Builds a linear creative from a parsed VAST linear, which may be a wrapper or an inline one,
 * through the static create method. create reads icons, the holder node's extensions and, for
 * inline linears only, the duration, skip offset, media files and click-through, then hands all of
 * it to a private constructor. The inline part decides displayability, while click tracking is
 * read from the wrapper part, which every instance has. Click and watchlist events go to this
 * creative first and then, through the node's parent walk, to the linear creatives of other nodes
 * reached by it, and icons are merged across those nodes, one per program.
 */
package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastExtension;
import com.amazon.avod.ads.parser.vast.VastExtensionSkipOffset;
import com.amazon.avod.ads.parser.vast.VastExtensionType;
import com.amazon.avod.ads.parser.vast.VastIcon;
import com.amazon.avod.ads.parser.vast.VastInlineLinear;
import com.amazon.avod.ads.parser.vast.VastMediaFile;
import com.amazon.avod.ads.parser.vast.VastVideoClickLink;
import com.amazon.avod.ads.parser.vast.VastWrapperLinear;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Linear Creative associated with {@link AdInfo}.
 */

public class CreativeLinear extends Creative {
    /**
     * Always the same object as the parsed linear given to create, so click tracking is read from
     * here whether the linear is a wrapper or inline.
     */
    private final VastWrapperLinear mWrapperLinear;
    /**
     * Set only when the parsed linear is a VastInlineLinear; isDisplayable depends on it.
     */
    private final VastInlineLinear mInlineLinear;
    private final List<Icon> mIcons;
    /**
     * Duration, media files and click-through stay null for a wrapper-only linear because create
     * fills them only in its inline branch; the skip offset is also null when an inline linear
     * gives none.
     */
    private final Duration mDuration;
    private final Offset mSkipOffset;
    private final List<MediaFile> mMediaFiles;
    private final URI mClickThrough;
    private final List<Extension> mExtensions;
    @Nullable
    private final String mContentType;
    @Nullable
    private final String mContentSubType;
    /**
     * Null unless a skippable extension is present on the holder node; when several are present
     * the last one read wins.
     */
    private final AdSkipInfo mAdSkipInfo;
    private final boolean mAddToWatchListEnabled;
    private final boolean mHasGoAdFreeExtension;
    private final boolean mHasAdFeedbackExtension;
    
    /**
     * Starts as an empty list in create and is replaced by the list of the last device attestation
     * extension read.
     */
    @Nonnull
    private final List<String> mDeviceAttestationOriginURLs;

    /**
     * Creates the CreativeLinear from the stated creating object and the ad POJO.
     * 
     * @param parent The holder of the CreativeLinear that is being created
     * @param httpClient The HttpClient for interacting with network resources
     * @param vastLinear The Linear POJO that has the information from the Vast
     * @param creativeId The id of the creative
     * @return The CreativeLinear that represents the provided Linear POJO
     */
    public static CreativeLinear create(@Nonnull final AdCreativeHolderNode parent,
                                        @Nonnull final AdHttpClient httpClient,
                                        @Nonnull final VastWrapperLinear vastLinear,
                                        @Nullable final String creativeId) {
        Preconditions.checkNotNull(parent, "AdCreativeHolderNode");
        Preconditions.checkNotNull(httpClient, "AdHttpClient");
        
        // Icons are read through the wrapper view, so wrapper and inline linears both contribute
        // icons; a null icon list leaves this empty.
        List<Icon> linearIcons = Lists.newLinkedList();
        VastWrapperLinear wrapperLinear = Preconditions.checkNotNull(vastLinear);
        List<String> deviceAttestationOriginURLS = new ArrayList<>();
        
        if (null != wrapperLinear.getIcons()) {
            for(VastIcon tmpIcon : wrapperLinear.getIcons()) {
                linearIcons.add(new Icon(httpClient, tmpIcon));
            }
        }
        // Extensions are read from the holder node rather than from the linear itself.
        List<Extension> extensions = Lists.newArrayList();
        
        String contentType = null;        
        AdSkipInfo adSkipInfo = null;
        String contentSubType = null;
        boolean addToWatchListEnabled = false;
        boolean hasGoAdFreeExtension = false;
        boolean hasAdFeedbackExtension = false;
        // Every extension is kept in the list; the typed values below are plain assignments, so
        // when two extensions share a type the later one overwrites the earlier.
        for (final VastExtension extension : parent.getVastExtensions()) {
            extensions.add(extension);
            if (VastExtensionType.SKIPPABLE.equals(extension.getExtensionType())) {
                final VastExtensionSkipOffset skipOffset = extension.getSkipOffset();
                // Missing parts of the skippable extension fall back to no timer, a zero skip
                // offset and a zero minimum length, while a missing button show time stays null.
                // Example: a skip offset of 5 seconds gives skipOffsetVal 5000.
                final boolean showTimer = skipOffset != null ? skipOffset.getShowTimer() : false;
                long skipOffsetVal = skipOffset != null ? skipOffset.getOffsetVal().getTotalMilliseconds() : 0;
                long minAdLength = extension.getMinAdLength() != null ? extension.getMinAdLength().getTotalMilliseconds() : 0;
                Long buttonShowTime = extension.getButtonShowTime() != null ? extension.getButtonShowTime() : null;
                adSkipInfo = new AdSkipInfo(showTimer, skipOffsetVal, minAdLength, buttonShowTime);
            } else if (VastExtensionType.CONTENT_METADATA.equals(extension.getExtensionType())) {
                contentType = extension.getContentType();
                contentSubType = extension.getContentSubType();
            } else  if (VastExtensionType.GO_AD_FREE.equals(extension.getExtensionType())) {
                hasGoAdFreeExtension = extension.hasGoAdFreeExtension();
            } else if (VastExtensionType.AD_FEEDBACK.equals(extension.getExtensionType())) {
                hasAdFeedbackExtension = extension.hasAdFeedbackExtension();
            } else if (VastExtensionType.DEVICE_ATTESTATION.equals(extension.getExtensionType())) {
                deviceAttestationOriginURLS = extension.getDeviceAttestationOriginURLs();
            }
            // This check sits outside the else-if chain, so it runs for every extension; a
            // watchlist extension only turns the flag on, and nothing turns it back off.
            if (VastExtensionType.WATCHLIST.equals(extension.getExtensionType())) {
                addToWatchListEnabled = true;
            }
        }
        
        VastInlineLinear inlineLinear = null;
        Duration duration = null;
        Offset skipOffset = null;
        List<MediaFile> mediaFiles = null;
        URI clickThrough = null;
        
        // Only an inline linear carries playback data; for a wrapper the duration, skip offset,
        // media files and click-through remain null.
        if (vastLinear instanceof VastInlineLinear) {
            inlineLinear = (VastInlineLinear)vastLinear;
            duration = new Duration(inlineLinear.getDuration());
            
            if (inlineLinear.getSkipOffset() != null) {
                skipOffset = new Offset(inlineLinear.getSkipOffset());
            }
            
            // Presized to the parsed count, holding one MediaFile per parsed media file in the
            // same order.
            mediaFiles = Lists.newArrayListWithCapacity(inlineLinear.getMediaFiles().size());
            
            for (final VastMediaFile vastMediaFile : inlineLinear.getMediaFiles()) {
                mediaFiles.add(new MediaFile(vastMediaFile));
            }
            
            // Both the VideoClicks element and its ClickThrough must be present, otherwise the
            // click-through URI stays null.
            if ((inlineLinear.getVideoClicks() != null) && (inlineLinear.getVideoClicks().getClickThrough() != null)) {
                clickThrough = inlineLinear.getVideoClicks().getClickThrough().getUri();
            }
        }
        
        return new CreativeLinear(parent,
                                  httpClient,
                                  vastLinear,
                                  wrapperLinear,
                                  inlineLinear,
                                  linearIcons,
                                  duration,
                                  skipOffset,
                                  adSkipInfo,
                                  mediaFiles,
                                  clickThrough,
                                  addToWatchListEnabled,
                                  creativeId,
                                  extensions,
                                  contentType,
                                  hasGoAdFreeExtension,
                                  deviceAttestationOriginURLS,
                                  contentSubType, 
                                  hasAdFeedbackExtension);
    }
    
    private CreativeLinear(final AdCreativeHolderNode parent, final AdHttpClient httpClient,
                           final VastWrapperLinear vastLinear, final VastWrapperLinear wrapperLinear,
                           final VastInlineLinear inlineLinear, final List<Icon> linearIcons, final Duration duration, final Offset skipOffset,
                           final AdSkipInfo adSkipInfo, final List<MediaFile> mediaFiles, final URI clickThrough, final boolean addToWatchListEnabled,
                           final String creativeId, @Nonnull List<Extension> extensions, @Nullable final String contentType, final boolean hasGoAdFreeExtension,
                           @Nonnull final List<String> deviceAttestationOriginURLS, @Nullable final String contentSubType, final boolean hasAdFeedbackExtension) {
        // Tracking events come from the parsed linear; the base class substitutes an empty list
        // when they are null.
        super(Preconditions.checkNotNull(parent), Preconditions.checkNotNull(httpClient), vastLinear.getTrackingEvents(), creativeId);
        
        mWrapperLinear = wrapperLinear;
        mInlineLinear = inlineLinear;
        mIcons = linearIcons;
        mDuration = duration;
        mSkipOffset = skipOffset;
        mAdSkipInfo = adSkipInfo;
        mMediaFiles = mediaFiles;
        mClickThrough = clickThrough;
        mAddToWatchListEnabled = addToWatchListEnabled;
        // create always passes a list here, possibly empty, so this check holds for every instance
        // it builds.
        mExtensions = Preconditions.checkNotNull(extensions, "extensions");
        mContentType = contentType;
        mHasGoAdFreeExtension = hasGoAdFreeExtension;
        mDeviceAttestationOriginURLs = deviceAttestationOriginURLS;
        mContentSubType = contentSubType;
        mHasAdFeedbackExtension = hasAdFeedbackExtension;
    }
    
    @Override
    public CreativeType getCreativeType() {
        return CreativeType.linear;
    }

    @Override
    public boolean isDisplayable() {
        // Wrapper-only linears are not displayable; they carry no media files.
        return (mInlineLinear != null);
    }
    
    @Nullable
    public String getContentSubType() { return mContentSubType; }

    public boolean hasGoAdFreeExtension() {
        return mHasGoAdFreeExtension;
    }

    @Nullable
    public Duration getDuration() {
        return mDuration;
    }

    @Nonnull
    public List<String> getDeviceAttestationOriginURLs() {
        return mDeviceAttestationOriginURLs;
    }
    
    
    /**
     * @return the skip offset for the linear ad, null if none is given.
     */
    @Nullable
    public Offset getSkipOffset() {
        return mSkipOffset;
    }

    /**
     * @return the {@link AdSkipInfo} from the skippable extension, null if there is none.
     */
    @Nullable
    public AdSkipInfo getAdSkipInfo() {
        return mAdSkipInfo;
    }

    /**
     * @return whether or not WatchList is enabled for a Creative
     */
    public boolean isAddToWatchListEnabled() {
        return mAddToWatchListEnabled;
    }
    
    public boolean hasAdFeedbackExtension() {
        return mHasAdFeedbackExtension;
    }
    
    /**
     * Gets CreativeLinear's click through URI
     * 
     * @return The click through URI
     */
    @Nullable
    public URI getClickThroughUri() {
        return mClickThrough;
    }
    
    /**
     * Beacons for this creative's own click trackers go out first, and a failure there throws
     * before the walk starts. The parent walk then visits each node it reaches and sends click
     * tracking for every linear creative in it, skipping the node that equals this creative's own
     * getAdInfo, whose other linear creatives are therefore not visited.
     */
    public void sendClickThroughEvent(final Duration playHead, final URI assetUri, final String consumptionId) throws AdNetworkException {
        internalSendClickThroughEvent(playHead, assetUri, consumptionId);

        this.getAdInfoNode().callOnParentsAndThrow(new AdInfoNode.ThrowingParentCaller<AdNetworkException>() {

            @Override
            public void call(@Nonnull final AdInfoNode adInfoNode) throws AdNetworkException {
                if (adInfoNode != getAdInfo() && adInfoNode.getCreativeHolder() != null) {
                    for (CreativeLinear creative : adInfoNode.getCreativeHolder().getLinearCreatives()) {
                        creative.internalSendClickThroughEvent(playHead, assetUri, consumptionId);
                    }
                }
            }
        });
    }
    
    private void internalSendClickThroughEvent(final Duration playHead, final URI assetUri, final String consumptionId) throws AdNetworkException {
        // A linear without VideoClicks or ClickTracking sends nothing; otherwise each tracker URI
        // gets one beacon carrying the playhead, asset URI and consumption id.
        if ((mWrapperLinear.getVideoClicks() != null) && (mWrapperLinear.getVideoClicks().getClickTracking() != null)) {
            for (VastVideoClickLink tracker : mWrapperLinear.getVideoClicks().getClickTracking()) {
                getHttpClient().sendVastBeacon(tracker.getUri(), playHead, assetUri, consumptionId);
            }
        }
    }
    
    /**
     * Follows the same order as sendClickThroughEvent: this creative's watchlist clicks first,
     * then those of linear creatives on other nodes reached by the parent walk, skipping this
     * creative's own node.
     */
    public void sendAddToWatchlistClickEvent(final Duration playHead, @Nonnull final URI assetUri, final String consumptionId) throws AdNetworkException {
        internalSendAddToWatchlistClickEvent(playHead, assetUri, consumptionId);
        
        this.getAdInfoNode().callOnParentsAndThrow(new AdInfoNode.ThrowingParentCaller<AdNetworkException>() {

            @Override
            public void call(@Nonnull final AdInfoNode adInfoNode) throws AdNetworkException {
                if (adInfoNode != getAdInfo() && adInfoNode.getCreativeHolder() != null) {
                    for (CreativeLinear creative : adInfoNode.getCreativeHolder().getLinearCreatives()) {
                        creative.internalSendAddToWatchlistClickEvent(playHead, assetUri, consumptionId);
                    }
                }
            }
        });
    }

    private void internalSendAddToWatchlistClickEvent(final Duration playHead, @Nonnull final URI assetUri, final String consumptionId)
            throws AdNetworkException {
        // Nothing is sent unless VideoClicks and its custom click entry are both present; beacons
        // then go to each watchlist click link.
        if ((mWrapperLinear.getVideoClicks() != null) && (mWrapperLinear.getVideoClicks().getCustomClick() != null)) {
            for (VastVideoClickLink customClick : mWrapperLinear.getVideoClicks().getAddToWatchlistClicks()) {
                getHttpClient().sendVastBeacon(customClick.getUri(), playHead, assetUri, consumptionId);
            }
        }
    }
    
    @Nullable
    public List<MediaFile> getMediaFiles() {
        // Returns a read-only view over the list, or null for a wrapper-only linear, which never
        // had media files.
        if (mMediaFiles != null) {
            return Collections.unmodifiableList(mMediaFiles);
        } else {
            return null;
        }
    }
    
    /**
     * @return Ordered list of Icon instances for the ad, one per program.
     */
    @Nonnull()
    public List<Icon> getIcons() {
        // A LinkedHashMap keyed by program keeps the order in which programs are first seen during
        // the walk.
        final Map<String, Icon> iconMap = Maps.newLinkedHashMap();

        // Collects icons from every linear creative on each node the parent walk reaches. Example:
        // if the walk meets icons for programs A, B and then A again, the result holds two icons,
        // the first A and then B.
        this.getAdInfoNode().callOnParents(new AdInfoNode.ParentCaller() {

            @Override
            public void call(@Nonnull final AdInfoNode adInfoNode) {
                if (adInfoNode.getCreativeHolder() == null) {
                    return;
                }
            
                for (CreativeLinear creative : adInfoNode.getCreativeHolder().getLinearCreatives()) {
                    for (Icon icon : creative.mIcons) {
                        // Keep the first icon found for each program.
                        if (!iconMap.containsKey(icon.getProgram())) {
                            iconMap.put(icon.getProgram(), icon);
                        }
                    }
                }
            }
        });
        
        // A fresh LinkedList is returned, so callers may change it without touching the map.
        return Lists.newLinkedList(iconMap.values());
    }
    
    @Override
    public String toString() {
        // Reports only duration, skip offset, content type and icon count.
        return MoreObjects.toStringHelper(this.getClass())
                .add("Duration", mDuration)
                .add("Skip Offset", mSkipOffset)
                .add("Content Type", mContentType)
                .add("Icon Count", mIcons.size())
                .toString();
    }

    @Nonnull
    public List<Extension> getExtensions() {
        return mExtensions;
    }
    
    /**
     * @return the content-type
     */
    @Nullable
    public String getContentType() {
        return mContentType;
    }
}
