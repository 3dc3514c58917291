package com.amazon.avod.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.amazon.avod.config.FrameworkDebugConfig;
import com.amazon.avod.core.Framework;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.BoltHttpClient;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A service client for interacting with backend services using the Bolt HTTP library.
 *
 * It should be initialized right after {@link Framework} or at the highest point in the
 * component's object graph so that all dependencies are allowed to cleanly initialize
 */
public class ServiceClient implements ServiceClientInterface {

    /**
     * Returns the singleton instance of this client.
     */
    public static ServiceClient getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Resets the singleton instance, <b>testing only</b>.
     */
    public static void resetInstance() {
        // MetricsDebugger is reset too, because initialize() configures it alongside this client.
        SingletonHolder.sInstance = new ServiceClient();
        MetricsDebugger.resetInstance();
    }

    /**
     * Replace the singleton instance. Used during dependency injection and <b>testing only</b>.
     */
    public static void setInstance(@Nonnull final ServiceClient serviceClient) {
        Preconditions.checkNotNull(serviceClient, "serviceClient");
        SingletonHolder.sInstance = serviceClient;
    }

    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    private Supplier<BoltHttpClient> mHttpClient;

    /**
     * Initialize our backing service client to respond and delegate to the Bolt framework. This initialization is
     * unguarded and resetting the instance concurrently with initialize() will result in unknown behavior.
     *
     * @param context android context
     */
    @Override
    public void initialize(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        // The latch stays incomplete until complete() at the end, so isInitialized() reports true
        // only after the supplier and metrics debugger are set up.
        mInitializationLatch.start(120, TimeUnit.SECONDS);

        // The Bolt client is built lazily, on the first request's thread, and at most once per
        // instance; memoize also makes concurrent first calls share one client.
        mHttpClient = Suppliers.memoize(() -> {
            final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "CreateBoltHttpClient");

            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // WifiManager is fetched through the application context, as Android expects for this
            // service; ConnectivityManager uses the given context.
            final WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // The proxy choice is made once, when the client is built; later Wi-Fi changes do not
            // affect this client.
            final boolean isilawNetwork = ServiceClient.isConnectedToIlawNetwork(wm);

            final BoltConfig config = BoltConfig.builder()
                    .setThreadingModel(new ProfiledThreadingModel())
                    .setLoggingLevel(BoltConfig.LoggingLevel.STANDARD)
                    .setLogTag("AmazonVideo.http")
                    .setConnectivityManager(cm)
                    .setWifiManager(wm)
                    .setProxy(isilawNetwork ? createILAWHttpProxy() : null)
                    .build();

            final BoltHttpClient httpClient = new BoltHttpClient(config);
            Profiler.endTrace(traceKey);
            return httpClient;
        });

        // setup the metrics debugger as well
        final boolean metricsDebuggerEnabled = FrameworkDebugConfig.getInstance().isNetworkCallDebuggingEnabled() ||
                FrameworkDebugConfig.getInstance().isNetworkDebugOverlayEnabled();
        // The debugger is enabled when either network call debugging or the overlay is on.
        MetricsDebugger.getInstance().initialize(metricsDebuggerEnabled);

        mInitializationLatch.complete();
    }

    private static boolean isConnectedToIlawNetwork(@Nonnull final WifiManager wifiManager) {
        // Outside debug configuration this always returns false, so the proxy is never used.
        if (!Framework.isDebugConfigurationEnabled()) {
            return false;
        }
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android reports a UTF-8 SSID wrapped in double quotes, so the literal includes them;
        // case is ignored and a null WifiInfo means no match.
        return wifiInfo != null && wifiInfo.getSSID().equalsIgnoreCase("\"ilaw\"");
    }

    @Nonnull
    private Proxy createILAWHttpProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("lab-proxy.example", 3128));
    }

    /**
     * Returns true if the service client has been initialized and it is ready for use. All code written for this class
     * should assume the client is initialized until proven otherwise, and you should throw an error at the top of
     * methods that need to be initialized.
     */
    @Override
    public boolean isInitialized() {
        return mInitializationLatch.isInitialized();
    }

    /**
     * Waits until initialization is completed before returning.
     */
    public void waitOnInitialized() {
        // Blocks until complete() runs and ignores interrupts while waiting.
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Request Execution Delegate methods
    //-----------------------------------------------------------------------------------------------------------------

    // This implementation delegates to the backing Bolt implementation
    @Override
    public <T> void execute(@Nonnull final Request<T> request) {
        // initialize() must run first: mHttpClient stays null until then, so a request made before
        // initialization fails with a NullPointerException.
        mHttpClient.get().execute(request);
    }

    @Override
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> asyncRequestBuilder) {
        mHttpClient.get().execute(asyncRequestBuilder);
    }

    @Override
    public <T> void execute(@Nonnull final Request<T> request,
                            @Nullable final Response.Callback<T> callback) {
        mHttpClient.get().execute(request, callback);
    }

    @Override
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> asyncRequestBuilder,
                            @Nullable final Response.Callback<T> callback) {
        mHttpClient.get().execute(asyncRequestBuilder, callback);
    }

    @Override
    public <T> void execute(@Nonnull final Request<T> request,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Handler handler) {
        mHttpClient.get().execute(request, callback, handler);
    }

    @Override
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> asyncRequestBuilder,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Handler handler) {
        mHttpClient.get().execute(asyncRequestBuilder, callback, handler);
    }

    @Override
    public <T> void execute(@Nonnull final Request<T> request,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Executor executor) {
        mHttpClient.get().execute(request, callback, executor);
    }

    @Override
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> asyncRequestBuilder,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Executor executor) {
        mHttpClient.get().execute(asyncRequestBuilder, callback, executor);
    }

    @Override
    public <T> Response<T> executeSync(final Request<T> request) {
        return mHttpClient.get().executeSync(request);
    }

    @Override
    public <T> Response<T> executeSync(final Request.AsyncBuilder<T> asyncRequestBuilder) {
        return mHttpClient.get().executeSync(asyncRequestBuilder);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------

    ServiceClient() {}

    //-----------------------------------------------------------------------------------------------------------------
    // Private helpers
    //-----------------------------------------------------------------------------------------------------------------

    private static class SingletonHolder {
        /**
         * volatile so that a client swapped in by setInstance or resetInstance is visible to other
         * threads; the holder defers the first instance until getInstance is called.
         */
        private static volatile ServiceClient sInstance = new ServiceClient();
    }
}
