package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Writes objects of one type as JSON with Jackson's streaming generator.
 *
 * @param <T> Type of object that can be written by the implementing generator.
 */
public interface JacksonJsonGenerator<T> {
    /**
     * Writes the object as one complete JSON value.
     *
     * @param value The object to write.
     * @param generator The generator to write to.
     * @throws IOException if writing fails
     */
    void generate(@Nonnull T value, @Nonnull JsonGenerator generator) throws IOException;
}
