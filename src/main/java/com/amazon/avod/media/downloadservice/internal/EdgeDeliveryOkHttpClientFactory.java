/*
 * Holds one process-wide OkHttpClient with 8-second connect and read timeouts, built by initialize
 * only when PlaybackConfig enables token exchange. initialize places the build between the latch's
 * start call, given a 60-second limit, and its complete call. getOkHttpClient returns null before
 * initialize runs or when token exchange is off.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.InitializationLatch;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.OkHttpClient;

/**
 * Singleton producer of a pre-configured OkHttpClient.
 */
public class EdgeDeliveryOkHttpClientFactory {

    private static final long READ_TIMEOUT_MILLIS = 8000;
    private static final long CONNECT_TIMEOUT_MILLIS = 8000;
    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance.
     */
    private static final EdgeDeliveryOkHttpClientFactory INSTANCE = new EdgeDeliveryOkHttpClientFactory();
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    private OkHttpClient mClient;

    @Nonnull
    public static EdgeDeliveryOkHttpClientFactory getInstance() {
        return INSTANCE;
    }

    private EdgeDeliveryOkHttpClientFactory() { }

    public void initialize() {
        mInitializationLatch.start(60, TimeUnit.SECONDS);
        if (PlaybackConfig.getInstance().shouldEnableTokenExchange()) {
            final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            // Only this branch assigns the client, so it stays null when token exchange is
            // disabled.
            mClient = clientBuilder.build();
        }
        mInitializationLatch.complete();
    }

    /**
     * @return An OkHttpClient starting with default configuration, further configured with a custom
     *         connect and read timeout value, or null if token exchange is disabled.
     */
    @Nullable
    public OkHttpClient getOkHttpClient() {
        return mClient;
    }
}
