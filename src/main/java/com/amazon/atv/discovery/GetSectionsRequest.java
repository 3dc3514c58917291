/*
 * Immutable set of parameters for a request that fetches sections of a page. Callers set public
 * fields on the Builder and call build. The constructor turns every optional value into a Guava
 * Optional and rejects null for the three required ones: version, pageType and sectionTypes.
 * equals, hashCode and toString each cover all twenty fields, so two requests are equal only when
 * every present or absent value matches.
 */
package com.amazon.atv.discovery;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Date;

import javax.annotation.Nonnull;

public class GetSectionsRequest {
    @Nonnull
    public final Optional<String> clientIpAddress;
    @Nonnull
    public final Optional<DebugContext> debugContext;
    @Nonnull
    public final Optional<DebugLevel> debugLevel;
    @Nonnull
    public final Optional<String> decorationScheme;
    @Nonnull
    public final Optional<String> debugAttributeBranchInfoBranch;
    @Nonnull
    public final Optional<String> featureScheme;
    @Nonnull
    public final Optional<Mode> debugAttributeBranchInfoMode;
    @Nonnull
    public final Optional<String> dynamicFeatures;
    @Nonnull
    public final Optional<String> variant;
    @Nonnull
    public final Optional<String> osLocale;
    @Nonnull
    public final Optional<String> pageId;
    /**
     * Required; the constructor rejects null.
     */
    @Nonnull
    public final String pageType;
    @Nonnull
    public final Optional<String> requestId;
    /**
     * Required; which section kinds the request asks for.
     */
    @Nonnull
    public final ImmutableList<SectionType> sectionTypes;
    /**
     * Absent when the builder left it null; when present it is an immutable map of string
     * parameters.
     */
    @Nonnull
    public final Optional<ImmutableMap<String, String>> sectionParams;
    /**
     * Required; the constructor rejects null.
     */
    @Nonnull
    public final String version;
    @Nonnull
    public final Optional<String> serviceToken;
    @Nonnull
    public final Optional<String> titleActionScheme;
    /**
     * Holds the Date object taken from the builder; absent when none was set.
     */
    @Nonnull
    public final Optional<Date> timestamp;
    @Nonnull
    public final Optional<String> debugAttributeBranchInfoSubBranch;

    /**
     * Each nullable builder value becomes Optional.absent() when null and Optional.of(value)
     * otherwise, so callers test presence instead of checking for null.
     */
    private GetSectionsRequest(@Nonnull final GetSectionsRequest.Builder builder) {
        this.clientIpAddress = Optional.fromNullable(
            builder.clientIpAddress
        );
        this.debugContext = Optional.fromNullable(
            builder.debugContext
        );
        this.debugLevel = Optional.fromNullable(
            builder.debugLevel
        );
        this.decorationScheme = Optional.fromNullable(
            builder.decorationScheme
        );
        this.debugAttributeBranchInfoBranch = Optional.fromNullable(
            builder.debugAttributeBranchInfoBranch
        );
        this.featureScheme = Optional.fromNullable(
            builder.featureScheme
        );
        this.debugAttributeBranchInfoMode = Optional.fromNullable(
            builder.debugAttributeBranchInfoMode
        );
        this.dynamicFeatures = Optional.fromNullable(
            builder.dynamicFeatures
        );
        this.variant = Optional.fromNullable(
            builder.variant
        );
        this.osLocale = Optional.fromNullable(
            builder.osLocale
        );
        this.pageId = Optional.fromNullable(
            builder.pageId
        );
        // The required fields are checked in the order version, pageType, sectionTypes, and the
        // first null one throws; for example, with both version and pageType unset the message
        // names version.
        this.version = Preconditions.checkNotNull(
            builder.version,
            "Unexpected null field: version"
        );
        this.pageType = Preconditions.checkNotNull(
            builder.pageType,
            "Unexpected null field: pageType"
        );
        this.requestId = Optional.fromNullable(
            builder.requestId
        );
        // An empty list passes this check; only null is rejected.
        this.sectionTypes = Preconditions.checkNotNull(
            builder.sectionTypes,
            "Unexpected null field: sectionTypes"
        );
        this.sectionParams = Optional.fromNullable(
            builder.sectionParams
        );
        this.serviceToken = Optional.fromNullable(
            builder.serviceToken
        );
        this.titleActionScheme = Optional.fromNullable(
            builder.titleActionScheme
        );
        this.timestamp = Optional.fromNullable(
            builder.timestamp
        );
        this.debugAttributeBranchInfoSubBranch = Optional.fromNullable(
            builder.debugAttributeBranchInfoSubBranch
        );
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetSectionsRequest)) {
            return false;
        }
        final GetSectionsRequest that = (GetSectionsRequest) obj;
        // Optional fields compare by presence and value, so two requests with the same field
        // absent are equal on that field; instanceof lets a subclass instance compare equal.
        return Objects.equal(this.clientIpAddress, that.clientIpAddress)
            && Objects.equal(this.debugContext, that.debugContext)
            && Objects.equal(this.debugLevel, that.debugLevel)
            && Objects.equal(this.decorationScheme, that.decorationScheme)
            && Objects.equal(this.debugAttributeBranchInfoBranch, that.debugAttributeBranchInfoBranch)
            && Objects.equal(this.featureScheme, that.featureScheme)
            && Objects.equal(this.debugAttributeBranchInfoMode, that.debugAttributeBranchInfoMode)
            && Objects.equal(this.dynamicFeatures, that.dynamicFeatures)
            && Objects.equal(this.variant, that.variant)
            && Objects.equal(this.osLocale, that.osLocale)
            && Objects.equal(this.pageId, that.pageId)
            && Objects.equal(this.pageType, that.pageType)
            && Objects.equal(this.requestId, that.requestId)
            && Objects.equal(this.sectionTypes, that.sectionTypes)
            && Objects.equal(this.sectionParams, that.sectionParams)
            && Objects.equal(this.version, that.version)
            && Objects.equal(this.serviceToken, that.serviceToken)
            && Objects.equal(this.titleActionScheme, that.titleActionScheme)
            && Objects.equal(this.timestamp, that.timestamp)
            && Objects.equal(this.debugAttributeBranchInfoSubBranch, that.debugAttributeBranchInfoSubBranch);
    }

    @Override
    public int hashCode() {
        // Lists the same twenty fields as equals in a different order; that keeps hashCode
        // consistent with equals, but reordering the arguments would change the hash values.
        return Objects.hashCode(
            this.debugLevel,
            this.sectionParams,
            this.requestId,
            this.pageId,
            this.debugAttributeBranchInfoBranch,
            this.variant,
            this.debugAttributeBranchInfoMode,
            this.timestamp,
            this.featureScheme,
            this.serviceToken,
            this.osLocale,
            this.debugContext,
            this.clientIpAddress,
            this.version,
            this.debugAttributeBranchInfoSubBranch,
            this.decorationScheme,
            this.dynamicFeatures,
            this.titleActionScheme,
            this.pageType,
            this.sectionTypes
        );
    }

    @Override
    public String toString() {
        // Prints every field, including Optionals, which print their presence and value.
        return MoreObjects.toStringHelper(this)
            .add("debugLevel", this.debugLevel)
            .add("sectionParams", this.sectionParams)
            .add("requestId", this.requestId)
            .add("pageId", this.pageId)
            .add("debugAttributeBranchInfoBranch", this.debugAttributeBranchInfoBranch)
            .add("variant", this.variant)
            .add("debugAttributeBranchInfoMode", this.debugAttributeBranchInfoMode)
            .add("timestamp", this.timestamp)
            .add("featureScheme", this.featureScheme)
            .add("serviceToken", this.serviceToken)
            .add("osLocale", this.osLocale)
            .add("debugContext", this.debugContext)
            .add("clientIpAddress", this.clientIpAddress)
            .add("version", this.version)
            .add("debugAttributeBranchInfoSubBranch", this.debugAttributeBranchInfoSubBranch)
            .add("decorationScheme", this.decorationScheme)
            .add("dynamicFeatures", this.dynamicFeatures)
            .add("titleActionScheme", this.titleActionScheme)
            .add("pageType", this.pageType)
            .add("sectionTypes", this.sectionTypes)
            .toString();
    }

    /**
     * Fields left null are optional except version, pageType and sectionTypes, which build rejects
     * when null.
     */
    public static class Builder {
        public String clientIpAddress;
        public DebugContext debugContext;
        public DebugLevel debugLevel;
        public String decorationScheme;
        public String debugAttributeBranchInfoBranch;
        public String featureScheme;
        public Mode debugAttributeBranchInfoMode;
        public String dynamicFeatures;
        public String variant;
        public String osLocale;
        public String pageId;
        public String pageType;
        public String requestId;
        public ImmutableList<SectionType> sectionTypes;
        public ImmutableMap<String, String> sectionParams;
        public String version;
        public String serviceToken;
        public String titleActionScheme;
        public Date timestamp;
        public String debugAttributeBranchInfoSubBranch;

        /**
         * Can be called repeatedly; each call reads the builder's current values into a new
         * request.
         */
        @Nonnull
        public GetSectionsRequest build() {
            return new GetSectionsRequest(this);
        }
    }
}
