package com.amazon.avod.threading;

import android.os.HandlerThread;

import com.amazon.avod.perf.Profiler;

/**
 * A {@link HandlerThread} that automatically enables Looper tracing when {@link #start()} is called.
 * 
 * @see Profiler
 */
public class ProfiledHandlerThread extends HandlerThread {
    
    private final Profiler.TraceLevel mTraceLevel;
    
    public ProfiledHandlerThread(final Profiler.TraceLevel traceLevel, final String name) {
        super(name);

        mTraceLevel = traceLevel;
    }
    
    /**
     * If Looper tracing is enabled, enables tracing on this thread.
     * 
     * {@inheritDoc}
     */
    @Override
    public synchronized void start() {
        super.start();

        // getLooper blocks until the new thread has prepared its Looper. The returned tracer is
        // discarded, so service tracking stays off.
        LooperTracer.enableTracing(mTraceLevel, getLooper());
    }
}
