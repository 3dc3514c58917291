package com.amazon.avod.events.proxy;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.lang.reflect.Proxy;

import javax.annotation.Nonnull;

/**
 * Creates listener proxies backed by an {@link EventListenerProxy}.
 *
 * Listeners can be added to a proxy, and events sent to the proxy are
 * dispatched to all of its listeners through the given {@link Handler},
 * e.g. on the UI thread.
 */
public class HandlerBasedListenerProxyFactory {

    /** Handler on the main thread to allow operations that should run on this thread to occur. */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates a proxy for this object that will be handled on the UI thread.
     */
    @Nonnull
    public <T> T createUiProxy(@Nonnull final Class<T> clazz) {
        return createProxy(clazz, mMainThreadHandler);
    }

    @Nonnull
    public <T> T createUiProxy(@Nonnull final Class<T> clazz,
                               @Nonnull final T listener) {
        return createProxy(clazz, listener, mMainThreadHandler);
    }

    /**
     * Creates a proxy for the given class with the given listener added, dispatching events through the given handler.
     * Will use the {@link Handler#post(Runnable)} mechanism for event dispatching.
     */
    @Nonnull
    public <T> T createProxy(@Nonnull final Class<T> clazz, @Nonnull final T listener, @Nonnull final Handler handler) {
        // The proxy starts with its queue unmet. Events are held until
        // EventListenerProxy.startDispatchingEvents is called with this proxy.
        T proxy = createProxy(clazz, handler);
        EventListenerProxy.addListener(proxy, listener);
        return proxy;
    }

    /**
     * Creates a proxy for the given class, dispatching events through the given handler.
     * Will use the {@link Handler#post(Runnable)} mechanism for event dispatching.
     */
    public static <T> T createProxy(@Nonnull final Class<T> clazz, @Nonnull final Handler handler) {
        Preconditions.checkNotNull(clazz);
        Preconditions.checkNotNull(handler);

        // java.lang.reflect.Proxy supports interfaces only. Checking first gives an error that
        // names the class.
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("Class must be an interface: " + clazz.getName());
        }

        // The class loader must be able to see clazz. getClassLoader supplies a fallback when
        // clazz has none.
        T proxy = (T) Proxy.newProxyInstance(
                getClassLoader(clazz),
                new Class[]{clazz},
                new EventListenerProxy<>(handler));
        if (!Proxy.isProxyClass(proxy.getClass())) {
            throw new IllegalStateException("Failed to create valid proxy for " + clazz.getName());
        }

        return proxy;
    }

    private static ClassLoader getClassLoader(final Class<?> clazz) {
        // Classes loaded by the bootstrap loader report a null class loader. The fallbacks are the
        // thread's context loader, then the loader of this package.
        ClassLoader classLoader = clazz.getClassLoader();
        if (classLoader == null) {
            classLoader = Thread.currentThread().getContextClassLoader();
            PlayerDLog.warnf("Class %s has null classloader, using context classloader", sanitizeClassName(clazz.getName()));

        }

        if (classLoader == null) {
            classLoader = EventListenerProxy.class.getClassLoader();
            PlayerDLog.warnf("Context classloader also null, using EventListenerProxy classloader for %s", sanitizeClassName(clazz.getName()));
        }

        if (classLoader == null) {
            throw new IllegalStateException("No available classloader for proxy creation");
        }

        return classLoader;
    }

    private static String sanitizeClassName(final String clazzName) {
        if (clazzName == null) {
            return "null";
        }
        // Carriage returns, newlines and tabs are replaced so a class name always stays on a
        // single log line.
        return clazzName.replaceAll("[\r\n\t]", "_");
    }
}
