/*
 * Describes one CDN's content URL with its session, ads tracking, subtitle, trickplay, live timing
 * and origin details, and owns a token supplier for edge delivery auth when auth params are
 * present. The convenience constructors fill in defaults and delegate down to the twelve-argument
 * constructor, which is the only constructor that assigns the fields and builds the memoized token
 * supplier. The copy constructor reuses every value of another instance except the URL. The
 * supplier field is shared state: the lazy getter and the reset method read and replace it under
 * the instance lock, and it is volatile so a replacement is seen across threads. Static helpers
 * classify a URL string as DASH or Smooth Streaming by its ending.
 */
package com.amazon.avod.content.urlvending;

import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryToken;
import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryTokenSupplier;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A container class used to describe content URL info of a single CDN.
 * This is returned in {@link AudioVideoUrls}.
 */
public class ContentUrl {
    private String url;
    private String sessionId;
    private String cdnName;
    private String adsTrackingEndpoint;
    private SubtitleRepresentation subtitleRepresentation;
    private String livePlaybackStreamId;
    /**
     * Left at 0 by every constructor that takes no duration.
     */
    private long durationMillis;
    /**
     * Set to -1 by the constructors that take no start time, so such instances report -1.
     */
    private long startUtcMillis;
    private String origin;
    private boolean fmmCompatible;
    private TrickplayRepresentation trickplayRepresentation;
    /**
     * When non-null, marks this URL as token-auth compatible and supplies the access token URL,
     * initial token and expiry values used to build the token supplier.
     */
    private EdgeDeliveryAuthParams edgeDeliveryAuthParams;

    /**
     * Memoized token supplier, only present when {@link #edgeDeliveryAuthParams} is set.
     * Created on construction or lazily on first access.
     */
    @JsonIgnore
    @Nullable
    private volatile Supplier<EdgeDeliveryToken> edgeDeliveryTokenSupplier;

    public ContentUrl(String url, String sessionId) {
        this(url, sessionId, null, null);
    }

    public ContentUrl(String url, String sessionId, String cdnName) {
        this(url, sessionId, cdnName, null);
    }

    public ContentUrl(String url, String sessionId, String cdnName, @Nullable String origin) {
        this(url, sessionId, cdnName, null, null, origin);
    }

    public ContentUrl(String url, String sessionId, String cdnName,
                      @Nullable String adsTrackingEndpoint,
                      @Nullable SubtitleRepresentation subtitleRepresentation,
                      @Nullable String origin) {
        // Fills the live values with defaults: no stream id, duration 0, start -1, not FMM
        // compatible and no trickplay representation.
        this(url, sessionId, cdnName, adsTrackingEndpoint, subtitleRepresentation, null, 0, -1, origin, false, null);
    }

    public ContentUrl(final String url, final String sessionId, final String cdnName,
                      @Nullable final String adsTrackingEndpoint,
                      @Nullable final SubtitleRepresentation subtitleRepresentation,
                      @Nullable final String livePlaybackStreamId,
                      final long durationMillis,
                      final long startUTCMillis,
                      @Nullable final String origin, final boolean fmmCompatible,
                      @Nullable final TrickplayRepresentation trickplayRepresentation) {
        // Delegates with no edge delivery auth params, so instances built through here get a null
        // token supplier.
        this(url, sessionId, cdnName, adsTrackingEndpoint, subtitleRepresentation,
                livePlaybackStreamId, durationMillis, startUTCMillis, origin, fmmCompatible,
                trickplayRepresentation, null);
    }

    public ContentUrl(final String url, final String sessionId, final String cdnName,
            @Nullable final String adsTrackingEndpoint,
            @Nullable final SubtitleRepresentation subtitleRepresentation,
            @Nullable final String livePlaybackStreamId,
            final long durationMillis,
            final long startUTCMillis,
            @Nullable final String origin, final boolean fmmCompatible,
            @Nullable final TrickplayRepresentation trickplayRepresentation,
            @Nullable final EdgeDeliveryAuthParams edgeDeliveryAuthParams) {
        this.url = url;
        this.sessionId = sessionId;
        this.cdnName = cdnName;
        this.adsTrackingEndpoint = adsTrackingEndpoint;
        this.subtitleRepresentation = subtitleRepresentation;
        this.livePlaybackStreamId = livePlaybackStreamId;
        this.durationMillis = durationMillis;
        this.startUtcMillis = startUTCMillis;
        this.origin = origin;
        this.fmmCompatible = fmmCompatible;
        this.trickplayRepresentation = trickplayRepresentation;
        this.edgeDeliveryAuthParams = edgeDeliveryAuthParams;

        // Runs last, after edgeDeliveryAuthParams is assigned, because
        // initEdgeDeliveryTokenSupplier reads it; with null params the supplier stays null.
        this.edgeDeliveryTokenSupplier = initEdgeDeliveryTokenSupplier();
    }

    public ContentUrl(final @Nonnull String url, final @Nonnull ContentUrl other) {
        // Copies every field except the URL. The token supplier is not shared but rebuilt from the
        // copied auth params, so the copy starts again from the initial access token.
        this(url, other.getSessionId(), other.getCdnName(),
                other.getAdsTrackingEndpoint(), other.getSubtitleRepresentation(),
                other.getLivePlaybackStreamId(), other.getDurationMillis(),
                other.getStartUtcMillis(), other.getOrigin(), other.isFmmCompatible(),
                other.getTrickplayRepresentation(), other.getEdgeDeliveryAuthParams());
    }

    @Nullable
    private Supplier<EdgeDeliveryToken> initEdgeDeliveryTokenSupplier() {
        if (isTokenAuthCompatible()) {
            final EdgeDeliveryAuthParams params = getEdgeDeliveryAuthParams();
            final EdgeDeliveryToken initialToken = new EdgeDeliveryToken(
                    params.getInitialAccessToken(), params.getInitialAccessTokenExpirationMillis());
            // Suppliers.memoize caches the first value the delegate returns, so every later get on
            // this supplier yields the same token until resetEdgeDeliveryTokenSupplier swaps in a
            // new supplier.
            return Suppliers.memoize(new EdgeDeliveryTokenSupplier(
                    params.getAccessTokenUrl(), initialToken,
                    params.getAccessTokenUrlExpirationUTCMillis(), true));
        }

        return null;
    }

    /**
     * Leaves every field at its default and the supplier null; getEdgeDeliveryTokenSupplier builds
     * the supplier on its first call.
     */
    public ContentUrl() {
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public String getCdnName() {
        return cdnName;
    }

    /**
     * Changing the URL does not rebuild the token supplier, which is built only from the auth
     * params.
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    public void setSessionId(final String sessionId) { this.sessionId = sessionId; }

    public void setCdnName(final String cdnName) {
        this.cdnName = cdnName;
    }

    public void setAdsTrackingEndpoint(final String adsTrackingEndpoint) {
        this.adsTrackingEndpoint = adsTrackingEndpoint;
    }

    public void setSubtitleRepresentation(final SubtitleRepresentation subtitleRepresentation) {
        this.subtitleRepresentation = subtitleRepresentation;
    }

    public void setLivePlaybackStreamId(final String livePlaybackStreamId) {
        this.livePlaybackStreamId = livePlaybackStreamId;
    }

    public static String stripUrlParams(@Nonnull final String url) {
        // Cuts at the last '?', so "a/v.mpd?x=1" gives "a/v.mpd"; a URL without '?' comes back
        // unchanged.
        final int qmark = url.lastIndexOf('?');
        return (qmark >= 0 ? url.substring(0, qmark) : url);
    }

    public static boolean isDashUrl(@Nonnull final String url) {
        return stripUrlParams(url).toLowerCase(Locale.US).endsWith(".mpd");
    }

    public static boolean isDashUrl(@Nonnull final ContentUrl contentUrl) {
        return isDashUrl(contentUrl.getUrl());
    }

    public static boolean isSmoothUrl(@Nonnull final String url) {
        // The whole lowercased string is tested, query included: "x.ism/Manifest" and "x.ISM"
        // match, while "x.ism?a=b" does not.
        final String lowerCaseUrl = url.toLowerCase(Locale.US);
        return lowerCaseUrl.endsWith(".ism/manifest") || lowerCaseUrl.endsWith(".ism");
    }

    public static boolean isSmoothUrl(@Nonnull final ContentUrl contentUrl) {
        return isSmoothUrl(contentUrl.getUrl());
    }

    @Nullable
    public String getAdsTrackingEndpoint() {
        return adsTrackingEndpoint;
    }

    @Nullable
    public SubtitleRepresentation getSubtitleRepresentation() {
        return subtitleRepresentation;
    }

    @Nullable
    public TrickplayRepresentation getTrickplayRepresentation() {
        return trickplayRepresentation;
    }

    @Nullable
    public String getLivePlaybackStreamId() {
        return livePlaybackStreamId;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "(Cdn:%s Url:%s)", getCdnName(), getUrl());
    }

    @JsonIgnore
    public boolean isTnf() {
        // True whenever an ads tracking endpoint is set, whatever its value; JsonIgnore keeps this
        // derived flag out of JSON.
        return getAdsTrackingEndpoint() != null;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public long getStartUtcMillis() {
        return startUtcMillis;
    }

    @Nullable
    public String getOrigin() {
        return origin;
    }

    public boolean isFmmCompatible() {
        return fmmCompatible;
    }

    @JsonIgnore
    public boolean isTokenAuthCompatible() {
        // Gates both creating and resetting the token supplier.
        return edgeDeliveryAuthParams != null;
    }

    @Nullable
    public EdgeDeliveryAuthParams getEdgeDeliveryAuthParams() {
        return edgeDeliveryAuthParams;
    }

    public Supplier<EdgeDeliveryToken> getEdgeDeliveryTokenSupplier() {
        // The supplier is not created when the default constructor was used, so create it lazily here.
        synchronized (this) {
            // The check and the assignment sit inside the lock, so concurrent first callers build
            // at most one supplier. With no auth params, init runs again on each call and null is
            // returned.
            if (edgeDeliveryTokenSupplier == null) {
                edgeDeliveryTokenSupplier = initEdgeDeliveryTokenSupplier();
            }
            return edgeDeliveryTokenSupplier;
        }
    }

    public synchronized void resetEdgeDeliveryTokenSupplier(@Nonnull final EdgeDeliveryToken token) {
        if (isTokenAuthCompatible()) {
            // doRetry is called on the passed token before it becomes the new supplier's starting
            // token.
            token.doRetry();
            final EdgeDeliveryAuthParams params = getEdgeDeliveryAuthParams();
            // Replaces the memoized supplier, so later callers of getEdgeDeliveryTokenSupplier get
            // one seeded with this token, while holders of the old supplier keep the old one.
            // Unlike initEdgeDeliveryTokenSupplier, it uses the three-argument
            // EdgeDeliveryTokenSupplier constructor. Without auth params the method does nothing.
            edgeDeliveryTokenSupplier = Suppliers.memoize(new EdgeDeliveryTokenSupplier(
                    params.getAccessTokenUrl(), token, params.getAccessTokenUrlExpirationUTCMillis()));
        }
    }
}
