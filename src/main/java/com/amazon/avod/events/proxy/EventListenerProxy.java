package com.amazon.avod.events.proxy;

import android.os.Handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * This InvocationHandler wraps a list of event listeners by intercepting all
 * events ({@link #invoke(Object, Method, Object[])}) and forwarding them to
 * each of the listeners.
 * <p>
 * Once the interface is invoked on the object, it is pushed onto the given queue,
 * where it will be held until the queue is "ready" for the interface method
 * to be invoked on its set of listeners.
 *
 * @param <T>
 *            The listener type.
 */
public class EventListenerProxy<T> implements InvocationHandler {

    /**
     * A proxy must not return null for a primitive return type, because unboxing it fails. Each
     * primitive type gets a fixed default instead; void and object types fall through to null.
     */
    static final Map<Class<?>, Object> mPrimitiveReturnValues;

    /** Pre-defines return values to use for primitive interface methods. */
    static {
        mPrimitiveReturnValues = new HashMap<>();
        mPrimitiveReturnValues.put(boolean.class, false);
        mPrimitiveReturnValues.put(long.class, 0L);
        mPrimitiveReturnValues.put(int.class, 0);
        mPrimitiveReturnValues.put(short.class, (short) 0);
        mPrimitiveReturnValues.put(byte.class, (byte) 0);
        mPrimitiveReturnValues.put(char.class, '0');
        mPrimitiveReturnValues.put(double.class, 0d);
        mPrimitiveReturnValues.put(float.class, 0f);
    }

    private final EventListenerList<T> mListenerList;

    private final Handler mHandler;

    private final ConditionalRunnableQueue mConditionalQueue;

    /**
     * Creates a new proxy without a {@link Handler} for dispatching.
     */
    public EventListenerProxy() {
        // With no Handler, null is passed to every EventInvocation.
        this(null);
    }

    /**
     * Creates a new proxy using the given {@link Handler} for dispatching and the
     * default implementations of an {@link EventListenerList} and {@link ConditionalRunnableQueue}
     *
     * @param handler The Handler to use for dispatching
     */
    public EventListenerProxy(@Nullable final Handler handler) {
        this(handler, new ConditionalRunnableQueue());
    }

    /**
     * Creates an EventListenerProxy which does no events dispatching until
     * {@link #startDispatchingEvents()} is called.
     *
     * Optionally pass in a {@link Handler} which you'd like to use to dispatch the events through a
     * {@link EventInvocation} object.  For instance, in the case of the UI Proxy, all interface event
     * notifications will occur on the UI thread.
     *
     * @param handler An optional Handler which you'd like to pass to the EventInvocation.  Can be null.
     * @param conditionalQueue The queue holding events until dispatching starts
     */
    EventListenerProxy(@Nullable final Handler handler, final ConditionalRunnableQueue conditionalQueue) {
        // Each proxy owns its listener list. The queue is injected, which lets the package-private
        // constructor supply a different one.
        mListenerList = new EventListenerList<>();
        mHandler = handler;
        mConditionalQueue = conditionalQueue;
    }

    /**
     * Static call for adding listeners to a given event interface proxy.  Will
     * be a no-op for any invalid proxy.
     */
    public static <T> void addListener(final T proxy, final T listener) {
        // Proxy.getInvocationHandler throws IllegalArgumentException for an object that is not a
        // proxy. Only proxies whose handler is of another type are silently ignored.
        final InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        if (handler instanceof EventListenerProxy) {
            ((EventListenerProxy<T>) handler).addListener(listener);
        }
    }

    /**
     * Allows clients to remove their listeners from the proxy
     */
    public static <T> void removeListener(final T proxy, final T listener) {
        final InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        if (handler instanceof EventListenerProxy) {
            ((EventListenerProxy<T>) handler).removeListener(listener);
        }
    }

    /**
     * Allows clients to remove all listeners from the proxy
     */
    public static <T> void clearListeners(final T proxy) {
        final InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        if (handler instanceof EventListenerProxy) {
            ((EventListenerProxy<T>) handler).clearListeners();
        }
    }

    /**
     * Starts dispatching events for each of the given proxies.
     */
    public static <T> void startDispatchingEvents(final T... proxies) {
        // Each proxy is started independently. Proxies with another handler type are skipped.
        for (final T proxy : proxies) {
            final InvocationHandler handler = Proxy.getInvocationHandler(proxy);
            if (handler instanceof EventListenerProxy) {
                ((EventListenerProxy<T>) handler).startDispatchingEvents();
            }
        }
    }

    /** Add an event listener to this proxy. */
    public void addListener(final T listener) {
        mListenerList.add(listener);
    }

    /** Remove an event listener from this proxy. */
    public void removeListener(final T listener) {
        mListenerList.remove(listener);
    }

    public void clearListeners() {
        mListenerList.clear();
    }

    /**
     * Sets that it is ok to begin processing the queue.  For the
     * default implementation of the ConditionalRunnableQueue, it is simply
     * now ok to start processing the actions.
     */
    public void startDispatchingEvents() {
        // Calls made before this are held in order. After it, each call is forwarded immediately
        // on the calling thread, and the queue is never destroyed.
        mConditionalQueue.setConditionMet();
    }

    /**
     * Handles the {@link InvocationHandler} callback by queueing the action, which is
     * forwarded to all listeners once the queue allows it.
     *
     * {@inheritDoc}
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        // The method and arguments are captured now. The listener set is read only when the action
        // runs, so listeners added before dispatching starts still receive queued events.
        final EventInvocation action = new EventInvocation(method, args);

        mConditionalQueue.addAction(new Runnable() {

            @Override
            public void run() {
                // Runs on the thread that calls startDispatchingEvents for the backlog, otherwise
                // on the thread calling the proxy method. EventInvocation decides how the handler
                // is used.
                mListenerList.invokeOnEach(action, mHandler);
            }
        });

        // Return a primitive is it's a primitive return method
        final Class<?> returnType = method.getReturnType();
        final Map<Class<?>, Object> primitiveReturnValues = mPrimitiveReturnValues;
        // Listener return values are never used. A boolean method always yields false, even if
        // every listener returns true. equals, hashCode and toString are not special-cased here,
        // so they are queued like events and get these defaults too.
        if (primitiveReturnValues.containsKey(returnType)) {
            return primitiveReturnValues.get(returnType);
        } else {
            // else just returning null for something that isn't explicitly handled above
            return null;
        }
    }
}
