package com.amazon.avod.media.downloadservice.internal;

import android.content.Context;

import com.amazon.avod.qahooks.PlaybackQASettings;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Factory class for instance of {@link OkHttpClient} instances.  Maintained by a singleton, and initialized via the
 * {@link #initialize(Context)} method.  {@link #getOkHttpClient(boolean)} will not be initialized until
 * {@link #initialize(Context)} completes successfully.
 */
public class OkHttpClientFactory {
    /**
     * Created eagerly. Its clients stay null until initialize runs with OkHttp enabled in the
     * config.
     */
    private static final OkHttpClientFactory INSTANCE = new OkHttpClientFactory();

    private OkHttpClient mClient;
    private OkHttpClient mNoRedirectClient;

    private final InitializationLatch mInitializationLatch;

    // DEPENDENCIES
    private final DownloadServiceConfig mDownloadServiceConfig;

    /**
     * @return the singleton instance.
     */
    public static @Nonnull OkHttpClientFactory getInstance() {
        return INSTANCE;
    }

    private OkHttpClientFactory() {
        mInitializationLatch = new InitializationLatch(this);
        mDownloadServiceConfig = DownloadServiceConfig.INSTANCE;
    }

    /**
     * Method to initialize the {@link OkHttpClient} instances that will be used by Download Service.  It must
     * be explicitly initialized in order to pass along the {@link Context} for Cache.
     *
     * @param context Context to use for the okhttp3 cache.
     */
    public void initialize(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");

        final int waitTimeout = 60;
        // Started before any client is built and completed only after both clients are assigned.
        mInitializationLatch.start(waitTimeout, TimeUnit.SECONDS);

        // When disabled, both clients stay null but the latch still completes, so getOkHttpClient
        // keeps returning null.
        if (mDownloadServiceConfig.isOkHttpForDownloadServiceEnabled()) {
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(mDownloadServiceConfig.getHttpConnectionTimeoutMilliseconds(), TimeUnit.MILLISECONDS);
            builder.readTimeout(mDownloadServiceConfig.getHttpSocketTimeoutMilliseconds(), TimeUnit.MILLISECONDS);

            if (mDownloadServiceConfig.isHttpResponseCacheEnabled()) {
                // Cache setup
                final File cacheDir = new File(context.getCacheDir(), "DownloadServiceHttpResponseCache");
                // The configured size is given in megabytes and converted to bytes for the okhttp3
                // Cache.
                final long cacheSize = DataUnit.MEGABYTES.toBytes(mDownloadServiceConfig.getHttpResponseCacheSizeMB());
                final Cache cache = new Cache(cacheDir, cacheSize);

                builder.cache(cache);
            }

            // The throttling interceptor is only added when playback QA hooks are enabled.
            if (PlaybackQASettings.getInstance().isPlaybackQAHooksEnabled()) {
                builder.addInterceptor(new QAHttpRequestThrottlingInterceptor());
            }

            mClient = builder.build();
            // Built from mClient, so it shares the connection pool, cache, timeouts and
            // interceptors. It differs only in not following redirects.
            mNoRedirectClient = mClient.newBuilder().followRedirects(false).build();
        }

        mInitializationLatch.complete();
    }

    /**
     * Call this method to get a {@link OkHttpClient}.
     *
     * @param httpClientAllowingRedirects To retrieve a client that follows redirects, set to true
     * @return an {@link OkHttpClient} or {@code null} if it has not been initialized.
     */
    public @Nullable OkHttpClient getOkHttpClient(final boolean httpClientAllowingRedirects) {
        // Does not wait on the latch. Before initialize completes, or with OkHttp disabled, either
        // client may be null.
        if (httpClientAllowingRedirects) {
            return mClient;
        }
        return mNoRedirectClient;
    }
}
