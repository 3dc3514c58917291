/*
 * Checks that preparing a client-side multiview presentation right after a standard one terminates
 * neither, with multiview enabled in server config. The factory builds proxy presentations that
 * record the title id of each one terminated. The cache is built through its declared constructor
 * with direct executors, so both preparations finish on the test thread before the assertion.
 */
package com.amazon.avod.playbackclient.presentation;

import static org.junit.Assert.assertEquals;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerResourcesManager;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataReporter;
import com.google.common.base.Supplier;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LimitedInstancePresentationCacheTest {

    @Test
    public void multiviewPreInitIsJudgedByTheMultiviewLimitAndKeepsTheStandardEntry() throws Exception {
        // Resetting first keeps the multiview flag and the default settings from leaking between
        // tests.
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        // One standard entry allowed (continuous-play pre-init is off), three multiview screens.
        ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER)
                .setBooleanConfig("player_isClientSideMultiviewEnabled", true);
        // Title ids of the presentations whose terminate was called, in call order.
        final List<String> terminated = new ArrayList<>();
        // The player answers null to every call; each presentation hands it out from getPlayer.
        final VideoPlayer player = (VideoPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoPlayer.class}, (proxy, method, args) -> null);
        // The factory ignores storage and options. Each presentation records its spec's title id
        // on terminate and returns null for every other call except getPlayer.
        final VideoPresentationFactory factory = (spec, storage, options) -> (VideoPresentation) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VideoPresentation.class}, (proxy, method, args) -> {
                    if (method.getName().equals("terminate")) {
                        terminated.add(spec.getTitleId());
                    }
                    return method.getName().equals("getPlayer") ? player : null;
                });
        // The constructor is found by its exact parameter types, and setAccessible lets the test
        // call it whatever its access level.
        final Constructor<LimitedInstancePresentationCache> constructor =
                LimitedInstancePresentationCache.class.getDeclaredConstructor(NetworkConnectionManager.class,
                        Supplier.class, ExecutorService.class, ExecutorService.class, UserWatchSessionIdManager.class,
                        MediaSystem.class, PresentationCacheConfig.class, AloysiusReportingExtensions.class,
                        MultiPlayerConfig.class, MultiPlayerResourcesManager.class);
        constructor.setAccessible(true);
        // No custom metadata reporter is supplied for any context.
        final AloysiusReportingExtensions reportingExtensions = new AloysiusReportingExtensions() {
            @Override
            public AloysiusCustomMetadataReporter getAloysiusCustomMetadataReporter(final MediaEventContext context) {
                return null;
            }
        };
        // Direct executors run each cache task on the calling thread.
        final LimitedInstancePresentationCache cache = constructor.newInstance(NetworkConnectionManager.getInstance(),
                (Supplier<VideoPresentationFactory>) () -> factory, MoreExecutors.newDirectExecutorService(),
                MoreExecutors.newDirectExecutorService(), UserWatchSessionIdManager.getInstance(),
                MediaSystem.getInstance(), PresentationCacheConfig.getInstance(),
                reportingExtensions, MultiPlayerConfig.INSTANCE, MultiPlayerResourcesManager.INSTANCE);

        // The standard title takes the one standard entry; the remaining arguments are null.
        cache.preparePresentationAsync(spec("standard-title", MultiviewType.NONE),
                VideoOptions.newDefaultOptions(), null, null, null, null);
        // The multiview title is prepared second, when the standard entry is already taken.
        cache.preparePresentationAsync(spec("multiview-title", MultiviewType.CLIENT_SIDE_MULTIVIEW),
                VideoOptions.newDefaultOptions(), null, null, null, null);

        // An empty list means the standard presentation was not evicted to make room for the
        // multiview one.
        assertEquals(new ArrayList<String>(), terminated);
    }

    /**
     * Builds a stereo, high-quality spec whose URL is derived from the title id.
     */
    private static VideoSpecification spec(final String titleId, final MultiviewType multiviewType) {
        return VideoSpecification.newBuilder().setUrl("https://example.com/" + titleId).setTitleId(titleId)
                .setAudioFormat(AudioFormat.STEREO).setMediaQuality(MediaQuality.HIGH)
                .setMultiviewType(multiviewType).build();
    }
}
