package com.amazon.avod.util;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * {@link ImmutableMap.Builder} subclass which provides conditional put method
 *
 * @param <K> Key type
 * @param <V> Value type
 */
public class AtvImmutableMapBuilder<K, V> extends ImmutableMap.Builder<K, V> {

    /**
     * Create a builder instance
     *
     * @param <K> Key type
     * @param <V> Value type
     * @return {@link AtvImmutableMapBuilder} instance
     */
    public static <K, V> AtvImmutableMapBuilder<K, V> builder() {
        return new AtvImmutableMapBuilder<K, V>();
    }

    /**
     * Put key-value pair into Map if value is present
     *
     * @param key Key for the value
     * @param value Value object
     * @return {@code this} object for method chaining
     */
    @Nonnull
    public AtvImmutableMapBuilder<K, V> putIfValuePresent(@Nonnull final K key, @Nonnull final Optional<V> value) {
        // An absent Optional leaves the builder unchanged. A null Optional throws
        // NullPointerException here.
        if (value.isPresent()) {
            super.put(key, value.get());
        }

        return this;
    }

    /**
     * These overrides narrow the return type so chained calls can still reach putIfValuePresent.
     * Duplicate keys still fail at build(), as with ImmutableMap.Builder.
     */
    @Override
    public AtvImmutableMapBuilder<K, V> put(@Nonnull final K key, @Nonnull final V value) {
        super.put(key, value);
        return this;
    }

    @Override
    public AtvImmutableMapBuilder<K, V> putAll(@Nonnull final Map<? extends K,? extends V> map) {
        super.putAll(map);
        return this;
    }
}
