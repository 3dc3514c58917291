/*
 * Holds an immutable set of landing-page request parameters, made by filling the public fields of
 * the nested Builder and calling build(). The private constructor reads each builder field once.
 * version, pageType and decorationScheme must be non-null, or Preconditions.checkNotNull throws
 * NullPointerException with a message naming the field. Every other value is wrapped in a Guava
 * Optional, which is absent when the builder left it null. equals, hashCode and toString all cover
 * the same nineteen fields, so requests built from equal builder values compare equal and hash
 * alike.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances have only final fields and no setters, so to vary a request you set fields on a
 * Builder and build again.
 */
public class GetLandingPageRequest {
    @Nonnull
    public final String version;
    
    /**
     * The type of page.
     */
    @Nonnull
    public final String pageType;
    
    @Nonnull
    public final Optional<String> filters;
    
    @Nonnull
    public final Optional<DebugLevel> debugLevel;
    
    @Nonnull
    public final Optional<String> requestId;
    
    @Nonnull
    public final Optional<String> serviceToken;
    
    /**
     * The ip address from the client.
     */
    @Nonnull
    public final Optional<String> clientIpAddress;
    
    @Nonnull
    public final String decorationScheme;
    
    @Nonnull
    public final Optional<String> featureScheme ;
    
    @Nonnull
    public final Optional<String> titleActionScheme;
    
    /**
     * The builder is read only during this call. Reassigning its fields afterwards does not change
     * requests already built, and the same Builder can be built again.
     */
    private GetLandingPageRequest(@Nonnull final Builder builder) {
        // Optional.fromNullable turns a null builder field into Optional.absent(), so callers test
        // isPresent() instead of comparing with null. For example, a requestId left unset yields
        // absent, while a set value v yields Optional.of(v).
        requestId = Optional.fromNullable(builder.requestId);
        featureScheme = Optional.fromNullable(builder.featureScheme);
        titleActionScheme = Optional.fromNullable(builder.titleActionScheme);
        pageId = Optional.fromNullable(builder.pageId);
        debugAttributeBranchInfoSubBranch = Optional.fromNullable(builder.debugAttributeBranchInfoSubBranch);
        filters = Optional.fromNullable(builder.filters);
        debugContext = Optional.fromNullable(builder.debugContext);
        // A null version fails here with a NullPointerException whose message names the field, and
        // the half-built object is discarded.
        version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        debugLevel = Optional.fromNullable(builder.debugLevel);
        // decorationScheme is the second required field and gets the same non-null check as
        // version.
        decorationScheme = Preconditions.checkNotNull(builder.decorationScheme, "Unexpected null field: decorationScheme");
        variant = Optional.fromNullable(builder.variant);
        clientIpAddress = Optional.fromNullable(builder.clientIpAddress);
        // pageType is the third required field; leaving any one of the three unset makes build()
        // throw.
        pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        dynamicFeatures = Optional.fromNullable(builder.dynamicFeatures);
        osLocale = Optional.fromNullable(builder.osLocale);
        serviceToken = Optional.fromNullable(builder.serviceToken);
        timestamp = Optional.fromNullable(builder.timestamp);
        debugAttributeBranchInfoBranch = Optional.fromNullable(builder.debugAttributeBranchInfoBranch);
        debugAttributeBranchInfoMode = Optional.fromNullable(builder.debugAttributeBranchInfoMode);
    }
    
    /**
     * This field is declared after the constructor but is still assigned exactly once in it, as
     * Java requires for final fields.
     */
    @Nonnull
    public final Optional<DebugContext> debugContext;
    
    @Nonnull
    public final Optional<String> variant;
    
    @Nonnull
    public final Optional<String> dynamicFeatures;
    
    @Nonnull
    public final Optional<String> osLocale;
    
    @Nonnull
    public final Optional<String> pageId;
    
    @Nonnull
    public final Optional<String> debugAttributeBranchInfoSubBranch;
    
    @Nonnull
    public final Optional<Date> timestamp;
    
    @Nonnull
    public final Optional<String> debugAttributeBranchInfoBranch;
    
    @Nonnull
    public final Optional<Mode> debugAttributeBranchInfoMode;
    
    /**
     * Compares field by field with Objects.equal. Two Optional values are equal when both are
     * absent, or when both are present with equal contents.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetLandingPageRequest)) {
            return false;
        }
        final GetLandingPageRequest other = (GetLandingPageRequest) obj;
        return Objects.equal(requestId, other.requestId) && Objects.equal(featureScheme, other.featureScheme) && Objects.equal(titleActionScheme, other.titleActionScheme) && Objects.equal(pageId, other.pageId) && Objects.equal(debugAttributeBranchInfoSubBranch, other.debugAttributeBranchInfoSubBranch) && Objects.equal(filters, other.filters) && Objects.equal(debugContext, other.debugContext) && Objects.equal(version, other.version) && Objects.equal(debugLevel, other.debugLevel) && Objects.equal(decorationScheme, other.decorationScheme) && Objects.equal(variant, other.variant) && Objects.equal(clientIpAddress, other.clientIpAddress) && Objects.equal(pageType, other.pageType) && Objects.equal(dynamicFeatures, other.dynamicFeatures) && Objects.equal(osLocale, other.osLocale) && Objects.equal(serviceToken, other.serviceToken) && Objects.equal(timestamp, other.timestamp) && Objects.equal(debugAttributeBranchInfoBranch, other.debugAttributeBranchInfoBranch) && Objects.equal(debugAttributeBranchInfoMode, other.debugAttributeBranchInfoMode);
    }
    
    /**
     * Hashes the same nineteen fields that equals compares, so equal requests produce equal hash
     * codes. Adding a field to one method needs the same change in the other.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(requestId, featureScheme, titleActionScheme, pageId, debugAttributeBranchInfoSubBranch, filters, debugContext, version, debugLevel, decorationScheme, variant, clientIpAddress, pageType, dynamicFeatures, osLocale, serviceToken, timestamp, debugAttributeBranchInfoBranch, debugAttributeBranchInfoMode);
    }
    
    /**
     * Lists the fields in the same order as equals, each Optional shown in its own string form.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("requestId", requestId).add("featureScheme", featureScheme).add("titleActionScheme", titleActionScheme).add("pageId", pageId).add("debugAttributeBranchInfoSubBranch", debugAttributeBranchInfoSubBranch).add("filters", filters).add("debugContext", debugContext).add("version", version).add("debugLevel", debugLevel).add("decorationScheme", decorationScheme).add("variant", variant).add("clientIpAddress", clientIpAddress).add("pageType", pageType).add("dynamicFeatures", dynamicFeatures).add("osLocale", osLocale).add("serviceToken", serviceToken).add("timestamp", timestamp).add("debugAttributeBranchInfoBranch", debugAttributeBranchInfoBranch).add("debugAttributeBranchInfoMode", debugAttributeBranchInfoMode).toString();
    }
    
    /**
     * A mutable holder whose public fields may be set in any order and left null. Only version,
     * pageType and decorationScheme must be set before build().
     */
    public static class Builder {
        @Nullable
        public String clientIpAddress;
        
        @Nullable
        public String debugAttributeBranchInfoBranch;
        
        @Nullable
        public Mode debugAttributeBranchInfoMode;
        
        @Nullable
        public String debugAttributeBranchInfoSubBranch;
        
        @Nullable
        public DebugContext debugContext;
        
        @Nullable
        public DebugLevel debugLevel;
        
        @Nullable
        public String decorationScheme;
        
        @Nullable
        public String dynamicFeatures;
        
        @Nullable
        public String featureScheme;
        
        @Nullable
        public String filters;
        
        @Nullable
        public String osLocale;
        
        @Nullable
        public String pageId;
        
        @Nullable
        public String pageType;
        
        @Nullable
        public String requestId;
        
        @Nullable
        public String serviceToken;
        
        @Nullable
        public Date timestamp;
        
        @Nullable
        public String titleActionScheme;
        
        @Nullable
        public String variant;
        
        @Nullable
        public String version;
        
        /**
         * Creates a new request on each call, and throws NullPointerException if a required field
         * is null.
         */
        @Nonnull
        public GetLandingPageRequest build() {
            return new GetLandingPageRequest(this);
        }
    }
}
