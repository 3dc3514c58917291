/*
 * Stateless root of the feature configuration types: the constructor ignores its builder, equals
 * holds for any two Config instances, and toString shows only the runtime class name, so
 * subclasses supply every field, check and builder method.
 */
package com.amazon.atv.featureconfig;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * The supertype of every feature configuration (for example the autoplay configuration and
 * customer preferences); it adds no fields of its own.
 */
public abstract class Config {

    protected Config(Builder builder) {
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        return object instanceof Config;
    }

    @Override
    public int hashCode() {
        // Guava hashes the empty array as 1, so every Config starts from the same hash.
        return Objects.hashCode(new Object[0]);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Abstract and without build(), so each subclass builder supplies build() and its own fields.
     */
    public abstract static class Builder {

        public Builder() {}
    }
}
