/*
 * Holds the parameters of an items request as an immutable value, built from a mutable Builder
 * whose public fields are set directly and then frozen by build(). Five values are required:
 * pageType, version, decorationScheme, pageId and sectionType; the constructor rejects a null in
 * any of them with NullPointerException. Every other value is stored as a Guava Optional, absent
 * when the Builder field was left null. Equality, hashing and the string form each cover every
 * field, so two requests built from the same values are equal and hash alike.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Date;

public class GetItemsRequest {

    /**
     * Type: String
     */
    public final Optional<String> serviceToken;

    /**
     * Type: String
     */
    public final Optional<String> dynamicFeatures;

    /**
     * Type: java.util.Date
     */
    public final Optional<Date> timestamp;

    /**
     * Type: DebugLevel
     */
    public final Optional<DebugLevel> debugLevel;

    /**
     * Type: String
     */
    public final Optional<String> startIndex;

    /**
     * Type: String
     */
    public final Optional<String> debugAttributeBranchInfoBranch;

    /**
     * Type: Mode
     */
    public final Optional<Mode> debugAttributeBranchInfoMode;

    /**
     * Type: String
     */
    public final String pageType;

    /**
     * Type: String
     */
    public final Optional<String> debugAttributeBranchInfoSubBranch;

    /**
     * Type: String
     */
    public final Optional<String> featureScheme;

    /**
     * Type: String
     */
    public final Optional<String> titleActionScheme;

    /**
     * Type: String
     */
    public final String version;

    /**
     * Type: String
     */
    public final Optional<String> sort;

    /**
     * Type: String
     */
    public final Optional<String> variant;

    /**
     * Type: String
     */
    public final String decorationScheme;

    /**
     * Type: String
     */
    public final Optional<String> requestId;

    /**
     * Type: String
     */
    public final String pageId;

    /**
     * Type: SectionType
     */
    public final SectionType sectionType;

    /**
     * Type: String
     */
    public final Optional<String> clientIpAddress;

    /**
     * Type: String
     */
    public final Optional<String> filters;

    /**
     * Type: DebugContext
     */
    public final Optional<DebugContext> debugContext;

    /**
     * Type: String
     */
    public final Optional<String> pageSize;

    /**
     * Type: String
     */
    public final Optional<String> osLocale;

    /**
     * Reads each Builder field once, in the order written here; the checks throw at the first null
     * required field met in that order, so with both pageType and pageId unset the message names
     * pageType.
     */
    private GetItemsRequest(Builder builder) {
        // Optional.fromNullable turns a null Builder field into Optional.absent() and wraps any
        // other value, so an empty string stays present.
        this.serviceToken = Optional.fromNullable(builder.serviceToken);
        this.dynamicFeatures = Optional.fromNullable(builder.dynamicFeatures);
        this.timestamp = Optional.fromNullable(builder.timestamp);
        this.debugLevel = Optional.fromNullable(builder.debugLevel);
        // startIndex, like pageSize further down, is kept as a String; no numeric parsing or range
        // check happens here.
        this.startIndex = Optional.fromNullable(builder.startIndex);
        this.debugAttributeBranchInfoBranch = Optional.fromNullable(builder.debugAttributeBranchInfoBranch);
        this.debugAttributeBranchInfoMode = Optional.fromNullable(builder.debugAttributeBranchInfoMode);
        // A null pageType throws NullPointerException carrying the message "Unexpected null field:
        // pageType", and no instance is created.
        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");
        this.debugAttributeBranchInfoSubBranch = Optional.fromNullable(builder.debugAttributeBranchInfoSubBranch);
        this.featureScheme = Optional.fromNullable(builder.featureScheme);
        this.titleActionScheme = Optional.fromNullable(builder.titleActionScheme);
        // Second required check; it only runs once pageType has passed.
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.sort = Optional.fromNullable(builder.sort);
        this.variant = Optional.fromNullable(builder.variant);
        // Only null is rejected; any string, including an empty one, passes.
        this.decorationScheme = Preconditions.checkNotNull(builder.decorationScheme, "Unexpected null field: decorationScheme");
        this.requestId = Optional.fromNullable(builder.requestId);
        this.pageId = Preconditions.checkNotNull(builder.pageId, "Unexpected null field: pageId");
        // The only required field that is not a String; like the others it is checked for null
        // only.
        this.sectionType = Preconditions.checkNotNull(builder.sectionType, "Unexpected null field: sectionType");
        this.clientIpAddress = Optional.fromNullable(builder.clientIpAddress);
        this.filters = Optional.fromNullable(builder.filters);
        this.debugContext = Optional.fromNullable(builder.debugContext);
        this.pageSize = Optional.fromNullable(builder.pageSize);
        this.osLocale = Optional.fromNullable(builder.osLocale);
    }

    /**
     * Compares each field pair with Objects.equal, which treats two nulls as equal and otherwise
     * calls equals; optional fields compare as Optionals, so absent matches only absent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof GetItemsRequest)) {
            return false;
        }

        GetItemsRequest other = (GetItemsRequest) obj;
        // The && chain stops at the first differing field, so two requests that differ only in
        // osLocale have every earlier field compared first.
        return Objects.equal(
                this.serviceToken,
                other.serviceToken) &&
                Objects.equal(
                this.dynamicFeatures,
                other.dynamicFeatures) &&
                Objects.equal(
                this.timestamp,
                other.timestamp) &&
                Objects.equal(
                this.debugLevel,
                other.debugLevel) &&
                Objects.equal(
                this.startIndex,
                other.startIndex) &&
                Objects.equal(
                this.debugAttributeBranchInfoBranch,
                other.debugAttributeBranchInfoBranch) &&
                Objects.equal(
                this.debugAttributeBranchInfoMode,
                other.debugAttributeBranchInfoMode) &&
                Objects.equal(
                this.pageType,
                other.pageType) &&
                Objects.equal(
                this.debugAttributeBranchInfoSubBranch,
                other.debugAttributeBranchInfoSubBranch) &&
                Objects.equal(
                this.featureScheme,
                other.featureScheme) &&
                Objects.equal(
                this.titleActionScheme,
                other.titleActionScheme) &&
                Objects.equal(
                this.version,
                other.version) &&
                Objects.equal(
                this.sort,
                other.sort) &&
                Objects.equal(
                this.variant,
                other.variant) &&
                Objects.equal(
                this.decorationScheme,
                other.decorationScheme) &&
                Objects.equal(
                this.requestId,
                other.requestId) &&
                Objects.equal(
                this.pageId,
                other.pageId) &&
                Objects.equal(
                this.sectionType,
                other.sectionType) &&
                Objects.equal(
                this.clientIpAddress,
                other.clientIpAddress) &&
                Objects.equal(
                this.filters,
                other.filters) &&
                Objects.equal(
                this.debugContext,
                other.debugContext) &&
                Objects.equal(
                this.pageSize,
                other.pageSize) &&
                Objects.equal(
                this.osLocale,
                other.osLocale);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields in the same order that equals compares them, so equal requests
        // always produce equal hash codes.
        return Objects.hashCode(
                this.serviceToken,
                this.dynamicFeatures,
                this.timestamp,
                this.debugLevel,
                this.startIndex,
                this.debugAttributeBranchInfoBranch,
                this.debugAttributeBranchInfoMode,
                this.pageType,
                this.debugAttributeBranchInfoSubBranch,
                this.featureScheme,
                this.titleActionScheme,
                this.version,
                this.sort,
                this.variant,
                this.decorationScheme,
                this.requestId,
                this.pageId,
                this.sectionType,
                this.clientIpAddress,
                this.filters,
                this.debugContext,
                this.pageSize,
                this.osLocale);
    }

    @Override
    public String toString() {
        // Lists every field by name; optional fields print through Optional's own toString, so
        // absent values still appear instead of being left out.
        return MoreObjects.toStringHelper(this)
                .add("serviceToken", this.serviceToken)
                .add("dynamicFeatures", this.dynamicFeatures)
                .add("timestamp", this.timestamp)
                .add("debugLevel", this.debugLevel)
                .add("startIndex", this.startIndex)
                .add("debugAttributeBranchInfoBranch", this.debugAttributeBranchInfoBranch)
                .add("debugAttributeBranchInfoMode", this.debugAttributeBranchInfoMode)
                .add("pageType", this.pageType)
                .add("debugAttributeBranchInfoSubBranch", this.debugAttributeBranchInfoSubBranch)
                .add("featureScheme", this.featureScheme)
                .add("titleActionScheme", this.titleActionScheme)
                .add("version", this.version)
                .add("sort", this.sort)
                .add("variant", this.variant)
                .add("decorationScheme", this.decorationScheme)
                .add("requestId", this.requestId)
                .add("pageId", this.pageId)
                .add("sectionType", this.sectionType)
                .add("clientIpAddress", this.clientIpAddress)
                .add("filters", this.filters)
                .add("debugContext", this.debugContext)
                .add("pageSize", this.pageSize)
                .add("osLocale", this.osLocale)
                .toString();
    }

    /**
     * Staging area with no validation of its own: fields may be set in any order, left null or
     * overwritten, and nothing is checked until build().
     */
    public static class Builder {
        public String serviceToken;
        public String dynamicFeatures;
        /**
         * Fully qualified although Date is imported; it is the same java.util.Date type as the
         * timestamp field.
         */
        public java.util.Date timestamp;
        /**
         * debugLevel, debugAttributeBranchInfoMode and debugContext take their own types rather
         * than strings; like the other optional fields they may stay null.
         */
        public DebugLevel debugLevel;
        public String startIndex;
        public String debugAttributeBranchInfoBranch;
        public Mode debugAttributeBranchInfoMode;
        /**
         * One of the five fields build() requires to be non-null.
         */
        public String pageType;
        public String debugAttributeBranchInfoSubBranch;
        public String featureScheme;
        public String titleActionScheme;
        /**
         * Also required, as are decorationScheme, pageId and sectionType below.
         */
        public String version;
        public String sort;
        public String variant;
        public String decorationScheme;
        public String requestId;
        public String pageId;
        public SectionType sectionType;
        public String clientIpAddress;
        public String filters;
        public DebugContext debugContext;
        public String pageSize;
        public String osLocale;

        /**
         * Each call builds a new request from the fields as they are at that moment, so one
         * Builder can produce several requests with small changes between calls.
         */
        public GetItemsRequest build() {
            return new GetItemsRequest(this);
        }
    }
}
