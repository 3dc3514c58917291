/*
 * Defines an immutable page section that adds widgets, an optional blueprint and optional content
 * traits to the fields inherited from SectionBase, along with the JSON parser that builds it.
 * Parser has two entry points, one over an already-read JsonNode tree and one over a streaming
 * JsonParser. Each is timed by a trace and delegates to a private parseInternal of the same input
 * type. Both fill a Builder field by field and log and skip any field whose value breaks its
 * contract. They then require widgets and cache before calling build, whose constructor enforces
 * widgets again.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SectionV2
        extends SectionBase {

    /**
     * Required: the constructor rejects a null builder value with NullPointerException, so a
     * section without widgets cannot be built.
     */
    public final Widgets widgets;

    /**
     * Absent when the builder's blueprint was null, as after a missing key, a JSON null or a
     * logged parse failure; pageContentTraits below follows the same rule.
     */
    public final Optional<Blueprint> blueprint;

    public final Optional<ImmutableList<ContentTrait>> pageContentTraits;

    /**
     * Reads the builder once, so later reassignment of its fields does not change this instance;
     * inherited fields go through SectionBase's constructor first.
     */
    private SectionV2(Builder builder) {
        super(builder);
        this.widgets = Preconditions.checkNotNull(builder.widgets, "Unexpected null field: widgets");
        this.blueprint = Optional.fromNullable(builder.blueprint);
        this.pageContentTraits = Optional.fromNullable(builder.pageContentTraits);
    }

    /**
     * Equality needs SectionBase equality plus equal widgets, blueprint and traits; an absent
     * Optional only equals another absent one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof SectionV2)) { return false; }
        final SectionV2 obj2 = (SectionV2) obj;
        return super.equals(obj) && Objects.equal(this.widgets, obj2.widgets)
                && Objects.equal(this.blueprint, obj2.blueprint)
                && Objects.equal(this.pageContentTraits,
                        obj2.pageContentTraits);
    }

    @Override
    public int hashCode() {
        // Folds the inherited hash in so it stays consistent with equals, which also compares
        // inherited fields.
        return Objects.hashCode(super.hashCode(), widgets, blueprint, pageContentTraits);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("widgets", widgets).add("blueprint", blueprint).add("pageContentTraits",
                pageContentTraits).toString();
    }

    /**
     * Mutable holder that Parser fills as keys arrive; public fields may be set in any order or
     * left null, with validation deferred to build().
     */
    public static class Builder
            extends SectionBase.Builder {

        public Widgets widgets;

        public Blueprint blueprint;

        public ImmutableList<ContentTrait> pageContentTraits;

        public SectionV2 build() {
            return new SectionV2(this);
        }
    }

    public static class Parser
            extends JacksonJsonParserBase<SectionV2> {

        private final Widgets.Parser mWidgetsParser;

        private final CacheControlPolicy.Parser mCacheControlPolicyParser;

        private final ListParser<ContentTrait> mContentTraitsParser;

        private final Analytics.Parser mAnalyticsParser;

        private final SimpleParsers.StringParser mStringParser;

        private final Blueprint.Parser mBlueprintParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mWidgetsParser = new Widgets.Parser(objectMapper);
            this.mCacheControlPolicyParser = new CacheControlPolicy.Parser(objectMapper);
            // pageContentTraits is a JSON array whose elements EnumParser turns into ContentTrait
            // values, collected by ListParser.
            this.mContentTraitsParser = ListParser.newParser(EnumParser.newParser(ContentTrait.class));
            this.mAnalyticsParser = new Analytics.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mBlueprintParser = new Blueprint.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public SectionV2 parse(@Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Wraps the tree parse in a trace named SectionV2:ParseTree; the finally block ends
            // the trace even when parsing throws.
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            Object timer = metrics.beginTrace("SectionV2:ParseTree");
            try {
                return this.parseInternal(jsonNode);
            } finally {
                metrics.endTrace(timer);
            }
        }

        @Override
        @Nonnull
        public SectionV2 parse(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy metrics = ServiceTypesProxy.getInstance();
            Object timer = metrics.beginTrace("SectionV2:Parse");
            try {
                return this.parseInternal(jsonParser);
            } finally {
                metrics.endTrace(timer);
            }
        }

        @Nonnull
        private SectionV2 parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "SectionV2");
            Builder builder = new Builder();
            // Walks every field name; names not handled in the switch fall to default and are
            // ignored rather than failing the parse.
            Iterator<String> ir$ = jsonNode.fieldNames();
            while (ir$.hasNext()) {
                String key = ir$.next();
                JsonNode node = jsonNode.get(key);
                try {
                    switch (key) {
                        case "widgets":
                            // A JSON null stores null instead of invoking the sub-parser, so a
                            // null widgets value still reaches the required-field check after the
                            // loop.
                            builder.widgets = (node.isNull() ? null : this.mWidgetsParser.parse(node));
                            break;

                        case "subtext":
                            builder.subtext = (node.isNull() ? null : this.mStringParser.parse(node));
                            break;

                        case "cache":
                            builder.cache = (node.isNull() ? null : this.mCacheControlPolicyParser.parse(node));
                            break;

                        case "blueprint":
                            builder.blueprint = (node.isNull() ? null : this.mBlueprintParser.parse(node));
                            break;

                        case "pageContentTraits":
                            builder.pageContentTraits = (node.isNull() ? null : this.mContentTraitsParser.parse(node));
                            break;

                        case "analytics":
                            builder.analytics = (node.isNull() ? null : this.mAnalyticsParser.parse(node));
                            break;

                        case "text":
                            builder.text = (node.isNull() ? null : this.mStringParser.parse(node));
                            break;

                        case "version":
                            // version is a primitive int in the builder and cannot hold null, so a
                            // null is reported as a contract error; the catch below logs it and
                            // version keeps its prior builder value.
                            if (node.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(node);
                            break;

                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance()
                            .exception(ex,
                                    key
                                            + " failed to parse when parsing SectionV2 so we may " + "drop this from the response "
                                            + "(if field was required). Will try " + "to continue parsing.");
                }
            }
            // Required fields are checked only after all keys are seen, since JSON object keys may
            // come in any order; e.g. {"cache":{...}} with no widgets key is caught at this check.
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.cache, this, "cache");
            return builder.build();
        }

        @Nonnull
        private SectionV2 parseInternal(@Nonnull JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The streaming parser must already sit on the object's START_OBJECT token when
            // called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each iteration advances one token until isInsideObject rejects it; after a known
            // field's sub-parser returns, this nextToken must land on the following field name.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (JsonToken.FIELD_NAME != jsonParser.getCurrentToken()) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves from the field name onto its value so the null test and the sub-parsers
                // see the value token.
                jsonParser.nextToken();
                JsonToken token = jsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "widgets":
                            builder.widgets = (token == JsonToken.VALUE_NULL ? null : this.mWidgetsParser.parse(jsonParser));
                            // continue bypasses the skipChildren call below, since the sub-parser
                            // has already consumed the value.
                            continue;

                        case "subtext":
                            builder.subtext = (token == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser));
                            continue;

                        case "cache":
                            builder.cache = (token == JsonToken.VALUE_NULL ? null : this.mCacheControlPolicyParser.parse(jsonParser));
                            continue;

                        case "blueprint":
                            builder.blueprint = (token == JsonToken.VALUE_NULL ? null : this.mBlueprintParser.parse(jsonParser));
                            continue;

                        case "pageContentTraits":
                            builder.pageContentTraits = (token == JsonToken.VALUE_NULL ? null : this.mContentTraitsParser
                                    .parse(jsonParser));
                            continue;

                        case "analytics":
                            builder.analytics = (token == JsonToken.VALUE_NULL ? null : this.mAnalyticsParser.parse(jsonParser));
                            continue;

                        case "text":
                            builder.text = (token == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser));
                            continue;

                        case "version":
                            // Same null rule as the tree path: the exception is caught below,
                            // logged, and version keeps its prior value.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jsonParser);
                            continue;

                        default:
                            // Only unknown fields reach here; the following skipChildren moves
                            // past a nested object or array value whole, and leaves a scalar as is
                            // since the loop's next nextToken steps past it.
                            break;
                    }

                    // Unknown field: skip its value
                    jsonParser.skipChildren();
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance()
                            .exception(ex,
                                    fieldName
                                            + " failed to parse when parsing SectionV2 so we may " + "drop this from the response "
                                            + "(if field was required). Will try " + "to continue parsing.");
                }
            }
            // Same required-field checks as the tree path; for duplicate keys the last occurrence
            // has already overwritten earlier ones.
            JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
            JsonParsingUtils.checkNotNull(builder.cache, this, "cache");
            return builder.build();
        }
    }
}
