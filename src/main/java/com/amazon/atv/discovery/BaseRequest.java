/*
 * Holds the request fields shared by request subclasses as public final fields, copied from a
 * mutable builder. Two of them, version and decorationScheme, are required, and the constructor
 * throws NullPointerException when either is null. The other eight become Guava Optionals that are
 * absent when the builder value is null. equals, hashCode and toString all work on the same ten
 * fields.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

/**
 * Base request object.
 */
public abstract class BaseRequest {
    /**
     * The Optional-typed fields are never null themselves; callers test isPresent instead of
     * comparing with null.
     */
    public final Optional<String> requestId;
    public final String version;
    public final String decorationScheme;
    public final Optional<String> dynamicFeatures;
    public final Optional<DebugLevel> debugLevel;
    public final Optional<String> variant;
    public final Optional<String> clientIpAddress;
    public final Optional<String> titleActionScheme;
    public final Optional<String> featureScheme;
    public final Optional<String> osLocale;

    /**
     * Each value is read from the builder once, so reassigning builder fields afterwards does not
     * change the constructed request.
     */
    protected BaseRequest(final BaseRequest.Builder builder) {
        this.requestId = Optional.fromNullable(builder.requestId);
        // checkNotNull throws NullPointerException carrying this message. For example, a builder
        // with version set but no decorationScheme passes this line and fails on the next one.
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.decorationScheme = Preconditions.checkNotNull(builder.decorationScheme, "Unexpected null field: decorationScheme");
        this.dynamicFeatures = Optional.fromNullable(builder.dynamicFeatures);
        this.debugLevel = Optional.fromNullable(builder.debugLevel);
        this.variant = Optional.fromNullable(builder.variant);
        this.clientIpAddress = Optional.fromNullable(builder.clientIpAddress);
        this.titleActionScheme = Optional.fromNullable(builder.titleActionScheme);
        this.featureScheme = Optional.fromNullable(builder.featureScheme);
        this.osLocale = Optional.fromNullable(builder.osLocale);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // The comparison that follows covers these ten fields only; subclass-specific fields are
        // not part of it.
        if (!(o instanceof BaseRequest)) {
            return false;
        }

        final BaseRequest obj = (BaseRequest) o;
        return Objects.equal(this.requestId, obj.requestId) && 
                Objects.equal(this.version, obj.version) && 
                Objects.equal(this.decorationScheme, obj.decorationScheme) && 
                Objects.equal(this.dynamicFeatures, obj.dynamicFeatures) && 
                Objects.equal(this.debugLevel, obj.debugLevel) && 
                Objects.equal(this.variant, obj.variant) && 
                Objects.equal(this.clientIpAddress, obj.clientIpAddress) && 
                Objects.equal(this.titleActionScheme, obj.titleActionScheme) && 
                Objects.equal(this.featureScheme, obj.featureScheme) && 
                Objects.equal(this.osLocale, obj.osLocale);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the ten fields that equals compares, so equal requests always produce
        // equal hashes.
        return Objects.hashCode(this.requestId, this.version, this.decorationScheme, this.dynamicFeatures, this.debugLevel, this.variant, this.clientIpAddress, this.titleActionScheme, this.featureScheme, this.osLocale);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("version", version)
                .add("decorationScheme", decorationScheme)
                .add("dynamicFeatures", dynamicFeatures)
                .add("debugLevel", debugLevel)
                .add("variant", variant)
                .add("clientIpAddress", clientIpAddress)
                .add("titleActionScheme", titleActionScheme)
                .add("featureScheme", featureScheme)
                .add("osLocale", osLocale)
                .toString();
    }

    /**
     * Builder.
     */
    public abstract static class Builder {
        /**
         * Public and mutable so callers assign them directly; null means unset, which is allowed
         * for every field except version and decorationScheme.
         */
        public String requestId;
        public String version;
        public String decorationScheme;
        public String dynamicFeatures;
        public DebugLevel debugLevel;
        public String variant;
        public String clientIpAddress;
        public String titleActionScheme;
        public String featureScheme;
        public String osLocale;
    }
}
