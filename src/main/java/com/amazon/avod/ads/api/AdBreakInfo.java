package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdDocument;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vmap.VmapAdBreak;
import com.amazon.avod.ads.parser.vmap.VmapTracking;
import com.amazon.avod.ads.parser.vmap.VmapTrackingEventType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the ad document for an {@link VmapAdBreak}.
 */
public class AdBreakInfo {

    private final VmapAdBreak mInnerAdBreak;
    private final AdHttpClient mHttpClient;
    private final Offset mOffset;
    private final Duration mRepeatInterval;
    /**
     * The only mutable field: null until retrieveAdInfo resolves it or the package-private
     * constructor supplies one.
     */
    private AdDocument mDocument;

    /**
     * Creates a new instance of this class.
     *
     * @param adBreak the ad break with the information from the Vmap response.
     * @param client The {@link AdHttpClient} used to retrieve the VastData and access beacon endpoints.
     */
    public AdBreakInfo(@Nonnull final VmapAdBreak adBreak, @Nonnull final AdHttpClient client) {
        this(adBreak, client, null);
    }

    /**
     * Lets a caller pass an already resolved document. Passing null leaves the break unresolved
     * until retrieveAdInfo.
     */
    AdBreakInfo(@Nonnull final VmapAdBreak adBreak, @Nonnull final AdHttpClient client,
            @Nullable  final AdDocument document) {
        mInnerAdBreak = Preconditions.checkNotNull(adBreak);
        mHttpClient = Preconditions.checkNotNull(client);
        mDocument = document;
        // Offset and repeat interval are built once here, and the getters return these same
        // instances.
        mOffset = new Offset(mInnerAdBreak.getTimeOffset());
        // repeatAfter is optional. Without it the interval stays null, and getRepeatInterval
        // returns null.
        if (mInnerAdBreak.getRepeatAfter() != null) {
            mRepeatInterval = new Duration(mInnerAdBreak.getRepeatAfter());
        } else {
            mRepeatInterval = null;
        }

    }

    /**
     * Returns the time offset of the ad break contained within the {@link AdBreakInfo}.
     *
     * @return the offset.
     */
    @Nonnull
    public Offset getOffset() {
        return mOffset;
    }

    /**
     * Returns whether or not the ad break is capable of responding to {@link MediaPlayer} events with linear
     * ad content. If the ad break has not finished resolution this method may return inaccurate information.
     *
     * @return {@code true} if the ad is has linear contents, otherwise {@code false}.
     */
    public boolean hasLinear() {
        // Reads the break type declared in the VMAP break, not anything from the resolved
        // document.
        return mInnerAdBreak.getBreakType().hasLinear();
    }


    /**
     * Returns whether or not the ad break is capable of responding to {@link MediaPlayer} events with non-linear
     * ad content. If the ad break has not finished resolution this method may return inaccurate information.
     *
     * @return {@code true} if the ad is has non-linear contents, otherwise {@code false}.
     */
    public boolean hasNonLinear() {
        return mInnerAdBreak.getBreakType().hasNonLinear();
    }

    /**
     * Returns whether or not the ad break is capable of responding to {@link MediaPlayer} events with display
     * ad content. If the ad break has not finished resolution this method may return inaccurate information.
     *
     * @return {@code true} if the ad is has display contents, otherwise {@code false}.
     */
    public boolean hasDisplay() {
        return mInnerAdBreak.getBreakType().hasDisplay();
    }

    /**
     *
     * @return a String representation of the ad break in the VMAP response. It returns {@code null} if the attribute
     * {@code breakId} in the VMAP request is not provided.
     */
    @Nullable
    public String getId() {
        return mInnerAdBreak.getBreakId();
    }

    /**
     *
     * @return repeat rate ({@link Duration}) of the ad break, or {@code null} if none is provided.
     */
    @Nullable
    public Duration getRepeatInterval() {
        return mRepeatInterval;
    }

    /**
     * @return {@code true} if and only if the parser allows multiple ad elements in a single ad break.
     */
    public boolean allowMultipleAds() {
        return mInnerAdBreak.getAdSource() != null && mInnerAdBreak.getAdSource().getAllowMultipleAds();
    }

    /**
     * Sends the beacons of the ad break that match the given {@link VmapTrackingEventType}.
     *
     * @throws AdNetworkException when sending a beacon fails
     */
    public void sendEvent(final VmapTrackingEventType eventName) throws AdNetworkException {
        // Every entry of the matching type fires, so duplicates send several beacons. A failing
        // send throws and skips the remaining entries.
        for (final VmapTracking event : mInnerAdBreak.getTrackingEvents()) {
            if (event.getEventType() == eventName) {
                mHttpClient.sendVmapBeacon(event.getUri());
            }
        }
    }

    /**
     * The VMAP spec specifically requires an error code associated with each VMAP error.
     * It also defines several recommended error codes, as outlined under {@link AdBreakErrorCode},
     * but indicates that players and ad servers should emphasize consistency between error codes and their definitions.
     */
    public void sendError(final AdBreakErrorCode error, final String description) throws AdNetworkException {
        // Only error entries are used, and each gets the same code and description. The first
        // failing send aborts the rest.
        for (final VmapTracking event : mInnerAdBreak.getTrackingEvents()) {
            if (event.getEventType() == VmapTrackingEventType.error) {
                mHttpClient.sendVmapBeacon(event.getUri(), error, description);
            }
        }
    }

    /**
     * Returns the {@link AdInfo} for this ad break.
     *
     * @return the ad pod of the resolved document
     * @throws IllegalStateException if the document has not been resolved
     */
    @Nullable
    public AdInfo getAdPod() {
        // Fails with IllegalStateException, not a NullPointerException, when retrieveAdInfo has
        // not produced a document.
        Preconditions.checkState(mDocument != null, "Document has not been resolved.");
        return mDocument.getAdPod();
    }

    /**
     * Needs a resolved document, like getAdPod.
     */
    @Nonnull
    public List<? extends AdInfo> getAdBuffet() {
        Preconditions.checkState(mDocument != null, "Document has not been resolved.");
        return mDocument.getAdBuffet();
    }

    /**
     * Stays true after retrieveAdInfo if the ad source is null or has neither inline VAST data nor
     * an ad tag URI.
     */
    public boolean hasUnresolvedDocument() {
        return mDocument == null;
    }

    /**
     * Does nothing once a document is set. Inline VAST data wins over the ad tag URI, and if
     * neither exists the document stays null without an exception.
     */
    public void retrieveAdInfo() throws AdParsingException, AdNetworkException {
        if (mDocument == null && mInnerAdBreak.getAdSource() != null) {
            if (mInnerAdBreak.getAdSource().getVastData() != null) {
                mDocument = new AdDocument(
                        mHttpClient,
                        mInnerAdBreak.getAdSource().getVastData().getVastDocument());
            } else if (mInnerAdBreak.getAdSource().getAdTagURI() != null) {
                // Fetches over the network. If this throws, mDocument is not assigned, so a later
                // call tries again.
                mDocument = AdDocument.retrieveAdDocument(mHttpClient,
                        mInnerAdBreak.getAdSource().getAdTagURI().getUri());
            }
        }
    }

    /* @see java.lang.Object#toString() */
    @Override
    public String toString() {
        // Reports only whether the document is resolved, not its contents.
        return MoreObjects.toStringHelper(getClass())
                .add("Document resolved", mDocument != null)
                .add("Offset", mOffset.toString())
                .add("Repeat Interval", mRepeatInterval)
                .toString();
	}
}
