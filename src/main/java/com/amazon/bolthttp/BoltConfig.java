package com.amazon.bolthttp;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.amazon.bolthttp.internal.AndroidLogEmitter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.net.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates everything that might want to be configured on the {@link BoltHttpClient} instance.  This class is
 * expected to be used as an immutable instance and is thus Builder-pattern based.
 */
public final class BoltConfig 
{
    /**
     * Controls the level of logging that will output.
     */
    public enum LoggingLevel
    {
        /**
         * The level values rise with verbosity and match the declaration order, so ordinal() and
         * level agree (SILENT is 0, VERBOSE is 3).
         */
        SILENT(0),
        MINIMAL(1), // minimal logging; for extremely severe errors
        STANDARD(2), // default level
        VERBOSE(3); // maximum logging level
        
        /**
         * Integer value for the logging level (somewhat arbitrary).
         */
        public final int level;
        
        private LoggingLevel(final int level)
        {
            this.level = level;
        }
    }
    
    /**
     * Every field is copied from the builder once, at build time. Later calls on the same Builder
     * do not change a config that is already built, but the referenced objects, such as strategies
     * and the emitter, are shared.
     */
    private final ThreadingModel mThreadingModel;
    private final LoggingLevel mLoggingLevel;
    private final String mLogTag;
    private final ConnectivityManager mConnectivityManager;
    private final RequestStrategy mRequestStrategy;
    private final NetworkStrategy mNetworkStrategy;
    private final WifiManager mWifiManager;
    private final LogEmitter mLogEmitter;
    private final Proxy mProxy;
    
    // Optional overrides of the default HTTP connection pool settings.
    private final boolean mUseCustomConnectionPool;
    /**
     * These fields keep their defaults (5 idle connections, 5 minutes) even when no custom pool
     * was requested. Check useCustomConnectionPool() before relying on them.
     */
    private final int mMaxIdleConnections;
    private final long mKeepAliveDurationMs;
    
    /**
     * Builder for the {@link BoltConfig} instance to be passed to the {@link BoltHttpClient} constructor.
     * @return builder
     */
    public static Builder builder() 
    {
        return new Builder();
    }
    
    /**
     * Internal constructor, expected to be called by the {@link Builder} only. 
     * @param builder
     */
    private BoltConfig(final Builder builder) 
    {
        // No validation happens here. The setters and build() have already enforced the non-null
        // and non-negative rules.
        mThreadingModel = builder.mThreadingModel;
        mLoggingLevel = builder.mLoggingLevel;
        mLogTag = builder.mLogTag;
        mConnectivityManager = builder.mConnectivityManager;
        mRequestStrategy = builder.mRequestStrategy;
        mNetworkStrategy = builder.mNetworkStrategy;
        mWifiManager = builder.mWifiManager;
        mLogEmitter = builder.mLogEmitter;
        mProxy = builder.mProxy;
        
        // This flag is true if either pool setter succeeded, even when the value passed equals the
        // default.
        mUseCustomConnectionPool = builder.mUseCustomConnectionPool;
        mMaxIdleConnections = builder.mMaxIdleConnections;
        mKeepAliveDurationMs = builder.mKeepAliveDurationMs;
    }

    /**
     * @return desired {@link ThreadingModel} to use - never null
     */
    @Nonnull
    public ThreadingModel getThreadingModel() 
    {
        return mThreadingModel;
    }
    
    /**
     * @return desired {@link LoggingLevel} to use - never null
     */
    @Nonnull
    public LoggingLevel getLoggingLevel()
    {
        return mLoggingLevel;
    }
    
    /**
     * Returns the prefix to use for all log entries.  This should be something short that identifies the code using
     * this instance of {@link BoltHttpClient} so it can be disambiguated from other similar logs on the device
     * (likely there will be many other instances of {@link BoltHttpClient}).
     * @return prefix to use for all log entries - never {@code null}
     */
    @Nonnull
    public String getLogTag()
    {
        return mLogTag;
    }
    
    /**
     * @return {@link LogEmitter} instance to use - never {@code null}
     */
    @Nonnull
    public LogEmitter getLogEmitter()
    {
        return mLogEmitter;
    }
    
    /**
     * @return {@link RequestStrategy} instance to use - never {@code null}
     */
    @Nonnull
    public RequestStrategy getRequestStrategy()
    {
        return mRequestStrategy;
    }
    
    /**
     * @return {@link NetworkStrategy} instance to use - never {@code null}
     */
    @Nonnull
    public NetworkStrategy getNetworkStrategy()
    {
        return mNetworkStrategy;
    }
    
    /**
     * If not null, {@link ConnectivityManager} to use to query about current network connectivity with regards
     * to determining if the {@link BoltHttpClient} >could< make a request on the device's network.
     * @return {@link ConnectivityManager} to use - might be {@code null}
     */
    @Nullable
    public ConnectivityManager getConnectivityManager()
    {
        return mConnectivityManager;
    }
    
    /**
     * If not null, the {@link WifiManager} instance that can be used to control the WiFi radio on the device.
     * @return {@link WifiManager} instance to use - might be {@code null}
     */
    @Nullable
    public WifiManager getWifiManager()
    {
        return mWifiManager;
    }
    
    /**
     * If not null, the {@link Proxy} to use for HTTP traffic.
     * @return {@link Proxy} to use for requests - might be {@code null}
     */
    @Nullable
    public Proxy getProxy()
    {
        return mProxy;
    }
    
    /**
     * Returns true if we should use a custom HTTP connection pool instead of using the OkHttp default, false otherwise.
     * This is set once {@linkplain Builder#setMaxIdleConnections(int)} or
     * {@linkplain Builder#setKeepAliveDurationMillis(long)} have been called. 
     * @return {@code true} if Bolt should use a custom connection pool, {@code false} otherwise
     */
    public boolean useCustomConnectionPool()
    {
        return mUseCustomConnectionPool;
    }
    
    /**
     * @return maximum number of idle connections in the pool
     */
    public int getMaxIdleConnections()
    {
        return mMaxIdleConnections;
    }
    
    /**
     * @return the keep-alive duration for HTTP connections in the connection pool
     */
    public long getKeepAliveDurationMillis()
    {
        return mKeepAliveDurationMs;
    }
    
    /**
     * Builder for {@link BoltConfig}. 
     */
    public static class Builder 
    {
        /**
         * This field has no default, so build() fails until setThreadingModel() has been called.
         */
        private ThreadingModel mThreadingModel;
        private LoggingLevel mLoggingLevel = LoggingLevel.STANDARD;
        private String mLogTag = "BoltHttp";
        /**
         * Each Builder creates its own emitter and default strategies up front, even if they are
         * overridden later.
         */
        private LogEmitter mLogEmitter = new AndroidLogEmitter();
        private RequestStrategy mRequestStrategy = RequestStrategy.builder().build();
        private NetworkStrategy mNetworkStrategy = NetworkStrategy.builder().build();
        /**
         * These three stay null unless set, and the getters allow null.
         */
        private ConnectivityManager mConnectivityManager;
        private WifiManager mWifiManager;
        private Proxy mProxy;
        /**
         * Setting one pool value turns on the custom pool and leaves the other value at its
         * default. For example, setMaxIdleConnections(2) alone gives a custom pool with 2 idle
         * connections and a 300000 ms keep-alive.
         */
        private boolean mUseCustomConnectionPool = false;
        private int mMaxIdleConnections = 5;
        /**
         * TimeUnit.MINUTES.toMillis(5) is 5 * 60 * 1000 = 300000 ms.
         */
        private long mKeepAliveDurationMs = TimeUnit.MINUTES.toMillis(5); // 5 minutes
        
        /**
         * Internal constructor.
         */
        private Builder() { }
        
        /**
         * (<b>Required</b>): Sets the desired {@link ThreadingModel} to use.
         * @param threadingModel desired {@link ThreadingModel} to use - cannot be {@code null}
         * @return this instance
         */
        public Builder setThreadingModel(@Nonnull final ThreadingModel threadingModel)
        {
            // A null fails at once with NullPointerException, and the earlier value is kept.
            mThreadingModel = Preconditions.checkNotNull(threadingModel, "threadingModel");
            return this;
        }
        
        /**
         * Sets the desired log level.  The default is {@link LoggingLevel#STANDARD}.
         * @param loggingLevel desired level of logging the caller cares about
         * @return this instance
         */
        public Builder setLoggingLevel(@Nonnull final LoggingLevel loggingLevel)
        {
            mLoggingLevel = Preconditions.checkNotNull(loggingLevel, "loggingLevel");
            return this;
        }
        
        /**
         * Sets the tag prefix to use for all log entries.  This should be something short that identifies the code
         * using this instance of {@link BoltHttpClient} so it can be disambiguated from other similar operations
         * on the device (likely there will be many other instances of {@link BoltHttpClient}).
         * <p>The default value is <i>BoltHttp</i>
         * @param logTag desired prefix for all logs - cannot be {@code null} or an empty {@link String}
         * @return this instance
         */
        public Builder setLogTag(@Nonnull final String logTag)
        {
            // A null or empty tag throws IllegalArgumentException, and the previous tag is kept.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(logTag), "logTag");
            mLogTag = logTag;
            return this;
        }
        
        /**
         * Overrides the default {@link LogEmitter} instance to be used.
         * @param logEmitter alternate {@link LogEmitter} instance
         * @return this instance
         */
        public Builder setLogEmitter(@Nonnull final LogEmitter logEmitter)
        {
            mLogEmitter = Preconditions.checkNotNull(logEmitter, "logEmitter");
            return this;
        }
        
        /**
         * Overrides the default request policy for a request.
         * @param requestStrategy custom policy
         * @return this instance
         */
        public Builder setRequestStrategy(@Nonnull final RequestStrategy requestStrategy)
        {
            mRequestStrategy = Preconditions.checkNotNull(requestStrategy, "strategy");
            return this;
        }
        
        /**
         * Overrides the default network policy for a request.
         * @param networkStrategy custom policy.
         * @return this instance.
         */
        public Builder setNetworkStrategy(@Nonnull final NetworkStrategy networkStrategy)
        {
            mNetworkStrategy = Preconditions.checkNotNull(networkStrategy, "strategy");
            return this;
        }
        
        /**
         * Sets the {@link ConnectivityManager} instance used to query the device's network connectivity status.
         * @param connectivityManager {@link ConnectivityManager} instance
         * @return this instance
         */
        public Builder setConnectivityManager(@Nullable final ConnectivityManager connectivityManager)
        {
            // Null is accepted. Passing null clears a manager set earlier.
            mConnectivityManager = connectivityManager;
            return this;
        }
        
        /**
         * Sets the {@link WifiManager} instance to provide direct control over the WiFi radio on the device.
         * @param wifiManager
         * @return this instance
         */
        public Builder setWifiManager(@Nullable final WifiManager wifiManager)
        {
            mWifiManager = wifiManager;
            return this;
        }
        
        /**
         * Overrides the {@link Proxy} to use for each HTTP request.
         * @param proxy valid HTTP {@link Proxy}
         * @return this instance
         */
        public Builder setProxy(@Nullable final Proxy proxy)
        {
            // Null is accepted and clears any earlier proxy.
            mProxy = proxy;
            return this;
        }

        /**
         * Set the maximum number of idle connections to keep in the connection pool used by Bolt. The default is 5. 
         * Calling this method makes Bolt use a custom pool.
         * @param numberOfIdleConnections the maximum number of idle pooled HTTP connections - must be non-negative
         * @return this instance
         */
        public Builder setMaxIdleConnections(@Nonnegative final int numberOfIdleConnections)
        {
            // Only negative values are rejected, so zero is allowed. On rejection, neither the
            // flag nor the value changes.
            if (numberOfIdleConnections < 0)
            {
                throw new IllegalStateException(String.format(Locale.US, "maxIdleConnections (%d) < 0",
                        numberOfIdleConnections));
            }

            // The flag is set only after validation passes, so a rejected call does not switch to
            // a custom pool.
            mUseCustomConnectionPool = true;
            mMaxIdleConnections = numberOfIdleConnections;
            return this;
        }

        /**
         * Set the keep-alive duration of HTTP connections in the connection pool used by Bolt.  The default
         * keep-alive duration is 5 minutes.
         * Calling this method makes Bolt use a custom pool.
         * @param keepAliveDurationMs keep alive duration value in millis - must be non-negative
         * @return this instance
         */
        public Builder setKeepAliveDurationMillis(@Nonnegative final long keepAliveDurationMs)
        {
            // Only negative values are rejected, so zero is allowed. On rejection, neither the
            // flag nor the value changes.
            if (keepAliveDurationMs < 0)
            {
                throw new IllegalStateException(String.format(Locale.US, "keepAliveDurationMs (%d) < 0",
                        keepAliveDurationMs));
            }

            // The flag is set only after validation passes, so a rejected call does not switch to
            // a custom pool.
            mUseCustomConnectionPool = true;
            mKeepAliveDurationMs = keepAliveDurationMs;
            return this;
        }
        
        
        /**
         * @return {@link BoltConfig} using the builder's set values
         */
        @Nonnull
        public BoltConfig build()
        {
            // The threading model is the only value build() checks. Every other field either has a
            // default or may be null.
            Preconditions.checkNotNull(mThreadingModel, "setThreadingModel() never called");
            final BoltConfig boltConfig = new BoltConfig(this);
            return boltConfig;
        }
    }
}
