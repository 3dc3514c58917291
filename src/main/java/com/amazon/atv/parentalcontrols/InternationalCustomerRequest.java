/*
 * Abstract request base for a customer in an international context that adds no fields of its own.
 * equals and hashCode defer to InternationalRequest. Its abstract Builder only extends the parent
 * builder for concrete subclasses to fill in.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * This structure contains base configuration for customer in international context of remote request.
 */
public abstract class InternationalCustomerRequest extends InternationalRequest
{
    protected InternationalCustomerRequest(@Nonnull final Builder builder)
    {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof InternationalCustomerRequest))
        {
            return false;
        }

        final InternationalCustomerRequest rhs = (InternationalCustomerRequest)obj;

        // The instanceof test above first limits equality to InternationalCustomerRequest
        // instances; the field comparison itself is left to the parent.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wrapping the parent hash in Objects.hashCode gives 31 + h for a parent hash h, so this
        // differs from the parent's own value.
        return Objects.hashCode(
                super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so this prints only the simple class name followed by empty braces.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * Builder for {@link InternationalCustomerRequest}.
     */
    public abstract static class Builder extends InternationalRequest.Builder
    {
        
    }
}
