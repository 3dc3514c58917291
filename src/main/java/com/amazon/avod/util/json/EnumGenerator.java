package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * A JsonGenerator which generates an assumed enumeration which implements
 * {@link NamedEnum}.
 */
public class EnumGenerator<E extends Enum<E> & NamedEnum> implements JacksonJsonGenerator<E> {
    
    /**
     * Initializes a new EnumGenerator.
     * 
     * @param clazz Used to deduce Enum type.
     * @return Initialized EnumGenerator.
     */
    public static <T extends Enum<T> & NamedEnum> EnumGenerator<T>
    newGenerator(@SuppressWarnings("unused") final Class<T> clazz) {
        // clazz only fixes T. The generator holds no state, so any instance behaves like any
        // other.
        return new EnumGenerator<T>();
    }

    private EnumGenerator() { }
    
    @Override
    public void generate(@Nonnull final E value, @Nonnull final JsonGenerator jsonGenerator)
            throws IOException {
        Preconditions.checkNotNull(value, "value");
        Preconditions.checkNotNull(jsonGenerator, "generator");
        
        // Writes getValue(), not the constant's name, because getValue() is what EnumParser
        // matches on.
        SimpleGenerators.StringGenerator.INSTANCE.generate(value.getValue(), jsonGenerator);
    }
}
