package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Generates maps into json.
 * @param <K> The key type of the map.
 * @param <V> The value type of the map.
 */
public class MapGenerator<K, V> implements JacksonJsonGenerator<ImmutableMap<K, V>> {
    private final JacksonJsonGenerator<V> mValueGenerator;

    /**
     * Create a new generator.
     * 
     * @param keyClass The class of the keys in the entries in the {@link ImmutableMap}. This value
     *        must not be null.
     * @param valueGenerator A generator which can be used to generate the values of the {@link ImmutableMap}. This value
     *        must not be null.
     */
    public static <T, U> MapGenerator<T, U> newGenerator(final Class<T> keyClass, final JacksonJsonGenerator<U> valueGenerator) {
        return new MapGenerator<T, U>(keyClass, valueGenerator);
    }
    
    /**
     * Construct a new generator.
     * 
     * @param keyClass The class of the keys in the entries in the {@link ImmutableMap}. This value
     *        must not be null.
     * @param valueGenerator A generator which can be used to generate the values of the {@link ImmutableMap}. This value
     *        must not be null.
     */
    private MapGenerator(@Nonnull final Class<K> keyClass, @Nonnull final JacksonJsonGenerator<V> valueGenerator) {
        // keyClass is only null-checked, never stored. Keys are written according to each key's
        // runtime type.
        Preconditions.checkNotNull(keyClass, "keyClass");
        mValueGenerator = Preconditions.checkNotNull(valueGenerator, "valueGenerator");
    }

    /** {@inheritDoc} */
    @Nonnull
    @Override
    public void generate(@Nonnull final ImmutableMap<K, V> map, @Nonnull final JsonGenerator generator) throws IOException {
        Preconditions.checkNotNull(map, "map");
        Preconditions.checkNotNull(generator, "generator");

        // An empty map writes {}. Fields follow the map's iteration order, which for ImmutableMap
        // is insertion order.
        generator.writeStartObject();
        for (Map.Entry<K, V> entry: map.entrySet()) {
            final K key = entry.getKey();
            // NamedEnum keys are written using getValue(), not name(), and String keys are written
            // as they are. Any other key type throws IllegalStateException after the object has
            // been opened, leaving the output partway written.
            if (key instanceof NamedEnum) {
                generator.writeFieldName(((NamedEnum) key).getValue());
            } else if (key instanceof String) {
                generator.writeFieldName((String) key);
            } else {
                throw new IllegalStateException("Can't write object with non-string keys");
            }
            final V value = entry.getValue();
            // The value generator must write exactly one complete JSON value for each field name.
            mValueGenerator.generate(value, generator);
        }
        generator.writeEndObject();
    }
}
