package com.amazon.avod.ads.api.internal;

import com.amazon.avod.ads.api.AdException;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.Duration;

import java.net.URI;
import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Common interface for decorated AdInfoNode and AdInfoResponse
 */
public interface AdNode {
    /**
     * @return {@code true} if this node has unresolved (i.e. external) entities.
     */
    boolean hasUnresolvedEntities();

    /**
     * Resolves external entities within current node
     * @throws AdException if entities are not resolved
     */
    void resolveExternalEntities() throws AdException;

    /**
     * @return {@link Creative} objects that meet filter criteria
     */
    List<Creative> getDisplayableCreatives();

    /**
     * Sends error information for all creatives.
     *
     * @param errorCode     AdInfo error code of the error
     * @param playbackTime  Position within the video content when the error occurred
     * @param eventUrl      URL of the event
     * @throws AdNetworkException
     */
    void sendError(@Nonnull AdInfoErrorCode errorCode, @Nonnull Duration playbackTime,
            @Nullable URI eventUrl) throws AdNetworkException;

    /**
     * Sends error information for all creatives.
     *
     * @param errorCode     Error code of the error
     * @param playbackTime  Position within the video content when the error occurred
     * @param eventUrl      URL of the event
     * @throws AdNetworkException
     */
    void sendError(@Nonnull String errorCode, @Nonnull Duration playbackTime,
            @Nullable URI eventUrl) throws AdNetworkException;

    /**
     * Sends IVA tracker information.
     *
     * @param trackingUrl URL containing IVA tracking info
     *
     * @throws AdNetworkException
     */
    void sendIVATrackers(@Nonnull URL trackingUrl) throws AdNetworkException;

    /**
     * Sends IVA error information.
     *
     * @param adService  The ad service to use for tracking events
     * @param eventUrl   URL of the event
     * @param actionName The action of the IVA event
     *
     * @throws AdNetworkException
     */
    void sendIVAError(
            @Nonnull String adService, @Nullable URI eventUrl, @Nonnull String actionName)
            throws AdNetworkException;

    /**
     * Sends impression information for all creatives.
     *
     * @param impressionTime Position within the video content when the impression occurred
     * @param eventUrl       URL of the event
     * @param creativeId     The ID of the creative
     * @throws AdNetworkException
     */
    void sendImpression(@Nonnull Duration impressionTime, @Nullable URI eventUrl,
            @Nonnull String creativeId) throws AdNetworkException;
}
