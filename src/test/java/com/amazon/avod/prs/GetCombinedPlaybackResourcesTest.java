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
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.CancelledException;
import com.amazon.bolthttp.Request;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.playersdk.PlayerSdkServer;

@RunWith(RobolectricTestRunner.class)
public class GetCombinedPlaybackResourcesTest {

    @Test
    public void cancelAfterASingleServiceGetCompletedStopsTheNextExecution() throws Exception {
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER)
                .setBooleanConfig("playbackResourcesV2_shouldCallPRSV1ForUnsupportedResources", false);
        ServiceClient.getInstance().initialize(RuntimeEnvironment.getApplication());
        final PlayerSdkServer server = PlayerSdkServer.start();
        final String url = server.baseUrl() + "/playback/prs/GetVodPlaybackResources";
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
            resources.get(request);
            resources.cancelRequest(request);
            try {
                resources.get(request);
                fail("the cancelled request was executed");
            } catch (final BoltException e) {
                assertTrue(e.getCause() instanceof CancelledException);
            }
            assertEquals(1, server.calls.size());
        } finally {
            server.stop();
            ServiceClient.resetInstance();
        }
    }
}
