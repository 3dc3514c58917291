/*
 * Fetches playback resources for a title with one blocking HTTP call, and lets another thread
 * cancel that call by passing the same arguments. The shorter get overloads fill in defaults (no
 * additional params and/or the provider's default parser) and all lead into the nine-argument get.
 * That method asks the request provider for a Request, runs it synchronously through the service
 * client and reports the outcome to an optional listener. cancelRequest rebuilds the Request from
 * its arguments and matches it by request key: a running request is cancelled, otherwise the key
 * is remembered so the next get with that key throws instead of executing. Both key collections
 * are backed by ConcurrentHashMap so get and cancelRequest can use them from different threads.
 */
package com.amazon.avod.prs;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.ResourceUsage;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.qahook.PRSLogger;
import com.amazon.avod.core.Framework;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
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
import javax.annotation.Nullable;

public class GetPlaybackResourcesFromNetwork implements GetPlaybackResources {
    /**
     * Runs each built request with executeSync, which blocks the caller of get.
     */
    private final ServiceClient mServiceClient;
    /**
     * Builds the Request in both get and cancelRequest and supplies the default parser.
     * Cancellation only works if the same arguments give requests with equal keys here.
     */
    private final GetPlaybackResourcesRequestProvider mRequestProvider;
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    /**
     * Request key to the request get is executing right now. An entry is added just before
     * executeSync and removed right after it, so cancelRequest can reach it in between.
     */
    private final Map<String, Request> mRequestMap;
    /**
     * Keys that cancelRequest saw while nothing with that key was running. The next get with a
     * matching key consumes the mark and throws instead of executing.
     */
    private final Set<String> mCancelledRequests;

    /**
     * Package-private; wires in the process-wide ServiceClient and config singletons.
     */
    GetPlaybackResourcesFromNetwork(@Nonnull final GetPlaybackResourcesRequestProvider requestProvider) {
        this(ServiceClient.getInstance(), requestProvider, PlaybackResourcesV2Config.getInstance());
    }

    /**
     * Every collaborator must be non-null, or checkNotNull throws NullPointerException naming the
     * argument.
     */
    GetPlaybackResourcesFromNetwork(@Nonnull final ServiceClient serviceClient,
                            @Nonnull final GetPlaybackResourcesRequestProvider requestProvider,
                            @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        mRequestProvider = Preconditions.checkNotNull(requestProvider, "requestProvider");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        // Both start empty; newSetFromMap gives a Set view with the same concurrent behaviour as
        // the map behind it.
        mRequestMap = new ConcurrentHashMap<>();
        mCancelledRequests = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * Uses no additional params and the provider's default parser.
     */
    @Override
    @Nonnull
    public PlaybackResourcesWrapper get(@Nonnull final String titleId,
                            @Nonnull final VideoMaterialType videoMaterialType,
                            @Nonnull final ConsumptionType consumptionType,
                            @Nonnull final ResourceUsage resourceUsage,
                            @Nonnull final Set<Resource> desiredResources,
                            @Nonnull Map<String, String> sessionContext,
                            @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener) throws BoltException {
        return get(titleId, videoMaterialType, consumptionType, resourceUsage, desiredResources,
                NoAdditionalParams.instance(), sessionContext, mRequestProvider.getDefaultParser(), playbackResourcesResponseListener);
    }

    /**
     * Keeps the caller's additional params but uses the provider's default parser.
     */
    @Override
    @Nonnull
    public PlaybackResourcesWrapper get(@Nonnull final String titleId,
                            @Nonnull final VideoMaterialType videoMaterialType,
                            @Nonnull final ConsumptionType consumptionType,
                            @Nonnull final ResourceUsage resourceUsage,
                            @Nonnull final Set<Resource> desiredResources,
                            @Nonnull final AdditionalParams additionalParams,
                            @Nonnull Map<String, String> sessionContext,
                            @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener) throws BoltException {
        return get(titleId, videoMaterialType, consumptionType, resourceUsage, desiredResources,
                additionalParams, sessionContext, mRequestProvider.getDefaultParser(), playbackResourcesResponseListener);
    }

    /**
     * Uses no additional params with the caller's parser.
     */
    @Override
    @Nonnull
    public PlaybackResourcesWrapper get(@Nonnull final String titleId,
                            @Nonnull final VideoMaterialType videoMaterialType,
                            @Nonnull final ConsumptionType consumptionType,
                            @Nonnull final ResourceUsage resourceUsage,
                            @Nonnull final Set<Resource> desiredResources,
                            @Nonnull Map<String, String> sessionContext,
                            @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> resourceParser,
                            @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener) throws BoltException {
        return get(titleId, videoMaterialType, consumptionType, resourceUsage, desiredResources,
                NoAdditionalParams.instance(), sessionContext, resourceParser, playbackResourcesResponseListener);
    }

    /**
     * Every argument except the listener must be non-null, and a null one throws
     * NullPointerException before any request is built. The calling thread blocks until the HTTP
     * call finishes.
     */
    @Override
    @Nonnull
    public PlaybackResourcesWrapper get(@Nonnull final String titleId,
                            @Nonnull final VideoMaterialType videoMaterialType,
                            @Nonnull final ConsumptionType consumptionType,
                            @Nonnull final ResourceUsage resourceUsage,
                            @Nonnull final Set<Resource> desiredResources,
                            @Nonnull final AdditionalParams additionalParams,
                            @Nonnull Map<String, String> sessionContext,
                            @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> resourceParser,
                            @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener) throws BoltException {
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(resourceUsage, "resourceUsage");
        Preconditions.checkNotNull(desiredResources, "desiredResources");
        Preconditions.checkNotNull(additionalParams, "additionalParams");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(resourceParser, "parser");

        // Same builder cancelRequest uses, so both sides derive the same key from the same
        // arguments.
        @Nonnull final Request<PlaybackResourcesWrapper> request = mRequestProvider.buildRequest(
                titleId, videoMaterialType, consumptionType, resourceUsage, desiredResources,
                additionalParams, sessionContext, resourceParser);

        final String requestKey = request.getRequestKey();
        // A mark is honoured once. For example, cancelRequest(X) before get(X) makes this get
        // throw and removes the mark, and a second get(X) then executes normally.
        if(mCancelledRequests.contains(requestKey)) {
            mCancelledRequests.remove(requestKey);
            PlayerDLog.warnf("Request for %s, %s has been marked to cancel. Do not execute and throw instead", titleId, videoMaterialType);
            // The refusal is reported as a BoltException wrapping CancelledException, carrying the
            // request URL, so callers can handle it like other request failures.
            throw new BoltException(BoltException.Component.RESPONSE_HANDLER, request.getUrl(), new CancelledException("Request Cancelled before execution"));
        }
        // Registered before executing so a concurrent cancelRequest finds this request and cancels
        // it instead of leaving a mark.
        mRequestMap.put(requestKey, request);
        // The outcome, including a failure, is read from the returned Response below rather than
        // caught here.
        final Response<PlaybackResourcesWrapper> response = mServiceClient.executeSync(request);
        // Counting is done only when both the debug configuration and the automation-traffic flag
        // are on.
        if (Framework.isDebugConfigurationEnabled() && mPlaybackResourcesV2Config.isPRSTrafficFromAutomationTests()) {
            // Counts calls even if they failed for any reason.
            PRSLogger.INSTANCE.onPRSv1Call();
        }
        // Unregistered once execution ends, whatever the result, so a later cancelRequest for this
        // key leaves a mark instead of cancelling a finished request.
        mRequestMap.remove(requestKey);
        // Clears any mark left for this key while it ran, so the mark cannot refuse the next get
        // with the same arguments.
        mCancelledRequests.remove(requestKey);

        // The listener is told about the failure before the same exception is rethrown to the
        // caller.
        if (response.hasException()) {
            if (playbackResourcesResponseListener != null) {
                playbackResourcesResponseListener.onHTTPFailure(request, response.getException(), response.getDownloadStatistics());
            }
            throw response.getException();
        }
        // On success the listener gets the whole Response along with its download statistics.
        if (playbackResourcesResponseListener != null) {
            playbackResourcesResponseListener.onHTTPSuccess(request, response, response.getDownloadStatistics());
        }
        // The value produced by the resource parser that was handed to buildRequest.
        return response.getValue();
    }

    /**
     * Fills in the default parser, so the rebuilt request matches a get that also used the default
     * parser.
     */
    @Override
    public void cancelRequest(@Nonnull final String titleId,
                              @Nonnull final VideoMaterialType videoMaterialType,
                              @Nonnull final ConsumptionType consumptionType,
                              @Nonnull final ResourceUsage resourceUsage,
                              @Nonnull final Set<Resource> desiredResources,
                              @Nonnull final AdditionalParams additionalParams,
                              @Nonnull Map<String, String> sessionContext,
                              @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener) {
        cancelRequest(titleId, videoMaterialType, consumptionType, resourceUsage, desiredResources,
                additionalParams, sessionContext, mRequestProvider.getDefaultParser(), playbackResourcesResponseListener);
    }

    /**
     * Does not block. It rebuilds the request from the arguments to find its key, because callers
     * hold no handle to the running request. Nulls are rejected just as in get.
     */
    @Override
    public void cancelRequest(@Nonnull final String titleId,
                              @Nonnull final VideoMaterialType videoMaterialType,
                              @Nonnull final ConsumptionType consumptionType,
                              @Nonnull final ResourceUsage resourceUsage,
                              @Nonnull final Set<Resource> desiredResources,
                              @Nonnull final AdditionalParams additionalParams,
                              @Nonnull Map<String, String> sessionContext,
                              @Nonnull final StreamableJsonParser<PlaybackResourcesWrapper> resourceParser,
                              @Nullable final PlaybackResourcesResponseListener playbackResourcesResponseListener) {
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(videoMaterialType, "videoMaterialType");
        Preconditions.checkNotNull(consumptionType, "consumptionType");
        Preconditions.checkNotNull(resourceUsage, "resourceUsage");
        Preconditions.checkNotNull(desiredResources, "desiredResources");
        Preconditions.checkNotNull(additionalParams, "additionalParams");
        Preconditions.checkNotNull(sessionContext, "sessionContext");
        Preconditions.checkNotNull(resourceParser, "parser");

        @Nonnull final Request<PlaybackResourcesWrapper> request = mRequestProvider.buildRequest(
                titleId, videoMaterialType, consumptionType, resourceUsage, desiredResources,
                additionalParams, sessionContext, resourceParser);

        final String requestKey = request.getRequestKey();
        // A non-null entry means a get with this key is inside executeSync at this moment.
        final Request currentRequest = mRequestMap.get(requestKey);
        if(currentRequest != null) {
            PlayerDLog.warnf("Cancelling request for: %s, %s", titleId, videoMaterialType);
            // Cancels the in-flight request itself; get still unregisters it and reads its
            // Response afterwards.
            currentRequest.cancel();
        } else {
            // Nothing is running, so the key is marked and the next get with the same key will
            // throw rather than execute.
            mCancelledRequests.add(requestKey);
        }
    }

}
