/*
 * Holds the debug attributes shared by response subclasses, grouped into lists per DebugType. They
 * are copied from a builder into an Optional that is absent when the builder map is null.
 * Equality, hashing and the string form use only that one field.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Base response object.
 */
public abstract class BaseResponse {
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;

    protected BaseResponse(final BaseResponse.Builder builder) {
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BaseResponse)) {
            return false;
        }

        final BaseResponse obj = (BaseResponse) o;
        // Two responses that both lack debug attributes each hold an absent Optional, so they
        // compare equal.
        return Objects.equal(this.debugAttributes, obj.debugAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.debugAttributes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("debugAttributes", debugAttributes)
                .toString();
    }

    /**
     * Builder.
     */
    public abstract static class Builder {
        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;
    }
}
