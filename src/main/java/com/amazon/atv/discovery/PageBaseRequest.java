/*
 * Immutable value object that carries page-level request parameters on top of those in
 * BaseRequest. Callers set the public fields of the nested Builder and call build(). The
 * constructor copies those fields, wraps each optional string in a Guava Optional and requires
 * pageType. Equality, hashing and the string form all cover the same six fields.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Common parameters for requesting pages (ie. all page like requests accept these parameters)
 */
public class PageBaseRequest extends BaseRequest{
    
    public final Optional<String> filters;
    
    public final Optional<String> pageId;
    
    public final Optional<String> sort;
    
    @Nonnull
    public final String pageType;
    
    public final Optional<String> serviceToken;
    
    public final Optional<String> query;
    
    /**
     * Protected so that subclasses can pass their own Builder subclass through super(builder). A
     * null builder field becomes Optional.absent(). A null pageType throws NullPointerException
     * with the given message, so build() fails instead of producing a request without a page type.
     */
    protected PageBaseRequest(@Nonnull final PageBaseRequest.Builder builder) {
        super(builder);
        this.filters = Optional.fromNullable(builder.filters);
        this.pageId = Optional.fromNullable(builder.pageId);
        this.sort = Optional.fromNullable(builder.sort);
        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        this.serviceToken = Optional.fromNullable(builder.serviceToken);
        this.query = Optional.fromNullable(builder.query);
    }

    /**
     * Two requests are equal only when the superclass state and all six fields match. Optional
     * values compare by content, so two absent filters count as equal.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PageBaseRequest)) {
            return false;
        }
        final PageBaseRequest that = (PageBaseRequest)obj;
        return 
            super.equals(obj) && 
            Objects.equal(this.filters, that.filters) && 
            Objects.equal(this.pageId, that.pageId) && 
            Objects.equal(this.sort, that.sort) && 
            Objects.equal(this.pageType, that.pageType) && 
            Objects.equal(this.serviceToken, that.serviceToken) && 
            Objects.equal(this.query, that.query);
    }

    /**
     * Combines super.hashCode() with the same fields that equals compares, which keeps hash codes
     * consistent with equality.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            filters,
            pageId,
            sort,
            pageType,
            serviceToken,
            query);
    }

    /**
     * Lists only the fields declared here and leaves out anything inherited from BaseRequest.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("filters", filters)
            .add("pageId", pageId)
            .add("sort", sort)
            .add("pageType", pageType)
            .add("serviceToken", serviceToken)
            .add("query", query)
            .toString();
    }

    public static class Builder extends BaseRequest.Builder {
                
        public String filters;
                
        public String pageId;
                
        public String sort;
                
        public String pageType;
                
        public String serviceToken;
                
        public String query;
                
        /**
         * Each call builds a new request from the builder's current field values. The builder can
         * still be changed and reused afterwards.
         */
        @Nonnull
        public PageBaseRequest build() {
            return new PageBaseRequest(this);
        }
    }
}
