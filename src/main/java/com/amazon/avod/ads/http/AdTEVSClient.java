/*
 * Fetches live ad-tracking data for a tracking URL and returns it as a LiveAdTracking object.
 * getLiveAdTracking logs the call and delegates to doGetTrackingEvents, which splits the URL into
 * endpoint, path and query, and adds platform, decorator and optional play-head parameters.
 * request then builds the GET, runs it through the ServiceClient and unwraps the response, while
 * ResponseParser turns the JSON body into the result type. The decorator can be swapped at any
 * time and is read fresh on each request. Each failure is logged and rethrown unchanged.
 */
package com.amazon.avod.ads.http;

import com.amazon.avod.ads.api.Duration;
import com.amazon.avod.ads.api.TEVSClientDecorator;
import com.amazon.avod.ads.api.livetracking.LiveAdTracking;
import com.amazon.avod.ads.config.AdsConfig;
import com.amazon.avod.http.Parser;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.util.DLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Headers;

public class AdTEVSClient {

    /**
     * Value of the platform query parameter, sent on every request; the constants below are the
     * query parameter names added in doGetTrackingEvents.
     */
    private static final String ANDROID = "android";

    private static final String GPAID = "advertisingId";
    private static final String HAS_OPTED_OUT = "optOut";
    private static final String PLATFORM = "platform";
    private static final String CONSUMPTION_ID = "consumptionId";
    /**
     * Added only when mIsPlayHeadAwareTEVSRequestEnabled is set, with
     * playHeadPosition.getTotalSeconds() passed through String.valueOf as its value.
     */
    private static final String PLAY_HEAD_POSITION = "aws.playheadPositionInSeconds";

    private final ServiceClient mServiceClient;

    private final ResponseParser<LiveAdTracking> mResponseParser;

    /**
     * Not final: decorateTEVSRequest can replace or clear it, and doGetTrackingEvents reads the
     * current value, so a change affects the next tracking call.
     */
    private TEVSClientDecorator mTEVSClientDecorator;

    private final Set<String> mSupportedLiveAdTrackingEvents;

    /**
     * Fixed at construction; when false no play-head parameter is sent, although callers must
     * still pass a position.
     */
    private final boolean mIsPlayHeadAwareTEVSRequestEnabled;

    public AdTEVSClient(@Nonnull final ServiceClient serviceClient,
                        @Nullable final TEVSClientDecorator tevsClientDecorator,
                        final boolean isPlayHeadAwareTEVSRequestEnabled) {
        // Fails fast on a null client because every request is executed through it.
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        // A single parser instance is shared by all requests from this client, since it keeps only
        // the target class.
        mResponseParser = new ResponseParser<>(LiveAdTracking.class);
        mTEVSClientDecorator = tevsClientDecorator;
        // Read once from the AdsConfig singleton, so this instance keeps the set it saw at
        // construction.
        mSupportedLiveAdTrackingEvents = AdsConfig.getInstance().getLiveSupportedAdTrackingEvents();
        mIsPlayHeadAwareTEVSRequestEnabled = isPlayHeadAwareTEVSRequestEnabled;
    }

    public void decorateTEVSRequest(@Nullable final TEVSClientDecorator tevsClientDecorator) {
        mTEVSClientDecorator = tevsClientDecorator;
    }

    /**
     * Send a tracking request to TEVS.
     *
     * @param trackingUrl Url of the event to send to the server
     * @return LiveAdTracking info
     * @throws BoltException           in case of exceptional http response
     * @throws RequestBuildException   in case of exception building request
     * @throws MalformedURLException   in case the tracking url is malformed
     */
    @Nullable
    private LiveAdTracking doGetTrackingEvents(final String trackingUrl,
                                               @Nonnull final Duration playHeadPosition) throws BoltException, RequestBuildException, MalformedURLException {
        // A malformed URL throws here, before any parameter map is built or any request is made.
        final URL trackingURL = new URL(trackingUrl);
        final Map<String, String> urlParamMap = new HashMap<>();

        urlParamMap.put(PLATFORM, ANDROID);

        // With no decorator, only the platform and possibly the play-head parameters are sent.
        if (mTEVSClientDecorator != null) {
            urlParamMap.put(GPAID, String.valueOf(mTEVSClientDecorator.getAdvertisingId()));
            urlParamMap.put(HAS_OPTED_OUT, String.valueOf(mTEVSClientDecorator.getUserOptOutSetting()));
            urlParamMap.put(CONSUMPTION_ID, String.valueOf(mTEVSClientDecorator.getConsumptionId()));
            DLog.devf("adid = %s, UserOptOut = %b, consumptionId = %s", mTEVSClientDecorator.getAdvertisingId(), mTEVSClientDecorator.getUserOptOutSetting(), mTEVSClientDecorator.getConsumptionId());
        }

        if (mIsPlayHeadAwareTEVSRequestEnabled) {
            urlParamMap.put(PLAY_HEAD_POSITION, String.valueOf(playHeadPosition.getTotalSeconds()));
        }

        final PlaybackHttpRequestBuilder<LiveAdTracking> requestBuilder =
                PlaybackHttpRequestBuilder.newBuilder()
                        .setOverriddenEndpoint(trackingURL.getProtocol() + "://" + trackingURL.getHost())
                        .setUrlPath(trackingURL.getPath())
                        .setUrlParamString(trackingURL.getQuery())
                        .setUrlParamMap(urlParamMap)
                        .suppressAtvUrlParams()
                        .setHttpMethod(Request.HttpMethod.GET)
                        .setAuthentication(null) // No authentication necessary
                        .setResponseParser(mResponseParser);

        return request(requestBuilder);
    }

    /**
     * Send a tracking request to TEVS.
     *
     * @param trackingUrl Url of the event to send to the server
     * @return LiveAdTracking info
     * @throws BoltException           in case of exceptional http response
     * @throws RequestBuildException   in case of exception building request
     * @throws MalformedURLException   in case the tracking url is malformed
     */
    @Nullable
    public LiveAdTracking getLiveAdTracking(final String trackingUrl,
                                            @Nonnull final Duration playHeadPosition) throws RequestBuildException, MalformedURLException, BoltException {
        // Each catch logs with a cause-specific label and rethrows the same instance, so callers
        // still see the original exception type.
        try {
            DLog.devf("AdTEVSClient.getAdTracking(url = %s)", trackingUrl);
            return doGetTrackingEvents(trackingUrl, playHeadPosition);
        } catch (final RequestBuildException requestBuildException) {
            DLog.exceptionf(requestBuildException, "Invalid Request");
            throw requestBuildException;
        } catch (final MalformedURLException malformedURLException) {
            DLog.exceptionf(malformedURLException, "Malformed Url");
            throw malformedURLException;
        } catch (final BoltException boltException) {
            DLog.exceptionf(boltException, "Server response exception");
            throw boltException;
        }
    }

    /**
     * Builds the request, executes it with mServiceClient.executeSync and unwraps the result. A
     * response that carries an exception has that exception thrown; otherwise its value is
     * returned, and that value may be null.
     */
    @Nullable
    private <T> T request(final PlaybackHttpRequestBuilder<T> requestBuilder)
            throws BoltException, RequestBuildException {
        try {
            final Request<T> tevsRequest = requestBuilder.build();
            DLog.devf("AdTEVSClient.request: TEVSRequest=%s", tevsRequest.getUrl().toString());

            final Response<T> response = mServiceClient.executeSync(tevsRequest);
            if (response.hasException()) {
                DLog.exceptionf(response.getException(), "Response Exception");
                throw response.getException();
            } else {
                return response.getValue();
            }
        } catch (final RequestBuildException requestBuilderException) {
            DLog.exceptionf(requestBuilderException, "Request Builder Exception");
            throw requestBuilderException;
        }
    }

    /**
     * parse logs the whole body decoded as UTF-8, then maps the JSON bytes onto the class given at
     * construction with the shared JacksonCache.OBJECT_MAPPER. Malformed JSON makes readValue
     * throw.
     */
    public static class ResponseParser<T> implements Parser<T> {

        private final Class<T> mTClass;

        public ResponseParser(@Nonnull final Class<T> tClass) {
            mTClass = Preconditions.checkNotNull(tClass);
        }

        @Override
        @Nonnull
        public T parse(@Nonnull final Request<T> request,
                       @Nonnull final Headers headers,
                       @Nonnull final byte[] body) throws Exception {
            DLog.devf("AdTEVSClient.parse: TEVS response: %s", new String(body, StandardCharsets.UTF_8));
            return JacksonCache.OBJECT_MAPPER.readValue(body, mTClass);
        }
    }

}
