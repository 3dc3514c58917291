/*
 * Holds the parameters of a request for the collections of one page section. It is made only
 * through the nested Builder, whose public fields the private constructor copies once. Six fields
 * are required: pageSize, sectionType, pageType, decorationScheme, startIndex and version. The
 * constructor throws a NullPointerException naming the first of these that is null, in constructor
 * order. The other sixteen are wrapped in Optional and are absent when left null. equals, hashCode
 * and toString each cover all twenty-two fields, so a new field has to be added to all three and
 * to the Builder.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Date;

import javax.annotation.Nonnull;

public class GetCollectionsRequest {

    /**
     * (Optional) Service token for paginating.
     */
    public final Optional<String> serviceToken;

    /**
     * Absent when the builder left it null. When present it is compared by Date.equals, so two
     * requests for the same instant are equal on this field.
     */
    public final Optional<Date> timestamp;

    /**
     * (Required) Controls number of collections to return in response.
     */
    public final String pageSize;

    /**
     * (Optional) Unique Identifier to help track/debug the request
     */
    public final Optional<String> requestId;

    /**
     * (Optional) Identifier for the page to get collections from.
     */
    public final Optional<String> pageId;

    /**
     * (Optional) Input Parameter to manually override the user's branch for code push testing purposes
     */
    public final Optional<String> debugAttributeBranchInfoBranch;

    /**
     * (Optional) The operating system locale
     */
    public final Optional<String> osLocale;

    /**
     * (Required) Identifier for the section type to get
     */
    public final SectionType sectionType;

    /**
     * (Optional) Input Parameter to control if debug info will be returned
     */
    public final Optional<Mode> debugAttributeBranchInfoMode;

    /**
     * Kept only as an optional string. Nothing in this class reads or checks its content.
     */
    public final Optional<String> featureScheme;

    /**
     * Optional string with no check here. This class does not relate it to pageId or pageType.
     */
    public final Optional<String> pageReferenceId;

    /**
     * (Optional) Ip address of the Client
     */
    public final Optional<String> clientIpAddress;

    /**
     * (Optional) Input Parameter to manually override user's sub_branch for testing purposes
     */
    public final Optional<String> debugAttributeBranchInfoSubBranch;

    /**
     * (Optional) Used to provide debug context for experiments that require additional information in debug attributes.
     */
    public final Optional<DebugContext> debugContext;

    /**
     * (Required) Type of page to retrieve collections for
     */
    public final String pageType;

    /**
     * (Optional) Specify if variant of pageId should be fetched
     */
    public final Optional<String> variant;

    /**
     * (Optional) Indicates what dynamic feature the Page/Content/Entity should be displayed for.
     */
    public final Optional<String> dynamicFeatures;

    /**
     * (Required) Name of the decoration scheme that should be used for Page Decorations
     */
    public final String decorationScheme;

    /**
     * Required like pageSize, and both are kept as strings. Nothing here parses them as numbers or
     * checks a range, so a value such as "abc" still builds.
     */
    public final String startIndex;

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
     * The checks run in field order. For example, a builder with both pageSize and sectionType
     * null fails with "Unexpected null field: pageSize", because pageSize is checked first. The
     * object is never built half-filled.
     */
    private GetCollectionsRequest(@Nonnull final Builder builder) {
        this.serviceToken = Optional.fromNullable(builder.serviceToken);

        this.timestamp = Optional.fromNullable(builder.timestamp);

        this.pageSize = Preconditions.checkNotNull(builder.pageSize, "Unexpected null field: pageSize");

        this.requestId = Optional.fromNullable(builder.requestId);

        this.pageId = Optional.fromNullable(builder.pageId);

        this.debugAttributeBranchInfoBranch = Optional.fromNullable(builder.debugAttributeBranchInfoBranch);

        this.osLocale = Optional.fromNullable(builder.osLocale);

        // The only required field that is an enum rather than a string. Leaving it null on the
        // builder fails here.
        this.sectionType = Preconditions.checkNotNull(builder.sectionType, "Unexpected null field: sectionType");

        this.debugAttributeBranchInfoMode = Optional.fromNullable(builder.debugAttributeBranchInfoMode);

        this.featureScheme = Optional.fromNullable(builder.featureScheme);

        this.pageReferenceId = Optional.fromNullable(builder.pageReferenceId);

        this.clientIpAddress = Optional.fromNullable(builder.clientIpAddress);

        this.debugAttributeBranchInfoSubBranch = Optional.fromNullable(builder.debugAttributeBranchInfoSubBranch);

        this.debugContext = Optional.fromNullable(builder.debugContext);

        this.pageType = Preconditions.checkNotNull(builder.pageType, "Unexpected null field: pageType");

        this.variant = Optional.fromNullable(builder.variant);

        this.dynamicFeatures = Optional.fromNullable(builder.dynamicFeatures);

        this.decorationScheme = Preconditions.checkNotNull(builder.decorationScheme, "Unexpected null field: decorationScheme");

        // startIndex is checked after decorationScheme and before version, so its message appears
        // only when the earlier required fields are set.
        this.startIndex = Preconditions.checkNotNull(builder.startIndex, "Unexpected null field: startIndex");

        this.debugLevel = Optional.fromNullable(builder.debugLevel);

        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");

        this.titleActionScheme = Optional.fromNullable(builder.titleActionScheme);
    }

    /**
     * Returns early on identity, then compares every field in declaration order and stops at the
     * first mismatch. Optional fields compare absent with absent as equal, so two requests that
     * left the same optional fields null are equal on those fields.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetCollectionsRequest)) {
            return false;
        }

        final GetCollectionsRequest obj = (GetCollectionsRequest) other;

        // @formatter:off
        return Objects.equal(this.serviceToken, obj.serviceToken)
            && Objects.equal(this.timestamp, obj.timestamp)
            && Objects.equal(this.pageSize, obj.pageSize)
            && Objects.equal(this.requestId, obj.requestId)
            && Objects.equal(this.pageId, obj.pageId)
            && Objects.equal(this.debugAttributeBranchInfoBranch, obj.debugAttributeBranchInfoBranch)
            && Objects.equal(this.osLocale, obj.osLocale)
            && Objects.equal(this.sectionType, obj.sectionType)
            && Objects.equal(this.debugAttributeBranchInfoMode, obj.debugAttributeBranchInfoMode)
            && Objects.equal(this.featureScheme, obj.featureScheme)
            && Objects.equal(this.pageReferenceId, obj.pageReferenceId)
            && Objects.equal(this.clientIpAddress, obj.clientIpAddress)
            && Objects.equal(this.debugAttributeBranchInfoSubBranch, obj.debugAttributeBranchInfoSubBranch)
            && Objects.equal(this.debugContext, obj.debugContext)
            && Objects.equal(this.pageType, obj.pageType)
            && Objects.equal(this.variant, obj.variant)
            && Objects.equal(this.dynamicFeatures, obj.dynamicFeatures)
            && Objects.equal(this.decorationScheme, obj.decorationScheme)
            && Objects.equal(this.startIndex, obj.startIndex)
            && Objects.equal(this.debugLevel, obj.debugLevel)
            && Objects.equal(this.version, obj.version)
            && Objects.equal(this.titleActionScheme, obj.titleActionScheme);
        // @formatter:on
    }

    /**
     * Hashes the same twenty-two values that equals compares. Requests that are equal therefore
     * get the same hash, which HashMap and HashSet keys rely on.
     */
    @Override
    public int hashCode() {
        // @formatter:off
        return Objects.hashCode(
            this.serviceToken,
            this.timestamp,
            this.pageSize,
            this.requestId,
            this.pageId,
            this.debugAttributeBranchInfoBranch,
            this.osLocale,
            this.sectionType,
            this.debugAttributeBranchInfoMode,
            this.featureScheme,
            this.pageReferenceId,
            this.clientIpAddress,
            this.debugAttributeBranchInfoSubBranch,
            this.debugContext,
            this.pageType,
            this.variant,
            this.dynamicFeatures,
            this.decorationScheme,
            this.startIndex,
            this.debugLevel,
            this.version,
            this.titleActionScheme
        );
        // @formatter:on
    }

    /**
     * Optional fields print through Optional's own toString, for example Optional.absent() or
     * Optional.of(value). Required fields print their raw value.
     */
    @Override
    public String toString() {
        // @formatter:off
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
            .add("serviceToken", this.serviceToken)
            .add("timestamp", this.timestamp)
            .add("pageSize", this.pageSize)
            .add("requestId", this.requestId)
            .add("pageId", this.pageId)
            .add("debugAttributeBranchInfoBranch", this.debugAttributeBranchInfoBranch)
            .add("osLocale", this.osLocale)
            .add("sectionType", this.sectionType)
            .add("debugAttributeBranchInfoMode", this.debugAttributeBranchInfoMode)
            .add("featureScheme", this.featureScheme)
            .add("pageReferenceId", this.pageReferenceId)
            .add("clientIpAddress", this.clientIpAddress)
            .add("debugAttributeBranchInfoSubBranch", this.debugAttributeBranchInfoSubBranch)
            .add("debugContext", this.debugContext)
            .add("pageType", this.pageType)
            .add("variant", this.variant)
            .add("dynamicFeatures", this.dynamicFeatures)
            .add("decorationScheme", this.decorationScheme)
            .add("startIndex", this.startIndex)
            .add("debugLevel", this.debugLevel)
            .add("version", this.version)
            .add("titleActionScheme", this.titleActionScheme);
        // @formatter:on

        return helper.toString();
    }

    /**
     * Fields are assigned directly, with no setters and no checks until build(). Because the
     * constructor copies each reference into a final field, assigning a builder field after
     * build() does not change a request already built.
     */
    public static class Builder {

        public String serviceToken;

        public Date timestamp;

        public String pageSize;

        public String requestId;

        public String pageId;

        public String debugAttributeBranchInfoBranch;

        public String osLocale;

        public SectionType sectionType;

        public Mode debugAttributeBranchInfoMode;

        public String featureScheme;

        public String pageReferenceId;

        public String clientIpAddress;

        public String debugAttributeBranchInfoSubBranch;

        public DebugContext debugContext;

        public String pageType;

        public String variant;

        public String dynamicFeatures;

        public String decorationScheme;

        public String startIndex;

        public DebugLevel debugLevel;

        public String version;

        public String titleActionScheme;

        @Nonnull
        public GetCollectionsRequest build() {
            return new GetCollectionsRequest(this);
        }
    }
}
