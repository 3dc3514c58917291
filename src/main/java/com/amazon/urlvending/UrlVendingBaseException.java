/*
 * Holds the message and debInfo shared by the URL vending error types, and bases equality, hashing
 * and the string form on those two fields. Subclasses fill the nested Builder's public fields and
 * pass the builder to the protected constructor, which wraps each field in a Guava Optional.
 */
package com.amazon.urlvending;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class UrlVendingBaseException {

 @Nonnull public final Optional<String> message;
 @Nonnull public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;

 protected UrlVendingBaseException(@Nonnull final Builder builder) {
     // Optional.fromNullable maps a null builder field, whether the key was absent or JSON null,
     // to Optional.absent(), so these fields are never null.
     message = Optional.fromNullable(builder.message);
     debInfo = Optional.fromNullable(builder.debInfo);
 }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
             return true;
        }

        if (!(object instanceof UrlVendingBaseException)) {
             return false;
        }

        final UrlVendingBaseException that = (UrlVendingBaseException)object;
        return Objects.equal(this.message, that.message)
            && Objects.equal(this.debInfo, that.debInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message, debInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", this.message)
                .add("debInfo", this.debInfo)
                .toString();
    }

    public static abstract class Builder {
     @Nullable public String message;
     @Nullable public ImmutableMap<String, ImmutableList<DebStep>> debInfo;
    }
}
