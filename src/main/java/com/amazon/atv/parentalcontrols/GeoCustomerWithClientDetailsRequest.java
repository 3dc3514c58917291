/*
 * Adds required ClientDetails to the geo customer request hierarchy. A subclass builder sets
 * client beside the inherited geo fields, and the subclass constructor passes that builder here.
 * This constructor runs the GeoCustomerRequest constructor first and then rejects a null client.
 * equals and hashCode combine the parent's results with client, so two requests match only when
 * both levels agree.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base request carrying a geo token and the details of the calling client. A null client throws NullPointerException.
 */
public abstract class GeoCustomerWithClientDetailsRequest extends GeoCustomerRequest {

    /**
     * Details of the client making the request.
     */
    @Nonnull
    public final ClientDetails client;

    protected GeoCustomerWithClientDetailsRequest(Builder builder) {
        super(builder);
        client = Preconditions.checkNotNull(builder.client, "Unexpected null field: client");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GeoCustomerWithClientDetailsRequest)) {
            return false;
        }
        GeoCustomerWithClientDetailsRequest other = (GeoCustomerWithClientDetailsRequest) object;
        return super.equals(object) && Objects.equal(client, other.client);
    }

    @Override
    public int hashCode() {
        // Combined as 31*(31+parentHash)+clientHash, so a parent hash of 1 and a client hash of 5
        // give 997.
        return Objects.hashCode(super.hashCode(), client);
    }

    @Override
    public String toString() {
        // Prints client only, under the runtime class name.
        return MoreObjects.toStringHelper(this)
                .add("client", client)
                .toString();
    }

    /**
     * Abstract and without build(), so each subclass builder supplies build() and its own fields.
     */
    public abstract static class Builder extends GeoCustomerRequest.Builder {

        public Builder() {}

        @Nonnull
        public ClientDetails client;

    }
}
