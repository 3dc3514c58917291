package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request for a page of widgets in one section. sectionType is required, while pageSize and
 * startIndex are optional strings kept as given, with no numeric check.
 */
public class GetWidgetsRequest extends PageBaseRequest  {
    public final Optional<String> pageSize;
    public final String sectionType;
    public final Optional<String> startIndex;

    private GetWidgetsRequest( @Nonnull  Builder builder) {
        // Inherited fields are set first, from the same builder.
        super(builder);
        pageSize = Optional.fromNullable(builder.pageSize);
        // Throws NullPointerException with this message when sectionType was never set.
        sectionType = Preconditions.checkNotNull(builder.sectionType, "Unexpected null field: sectionType");
        startIndex = Optional.fromNullable(builder.startIndex);
    }

    /**
     * Returns true if two {@code GetWidgetsRequest} instances are equal.
     *
     * @param that the other object to compare to.
     * @return true if two {@code GetWidgetsRequest} instances are equal, otherwise false.
     */
    @Override
    public boolean equals(@Nullable  Object that) {
        if (that == this) {
            return true;
        } else if (!(that instanceof GetWidgetsRequest)) {
            return false;
        }

        final GetWidgetsRequest obj = (GetWidgetsRequest) that;
        // Includes super.equals, so requests that differ only in inherited fields are not equal.
        // hashCode mixes in super.hashCode to match.
        return super.equals(obj)
                && Objects.equal(pageSize, obj.pageSize)
                && Objects.equal(sectionType, obj.sectionType)
                && Objects.equal(startIndex, obj.startIndex);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                super.hashCode(),
                pageSize,
                sectionType,
                startIndex);
    }

    /**
     * @return the MoreObjects.ToStringHelper string of this object.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pageSize", pageSize)
                .add("sectionType", sectionType)
                .add("startIndex", startIndex)
                .toString();
    }


    /**
     * Fields left null become Optional.absent(), except sectionType, which must be set before
     * build().
     */
    public static class Builder extends PageBaseRequest.Builder {
        public String pageSize;
        public String sectionType;
        public String startIndex;

        /**
         * @return a javax.annotation.Nonnull GetWidgetsRequest built from this builder.
         * @throws NullPointerException if any required field (for example, sectionType) in the builder is null.
         */
        @Nonnull
        @Override
        public GetWidgetsRequest build() {
            return new GetWidgetsRequest(this);
        }
    }
}
