/*
 * Performs a synchronous GetAppStartupConfig request and returns the parsed response. fetch builds
 * the request with a version, the device's default locale and customer and device flags. It sends
 * no authentication and uses critical priority, runs the request on the ServiceClient, and parses
 * the body with the shared streaming parser. A failed response never comes back as a value: its
 * exception is thrown to the caller.
 */
package com.amazon.avod.config.internal;

import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.RequestBuildException;
import com.amazon.avod.http.RequestPriority;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Used to make a network call to GetAppStartupConfig service endpoint.
 */
class PlayerAppStartupConfigFetcher {
    /**
     * Created once and reused by every fetch on this instance; it streams the response body into
     * PlayerAppStartupConfigResponse.
     */
    private final StreamableJsonParser<PlayerAppStartupConfigResponse> mParser = new StreamableJsonParser<>(new PlayerAppStartupConfigResponse.Parser());
    private final ServiceClient mServiceClient;
    private static final String APP_STARTUP_CONFIG_SAVE_FILE = "playerAppStartupConfig";

    /**
     * @param serviceClient The {@link ServiceClient} to use to make the GetAppStartupConfig network call. Must not be <code>null</code>.
     */
    PlayerAppStartupConfigFetcher(@Nonnull final ServiceClient serviceClient) {
        // Null is rejected here, so fetch can use the client without further checks.
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
    }

    /**
     * Uses the shared ServiceClient instance.
     */
    PlayerAppStartupConfigFetcher() {
        this(ServiceClient.getInstance());
    }

    /**
     * Downloads the most recent server config information.
     */
    @Nonnull
    public PlayerAppStartupConfigResponse fetch() throws BoltException, RequestBuildException {
        // Only the current default locale is sent; IETFUtils turns the set into the
        // comma-separated form the query parameter carries.
        final ImmutableSet<Locale> supportedLocales = ImmutableSet.<Locale>builder().add(Locale.getDefault()).build();
        // Sent as query parameters customer=true and device=true alongside version and
        // supportedLocales.
        ImmutableMap<String, String> customerDeviceParams = ImmutableMap.of("customer", "true", "device", "true");
        final Request request = PlaybackHttpRequestBuilder.newBuilder()
                .setUrlPath("/cdp/usage/v3/GetAppStartupConfig")
                .setUrlParamMap(ImmutableMap.<String, String>builder()
                        .put("version", "1")
                        .put("supportedLocales", IETFUtils.toAmazonLocaleStringCommaSeparated(supportedLocales))
                        .putAll(customerDeviceParams)
                        .build())
                .suppressAcceptLanguageHeader()
                .setResponseParser(mParser)
                .setAuthentication(ImmutableMap.of())
                .setRequestPriority(RequestPriority.CRITICAL)
                .build();

        // Blocks the calling thread until the request completes and the body has been parsed.
        final Response<PlayerAppStartupConfigResponse> response = mServiceClient.executeSync(request);

        // Any failure carried in the response is rethrown as a BoltException, so fetch returns
        // only successful results.
        if (response.hasException()) {
            throw response.getException();
        }

        PlayerDLog.logf("Successfully parsed player app startup config.");

        // The value produced by mParser from the response body.
        return response.getValue();
    }

}
