package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Immutable request for a browse page. Four fields are required and hold plain values:
 * decorationScheme, pageId, pageType and version. Every other field is an Optional that is absent
 * when the builder left it null. Instances come only from Builder.build().
 */
public class GetBrowsePageRequest {

    public final Optional<String> featureScheme;

    public final Optional<String> sort;

    /**
     * (Required) Name of the decoration scheme that should be used for Page Decorations.
     */
    public final String decorationScheme;

    /**
     * (Optional) Specify if variant of pageId should be fetched
     */
    public final Optional<String> variant;

    /**
     * (Optional) Input Parameter to control if debug info will be returned
     */
    public final Optional<Mode> debugAttributeBranchInfoMode;

    /**
     * (Optional) Input Parameter to manually override user's sub_branch for testing purposes
     */
    public final Optional<String> debugAttributeBranchInfoSubBranch;

    /**
     * (Optional) Used to provide debug context for experiments that require additional information in debug attributes.
     */
    public final Optional<DebugContext> debugContext;

    /**
     * (Optional) Input Parameter to manually override the user's branch for code push testing purposes
     */
    public final Optional<String> debugAttributeBranchInfoBranch;

    /**
     * (Optional) Unique Identifier to help track/debug the request
     */
    public final Optional<String> requestId;

    /**
     * (Optional) Service token for paginating page content collections.
     */
    public final Optional<String> serviceToken;

    /**
     * (Required) Identifier for the page
     */
    public final String pageId;

    /**
     * (Optional) Ip address of the Client
     */
    public final Optional<String> clientIpAddress;

    /**
     * (Optional) Indicates what dynamic feature the Page/Content/Entity should be displayed for.
     */
    public final Optional<String> dynamicFeatures;

    /**
     * (Optional) Controls number of collections to return in response.
     */
    public final Optional<String> pageSize;

    /**
     * (Required) Type of browse page to retrieve
     */
    public final String pageType;

    public final Optional<Date> timestamp;

    /**
     * (Optional) The operating system locale
     */
    public final Optional<String> osLocale;

    /**
     * (Optional) Semicolon delimited list of filters to be applied to page content.
     */
    public final Optional<String> filters;

    /**
     * (Optional) Starting number for collections.
     */
    public final Optional<String> startIndex;

    /**
     * (Optional) Input Parameter to control desired debug level
     */
    public final Optional<DebugLevel> debugLevel;

    /**
     * (Required) The name and version of the CPMS API being invoked
     */
    public final String version;

    /**
     * (Optional) Name of the titleAction scheme to be applied.
     */
    public final Optional<String> titleActionScheme;

    /**
     * Required fields are checked in declaration order. With several missing, the
     * NullPointerException names the first of decorationScheme, pageId, pageType and version.
     * Strings are taken as given: an empty pageId passes, and pageSize and startIndex are never
     * checked to be numbers.
     */
    private GetBrowsePageRequest(@Nonnull final Builder builder) {
        this.featureScheme = Optional.fromNullable(builder.featureScheme);

        this.sort = Optional.fromNullable(builder.sort);

        this.decorationScheme = Preconditions.checkNotNull(builder.decorationScheme, "Unexpected null field: decorationScheme");

        this.variant = Optional.fromNullable(builder.variant);

        this.debugAttributeBranchInfoMode = Optional.fromNullable(builder.debugAttributeBranchInfoMode);

        this.debugAttributeBranchInfoSubBranch = Optional.fromNullable(builder.debugAttributeBranchInfoSubBranch);

        this.debugContext = Optional.fromNullable(builder.debugContext);

        this.debugAttributeBranchInfoBranch = Optional.fromNullable(builder.debugAttributeBranchInfoBranch);

        this.requestId = Optional.fromNullable(builder.requestId);

        this.serviceToken = Optional.fromNullable(builder.serviceToken);

        this.pageId = Preconditions.checkNotNull(builder.pageId, "Unexpected null field: pageId");

        this.clientIpAddress = Optional.fromNullable(builder.clientIpAddress);

        this.dynamicFeatures = Optional.fromNullable(builder.dynamicFeatures);

        this.pageSize = Optional.fromNullable(builder.pageSize);

        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");

        // The request holds the builder's Date itself rather than a copy. Changing that Date after
        // build() changes what this request's equals and hashCode return.
        this.timestamp = Optional.fromNullable(builder.timestamp);

        this.osLocale = Optional.fromNullable(builder.osLocale);

        this.filters = Optional.fromNullable(builder.filters);

        this.startIndex = Optional.fromNullable(builder.startIndex);

        this.debugLevel = Optional.fromNullable(builder.debugLevel);

        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");

        this.titleActionScheme = Optional.fromNullable(builder.titleActionScheme);
    }

    /**
     * Compares all 22 fields. Two absent Optionals are equal, and an absent field never equals a
     * present one, so a null builder field and an empty string make different requests.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetBrowsePageRequest)) {
            return false;
        }

        final GetBrowsePageRequest obj = (GetBrowsePageRequest) other;

        // @formatter:off
        return Objects.equal(this.featureScheme, obj.featureScheme)
            && Objects.equal(this.sort, obj.sort)
            && Objects.equal(this.decorationScheme, obj.decorationScheme)
            && Objects.equal(this.variant, obj.variant)
            && Objects.equal(this.debugAttributeBranchInfoMode, obj.debugAttributeBranchInfoMode)
            && Objects.equal(this.debugAttributeBranchInfoSubBranch, obj.debugAttributeBranchInfoSubBranch)
            && Objects.equal(this.debugContext, obj.debugContext)
            && Objects.equal(this.debugAttributeBranchInfoBranch, obj.debugAttributeBranchInfoBranch)
            && Objects.equal(this.requestId, obj.requestId)
            && Objects.equal(this.serviceToken, obj.serviceToken)
            && Objects.equal(this.pageId, obj.pageId)
            && Objects.equal(this.clientIpAddress, obj.clientIpAddress)
            && Objects.equal(this.dynamicFeatures, obj.dynamicFeatures)
            && Objects.equal(this.pageSize, obj.pageSize)
            && Objects.equal(this.pageType, obj.pageType)
            && Objects.equal(this.timestamp, obj.timestamp)
            && Objects.equal(this.osLocale, obj.osLocale)
            && Objects.equal(this.filters, obj.filters)
            && Objects.equal(this.startIndex, obj.startIndex)
            && Objects.equal(this.debugLevel, obj.debugLevel)
            && Objects.equal(this.version, obj.version)
            && Objects.equal(this.titleActionScheme, obj.titleActionScheme);
        // @formatter:on
    }

    /**
     * Uses the same 22 fields as equals. A field added to one of equals, hashCode or toString has
     * to be added to the others, so that equal requests keep equal hashes.
     */
    @Override
    public int hashCode() {
        // @formatter:off
        return Objects.hashCode(
            this.featureScheme,
            this.sort,
            this.decorationScheme,
            this.variant,
            this.debugAttributeBranchInfoMode,
            this.debugAttributeBranchInfoSubBranch,
            this.debugContext,
            this.debugAttributeBranchInfoBranch,
            this.requestId,
            this.serviceToken,
            this.pageId,
            this.clientIpAddress,
            this.dynamicFeatures,
            this.pageSize,
            this.pageType,
            this.timestamp,
            this.osLocale,
            this.filters,
            this.startIndex,
            this.debugLevel,
            this.version,
            this.titleActionScheme
        );
        // @formatter:on
    }

    /**
     * Optional fields print in Guava's form, for example "Optional.of(x)" or "Optional.absent()".
     * clientIpAddress and serviceToken appear in full, so the string carries whatever the caller
     * set there.
     */
    @Override
    public String toString() {
        // @formatter:off
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
            .add("featureScheme", this.featureScheme)
            .add("sort", this.sort)
            .add("decorationScheme", this.decorationScheme)
            .add("variant", this.variant)
            .add("debugAttributeBranchInfoMode", this.debugAttributeBranchInfoMode)
            .add("debugAttributeBranchInfoSubBranch", this.debugAttributeBranchInfoSubBranch)
            .add("debugContext", this.debugContext)
            .add("debugAttributeBranchInfoBranch", this.debugAttributeBranchInfoBranch)
            .add("requestId", this.requestId)
            .add("serviceToken", this.serviceToken)
            .add("pageId", this.pageId)
            .add("clientIpAddress", this.clientIpAddress)
            .add("dynamicFeatures", this.dynamicFeatures)
            .add("pageSize", this.pageSize)
            .add("pageType", this.pageType)
            .add("timestamp", this.timestamp)
            .add("osLocale", this.osLocale)
            .add("filters", this.filters)
            .add("startIndex", this.startIndex)
            .add("debugLevel", this.debugLevel)
            .add("version", this.version)
            .add("titleActionScheme", this.titleActionScheme);
        // @formatter:on

        return helper.toString();
    }

    /**
     * Mutable holder with public fields; nothing is checked until build(). One Builder can build
     * many requests, and each one reads the fields as they are at that call.
     */
    public static class Builder {

        public String featureScheme;

        public String sort;

        public String decorationScheme;

        public String variant;

        public Mode debugAttributeBranchInfoMode;

        public String debugAttributeBranchInfoSubBranch;

        public DebugContext debugContext;

        public String debugAttributeBranchInfoBranch;

        public String requestId;

        public String serviceToken;

        public String pageId;

        public String clientIpAddress;

        public String dynamicFeatures;

        public String pageSize;

        public String pageType;

        public Date timestamp;

        public String osLocale;

        public String filters;

        public String startIndex;

        public DebugLevel debugLevel;

        public String version;

        public String titleActionScheme;

        /**
         * Throws NullPointerException when any required field is null; optional fields may stay
         * null.
         */
        @Nonnull
        public GetBrowsePageRequest build() {
            return new GetBrowsePageRequest(this);
        }
    }
}
