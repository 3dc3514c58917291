package com.amazon.avod.experiments;

import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Holds the weblab client proxy and tracks its initialization.
 */
@Deprecated
public class WeblabClientProxyProvider {
    /**
     * Null until initialize. Guarded by mClientProxyLock so that readers on other threads see the
     * proxy once it is set.
     */
    private WeblabClientProxy mClientProxy;
    private final InitializationLatch mInitLatch = new InitializationLatch(this);

    private final Object mClientProxyLock = new Object();

    WeblabClientProxyProvider() { }

    public static WeblabClientProxyProvider getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * This method configures the {@link WeblabClientProxyProvider} with a given weblabClientProxy.
     * Note: Clients should expect to call {@link #waitOnInitializationUninterruptibly()} before trying
     * to use the clientProxy
     */
    public void initialize(final @Nonnull WeblabClientProxy clientProxy) {
        // Starts the latch with a 30 second limit before the proxy is stored.
        mInitLatch.start(30L, TimeUnit.SECONDS);

        synchronized (mClientProxyLock) {
            mClientProxy = Preconditions.checkNotNull(clientProxy, "clientProxy");
        }

        // Completed only after the proxy is stored, so once isInitialized is true, getClientProxy
        // returns the proxy set here.
        mInitLatch.complete();
    }

    /**
     * @return true if this provider has been initialized
     */
    public boolean isInitialized() {
        return mInitLatch.isInitialized();
    }

    /**
     * @return the underlying client proxy for this weblab proxy provider
     */
    public @Nonnull WeblabClientProxy getClientProxy() {
        // Callers check isInitialized first, as MobileWeblab does; before initialize the field is
        // still null.
        synchronized (mClientProxyLock) {
            return mClientProxy;
        }
    }

    /**
     * Waits uninterruptibly for this weblab proxy provider to be initialized
     */
    public void waitOnInitializationUninterruptibly() {
        mInitLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * happen once.
     */
    private static final class Holder {
        static final WeblabClientProxyProvider INSTANCE = new WeblabClientProxyProvider();
    }
}
