package com.amazon.avod.prs;

import android.os.Process;

import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.ResourceUsage;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.qahook.PRSLogger;
import com.amazon.avod.core.Framework;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * This class is responsible for executing multiple simultaneous playback
 * resources and aggregating the responses into a single one.
 */
public class GetCombinedPlaybackResources {
    private final ServiceClient mServiceClient;
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;
    private final GetPlaybackResourcesRequestProvider mRequestProviderV1;
    private final GetPlaybackResourcesV2RequestProvider mRequestProviderV2;
    /**
     * Bolt request now executing for each resource request, so cancelRequest can cancel it in
     * flight. The callables put an entry just before executeSync, and both paths of get remove it
     * in a finally block. The V1 call of the parallel path has its own map, so that both calls in
     * flight for one input are cancelled.
     */
    private final Map<PRSV2ResourceRequest, Request> mRunningRequests;
    private final Map<PRSV2ResourceRequest, Request> mRunningV1Requests;
    /**
     * Requests cancelled before their callable ran. A callable that finds its request here throws
     * instead of executing; the mark stays until get finishes, so both parallel callables see it,
     * and both paths of get remove it in a finally block. Both collections are reached from
     * executor threads and from cancelRequest callers, hence the concurrent backing maps.
     */
    private final Set<PRSV2ResourceRequest> mCancelledRequests;

    public GetCombinedPlaybackResources(@Nonnull final GetPlaybackResourcesRequestProvider requestProviderV1,
                                        @Nonnull final GetPlaybackResourcesV2RequestProvider requestProviderV2) {
        this(ServiceClient.getInstance(), PlaybackResourcesV2Config.getInstance(), requestProviderV1, requestProviderV2);
    }

    /**
     * Package-private so the service client and config can be injected; the public constructor
     * uses the shared singletons.
     */
    GetCombinedPlaybackResources(@Nonnull final ServiceClient serviceClient,
                                 @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config,
                                 @Nonnull final GetPlaybackResourcesRequestProvider requestProviderV1,
                                 @Nonnull final GetPlaybackResourcesV2RequestProvider requestProviderV2) {
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mRequestProviderV1 = Preconditions.checkNotNull(requestProviderV1, "requestProviderV1");
        mRequestProviderV2 = Preconditions.checkNotNull(requestProviderV2, "requestProviderV2");
        mRunningRequests = new ConcurrentHashMap<>();
        mRunningV1Requests = new ConcurrentHashMap<>();
        mCancelledRequests = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * Get the playback resources for the specified title id, video material type, consumption type, and resource usage.
     *
     * @param prsV2ResourceRequest the specifications of the playback resources to get
     * @return playback resources
     * @throws BoltException if request fails
     * @throws InterruptedException if request fails
     * @throws ExecutionException if request fails
     * @throws TimeoutException if getting the response times out
     * @throws ContentException if getting the response fails
     */
    @Nonnull
    public PlaybackResourcesV2Wrapper get(@Nonnull final PRSV2ResourceRequest prsV2ResourceRequest)
        throws BoltException, InterruptedException, ExecutionException, TimeoutException, ContentException {
        // Config is read on every call, so a changed flag or resource set takes effect on the next
        // request.
        final boolean callV1ForUnsupported = mPlaybackResourcesV2Config.shouldCallPRSV1ForUnsupportedResources();
        final Set<Resource> prsV2UnsupportedResourceSet = mPlaybackResourcesV2Config.getPRSV2UnsupportedResourceSet();
        return get(prsV2ResourceRequest, callV1ForUnsupported, prsV2UnsupportedResourceSet);
    }



    /**
     * Get the playback resources for the specified title id, video material type, consumption type, resource usage,
     * desired resource set, additional parameters, and URL params.
     *
     * @param prsV2ResourceRequest the specifications of the playback resources to get
     * @param callV1ForUnsupported indicates whether unsupported resources should be requested from PRS V1
     *                             (false will ignore prsV2UnsupportedResourceSet)
     * @param prsV2UnsupportedResourceSet the set of resources not supported by PRS V2
     * @return playback resources
     * @throws BoltException if request fails
     * @throws InterruptedException if request fails
     * @throws ExecutionException if request fails
     * @throws TimeoutException if getting the response times out
     * @throws ContentException if getting the response fails
     */
    @Nonnull
    private PlaybackResourcesV2Wrapper get(@Nonnull final PRSV2ResourceRequest prsV2ResourceRequest,
                                           final boolean callV1ForUnsupported,
                                           @Nonnull final Set<Resource> prsV2UnsupportedResourceSet)
        throws BoltException, InterruptedException, ExecutionException, TimeoutException, ContentException {

        Preconditions.checkNotNull(prsV2ResourceRequest, "prsV2ResourceRequest");
        Preconditions.checkNotNull(prsV2UnsupportedResourceSet, "prsV2UnsupportedResourceSet");

        final PlaybackResourcesResponseListener responseListener = prsV2ResourceRequest.getResponseListener();

        // The parallel path runs only when the V1 fallback is enabled and some resource is
        // unsupported. With an empty set, V2 alone covers the request and no executor is created.
        if (callV1ForUnsupported && !prsV2UnsupportedResourceSet.isEmpty()) {
            // Two threads, one per service call, so V1 and V2 run at the same time. The executor
            // is created per call and shut down in the finally block below.
            final ScheduledExecutorService executors =
                ScheduledExecutorBuilder.newBuilderFor(this)
                                        .withFixedThreadPoolSize(2)
                                        .withThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                                        .build();
            final Future<Response<PlaybackResourcesV2Wrapper>> responseV2Future =
                executors.submit(new GetV2PlaybackResources(prsV2ResourceRequest));
            final Future<Response<PlaybackResourcesWrapper>> responseV1Future =
                executors.submit(new GetV1PlaybackResources(prsV2ResourceRequest, prsV2UnsupportedResourceSet));
            Response<PlaybackResourcesV2Wrapper> responseV2;

            try {
                try {
                    // V2 is required. A timeout, interruption or execution failure is logged and
                    // rethrown, and the V1 result is discarded; shutdownNow in the finally block
                    // interrupts V1 if it is still running.
                    responseV2 =
                        responseV2Future.get(mPlaybackResourcesV2Config.getPRSV2ExecutorTimeoutMilliseconds(), TimeUnit.MILLISECONDS);
                } catch (final InterruptedException | ExecutionException | TimeoutException e) {
                    PlayerDLog.exceptionf(e, "Fail to get playback resources from PRSv2");
                    throw e;
                }

                // A response can carry an exception instead of throwing. The listener is told
                // about the failure before the exception is rethrown to the caller.
                if (responseV2.hasException()) {
                    PlayerDLog.exceptionf(responseV2.getException(), "Fail to get playback resources from PRSv2");
                    if (responseListener != null) {
                        // The listener gets a request newly built from the same provider and
                        // input, not the instance that was executed.
                        final Request<PlaybackResourcesV2Wrapper> boltRequest =
                            mRequestProviderV2.buildRequest(prsV2ResourceRequest);
                        responseListener.onHTTPFailure(boltRequest,
                                                       responseV2.getException(),
                                                       responseV2.getDownloadStatistics());
                    }
                    throw responseV2.getException();
                }
                // Only the V2 outcome reaches the listener; V1 success or failure is only logged.
                if (responseListener != null) {
                    final Request<PlaybackResourcesV2Wrapper> boltRequest =
                        mRequestProviderV2.buildRequest(prsV2ResourceRequest);
                    responseListener.onHTTPSuccess(boltRequest, responseV2, responseV2.getDownloadStatistics());
                }

                final Response<PlaybackResourcesWrapper> responseV1;
                try {
                    // V1 is waited on only after V2 succeeded, so its timeout window starts then,
                    // while the call has been running since submission. If V2 took 800 ms and the
                    // V1 timeout is 500 ms, V1 gets about 1300 ms in total.
                    responseV1 =
                        responseV1Future.get(mPlaybackResourcesV2Config.getPRSV1ExecutorTimeoutMilliseconds(), TimeUnit.MILLISECONDS);
                } catch (final InterruptedException | ExecutionException | TimeoutException e) {
                    // V1 is best effort: any failure to get it returns the V2 value alone rather
                    // than failing the call.
                    PlayerDLog.exceptionf(e, "Fail to get playback resources from PRSv1, returning raw PRSv2 response");
                    return responseV2.getValue();
                }

                if (responseV1.hasException()) {
                    PlayerDLog.exceptionf(responseV1.getException(),
                                          "Fail to get playback resources from PRSv1, returning raw PRSv2 response");
                    return responseV2.getValue();
                } else {
                    PlayerDLog.logf("Combining PRSv2 response with PRSv1 response");
                    // The result is the V2 value updated with the V1 value for the unsupported
                    // resources.
                    return responseV2.getValue().update(responseV1.getValue());
                }
            } finally {
                // Runs on every exit, including rethrown failures, so no cancel mark or running
                // entry outlives this call.
                mCancelledRequests.remove(prsV2ResourceRequest);
                mRunningRequests.remove(prsV2ResourceRequest);
                mRunningV1Requests.remove(prsV2ResourceRequest);
                executors.shutdownNow();
            }
        } else {
            // Single-service path: the V2 call runs on the caller's thread with no executor
            // timeout, and its running entry and cancel mark are removed once the call returns or
            // throws.
            final GetV2PlaybackResources getV2Request = new GetV2PlaybackResources(prsV2ResourceRequest);
            final Response<PlaybackResourcesV2Wrapper> responseV2;
            try {
                responseV2 = getV2Request.call();
            } finally {
                mRunningRequests.remove(prsV2ResourceRequest);
                mCancelledRequests.remove(prsV2ResourceRequest);
            }

            if (responseV2.hasException()) {
                PlayerDLog.exceptionf(responseV2.getException(), "Fail to get playback resources from PRSv2");
                if (responseListener != null) {
                    final Request<PlaybackResourcesV2Wrapper> boltRequest =
                        mRequestProviderV2.buildRequest(prsV2ResourceRequest);
                    responseListener.onHTTPFailure(boltRequest,
                                                   responseV2.getException(),
                                                   responseV2.getDownloadStatistics());
                }
                throw responseV2.getException();
            }
            if (responseListener != null) {
                final Request<PlaybackResourcesV2Wrapper> boltRequest =
                    mRequestProviderV2.buildRequest(prsV2ResourceRequest);
                responseListener.onHTTPSuccess(boltRequest, responseV2, responseV2.getDownloadStatistics());
            }
            return responseV2.getValue();
        }
    }

    /**
     * The input is marked, so a callable for it that has not started yet throws before executing,
     * and the Bolt requests registered for it (V2 and, on the parallel path, V1) are cancelled now.
     * A get in progress removes the mark when it finishes; otherwise the next get for the input is
     * the one cancelled. Lookup relies on equality of the resource request.
     */
    public void cancelRequest(@Nonnull final PRSV2ResourceRequest prsV2ResourceRequest) {
        Preconditions.checkNotNull(prsV2ResourceRequest, "prsV2ResourceRequest");
        // Marked before the lookups, so a get that is still registered when looked up removes the
        // mark after this.
        mCancelledRequests.add(prsV2ResourceRequest);
        final Request boltRequest = mRunningRequests.get(prsV2ResourceRequest);
        final Request boltRequestV1 = mRunningV1Requests.get(prsV2ResourceRequest);
        if (boltRequest != null) {
            PlayerDLog.warnf("Cancelling PRSv2 request: %s", boltRequest.toString());
            boltRequest.cancel();
        }
        if (boltRequestV1 != null) {
            boltRequestV1.cancel();
        }
    }

    /**
     * Executes one PRS V2 call for the given request, honouring a cancel mark set before it
     * started.
     */
    private final class GetV2PlaybackResources implements Callable<Response<PlaybackResourcesV2Wrapper>> {
        private final PRSV2ResourceRequest mResourceRequest;

        private GetV2PlaybackResources(@Nonnull final PRSV2ResourceRequest resourceRequest) {
            this.mResourceRequest = Preconditions.checkNotNull(resourceRequest, "prsV2ResourceRequest");
        }

        @Override
        public Response<PlaybackResourcesV2Wrapper> call() throws ContentException, BoltException {
            final Request<PlaybackResourcesV2Wrapper> boltRequest =
                mRequestProviderV2.buildRequest(mResourceRequest);
            // QA call logging happens only in a debug configuration with automation traffic
            // enabled.
            if (Framework.isDebugConfigurationEnabled()
                    && mPlaybackResourcesV2Config.isPRSTrafficFromAutomationTests()) {
                PRSLogger.INSTANCE.onPRSv2Call();
            }

            // The mark is left for get to remove, so on the parallel path the V1 call sees it too.
            if (mCancelledRequests.contains(mResourceRequest)) {
                PlayerDLog.warnf("Request for %s, %s has been marked to cancel. Do not execute and throw instead",
                                 mResourceRequest.getTitleId(), mResourceRequest.getVideoMaterialType());
                // Early cancellation is reported as a BoltException wrapping CancelledException,
                // the same type the client uses for other request failures.
                throw new BoltException(BoltException.Component.RESPONSE_HANDLER, boltRequest.getUrl(),
                                        new CancelledException("Request Cancelled before execution"));
            }

            // Registered before executing so a cancelRequest arriving during executeSync finds and
            // cancels this request.
            mRunningRequests.put(mResourceRequest, boltRequest);
            return mServiceClient.executeSync(boltRequest);
        }
    }

    /**
     * Executes one PRS V1 call asking only for the resources V2 does not support.
     */
    private final class GetV1PlaybackResources implements Callable<Response<PlaybackResourcesWrapper>> {
        private final PRSV2ResourceRequest mResourceRequest;
        private final Set<Resource> mDesiredResourceSet;

        private GetV1PlaybackResources(@Nonnull final PRSV2ResourceRequest resourceRequest,
                                       @Nonnull final Set<Resource> desiredResourceSet) {
            this.mResourceRequest = Preconditions.checkNotNull(resourceRequest, "prsV2ResourceRequest");
            this.mDesiredResourceSet = Preconditions.checkNotNull(desiredResourceSet, "prsV2UnsupportedResourceSet");
        }

        @Override
        public Response<PlaybackResourcesWrapper> call() throws BoltException {
            // Streaming maps to Streaming and any other consumption type to Download; a validation
            // request uses ImmediateConsumption, otherwise CacheResources. No additional params
            // are sent.
            final Request<PlaybackResourcesWrapper> boltRequest =
                    mRequestProviderV1.buildRequest(mResourceRequest.getTitleId(),
                                                    mResourceRequest.getVideoMaterialType(),
                                                    mResourceRequest.getConsumptionType() ==
                                                            ConsumptionType.Streaming ?
                                                            com.amazon.atvplaybackdevice.types.ConsumptionType.Streaming :
                                                            com.amazon.atvplaybackdevice.types.ConsumptionType.Download,
                                                    mResourceRequest.isForValidation() ?
                                                            ResourceUsage.ImmediateConsumption :
                                                            ResourceUsage.CacheResources,
                                                    mDesiredResourceSet,
                                                    NoAdditionalParams.instance(),
                                                    mResourceRequest.getSessionContext());

            if (mCancelledRequests.contains(mResourceRequest)) {
                PlayerDLog.warnf("Request for %s, %s has been marked to cancel. Do not execute and throw instead",
                                 mResourceRequest.getTitleId(), mResourceRequest.getVideoMaterialType());
                throw new BoltException(BoltException.Component.RESPONSE_HANDLER, boltRequest.getUrl(),
                                        new CancelledException("Request Cancelled before execution"));
            }

            mRunningV1Requests.put(mResourceRequest, boltRequest);
            return mServiceClient.executeSync(boltRequest);
        }
    }
}
