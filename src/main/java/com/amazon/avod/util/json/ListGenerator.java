package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Generates {@link ImmutableList}s into json.

 * @param <T> The type of objects in the list.
 */
public class ListGenerator<T> implements JacksonJsonGenerator<ImmutableList<T>> {
    private final JacksonJsonGenerator<T> mEntryGenerator;

    /**
     * Create a new generator.
     * 
     * @param entryGenerator A generator which can be used to generate the entries of the {@link ImmutableList}. This value
     *        must not be null.
     */
    public static <U> ListGenerator<U> newGenerator(final JacksonJsonGenerator<U> entryGenerator) {
        return new ListGenerator<U>(entryGenerator);
    }
    
    /**
     * Construct a new generator.
     * 
     * @param entryGenerator A generator which can be used to generate the entries of the {@link ImmutableList}. This value
     *        must not be null.
     */
    private ListGenerator(@Nonnull  final JacksonJsonGenerator<T> entryGenerator) {
        mEntryGenerator = Preconditions.checkNotNull(entryGenerator, "entryGenerator");
    }

    /** {@inheritDoc} */
    @Nonnull
    @Override
    public void generate(@Nonnull final ImmutableList<T> list, @Nonnull final JsonGenerator generator) throws IOException {
        // An empty list writes [] with no calls to the entry generator. ImmutableList holds no
        // nulls, so the entry generator never receives null.
        Preconditions.checkNotNull(list, "list");
        Preconditions.checkNotNull(generator, "generator");
        
        generator.writeStartArray();
        for (final T entry: list) {
            // Entries are written in list order. Each call must write exactly one complete JSON
            // value, or the array comes out malformed.
            mEntryGenerator.generate(entry, generator);
        }
        generator.writeEndArray();
    }
}
