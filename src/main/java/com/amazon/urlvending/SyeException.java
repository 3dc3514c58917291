/*
 * Abstract base for checked exceptions built from a Builder subclass; the message field and the
 * exception message come from the same builder value, and equality and hashing use only that
 * message.
 */
package com.amazon.urlvending;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * The supertype of the errors the service returns for Sye asset requests. It carries the
 * service's message, which is also the exception message.
 */
public abstract class SyeException extends Exception {
    /**
     * Null when the service sent no message.
     */
    @Nullable
    public final String message;

    protected SyeException(final Builder builder) {
        // Passes the message to Exception as well as storing it, so getMessage and the field
        // always agree.
        super(builder.message);
        this.message = builder.message;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // instanceof rather than a class check, so two different subclasses with the same message
        // compare equal.
        if (!(other instanceof SyeException)) {
            return false;
        }
        final SyeException that = (SyeException) other;
        return Objects.equal(this.message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", this.message)
                .toString();
    }

    /**
     * Subclass builders extend this one; it holds only the message, which may be left null.
     */
    public abstract static class Builder {
        public String message;
    }
}
