/*
 * Describes a page request: the fields inherited from PageBaseRequest plus pageSize, startIndex
 * and phrase, held as strings and wrapped in Guava Optional, which is absent when the Builder left
 * them null.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A request to get a page.
 */
public class GetPageRequest extends PageBaseRequest {
    @Nonnull
    public final Optional<String> pageSize;
    
    @Nonnull
    public final Optional<String> startIndex;
    
    @Nonnull
    public final Optional<String> phrase;
    
    private GetPageRequest(@Nonnull final GetPageRequest.Builder builder) {
        // super(builder) runs first and receives the same builder, so the base-class fields are
        // set from it before the three fields here.
        super(builder);
        pageSize = Optional.fromNullable(builder.pageSize);
        startIndex = Optional.fromNullable(builder.startIndex);
        phrase = Optional.fromNullable(builder.phrase);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetPageRequest)) {
            return false;
        }
        final GetPageRequest other = (GetPageRequest) obj;
        // Equality needs the PageBaseRequest part to match as well as the three fields declared
        // here.
        return super.equals(other) && Objects.equal(pageSize, other.pageSize) && Objects.equal(startIndex, other.startIndex) && Objects.equal(phrase, other.phrase);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), pageSize, startIndex, phrase);
    }
    
    @Override
    public String toString() {
        // Shows only the three fields declared in this class, not the inherited ones.
        return MoreObjects.toStringHelper(this).add("pageSize", pageSize).add("startIndex", startIndex).add("phrase", phrase).toString();
    }
    
    public static class Builder extends PageBaseRequest.Builder {
        @Nullable
        public String pageSize;
        
        @Nullable
        public String startIndex;
        
        @Nullable
        public String phrase;
        
        /**
         * Overrides the base build() with a narrower return type, so a GetPageRequest.Builder
         * yields a GetPageRequest.
         */
        @Override
        @Nonnull
        public GetPageRequest build() {
            return new GetPageRequest(this);
        }
    }
}
