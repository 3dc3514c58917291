package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request for a page of items in one section. sectionType is required, while instanceId,
 * startIndex and pageSize are optional strings kept as given, with no numeric check.
 */
public class GetWidgetItemsRequest extends PageBaseRequest  {
    public final String sectionType;
    public final Optional<String> instanceId;
    public final Optional<String> startIndex;
    public final Optional<String> pageSize;

    private GetWidgetItemsRequest( @Nonnull Builder builder) {
        // Inherited fields are set first, from the same builder.
        super(builder);
        // Throws NullPointerException with this message when sectionType was never set.
        sectionType = Preconditions.checkNotNull(builder.sectionType, "Unexpected null field: sectionType");
        instanceId = Optional.fromNullable(builder.instanceId);
        startIndex = Optional.fromNullable(builder.startIndex);
        pageSize = Optional.fromNullable(builder.pageSize);
    }


    /**
     * Returns true if two {@code GetWidgetItemsRequest} instances are equal.
     *
     * @param that the other object to compare to.
     * @return true if two {@code GetWidgetItemsRequest} instances are equal, otherwise false.
     */
    @Override
    public boolean equals(@Nullable  Object that) {
        if (that == this) {
            return true;
        } else if (!(that instanceof GetWidgetItemsRequest)) {
            return false;
        }

        final GetWidgetItemsRequest obj = (GetWidgetItemsRequest) that;
        // Includes super.equals, so requests that differ only in inherited fields are not equal.
        // hashCode mixes in super.hashCode to match.
        return super.equals(obj)
                && Objects.equal(sectionType, obj.sectionType)
                && Objects.equal(instanceId, obj.instanceId)
                && Objects.equal(startIndex, obj.startIndex)
                && Objects.equal(pageSize, obj.pageSize);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                super.hashCode(),
                sectionType,
                instanceId,
                startIndex,
                pageSize);
    }

    /**
     * @return the MoreObjects.ToStringHelper string of this object.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sectionType", sectionType)
                .add("instanceId", instanceId)
                .add("startIndex", startIndex)
                .add("pageSize", pageSize)
                .toString();
    }



    /**
     * Fields left null become Optional.absent(), except sectionType, which must be set before
     * build().
     */
    public static class Builder extends PageBaseRequest.Builder{
        public String sectionType;
        public String instanceId;
        public String startIndex;
        public String pageSize;

        /**
         * @return a javax.annotation.Nonnull GetWidgetItemsRequest built from this builder.
         * @throws NullPointerException if any required field (for example, sectionType) in the builder is null.
         */
        @Nonnull
        @Override
        public GetWidgetItemsRequest build() {
            return new GetWidgetItemsRequest(this);
        }
    }
}
