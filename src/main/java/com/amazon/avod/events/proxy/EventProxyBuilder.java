package com.amazon.avod.events.proxy;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.google.common.reflect.Reflection;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Builds Event Class proxies to allow queueing and dispatching of their events
 * on a Handler or ExecutorService specific thread.
 *
 * <pre>
 *     {@code
 *     private final EventProxy<MyClientListener> mProxy;
 *     private final MyClientListener mListener = new MyClientListenerImpl();
 *
 *                     mProxy = EventProxyBuilder.createUiProxy(MyClientListener.class)
 *                                               .withProxyTarget(mListener)
 *                                               .dispatchImmediately()
 *                                               .build();
 *
 *                     // use of the proxy
 *                     mProxy.getProxy().doSomething();
 *
 *                     ...
 *
 *                     // stop dispatching once the target is no longer valid
 *                     mProxy.stopDispatchingEvents();
 *     }
 * </pre>
 */
public class EventProxyBuilder<T> {
    /**
     * Each constructor sets at most one of mHandler and mExecutorService.
     */
    private final Class<T> mClass;
    private Handler mHandler;
    private ExecutorService mExecutorService;
    private boolean mShouldDispatchImmediately;
    private T mProxyTarget;


    /**
     * With neither a Handler nor an executor, calls run on the thread that triggers dispatching.
     */
    private EventProxyBuilder(@Nonnull final Class<T> clazz) {
        mClass = Preconditions.checkNotNull(clazz, "clazz");
    }

    private EventProxyBuilder(@Nonnull final Class<T> clazz,
                              @Nonnull final ExecutorService executorService) {
        mClass = Preconditions.checkNotNull(clazz, "clazz");
        mExecutorService = Preconditions.checkNotNull(executorService, "executorService");
    }

    private EventProxyBuilder(@Nonnull final Class<T> clazz,
                              @Nonnull final Handler handler) {
        mClass = Preconditions.checkNotNull(clazz, "clazz");
        mHandler = Preconditions.checkNotNull(handler, "handler");
    }

    /**
     * Create a UI proxy which makes all calls on the UI thread,
     * using a {@link Handler} on the main {@link Looper}.
     */
    public static <T> EventProxyBuilder<T> createUiProxy(@Nonnull final Class<T> clazz) {
        // Target methods run on the main thread whatever thread calls the proxy.
        return createWithHandler(
                clazz,
                new Handler(Looper.getMainLooper()));
    }

    /**
     * Create a basic event proxy that will call events on the dispatching thread.
     * Events are still queued until dispatching starts.
     */
    public static <T> EventProxyBuilder<T> create(@Nonnull final Class<T> clazz) {
        return new EventProxyBuilder<>(clazz);
    }

    /**
     * Create a proxy that will call events with the {@link Handler}
     * Queued for dispatching
     *
     * Will use the platform Handler class for thread specific requirements
     */
    public static <T> EventProxyBuilder<T> createWithHandler(@Nonnull final Class<T> clazz,
                                                             @Nonnull final Handler handler) {
        return new EventProxyBuilder<>(clazz, handler);
    }

    /**
     * Create a proxy that will call events with the {@link ExecutorService}
     * Queued for dispatching
     */
    public static <T> EventProxyBuilder<T> createWithExecutor(@Nonnull final Class<T> clazz,
                                                              @Nonnull final ExecutorService executorService) {
        return new EventProxyBuilder<>(clazz, executorService);
    }

    /**
     * Pre-sets the proxy target.  If this is not called, the target has to be set
     * on the built {@link EventProxy} before events are dispatched.
     */
    public EventProxyBuilder<T> withProxyTarget(@Nonnull T proxyTarget) {
        // A null target is rejected at once, not when dispatching starts.
        mProxyTarget = Preconditions.checkNotNull(proxyTarget, "proxyTarget");
        return this;
    }

    /** Immediately start dispatching events */
    public EventProxyBuilder<T> dispatchImmediately() {
        // Defaults to false, in which case every call is held until
        // EventProxy.startDispatchingEvents() is called.
        mShouldDispatchImmediately = true;
        return this;
    }

    /** Return the configured EventProxy for the given class */
    @Nonnull
    public EventProxy<T> build() {
        // Starting requires a target. dispatchImmediately() without withProxyTarget() makes
        // build() throw IllegalStateException.
        final EventProxy<T> eventProxy = createProxy();
        if (mShouldDispatchImmediately) {
            eventProxy.startDispatchingEvents();
        }
        return eventProxy;
    }

    @Nonnull
    private EventProxy<T> createProxy() {
        final EventProxyInvocationHandler.ProxyRunner proxyRunner;
        // The executor is checked first, but the constructors set only one, so exactly one runner
        // kind applies.
        if (mExecutorService != null) {
            proxyRunner = new EventProxyInvocationHandler.ExecutorServiceProxyRunner(mExecutorService);
        } else if (mHandler != null) {
            proxyRunner = new EventProxyInvocationHandler.HandlerProxyRunner(mHandler);
        } else {
            proxyRunner = new EventProxyInvocationHandler.NormalProxyRunner();
        }

        // Create the proxy handler and proxy, then return a holder object
        final EventProxyInvocationHandler<T> eventProxy = new EventProxyInvocationHandler<T>(
                mProxyTarget,
                proxyRunner,
                new ConditionalRunnableQueue());

        // Guava's Reflection.newProxy accepts interfaces only. Every built proxy gets its own
        // ConditionalRunnableQueue, so starting or stopping one proxy never affects another.
        final T target = Reflection.newProxy(mClass, eventProxy);
        return new EventProxy<>(target, eventProxy);
    }
}
