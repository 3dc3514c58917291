package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Generator for a subtype U that delegates to a generator of its supertype T, so a
 * JacksonJsonGenerator<T> can be used where a JacksonJsonGenerator<U> is expected.
 */
public class UpcastGenerator<T, U extends T> implements JacksonJsonGenerator<U> {
    
    /**
     * Accepts U values because U extends T, so no cast is needed when delegating.
     */
    private final JacksonJsonGenerator<T> mDelegateGenerator;
    
    /**
     * Both type parameters are inferred at the call site, so callers never name the upcast types.
     */
    public static <P, Q extends P> UpcastGenerator<P, Q> newGenerator(@Nonnull final JacksonJsonGenerator<P> delegateGenerator) {
        return new UpcastGenerator<P, Q>(delegateGenerator);
    }
    
    private UpcastGenerator(@Nonnull final JacksonJsonGenerator<T> delegateGenerator) {
        mDelegateGenerator = Preconditions.checkNotNull(delegateGenerator, "delegateGenerator");
    }
    
    @Override
    public void generate(U value, JsonGenerator generator) throws IOException {
        mDelegateGenerator.generate(value, generator);
    }
}
