/*
 * Three tests cover cancelling a combined playback resources request, which either makes a single
 * service call or runs V1 and V2 calls in parallel. After one completed single call, a cancel
 * makes the next get fail with a cancellation and reach no server. Cancelling while both parallel
 * calls hang closes both connections. Cancelling before any call starts keeps every call off the
 * server. Each test resets the config registry and the shared service client so the others start
 * clean.
 */
package com.amazon.avod.prs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.Request;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.common.util.concurrent.Uninterruptibles;

import standin.playersdk.PlayerSdkServer;

@RunWith(RobolectricTestRunner.class)
public class GetCombinedPlaybackResourcesTest {

    @Test
    public void cancelAfterASingleServiceGetCompletedStopsTheNextExecution() throws Exception {
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        // With this flag off, the test expects only the single V2 call per get.
        ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER)
                .setBooleanConfig("playbackResourcesV2_shouldCallPRSV1ForUnsupportedResources", false);
        // The shared client is reset in finally so later tests get a new one.
        ServiceClient.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The local server records each request it receives in calls.
        final PlayerSdkServer server = PlayerSdkServer.start();
        final String url = server.baseUrl() + "/playback/prs/GetVodPlaybackResources";
        // The V1 request provider returns null for every call. The V2 builder targets the local
        // server with a response handler that returns null.
        final GetCombinedPlaybackResources resources = new GetCombinedPlaybackResources(
                ServiceClient.getInstance(), PlaybackResourcesV2Config.getInstance(),
                (GetPlaybackResourcesRequestProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {GetPlaybackResourcesRequestProvider.class}, (proxy, method, args) -> null),
                request -> Request.<PlaybackResourcesV2Wrapper>builder().setUrl(url)
                        .setMethod(Request.HttpMethod.GET).setResponseHandler(response -> null).build());
        final PRSV2ResourceRequest request = new PRSV2ResourceRequest.Builder().titleId("title-0001")
                .videoMaterialType(VideoMaterialType.Feature).consumptionType(ConsumptionType.Streaming)
                .paramsCreator(() -> null).sessionContext(Collections.emptyMap()).build();
        try {
            // This first get completes normally and makes the server's one call.
            resources.get(request);
            // Cancelling after the request completed must still affect later gets of the same
            // request.
            resources.cancelRequest(request);
            try {
                // The repeated get must throw a BoltException caused by a CancelledException
                // instead of calling the server.
                resources.get(request);
                fail("the cancelled request was executed");
            } catch (final BoltException e) {
                assertTrue(e.getCause() instanceof CancelledException);
            }
            // Only the first get reached the server.
            assertEquals(1, server.calls.size());
        } finally {
            server.stop();
            ServiceClient.resetInstance();
        }
    }

    @Test
    public void cancelWhileBothParallelCallsAreInFlightCancelsBoth() throws Exception {
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        ServiceClient.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The get runs on this thread so the test thread can accept its connections while it
        // blocks.
        final ExecutorService caller = Executors.newSingleThreadExecutor();
        // A server that accepts the calls and never answers, so both stay in flight.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // Port 0 gives a free port on loopback; the backlog of 2 fits the V1 and V2
            // connections.
            final String url = "http://127.0.0.1:" + server.getLocalPort();
            // The V1 provider and the V2 builder both point at the silent server, on different
            // paths.
            final GetCombinedPlaybackResources resources = new GetCombinedPlaybackResources(
                    ServiceClient.getInstance(), newDefaultConfig(),
                    (GetPlaybackResourcesRequestProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {GetPlaybackResourcesRequestProvider.class},
                            (proxy, method, args) -> Request.<PlaybackResourcesWrapper>builder().setUrl(url + "/v1")
                                    .setMethod(Request.HttpMethod.GET).setResponseHandler(response -> null).build()),
                    request -> Request.<PlaybackResourcesV2Wrapper>builder().setUrl(url + "/v2")
                            .setMethod(Request.HttpMethod.GET).setResponseHandler(response -> null).build());
            final PRSV2ResourceRequest request = new PRSV2ResourceRequest.Builder().titleId("title-0001")
                    .videoMaterialType(VideoMaterialType.Feature).consumptionType(ConsumptionType.Streaming)
                    .paramsCreator(() -> null).sessionContext(Collections.emptyMap()).build();
            // The future is not kept; the get blocks because the server never answers.
            caller.submit(() -> resources.get(request));
            // Each call registers its request before it connects, so both are registered once both are accepted.
            try (Socket first = server.accept(); Socket second = server.accept()) {
                // Cancels only after both connections are accepted, so both calls are in flight.
                resources.cancelRequest(request);
                // If a connection stays open for 5000 ms, readAllBytes throws a
                // SocketTimeoutException and fails the test.
                first.setSoTimeout(5000);
                second.setSoTimeout(5000);
                // A cancelled call closes its connection; a call left running holds it open past the timeout.
                first.getInputStream().readAllBytes();
                // Reading both sockets to their end requires that each call closed its connection.
                second.getInputStream().readAllBytes();
            }
        } finally {
            // shutdownNow interrupts the caller thread if the get is still blocked.
            caller.shutdownNow();
            ServiceClient.resetInstance();
        }
    }

    @Test
    public void cancelBeforeTheParallelCallsStartStopsBoth() throws Exception {
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        ServiceClient.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The local server records the calls it receives.
        final PlayerSdkServer server = PlayerSdkServer.start();
        final String url = server.baseUrl();
        // The V2 request is built a little later, so the V1 call looks for the cancel mark first.
        final GetCombinedPlaybackResources resources = new GetCombinedPlaybackResources(
                ServiceClient.getInstance(), newDefaultConfig(),
                (GetPlaybackResourcesRequestProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {GetPlaybackResourcesRequestProvider.class},
                        (proxy, method, args) -> Request.<PlaybackResourcesWrapper>builder()
                                .setUrl(url + GetPlaybackResourcesRequestProvider.PATH)
                                .setMethod(Request.HttpMethod.GET).setResponseHandler(response -> null).build()),
                request -> {
                    // sleepUninterruptibly keeps the full 300 ms delay even if the thread is
                    // interrupted.
                    Uninterruptibles.sleepUninterruptibly(300, TimeUnit.MILLISECONDS);
                    return Request.<PlaybackResourcesV2Wrapper>builder().setUrl(url + "/playback/prs/GetVodPlaybackResources")
                            .setMethod(Request.HttpMethod.GET).setResponseHandler(response -> null).build();
                });
        final PRSV2ResourceRequest request = new PRSV2ResourceRequest.Builder().titleId("title-0001")
                .videoMaterialType(VideoMaterialType.Feature).consumptionType(ConsumptionType.Streaming)
                .paramsCreator(() -> null).sessionContext(Collections.emptyMap()).build();
        try {
            // The cancel comes before any get has run.
            resources.cancelRequest(request);
            try {
                // The get must fail without reaching the server.
                resources.get(request);
                fail("the cancelled request was executed");
            } catch (final ExecutionException e) {
                // On this path the CancelledException sits two causes deep under the
                // ExecutionException.
                assertTrue(e.getCause().getCause() instanceof CancelledException);
            }
            // Neither the V1 nor the V2 call reached the server.
            assertEquals(0, server.calls.size());
        } finally {
            server.stop();
            ServiceClient.resetInstance();
        }
    }

    /**
     * A config with its defaults (the parallel V1 and V2 path on) over the registry just set up. The
     * shared instance keeps the registry it was first built with, so it is left to the single-service
     * test, which sets its flag through the registry.
     */
    private static PlaybackResourcesV2Config newDefaultConfig() throws Exception {
        // A new instance reads the registry this test just set up, unlike the shared one.
        final Constructor<PlaybackResourcesV2Config> constructor = PlaybackResourcesV2Config.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
