/*
 * Holds one parsed section: the fields shared through SectionBase plus page content traits, a
 * blueprint, an inactivity time and the required widgets, with a nested Builder and Parser. The
 * Parser reads one JSON object either from a JsonNode tree or from a streaming JsonParser. Both
 * paths fill one Builder field by field, log and skip any field whose sub-parser raises
 * JsonContractException, check that cache and widgets were set, and then call build. The
 * constructor turns the optional builder values into Guava Optionals and rejects a null widgets,
 * so the fields declared here are never null on a built SectionV2.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.atv.discovery.CacheControlPolicy;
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
import javax.annotation.Nullable;

/**
 * Every field declared here is final and is set only by the private constructor, which is reached
 * only through Builder.build.
 */
public class SectionV2 extends SectionBase {

    /**
     * Absent when the JSON had no pageContentTraits, had null there, or the list failed to parse.
     */
    @Nonnull
    public final Optional<ImmutableList<ContentTrait>> pageContentTraits;

    @Nonnull
    public final Optional<Blueprint> blueprint;

    /**
     * Absent under the same conditions as pageContentTraits; the parsed integer is stored as is,
     * with no unit conversion.
     */
    @Nonnull
    public final Optional<Integer> maxInactiveTimeMillis;

    /**
     * Unlike the three Optional fields, this one always holds a value, because the constructor
     * rejects a null builder value.
     */
    @Nonnull
    public final Widgets widgets;

    /**
     * super(builder) runs first so SectionBase reads its own fields from the same builder; here a
     * null optional value becomes Optional.absent(), and a null widgets makes Preconditions throw
     * NullPointerException with the given message.
     */
    private SectionV2(@Nonnull final Builder builder) {
        super(builder);
        this.pageContentTraits = Optional.fromNullable(builder.pageContentTraits);
        this.blueprint = Optional.fromNullable(builder.blueprint);
        this.maxInactiveTimeMillis = Optional.fromNullable(builder.maxInactiveTimeMillis);
        this.widgets = Preconditions.checkNotNull(builder.widgets, "Unexpected null field: widgets");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SectionV2)) {
            return false;
        }
        final SectionV2 other = (SectionV2) o;
        // The inherited fields are compared by SectionBase.equals and then the four fields here;
        // two Optionals are equal when both are absent or both hold equal values.
        return super.equals(o)
            && Objects.equal(pageContentTraits, other.pageContentTraits)
            && Objects.equal(blueprint, other.blueprint)
            && Objects.equal(maxInactiveTimeMillis, other.maxInactiveTimeMillis)
            && Objects.equal(widgets, other.widgets);
    }

    @Override
    public int hashCode() {
        // The base hash is folded in with the four fields, so objects that are equal under equals
        // also hash alike.
        return Objects.hashCode(super.hashCode(), pageContentTraits, blueprint, maxInactiveTimeMillis, widgets);
    }

    @Override
    public String toString() {
        // Only the four fields of this class are printed; the inherited fields do not appear in
        // the output.
        return MoreObjects.toStringHelper(this)
            .add("pageContentTraits", pageContentTraits)
            .add("blueprint", blueprint)
            .add("maxInactiveTimeMillis", maxInactiveTimeMillis)
            .add("widgets", widgets)
            .toString();
    }

    /**
     * A mutable holder whose public fields the Parser sets directly; inherited fields such as
     * cache, version, text, subtext and analytics are set through the same object.
     */
    public static class Builder extends SectionBase.Builder {

        @Nullable
        public ImmutableList<ContentTrait> pageContentTraits;

        @Nullable
        public Blueprint blueprint;

        @Nullable
        public Integer maxInactiveTimeMillis;

        @Nullable
        public Widgets widgets;

        /**
         * Any field may still be null here except widgets; each call builds a new SectionV2 from
         * the builder's current values.
         */
        @Nonnull
        public SectionV2 build() {
            return new SectionV2(this);
        }
    }

    /**
     * The sub-parsers are created once in the constructor and reused for every parse call on this
     * instance.
     */
    public static class Parser extends JacksonJsonParserBase<SectionV2> {
        private final CacheControlPolicy.Parser mCacheControlPolicyParser;
        private final Widgets.Parser mWidgetsParser;
        private final ListParser<ContentTrait> mContentTraitsParser;
        private final SimpleParsers.IntegerParser mNullableIntegerParser;
        private final Analytics.Parser mAnalyticsParser;
        private final Blueprint.Parser mBlueprintParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCacheControlPolicyParser = new CacheControlPolicy.Parser(objectMapper);
            mWidgetsParser = new Widgets.Parser(objectMapper);
            // Traits arrive as a JSON array of enum strings, and each element is mapped to one
            // ContentTrait constant.
            mContentTraitsParser = ListParser.newParser(EnumParser.newParser(ContentTrait.class));
            // Shared instances for integers and strings; parseInternal checks for JSON null before
            // it calls them.
            mNullableIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mAnalyticsParser = new Analytics.Parser(objectMapper);
            mBlueprintParser = new Blueprint.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public SectionV2 parse(@Nonnull final JsonNode value) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace opens before parsing and closes in finally, so it ends even when
            // parseInternal throws.
            final Object timer = stp.beginTrace("SectionV2:ParseTree");
            try {
                return parseInternal(value);
            } finally {
                stp.endTrace(timer);
            }
        }

        @Override
        @Nonnull
        public SectionV2 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // Same tracing as the tree overload under a separate label, so the two input paths are
            // timed apart.
            final Object timer = stp.beginTrace("SectionV2:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(timer);
            }
        }

        @Nonnull
        private SectionV2 parseInternal(@Nonnull final JsonNode value)
                throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(value, "SectionV2");
            SectionV2.Builder fieldSetter = new SectionV2.Builder();
            // Fields are visited in the node's own order; a name that matches no case falls to the
            // empty default and is ignored.
            final Iterator<String> fieldIter = value.fieldNames();
            while (fieldIter.hasNext()) {
                final String currentName = fieldIter.next();
                final JsonNode currentValue = value.get(currentName);
                try {
                    switch (currentName) {
                        case "cache":
                            // A JSON null sets the field to null, which counts the same as a
                            // missing field for the checks after the loop.
                            fieldSetter.cache = currentValue.isNull()
                                    ? null
                                    : mCacheControlPolicyParser.parse(currentValue);
                            break;
                        case "version":
                            // Only version treats null as an error; the exception is thrown inside
                            // the try, so it is merely logged and the builder's version keeps
                            // whatever value it had before.
                            if (currentValue.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            fieldSetter.version = SimpleParsers.parsePrimitiveInt(currentValue);
                            break;
                        case "widgets":
                            fieldSetter.widgets = currentValue.isNull()
                                    ? null
                                    : mWidgetsParser.parse(currentValue);
                            break;
                        case "pageContentTraits":
                            fieldSetter.pageContentTraits = currentValue.isNull()
                                    ? null
                                    : mContentTraitsParser.parse(currentValue);
                            break;
                        case "maxInactiveTimeMillis":
                            fieldSetter.maxInactiveTimeMillis = currentValue.isNull()
                                    ? null
                                    : mNullableIntegerParser.parse(currentValue);
                            break;
                        case "text":
                            fieldSetter.text = currentValue.isNull()
                                    ? null
                                    : mStringParser.parse(currentValue);
                            break;
                        case "subtext":
                            fieldSetter.subtext = currentValue.isNull()
                                    ? null
                                    : mStringParser.parse(currentValue);
                            break;
                        case "blueprint":
                            fieldSetter.blueprint = currentValue.isNull()
                                    ? null
                                    : mBlueprintParser.parse(currentValue);
                            break;
                        case "analytics":
                            fieldSetter.analytics = currentValue.isNull()
                                    ? null
                                    : mAnalyticsParser.parse(currentValue);
                            break;
                        default:
                    }
                } catch (JsonContractException ice) {
                    ServiceTypesProxy.getInstance().exception(
                            ice,
                            currentName + " failed to parse when parsing SectionV2 so we may drop this from the "
                                    + "response (if field was required). Will try to continue parsing.");
                }
            }
            // Only cache and widgets are required; the constructor does no null check on cache, so
            // this is the one place where a missing cache is noticed, while widgets is checked
            // again in the constructor.
            JsonParsingUtils.checkNotNull(fieldSetter.cache, this, "cache");
            JsonParsingUtils.checkNotNull(fieldSetter.widgets, this, "widgets");
            return fieldSetter.build();
        }

        @Nonnull
        private SectionV2 parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            SectionV2.Builder fieldSetter = new SectionV2.Builder();
            // The parser must already sit on the object's START_OBJECT token; the loop then reads
            // tokens until isInsideObject reports that the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken currentTok;
            while (JsonValidator.isInsideObject(currentTok = parser.nextToken())) {
                // Only a FIELD_NAME token starts a field at this level; any other token is passed
                // over.
                if (currentTok != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentName = parser.getCurrentName();
                // Advancing to the value means currentValueToken and each sub-parser start on the
                // value's first token rather than on the name.
                parser.nextToken();
                final JsonToken currentValueToken = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        case "cache":
                            // VALUE_NULL is a single token, so nothing more has to be consumed
                            // before the loop reads the next field name.
                            fieldSetter.cache = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mCacheControlPolicyParser.parse(parser);
                            break;
                        case "version":
                            // As in the tree path, a null version is thrown and then caught below,
                            // so it is only logged.
                            if (currentValueToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            fieldSetter.version = SimpleParsers.parsePrimitiveInt(parser);
                            break;
                        case "widgets":
                            fieldSetter.widgets = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mWidgetsParser.parse(parser);
                            break;
                        case "pageContentTraits":
                            fieldSetter.pageContentTraits = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mContentTraitsParser.parse(parser);
                            break;
                        case "maxInactiveTimeMillis":
                            // For a repeated field name the later value overwrites the earlier
                            // one, since each case simply assigns the builder field.
                            fieldSetter.maxInactiveTimeMillis = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mNullableIntegerParser.parse(parser);
                            break;
                        case "text":
                            fieldSetter.text = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mStringParser.parse(parser);
                            break;
                        case "subtext":
                            fieldSetter.subtext = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mStringParser.parse(parser);
                            break;
                        case "blueprint":
                            fieldSetter.blueprint = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mBlueprintParser.parse(parser);
                            break;
                        case "analytics":
                            fieldSetter.analytics = currentValueToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mAnalyticsParser.parse(parser);
                            break;
                        default:
                            // skipChildren jumps over an unknown object or array value to its
                            // closing token, so the next nextToken lands on the following field
                            // name; for a scalar value it does nothing.
                            parser.skipChildren();
                    }
                } catch (JsonContractException ice) {
                    ServiceTypesProxy.getInstance().exception(
                            ice,
                            currentName + " failed to parse when parsing SectionV2 so we may drop this from the "
                                    + "response (if field was required). Will try to continue parsing.");
                }
            }
            // These are the same required-field checks as the tree path, so both input forms
            // accept and reject the same missing fields.
            JsonParsingUtils.checkNotNull(fieldSetter.cache, this, "cache");
            JsonParsingUtils.checkNotNull(fieldSetter.widgets, this, "widgets");
            return fieldSetter.build();
        }
    }
}
