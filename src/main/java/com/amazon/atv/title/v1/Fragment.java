/*
 * Base of the versioned title fragments. A concrete fragment's builder extends Fragment.Builder,
 * so one builder carries version and validUntil next to the subclass fields, and the subclass
 * constructor passes it here through super(builder). A missing version fails at construction,
 * while validUntil may be left unset. equals and hashCode cover both fields, and subclasses build
 * on them.
 */
package com.amazon.atv.title.v1;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The supertype of every title fragment. Each fragment carries the "version" that selected its
 * concrete type (see {@link ParserConstants}).
 */
public abstract class Fragment {
    /**
     * Required. The concrete parsers check it after reading the object.
     */
    public final String version;

    /**
     * Optional timestamp after which the fragment is stale; absent when missing or null.
     */
    public final Optional<String> validUntil;

    /**
     * Only subclasses construct this. A null version throws NullPointerException.
     */
    protected Fragment(@Nonnull final Fragment.Builder builder) {
        version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        // A null builder value becomes Optional.absent(), so this field itself is never null.
        validUntil = Optional.fromNullable(builder.validUntil);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Fragment)) {
            return false;
        }
        final Fragment that = (Fragment) other;
        // Optional equality: absent matches absent, and present values compare by content.
        return Objects.equal(this.version, that.version)
                && Objects.equal(this.validUntil, that.validUntil);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(version, validUntil);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", version)
                .add("validUntil", validUntil)
                .toString();
    }

    public abstract static class Builder {
        public String version;
        public String validUntil;
    }
}
