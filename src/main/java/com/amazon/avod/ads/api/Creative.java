package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.URI;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for Creatives.
 */
public abstract class Creative {
    
    /**
     * Event types tied to a playback position. getTimeBasedBeacons wraps only trackers of these
     * types in Beacon objects.
     */
    private static final Set<VastTrackingEventType> TIME_BASED_EVENTS = Sets.newHashSet(
            VastTrackingEventType.firstQuartile,
            VastTrackingEventType.midpoint,
            VastTrackingEventType.thirdQuartile,
            VastTrackingEventType.progress
            );
    
    private final AdCreativeHolderNode mParent;
    private final AdHttpClient mHttpClient;
    private final String mCreativeId;
    private final List<VastTracking> mTrackingEvents;
    
    protected Creative(final AdCreativeHolderNode parent,
                       final AdHttpClient httpClient,
                       @Nullable final List<VastTracking> trackingEvents,
                       final String creativeId) {
        mParent = parent;
        mHttpClient = httpClient;
        // A null tracking list becomes an empty immutable list, so getTrackingEvents never returns
        // null and the loops below need no null check.
        mTrackingEvents = MoreObjects.firstNonNull(trackingEvents, ImmutableList.<VastTracking>of());
        mCreativeId = creativeId;
    }
    
    /**
     * @return The value of the {@code Id} attribute of the {@code Creative} in the VAST document.
     */
    @Nullable
    public String getCreativeId() {
        return mCreativeId;
    }
    
    @Nonnull
    public AdInfo getAdInfo() {
        // Returns the same node as getAdInfoNode, typed as the public AdInfo.
        return mParent.getParent();
    }
    
    /**
     * Check if creative is meant for display.
     */
    public abstract boolean isDisplayable();
    
    /**
     * Send tracking event specific to the creative type.
     * @param eventType the type of the event that is sent.
     * @param playHead the playback position when the event is sent.
     * @param assetUri the asset URI associated with the event.
     * @param consumptionId the consumption ID sent with the event.
     * @throws AdNetworkException If there was a network error posting the event.
     */
    public void sendTrackingEvent(final VastTrackingEventType eventType, final Duration playHead, final URI assetUri, final String consumptionId) throws AdNetworkException {
        
        // The caller runs on each node that callOnParentsAndThrow reaches. It sends beacons from
        // every creative of this creative's type in those nodes, not only from this creative.
        AdInfoNode.ThrowingParentCaller<AdNetworkException> parentCaller = new AdInfoNode.ThrowingParentCaller<AdNetworkException>() {

            @Override
            public void call(final AdInfoNode adInfoNode) throws AdNetworkException {
                // A null node, or a node without a creative holder, contributes no beacons and
                // raises no error.
                if (adInfoNode == null || adInfoNode.getCreativeHolder() == null) {
                    return;
                }

                for (Creative creative : adInfoNode.getCreativeHolder().getCreatives(getCreativeType())) {
                    for (VastTracking tracker : creative.getTrackingEvents()) {
                        if (tracker.getEventType() == eventType) {
                            // A thrown AdNetworkException ends this loop, so trackers after the
                            // failing one are not sent.
                            getHttpClient().sendVastBeacon(tracker.getUri(), playHead, assetUri, consumptionId);
                        }
                    }
                }
            }
        };
        this.getAdInfoNode().callOnParentsAndThrow(parentCaller);
    }
    
    /**
     * Get Beacon instances for use in sending time-based events.
     */
    public List<Beacon> getTimeBasedBeacons() {
        // The anonymous caller adds to this list through the final alias outputList. ret is the
        // list returned, and it is empty when no node holds time-based trackers.
        List<Beacon> ret = Lists.newLinkedList();

        final List<Beacon> outputList = ret;
        AdInfoNode.ParentCaller parentCaller = new AdInfoNode.ParentCaller() {
            
            @Override
            public void call(@Nonnull final AdInfoNode adInfoNode) {
                if (adInfoNode.getCreativeHolder() == null) {
                    return;
                }

                for (Creative creative : adInfoNode.getCreativeHolder().getCreatives(getCreativeType())) {
                    for (VastTracking eventTracker : creative.getTrackingEvents()) {
                        if (TIME_BASED_EVENTS.contains(eventTracker.getEventType())) {
                            // Each Beacon uses this creative's HTTP client, even for trackers
                            // taken from creatives in other nodes.
                            outputList.add(new Beacon(eventTracker, mHttpClient));
                        }
                    }
                }
            }
        };
        getAdInfoNode().callOnParents(parentCaller);
        return ret;
    }
    
    /**
     * @return the holder node of this creative.
     */
    @Nonnull
    protected AdCreativeHolderNode getCreativeHolderParent() {
        return mParent;
    }
    
    @Nonnull
    protected AdInfoNode getAdInfoNode() {
        return mParent.getParent();
    }
    
    @Nonnull
    protected AdHttpClient getHttpClient() {
        return mHttpClient;
    }
    
    @Nonnull
    protected List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }
    
    /**
     * @return The {@link CreativeType} associated with the class.
     */
    @Nonnull
    public abstract CreativeType getCreativeType();
}
