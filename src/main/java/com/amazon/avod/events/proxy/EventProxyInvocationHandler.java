package com.amazon.avod.events.proxy;

import android.os.Handler;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This InvocationHandler differs from the {@link EventListenerProxy} in that
 * rather than calling each of a list of listeners, it calls a single proxy target
 * which is managed by the client. Calls are queued until dispatching starts and
 * are then run through a {@link ProxyRunner}.
 *
 * @param <T> The listener type.
 */

class EventProxyInvocationHandler<T> implements InvocationHandler {
    private static final Method OBJECT_EQUALS;
    private static final Method OBJECT_HASH_CODE;
    private static final Method OBJECT_TO_STRING;

    /**
     * Volatile because the target may be set on a client thread and read by queued runnables on a
     * Handler or executor thread.
     */
    private volatile T mProxyTarget;

    /**
     * Read by InvokeMethod on whatever thread the runner uses, so calls already posted see a later
     * stop.
     */
    private volatile boolean mIsDestroyed;

    private final ProxyRunner mProxyRunner;
    private final ConditionalRunnableQueue mConditionalQueue;


    /** Looks up the {@link Object} methods which are handled by the proxy itself. */
    static {
        // These public Object methods always exist; the catch only satisfies the checked
        // exception.
        try {
            OBJECT_EQUALS = Object.class.getMethod("equals", Object.class);
            OBJECT_HASH_CODE = Object.class.getMethod("hashCode");
            OBJECT_TO_STRING = Object.class.getMethod("toString");
        } catch (final NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    EventProxyInvocationHandler(@Nullable final T proxyTarget,
                                @Nonnull final ProxyRunner proxyRunner,
                                @Nonnull final ConditionalRunnableQueue conditionalQueue) {
        mProxyTarget = proxyTarget;
        mProxyRunner = Preconditions.checkNotNull(proxyRunner, "proxyRunner");
        mConditionalQueue = Preconditions.checkNotNull(conditionalQueue, "queue");
    }

    /**
     * Starts dispatching queued events for a proxy that is associated with
     * a single object.
     */
    public void startDispatchingEvents() {
        // Fails fast here rather than letting every queued call be invoked against a null target.
        Preconditions.checkState(mProxyTarget != null, "Proxy target not set but events set to dispatch");
        mConditionalQueue.setConditionMet();
    }

    public void setProxyTarget(@Nonnull final T proxyTarget) {
        mProxyTarget = Preconditions.checkNotNull(proxyTarget, "proxyTarget");
    }

    /**
     * Sets is destroyed and tears down any data associated with the proxied target
     */
    public void stopDispatchingEvents() {
        // The flag covers runnables already handed to a Handler or executor, which destroy()
        // cannot remove.
        mIsDestroyed = true;
        mConditionalQueue.destroy();
    }


    /**
     * Handles the {@link InvocationHandler} callback. {@link Object} methods are answered
     * directly; all other calls are queued and run on the proxy target once dispatching starts.
     *
     * {@inheritDoc}
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        final Class<?> returnType = method.getReturnType();

        // Object methods are answered directly, never queued. equals is identity on the proxy and
        // hashCode is identity-based, so proxies behave consistently in collections before
        // dispatching starts.
        if (method.equals(OBJECT_EQUALS)) {
            return proxy == args[0];
        } else if (method.equals(OBJECT_HASH_CODE)) {
            return System.identityHashCode(proxy);
        } else if (method.equals(OBJECT_TO_STRING)) {
            return toString();
        }

        // all event interface methods should return void.
        Preconditions.checkState(returnType == void.class, "Return type not void");

        final class RunActionRunnable implements Runnable {
            @Override
            public void run() {
                // mProxyTarget is read when the action runs, not when the call was made. A call
                // made before setProxyTarget still reaches the newly set target.
                final InvokeMethod invokeMethod = new InvokeMethod(method, args, mProxyTarget);
                // The runner decides the thread. With NormalProxyRunner the backlog runs inline
                // while the queue's lock is held.
                mProxyRunner.runForProxy(invokeMethod);
            }
        }

        final Runnable action = new RunActionRunnable();
        mConditionalQueue.addAction(action);
        return null;
    }

    /**
     * Using {@link Method#invoke(Object, Object...)} to execute against the required target object
     */
    private class InvokeMethod implements Runnable {
        private final Method mMethod;
        private final Object[] mArgs;
        private final Object mTarget;

        public InvokeMethod(@Nonnull final Method method,
                            @Nonnull final Object[] args,
                            @Nonnull final Object target) {
            mMethod = method;
            mArgs = args;
            mTarget = target;
        }


        @Override
        public void run() {
            // Checked at execution time, so a call posted before stopDispatchingEvents is skipped
            // if it runs afterwards.
            if (mIsDestroyed) {
                return;
            }

            try {
                // args is null for methods without parameters, which Method.invoke treats as no
                // arguments.
                mMethod.invoke(mTarget, mArgs);
            } catch (final IllegalAccessException | IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (final InvocationTargetException e) {
                // The target's own exception is unwrapped, so it becomes the direct cause of the
                // RuntimeException.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /**
     * Runnables can be processed in different ways (directly, on a Handler or on an ExecutorService).
     * This object allows the EventProxyInvocationHandler to be used in those various ways.
     */
    protected static interface ProxyRunner {
        void runForProxy(@Nonnull Runnable proxyRun);
    }

    protected static class NormalProxyRunner implements ProxyRunner {
        @Override
        public void runForProxy(@Nonnull final Runnable proxyRun) {
            proxyRun.run();
        }
    }

    protected static class HandlerProxyRunner implements ProxyRunner {
        private final Handler mHandler;

        public HandlerProxyRunner(@Nonnull final Handler handler) {
            mHandler = handler;
        }

        @Override
        public void runForProxy(@Nonnull final Runnable proxyRun) {
            mHandler.post(proxyRun);
        }
    }

    protected static class ExecutorServiceProxyRunner implements ProxyRunner {
        private final ExecutorService mExecutorService;

        public ExecutorServiceProxyRunner(@Nonnull final ExecutorService executorService) {
            mExecutorService = executorService;
        }

        @Override
        public void runForProxy(@Nonnull final Runnable proxyRun) {
            mExecutorService.execute(proxyRun);
        }
    }

}
