// Stand-in for the 2.x com.datadog.android.trace.AndroidTracer (only 3.x is served by Maven Central).
// Built tracers are OpenTracing tracers that record nothing (no-op).
package com.datadog.android.trace;

import io.opentracing.Scope;
import io.opentracing.ScopeManager;
import io.opentracing.Span;
import io.opentracing.SpanContext;
import io.opentracing.Tracer;
import io.opentracing.noop.NoopTracerFactory;
import io.opentracing.propagation.Format;

public final class AndroidTracer implements Tracer {
    private final Tracer delegate = NoopTracerFactory.create();

    private AndroidTracer() {
    }

    @Override
    public ScopeManager scopeManager() { return delegate.scopeManager(); }

    @Override
    public Span activeSpan() { return delegate.activeSpan(); }

    @Override
    public Scope activateSpan(Span span) { return delegate.activateSpan(span); }

    @Override
    public SpanBuilder buildSpan(String operationName) { return delegate.buildSpan(operationName); }

    @Override
    public <C> void inject(SpanContext spanContext, Format<C> format, C carrier) { delegate.inject(spanContext, format, carrier); }

    @Override
    public <C> SpanContext extract(Format<C> format, C carrier) { return delegate.extract(format, carrier); }

    @Override
    public void close() { delegate.close(); }

    public static final class Builder {
        public AndroidTracer build() {
            return new AndroidTracer();
        }
    }
}
