/*
 * Runs one blocking v2 playback-resources request described by a PRSV2ResourceRequest, and lets
 * another thread cancel it. get builds the request through the provider and refuses to run it if
 * its key was marked cancelled. Otherwise it registers the request as running during executeSync,
 * then reports success or failure to the listener carried by the request object. cancelRequest
 * rebuilds the request to get the same key, then either cancels the running request or marks the
 * key so the next get with it throws.
 */
package com.amazon.avod.prs;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.qahook.PRSLogger;
import com.amazon.avod.core.Framework;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class GetPlaybackResourcesV2 {
    private final ServiceClient mServiceClient;
    private final GetPlaybackResourcesV2RequestProvider mRequestProvider;
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;

    /**
     * Key to the request currently inside executeSync; an entry exists only between registration
     * and the removal after execution.
     */
    private final Map<String, Request> mRunningRequests;
    /**
     * Keys cancelled while nothing with them was running. Each mark is consumed by the next
     * matching get or cleared when a matching get finishes.
     */
    private final Set<String> mCancelledRequests;

    public GetPlaybackResourcesV2(@Nonnull final GetPlaybackResourcesV2RequestProvider requestProvider) {
        this(ServiceClient.getInstance(), requestProvider, PlaybackResourcesV2Config.getInstance());
    }

    /**
     * Each collaborator must be non-null, or checkNotNull throws NullPointerException.
     */
    GetPlaybackResourcesV2(
            @Nonnull final ServiceClient serviceClient,
            @Nonnull final GetPlaybackResourcesV2RequestProvider requestProvider,
            @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        mRequestProvider = Preconditions.checkNotNull(requestProvider, "requestProvider");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mRunningRequests = new ConcurrentHashMap<>();
        mCancelledRequests = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * This function is blocking!
     */
    @Nonnull
    public PlaybackResourcesV2Wrapper get(@Nonnull PRSV2ResourceRequest prsv2ResourceRequest)
            throws BoltException, ContentException {

        Preconditions.checkNotNull(prsv2ResourceRequest, "prsv2ResourceRequest");

        // The provider may throw ContentException, which propagates from get unchanged.
        @Nonnull final Request<PlaybackResourcesV2Wrapper> request = mRequestProvider.buildRequest(prsv2ResourceRequest);
        final String requestKey = request.getRequestKey();

        // A mark is one-shot: it is removed, then this call fails with a BoltException wrapping
        // CancelledException without touching the network.
        if (mCancelledRequests.contains(requestKey)) {
            mCancelledRequests.remove(requestKey);
            PlayerDLog.warnf("PRSv1 Request for %s, %s has been marked to cancel. Do not execute and throw instead",
                    prsv2ResourceRequest.getTitleId(),
                    prsv2ResourceRequest.getVideoMaterialType());
            throw new BoltException(BoltException.Component.RESPONSE_HANDLER, request.getUrl(), new CancelledException("Request Cancelled before execution"));
        }
        // Registered before executing so a concurrent cancelRequest cancels this request directly.
        mRunningRequests.put(requestKey, request);

        final Response<PlaybackResourcesV2Wrapper> boltResponse = mServiceClient.executeSync(request);

        // Counted only when debug configuration and the automation-traffic flag are both on,
        // whether the call failed or not.
        if (Framework.isDebugConfigurationEnabled() && mPlaybackResourcesV2Config.isPRSTrafficFromAutomationTests()) {
            // Counts calls even if they failed for any reason.
            PRSLogger.INSTANCE.onPRSv2Call();
        }

        // Always unregistered after execution, and a mark set during the run is cleared so it
        // cannot refuse the next identical get.
        mRunningRequests.remove(requestKey);
        mCancelledRequests.remove(requestKey);

        // The listener travels inside the request object and may be null, in which case nothing is
        // notified.
        final PlaybackResourcesResponseListener responseListener = prsv2ResourceRequest.getResponseListener();
        // The listener hears about the failure first, then the caller receives the same exception.
        if (boltResponse.hasException()) {
            if (responseListener != null) {
                responseListener.onHTTPFailure(request, boltResponse.getException(), boltResponse.getDownloadStatistics());
            }
            throw boltResponse.getException();
        }
        if (responseListener != null) {
            responseListener.onHTTPSuccess(request, boltResponse, boltResponse.getDownloadStatistics());
        }

        // The value built by the response parser the provider attached to the request.
        return boltResponse.getValue();
    }

    /**
     * Cancels the running request, or marks it so that it is not executed later.
     */
    public void cancelRequest(@Nonnull final PRSV2ResourceRequest prsv2ResourceRequest) {
        Preconditions.checkNotNull(prsv2ResourceRequest, "prsv2ResourceRequest");
        try {
            // Rebuilt only to learn the key; the same request object yields the same key as in
            // get.
            final Request request = mRequestProvider.buildRequest(prsv2ResourceRequest);
            final String requestKey = request.getRequestKey();
            final Request currentRequest = mRunningRequests.get(requestKey);
            if (currentRequest != null) {
                PlayerDLog.warnf("Cancelling PRSv2 request for %s, %s",
                        prsv2ResourceRequest.getTitleId(),
                        prsv2ResourceRequest.getVideoMaterialType());
                currentRequest.cancel();
            } else {
                // No running match, so the next get with this key will throw instead of executing.
                mCancelledRequests.add(requestKey);
            }
        } catch (final ContentException contentEx) {
            // If the request cannot be rebuilt, nothing is cancelled or marked.
            PlayerDLog.errorf("ContentException while building PRSv2 request for cancellation. Returning now");
        }
    }
}
