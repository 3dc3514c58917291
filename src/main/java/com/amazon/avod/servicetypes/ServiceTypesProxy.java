/*
 * Forwards trace begin/end calls and exception reports to a delegate that is installed once,
 * through a single lazily created instance. Until initialize succeeds, every forwarding method
 * does nothing and the beginTrace variants return null, so callers never have to check readiness.
 * initialize runs under the instance lock and checks a flag. A second call throws
 * IllegalStateException, and a null delegate throws NullPointerException.
 */
package com.amazon.avod.servicetypes;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class provides access to a more complete Service Types implementation w/o the
 * caller scoping to that implementation (generally event trace functions).
 * <p/>
 * NOTE: Until a delegate is initialized, the caller will still succeed but event
 * traces will not occur.
 */
public class ServiceTypesProxy {

    public interface ServiceTypesProxyDelegate {
        Object beginTrace(@Nullable String name);

        Object beginTrace(@Nullable String name, @Nullable Object parentTrace);

        Object beginTrace(@Nullable String name, @Nullable Object data, @Nullable Object parentTrace);

        void endTrace(@Nullable Object context);

        void exception(@Nonnull final Throwable t, @Nullable String message, @Nullable Object... args);
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization guarantees it is created only once.
     */
    static class SingletonHolder {
        static final ServiceTypesProxy INSTANCE = new ServiceTypesProxy();
    }

    /**
     * Assigned before the flag is set, so a thread that reads the flag as true also sees this
     * delegate.
     */
    private ServiceTypesProxyDelegate mServiceTypesProxyDelegate;
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    /**
     * Package-private, so code outside the package must go through getInstance.
     */
    ServiceTypesProxy() { }

    @Nonnull
    public static ServiceTypesProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initialize(@Nonnull final ServiceTypesProxyDelegate serviceTypesProxyDelegate) {
        synchronized (this) {
            // The check sits inside the lock so two concurrent calls cannot both pass it.
            Preconditions.checkState(!mIsInitialized.get(),
                    "Initialization of %s cannot be invoked more than once", getClass().getSimpleName());
            mServiceTypesProxyDelegate = Preconditions.checkNotNull(serviceTypesProxyDelegate, "serviceTypesProxyDelegate");
            // Set last: the forwarding methods read only this flag, so it must flip after the
            // delegate is stored.
            mIsInitialized.set(true);
        }
    }

    @Nullable
    public Object beginTrace(@Nullable final String name) {
        if (!mIsInitialized.get()) {
            return null;
        }
        return mServiceTypesProxyDelegate.beginTrace(name);
    }

    @Nullable
    public Object beginTrace(@Nullable final String name, @Nullable final Object parentTrace) {
        if (!mIsInitialized.get()) {
            return null;
        }
        return mServiceTypesProxyDelegate.beginTrace(name, parentTrace);
    }

    @Nullable
    public Object beginTrace(@Nullable final String name, @Nullable final Object data, @Nullable final Object parentTrace) {
        if (!mIsInitialized.get()) {
            return null;
        }
        return mServiceTypesProxyDelegate.beginTrace(name, data, parentTrace);
    }

    public void endTrace(@Nullable final Object context) {
        if (!mIsInitialized.get()) {
            return;
        }
        mServiceTypesProxyDelegate.endTrace(context);
    }

    public void exception(@Nonnull final Throwable t, @Nullable final String message, @Nullable final Object... args) {
        if (!mIsInitialized.get()) {
            return;
        }
        // args is passed on as the same array rather than being spread again.
        mServiceTypesProxyDelegate.exception(t, message, args);
    }

}
