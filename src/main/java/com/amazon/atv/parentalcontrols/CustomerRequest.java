/*
 * Abstract base for requests made on behalf of a customer, adding an optional identity context and
 * customer id on top of MarketplaceRequest. Subclass builders set the raw strings, and the
 * constructor wraps each in Optional, with null becoming absent.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

public abstract class CustomerRequest extends MarketplaceRequest {

    public final Optional<String> identityContext;

    public final Optional<String> customerId;

    protected CustomerRequest(final Builder builder) {
        super(builder);
        this.identityContext = Optional.fromNullable(builder.identityContext);
        this.customerId = Optional.fromNullable(builder.customerId);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CustomerRequest)) {
            return false;
        }
        CustomerRequest that = (CustomerRequest)other;
        // Equality requires the MarketplaceRequest fields to match first, then both Optionals.
        return super.equals(other)
                && Objects.equal(this.identityContext, that.identityContext)
                && Objects.equal(this.customerId, that.customerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.identityContext, this.customerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("identityContext", this.identityContext)
                .add("customerId", this.customerId)
                .toString();
    }

    /**
     * Abstract, so only concrete request builders are instantiated; either field may stay null.
     */
    public abstract static class Builder extends MarketplaceRequest.Builder {

        public String identityContext;

        public String customerId;
    }
}
