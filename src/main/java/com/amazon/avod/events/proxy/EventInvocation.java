/*
 * Captures one reflective method call, with its argument array, so it can be replayed on any
 * number of listeners. invoke either runs the call at once or wraps it in a Runnable for a
 * Handler, and both paths end in invokeNow. Failures are logged there and never rethrown, so one
 * failing listener cannot break the caller.
 */
package com.amazon.avod.events.proxy;

import android.os.Handler;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One call of a listener interface method, captured with its arguments so that it can be
 * replayed on each listener: directly, or posted to a {@link Handler}'s thread.
 */
public class EventInvocation {
    private final Method mMethod;
    private final Object[] mArgs;

    public EventInvocation(@Nonnull final Method method, @Nullable final Object[] args) {
        mMethod = Preconditions.checkNotNull(method, "method");
        // The array is stored as given, not copied, and a posted call reads it when it runs; null
        // is allowed and reflection treats it as no arguments.
        mArgs = args;
    }

    /**
     * Calls the captured method on the listener: on the calling thread without a handler, else
     * posted to the handler. An exception thrown by the listener is logged.
     */
    public void invoke(@Nonnull final Object listener, @Nullable final Handler handler) {
        Preconditions.checkNotNull(listener, "listener");
        if (handler == null) {
            invokeNow(listener);
        } else {
            // With a handler the call runs later on the handler's thread, so invoke returns before
            // the listener has seen the event.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invokeNow(listener);
                }
            });
        }
    }

    private void invokeNow(@Nonnull final Object listener) {
        try {
            mMethod.invoke(listener, mArgs);
        } catch (final IllegalAccessException e) {
            DLog.exceptionf(e, "Unable to call %s on %s", mMethod.getName(), listener);
        } catch (final InvocationTargetException e) {
            // The listener's own exception is logged when present, not the reflection wrapper
            // around it.
            DLog.exceptionf(e.getCause() != null ? e.getCause() : e, "Listener %s failed in %s", listener, mMethod.getName());
        }
    }
}
