/*
 * Describes a request for sections of a page: the inherited PageBaseRequest fields plus a required
 * list of SectionType values and optional pageSize and startIndex strings. The list must be
 * non-null when build() runs, though an empty list passes. The two strings become
 * Optional.absent() when left null.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetPageSectionsRequest extends PageBaseRequest {
    @Nonnull
    public final ImmutableList<SectionType> sectionTypes;
    
    @Nonnull
    public final Optional<String> pageSize;
    
    @Nonnull
    public final Optional<String> startIndex;
    
    private GetPageSectionsRequest(@Nonnull final GetPageSectionsRequest.Builder builder) {
        super(builder);
        pageSize = Optional.fromNullable(builder.pageSize);
        // A null sectionTypes throws NullPointerException with the field name. Because the type is
        // ImmutableList, no section types can be added or removed through it after build.
        sectionTypes = Preconditions.checkNotNull(builder.sectionTypes, "Unexpected null field: sectionTypes");
        startIndex = Optional.fromNullable(builder.startIndex);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetPageSectionsRequest)) {
            return false;
        }
        final GetPageSectionsRequest other = (GetPageSectionsRequest) obj;
        // List equality depends on order, so sectionTypes of [A, B] and [B, A] make unequal
        // requests even when every other field matches.
        return super.equals(other) && Objects.equal(pageSize, other.pageSize) && Objects.equal(sectionTypes, other.sectionTypes) && Objects.equal(startIndex, other.startIndex);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), pageSize, sectionTypes, startIndex);
    }
    
    @Override
    public String toString() {
        // Shows only the fields declared here and omits those inherited from PageBaseRequest.
        return MoreObjects.toStringHelper(this).add("pageSize", pageSize).add("sectionTypes", sectionTypes).add("startIndex", startIndex).toString();
    }
    
    public static class Builder extends PageBaseRequest.Builder {
        @Nullable
        public ImmutableList<SectionType> sectionTypes;
        
        @Nullable
        public String pageSize;
        
        @Nullable
        public String startIndex;
        
        @Override
        @Nonnull
        public GetPageSectionsRequest build() {
            // Returns the narrower type, so a GetPageSectionsRequest.Builder always yields a
            // GetPageSectionsRequest.
            return new GetPageSectionsRequest(this);
        }
    }
}
