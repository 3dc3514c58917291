/*
 * Checks that updateCacheTitle replaces the cuepoint playlist held in an existing cache record's
 * audio/video URLs. The persistence proxy returns a single record built with an "old-manifest"
 * playlist. The manager is built around it, mostly from nulls and proxies. After an update with
 * "new-manifest", the same record object must report the new encoded manifest.
 */
package com.amazon.avod.media.contentcache.internal;

import static org.junit.Assert.assertEquals;

import amazon.android.config.ConfigRegistry;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atv.cuepoint.CuepointPlaylistMetadata;
import com.amazon.atv.cuepoint.ManifestFormat;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.CuepointPlaylistTransformer;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.contentcache.internal.executor.DownloadExecutor;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.google.common.base.Optional;
import com.google.common.base.Ticker;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrioritizingVideoCacheManagerTest {

    @Test
    public void updateCacheTitleStoresTheNewCuepointPlaylistInTheRecord() {
        // Resetting before initializing gives this test a fresh registry, whatever an earlier test
        // in the same JVM stored.
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The same spec builds the record and is later passed to updateCacheTitle.
        final VideoSpecification spec = VideoSpecification.newBuilder().setUrl("https://example.com/title")
                .setTitleId("title-0001").setAudioFormat(AudioFormat.STEREO).setMediaQuality(MediaQuality.HIGH).build();
        // The record starts with an empty map and gets its audio/video URLs next.
        final WritableCacheRecord record = new WritableCacheRecord(spec, Collections.emptyMap());
        record.setAudioVideoUrls(new AudioVideoUrlsBuilder()
                .setContentUrls(ImmutableList.of(new ContentUrl("https://example.com/manifest", "session")))
                .setAudioTrackMetadataList(ImmutableList.of())
                .setCompositePlaybackSettings(new CompositePlaybackSettings())
                .setCuepointPlaylistInfo(CuepointPlaylistTransformer.transform(cuepointPlaylist("old-manifest"))).build());
        // getRecordsIgnoringStartTime answers with a list holding just this record; every other
        // persistence method gets a default.
        final CachedContentPersistence persistence = standIn(CachedContentPersistence.class,
                "getRecordsIgnoringStartTime", Collections.singletonList(record));
        // An empty method name matches no Java method, so every call on these proxies gets a
        // default value.
        final ScheduledExecutorService executor = standIn(ScheduledExecutorService.class, "", null);
        final BaseDrmSystem drmSystem = standIn(BaseDrmSystem.class, "", null);
        // The live cache, the download executor and the manager share one executor proxy, and the
        // executor and manager share one DRM proxy.
        final LiveCache liveCache = new LiveCache(CacheConfig.INSTANCE, executor);
        final PrioritizingVideoCacheManager manager = new PrioritizingVideoCacheManager(
                new DownloadExecutor(drmSystem, null, null, "test", null, null, new RendererSchemeController(), liveCache),
                persistence, CacheConfig.INSTANCE, JitterCacheConfig.INSTANCE, null, AuxiliaryCardsConfig.getInstance(),
                null, null, null, null, executor, null, null, null, Ticker.systemTicker(), liveCache,
                SmoothStreamingPlaybackConfig.INSTANCE, false, 0, false, RuntimeEnvironment.getApplication(),
                PlaybackPmetMetricReporter.getInstance(), drmSystem);

        manager.updateCacheTitle(spec, cuepointPlaylist("new-manifest"));

        // Passes only if the manager changed the very record object that the persistence proxy
        // returned.
        assertEquals("new-manifest", record.getAudioVideoUrls().getCuepointPlaylistInfo().getEncodedManifest());
    }

    private static Optional<CuepointPlaylist> cuepointPlaylist(final String encodedManifest) {
        // The builder's fields are set directly: empty metadata, the given manifest and the
        // VMAP/VAST format.
        final CuepointPlaylist.Builder builder = new CuepointPlaylist.Builder();
        builder.additionalMetadata = new CuepointPlaylistMetadata.Builder().build();
        builder.encodedManifest = encodedManifest;
        builder.format = ManifestFormat.VMAP_VAST;
        return Optional.of(builder.build());
    }

    /** An interface stand-in whose named method returns the given value; others give null, false or 0. */
    @SuppressWarnings("unchecked")
    private static <T> T standIn(final Class<T> type, final String methodName, final Object value) {
        // The named method returns the given value. Otherwise boolean, int and long returns get
        // false, 0 and 0L, because a proxy returning null for a primitive return throws a
        // NullPointerException. Any other return type, primitive or not, gets null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals(methodName)) {
                return value;
            }
            final Class<?> returnType = method.getReturnType();
            if (returnType == boolean.class) {
                return false;
            }
            // The (Object) casts keep the conditional from being numeric. Without them, 0 would be
            // widened to a Long and a null result would be unboxed, throwing a
            // NullPointerException.
            return returnType == int.class ? (Object) 0 : returnType == long.class ? (Object) 0L : null;
        });
    }
}
