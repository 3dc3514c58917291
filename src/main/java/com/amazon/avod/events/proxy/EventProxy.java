package com.amazon.avod.events.proxy;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Hold a proxied target and the relevant {@link EventProxyInvocationHandler} which handles
 * synchronizing and distribution of events to the proxy's target
 */
public class EventProxy<T> {
    /**
     * This is the generated proxy instance, not the client's listener, and it is what getProxy()
     * returns.
     */
    private final T mTarget;
    private final EventProxyInvocationHandler<T> mEventProxy;

    EventProxy(@Nonnull final T target,
               @Nonnull final EventProxyInvocationHandler<T> eventProxy) {
        mTarget = Preconditions.checkNotNull(target, "target");
        mEventProxy = Preconditions.checkNotNull(eventProxy, "eventProxy");
    }

    /**
     * For a proxy try and set the object that the methods should be applied to
     * on the proxied object
     */
    public void setProxyTarget(@Nonnull final T proxyTarget) {
        // The target is read when each queued call runs, so a target set before dispatching starts
        // also receives calls made earlier.
        mEventProxy.setProxyTarget(proxyTarget);
    }

    /** Signal that events can be dispatched accordingly */
    public void startDispatchingEvents() {
        mEventProxy.startDispatchingEvents();
    }

    /**
     * Signal that all dispatching should stop as the holding object will no longer be valid
     * Should not be restarted after this point
     */
    public void stopDispatchingEvents() {
        // Irreversible: queued calls are dropped, later calls are ignored, and calls already
        // handed to a Handler or executor do nothing when they run.
        mEventProxy.stopDispatchingEvents();
    }

    /** Get the proxy object through which events are dispatched */
    @Nonnull
    public T getProxy() {
        return mTarget;
    }
}
