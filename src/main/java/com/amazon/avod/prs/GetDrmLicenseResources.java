/*
 * Fetches one DRM license response synchronously through the service client, using a request
 * provider to build the Bolt request from a license input. get and cancelRequest share two
 * concurrent collections keyed by the request key that the built Bolt request reports: the
 * requests now executing, and the keys cancelled before they ran. A cancel that finds a running
 * request cancels it at once; otherwise it leaves a mark that makes the next get for that key
 * throw without executing. A configured error override may replace each response; the response
 * listener is then told of success or failure, and the value is returned or the exception thrown.
 */
package com.amazon.avod.prs;

import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.Request;
import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetDrmLicenseResources call the PRSV2 DRM service and fetches the license for playback resources.
 */
public class GetDrmLicenseResources {

    private final GetDrmLicenseResourcesRequestProvider mRequestProvider;
    private final ServiceClient mServiceClient;
    private final PlaybackResourcesV2Config mPRSv2Config;
    /**
     * Bolt request now executing for each request key, so cancelRequest can cancel it in flight;
     * get puts the entry just before executeSync and removes it right after.
     */
    private final Map<String, Request> mRunningRequestMap;
    /**
     * Keys cancelled while no request for them was running; get consumes a mark by throwing
     * instead of executing. Both collections are reached from get callers and from cancelRequest
     * callers, hence the concurrent backing maps.
     */
    private final java.util.Set<String> mCancelledRequests;

    GetDrmLicenseResources(@Nonnull final GetDrmLicenseResourcesRequestProvider requestProvider) {
        this(requestProvider, ServiceClient.getInstance(), PlaybackResourcesV2Config.getInstance());
    }

    GetDrmLicenseResources(@Nonnull final GetDrmLicenseResourcesRequestProvider requestProvider,
                           @Nonnull final ServiceClient serviceClient,
                           @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        mRequestProvider = Preconditions.checkNotNull(requestProvider, "getDrmLicenseResourcesRequestProvider");
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        mPRSv2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
        mRunningRequestMap = new ConcurrentHashMap<>();
        mCancelledRequests = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    /**
     * Get the playback resources for the specified title id, video material type, consumption type, and resource usage.
     *
     * @param prsv2ResourceRequest the specifications of the playback resources to get
     * @return playback resources
     * @throws BoltException if request fails
     */
    @Nonnull
    public PlaybackResourcesV2Wrapper get(@Nonnull final PrsV2DrmLicenseRequest prsv2ResourceRequest)
        throws BoltException {

        Preconditions.checkNotNull(prsv2ResourceRequest, "prsv2ResourceRequest");

        final Request<PlaybackResourcesV2Wrapper> playbackResourcesV2Request =
            mRequestProvider.buildRequest(prsv2ResourceRequest);

        // The key, not the input object, identifies the request, so cancelRequest must build a
        // request with an equal key from its own input for the lookup to match.
        final String requestKey = playbackResourcesV2Request.getRequestKey();
        if (mCancelledRequests.contains(requestKey)) {
            // The mark is consumed here, so each cancel refuses only one get; a later get for the
            // same key executes normally.
            mCancelledRequests.remove(requestKey);
            PlayerDLog.warnf("License Request for %s has been marked to cancel. Do not execute and throw instead",
                    prsv2ResourceRequest.getTitleId());
            throw new BoltException(BoltException.Component.RESPONSE_HANDLER, playbackResourcesV2Request.getUrl(),
                    new CancelledException("Request Cancelled before execution"));
        }

        mRunningRequestMap.put(requestKey, playbackResourcesV2Request);

        final com.amazon.bolthttp.Response<PlaybackResourcesV2Wrapper> playbackResourcesV2Response =
            mServiceClient.executeSync(playbackResourcesV2Request);

        mRunningRequestMap.remove(requestKey);
        // Clears a mark that a cancelRequest arriving after the running entry was removed may have
        // added, so that mark does not refuse the next get for this key.
        mCancelledRequests.remove(requestKey);

        final PlaybackResourcesResponseListener playbackResourcesResponseListener =
            prsv2ResourceRequest.getResponseListener();

        // The override is applied before the listener is called, so the listener and the caller
        // both see the overridden response.
        final com.amazon.bolthttp.Response<PlaybackResourcesV2Wrapper> testingResponse =
            testingOverride(playbackResourcesV2Response, playbackResourcesV2Request);

        if (testingResponse.hasException()) {
            if (playbackResourcesResponseListener != null) {
                playbackResourcesResponseListener.onHTTPFailure(playbackResourcesV2Request,
                        testingResponse.getException(), testingResponse.getDownloadStatistics());
            }
            throw testingResponse.getException();
        }
        if (playbackResourcesResponseListener != null) {
            playbackResourcesResponseListener.onHTTPSuccess(playbackResourcesV2Request,
                    testingResponse, testingResponse.getDownloadStatistics());
        }
        return testingResponse.getValue();
    }

    public void cancelRequest(@Nonnull final PrsV2DrmLicenseRequest prsv2DrmLicenseRequest) {
        Preconditions.checkNotNull(prsv2DrmLicenseRequest, "prsv2DrmLicenseRequest");

        final Request<PlaybackResourcesV2Wrapper> playbackResourcesV2Request =
            mRequestProvider.buildRequest(prsv2DrmLicenseRequest);

        final String requestKey = playbackResourcesV2Request.getRequestKey();

        // A running request is cancelled in place and leaves no mark; the mark is set only when
        // nothing is registered under the key.
        final Request request = mRunningRequestMap.get(requestKey);
        if (request != null) {
            PlayerDLog.warnf("Cancelling license request for: %s", prsv2DrmLicenseRequest.getTitleId());
            request.cancel();
        } else {
            mCancelledRequests.add(requestKey);
        }
    }

    @Nonnull
    private com.amazon.bolthttp.Response<PlaybackResourcesV2Wrapper> testingOverride(
            @Nonnull final com.amazon.bolthttp.Response<PlaybackResourcesV2Wrapper> response,
            @Nonnull final Request<PlaybackResourcesV2Wrapper> request) {

        // The real response is replaced only when the override flag is on and the configured file
        // exists. The file must be JSON with a string message and an integer httpCode; for
        // example, message "denied" with httpCode 403 gives a failed response whose
        // HttpStatusCodeException carries 403, with the whole file text as body and the real
        // response's download statistics.
        if (mPRSv2Config != null && mPRSv2Config.isDRMResponseOverrideEnabledForError()) {
            final File file = new File(mPRSv2Config.getDRMResponseOverrideFilepathForError());
            if (file.exists()) {
                try {
                    final String jsonString = Files.asCharSource(file, StandardCharsets.UTF_8).read();
                    final JSONObject json = new JSONObject(jsonString);

                    return com.amazon.bolthttp.Response.create(request,
                            new BoltException(BoltException.Component.RESPONSE_HANDLER, new URL("https://playback.example"),
                                    new HttpStatusCodeException(
                                            json.getString("message"),
                                            json.getInt("httpCode"),
                                            jsonString,
                                            null)), response.getDownloadStatistics());

                } catch (final IOException | JSONException exception) {
                    // A read or parse failure is only logged, and the real response is returned
                    // unchanged.
                    PlayerDLog.logf("Override DRMResponseForError failed: %s, JsonParseException exception: %s",
                            file.getAbsolutePath(),
                            exception);
                }
            }
        }

        return response;
    }
}
