/*
 * Adds a required client to the customer request hierarchy. A subclass builder fills client next
 * to the inherited fields, and the constructor runs the CustomerRequest constructor before
 * checking client, so any check made there fails first. equals, hashCode and toString each fold
 * client into the parent's result.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base request of a customer that also names the calling client. A null client throws NullPointerException.
 */
public abstract class CustomerClientRequest extends CustomerRequest {

    /**
     * The client making the request.
     */
    @Nonnull
    public final Client client;

    protected CustomerClientRequest(Builder builder) {
        super(builder);
        client = Preconditions.checkNotNull(builder.client, "Unexpected null field: client");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CustomerClientRequest)) {
            return false;
        }
        CustomerClientRequest other = (CustomerClientRequest) object;
        return super.equals(object) && Objects.equal(client, other.client);
    }

    @Override
    public int hashCode() {
        // Folded as 31*(31+parentHash)+clientHash, so hashes 1 and 5 give 997.
        return Objects.hashCode(super.hashCode(), client);
    }

    @Override
    public String toString() {
        // Lists only client; inherited fields are not printed.
        return MoreObjects.toStringHelper(this)
                .add("client", client)
                .toString();
    }

    /**
     * Abstract and without build(), so each subclass builder supplies build() and its own fields.
     */
    public abstract static class Builder extends CustomerRequest.Builder {

        public Builder() {}

        @Nonnull
        public Client client;

    }
}
