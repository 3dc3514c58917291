/*
 * Models a page as the PageBase fields plus a required map of sections keyed by SectionType and
 * optional filters, breadcrumb, navigations and sorts, and reads it from Jackson JSON as either a
 * JsonNode tree or a streaming JsonParser. Each public parse method wraps parseInternal in a
 * ServiceTypesProxy trace. parseInternal sends each JSON field to a sub-parser built once in the
 * Parser constructor and stores the result on a Builder, including the inherited version,
 * analytics, text, subtext and cache fields. A field that breaks its contract is reported and
 * skipped; then cache and sections are checked before build() runs the private constructor.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.atv.discovery.CacheControlPolicy;
import com.amazon.atv.discovery.PageBase;
import com.amazon.atv.discovery.SectionType;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PageV2 extends PageBase {

    @Nonnull
    public final Optional<FiltersBase> filters;
    @Nonnull
    public final ImmutableMap<SectionType, SectionBase> sections;
    @Nonnull
    public final Optional<BreadCrumbBase> breadcrumb;
    @Nonnull
    public final Optional<NavigationsBase> navigations;
    @Nonnull
    public final Optional<SortsBase> sorts;

    /**
     * super(builder) handles the inherited fields. sections must be non-null or Guava's
     * checkNotNull throws NullPointerException, while the other four fields turn null into
     * Optional.absent().
     */
    private PageV2(@Nonnull final Builder builder) {
        super(builder);
        filters = Optional.fromNullable(builder.filters);
        sections = Preconditions.checkNotNull(builder.sections, "Unexpected null field: sections");
        breadcrumb = Optional.fromNullable(builder.breadcrumb);
        navigations = Optional.fromNullable(builder.navigations);
        sorts = Optional.fromNullable(builder.sorts);
    }

    /**
     * Returns true if other is of type PageV2 and all fields are equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PageV2)) {
            return false;
        }
        PageV2 that = (PageV2) other;
        // Equality also requires PageBase.equals to hold, so two pages with identical sections but
        // different base fields are unequal.
        return super.equals(other) && Objects.equal(this.filters, that.filters) &&
            Objects.equal(this.sections, that.sections) &&
            Objects.equal(this.breadcrumb, that.breadcrumb) &&
            Objects.equal(this.navigations, that.navigations) &&
            Objects.equal(this.sorts, that.sorts);
    }

    @Override
    public int hashCode() {
        // Mixes in the base hash so the hash follows every field that equals compares, including
        // the inherited ones.
        return Objects.hashCode(super.hashCode(), filters, sections, breadcrumb, navigations, sorts);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("filters", filters)
            .add("sections", sections)
            .add("breadcrumb", breadcrumb)
            .add("navigations", navigations)
            .add("sorts", sorts)
            .toString();
    }

    /**
     * Builder of PageV2 objects intended by the parser.
     */
    public static class Builder extends PageBase.Builder {
        /**
         * These stay null unless the parser or a caller sets them; build() accepts any of them as
         * null except sections.
         */
        public FiltersBase filters;
        public ImmutableMap<SectionType, SectionBase> sections;
        public BreadCrumbBase breadcrumb;
        public NavigationsBase navigations;
        public SortsBase sorts;

        @Nonnull
        public PageV2 build() {
            return new PageV2(this);
        }
    }

    /**
     * Parser to construct PageV2 objects from other formats such JsonNode or JsonParser.
     */
    public static class Parser extends JacksonJsonParserBase<PageV2> {
        @Nonnull private final FiltersBase.Parser mFiltersBaseParser;
        @Nonnull private final BreadCrumbBase.Parser mBreadCrumbBaseParser;
        @Nonnull private final NavigationsBase.Parser mNavigationsBaseParser;
        @Nonnull private final SortsBase.Parser mSortsBaseParser;
        @Nonnull private final CacheControlPolicy.Parser mCacheControlPolicyParser;
        @Nonnull private final MapParser<SectionType, SectionBase> mSectionMapBaseParser;
        @Nonnull private final Analytics.Parser mAnalyticsParser;
        @Nonnull private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mFiltersBaseParser = new FiltersBase.Parser(mapper);
            mBreadCrumbBaseParser = new BreadCrumbBase.Parser(mapper);
            mNavigationsBaseParser = new NavigationsBase.Parser(mapper);
            mSortsBaseParser = new SortsBase.Parser(mapper);
            mCacheControlPolicyParser = new CacheControlPolicy.Parser(mapper);
            mAnalyticsParser = new Analytics.Parser(mapper);
            // Sections are read as a JSON object whose keys go through an EnumParser over
            // SectionType and whose values go through SectionBase.Parser, giving the ImmutableMap
            // stored on the builder.
            mSectionMapBaseParser = MapParser.newParser(EnumParser.newParser(SectionType.class), new SectionBase.Parser(mapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public PageV2 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so a thrown parse error still closes it.
            Object trace = proxy.beginTrace("PageV2:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PageV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PageV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PageV2 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input is rejected before a builder exists.
            JsonParsingUtils.throwIfNotObject(node, "PageV2");
            Builder builder_ = new PageV2.Builder();

            Iterator<String> fieldNames_ = node.fieldNames();
            while (fieldNames_.hasNext()) {
                String fieldName_ = fieldNames_.next();
                JsonNode fieldNode_ = node.get(fieldName_);

                try {
                    switch (fieldName_) {
                case "version":
                                // version is a primitive int on the builder, so a JSON null cannot
                                // be stored; the thrown JsonContractException is caught below and
                                // logged, and the builder keeps whatever version it already held.
                                if (fieldNode_.isNull()) {
                                    throw new JsonContractException("primitive field " +
                                                                    "version can't be null");
                                }
                                builder_.version = SimpleParsers.parsePrimitiveInt(fieldNode_);
                            break;
                case "analytics":
                                builder_.analytics = fieldNode_.isNull() ? null : mAnalyticsParser.parse(fieldNode_);
                            break;
                case "text":
                                builder_.text = fieldNode_.isNull() ? null : mStringParser.parse(fieldNode_);
                            break;
                case "subtext":
                                builder_.subtext = fieldNode_.isNull() ? null : mStringParser.parse(fieldNode_);
                            break;
                case "cache":
                                builder_.cache = fieldNode_.isNull() ? null : mCacheControlPolicyParser.parse(fieldNode_);
                            break;
                case "filters":
                                builder_.filters = fieldNode_.isNull() ? null : mFiltersBaseParser.parse(fieldNode_);
                            break;
                case "sections":
                                // A null sections value stores null, which the check after the
                                // loop then catches.
                                builder_.sections = fieldNode_.isNull() ? null : mSectionMapBaseParser.parse(fieldNode_);
                            break;
                case "breadcrumb":
                                builder_.breadcrumb = fieldNode_.isNull() ? null : mBreadCrumbBaseParser.parse(fieldNode_);
                            break;
                case "navigations":
                                builder_.navigations = fieldNode_.isNull() ? null : mNavigationsBaseParser.parse(fieldNode_);
                            break;
                case "sorts":
                                builder_.sorts = fieldNode_.isNull() ? null : mSortsBaseParser.parse(fieldNode_);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is absorbed here; an IOException from a
                    // sub-parser ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName_ + " failed to parse when parsing PageV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // cache and sections are checked after the loop because fields may come in any order,
            // and version is not checked here at all; for example, {"cache":{...}} alone leaves
            // sections null and fails at the second check.
            JsonParsingUtils.checkNotNull(builder_.cache, this, "cache");
            JsonParsingUtils.checkNotNull(builder_.sections, this, "sections");
            return builder_.build();
        }

        @Nonnull
        private PageV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new PageV2.Builder();

            // The caller must already have the parser on this object's START_OBJECT; nothing here
            // advances to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token = parser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Non-field tokens are passed over, so the switch always sees a field name.
                if (token != JsonToken.FIELD_NAME) {
                    token = parser.nextToken();
                    continue;
                }
                String fieldName = parser.getCurrentName();

                // Steps onto the value so that fieldToken can tell a JSON null from a real value
                // before any sub-parser consumes it.
                parser.nextToken();
                JsonToken fieldToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "version":
                        // This follows the same null rule as the tree path: the exception is
                        // caught below, and this field is left as it was.
                        if (fieldToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field " +
                                                            "version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(parser);
                    break;
                        case "analytics":
                                builder.analytics = fieldToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(parser);
                            break;
                        case "text":
                                builder.text = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "subtext":
                                builder.subtext = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "cache":
                                builder.cache = fieldToken == JsonToken.VALUE_NULL ? null : mCacheControlPolicyParser.parse(parser);
                            break;
                        case "filters":
                                builder.filters = fieldToken == JsonToken.VALUE_NULL ? null : mFiltersBaseParser.parse(parser);
                            break;
                        case "sections":
                                // Uses the same MapParser instance as the tree path, so section
                                // keys and values go through the same enum and SectionBase
                                // parsers.
                                builder.sections = fieldToken == JsonToken.VALUE_NULL ? null : mSectionMapBaseParser.parse(parser);
                            break;
                        case "breadcrumb":
                                builder.breadcrumb = fieldToken == JsonToken.VALUE_NULL ? null : mBreadCrumbBaseParser.parse(parser);
                            break;
                        case "navigations":
                                builder.navigations = fieldToken == JsonToken.VALUE_NULL ? null : mNavigationsBaseParser.parse(parser);
                            break;
                        case "sorts":
                                builder.sorts = fieldToken == JsonToken.VALUE_NULL ? null : mSortsBaseParser.parse(parser);
                            break;
                        default:
                            // Skips an unknown object or array value to its closing token so its
                            // nested field names never reach this switch; scalar values are left
                            // as they are.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PageV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

                // Advances from the value's last token to the next field name or the object's end,
                // which isInsideObject then tests; for {"sections":{},"extra":[1,2]} it reads
                // sections, skips the array to END_ARRAY, then reaches the outer END_OBJECT.
                token = parser.nextToken();
            }
            // These are the same post-loop checks as the tree path, which keeps the two paths'
            // required fields in step.
            JsonParsingUtils.checkNotNull(builder.cache, this, "cache");
            JsonParsingUtils.checkNotNull(builder.sections, this, "sections");
            return builder.build();
        }
    }
}
