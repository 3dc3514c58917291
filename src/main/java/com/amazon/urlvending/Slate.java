/*
 * Holds a slate's minimum and maximum display duration plus an optional type and url, parsed from
 * a JSON object into an immutable value. Parser has two entry points, a JsonNode tree and a
 * streaming JsonParser; each opens a trace, fills a Builder field by field and then calls build,
 * which wraps the two reference fields in Optional. A JsonContractException on one field is
 * reported through ServiceTypesProxy instead of ending the parse, so that field keeps its Builder
 * default. Unknown field names are ignored by both paths.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.SlateType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Slate Info
 */
public class Slate   {

    /**
     * Minimum slate duration.
     */
    public final int minDisplayDuration;
    /**
     * Maximum slate duration.
     */
    public final int maxDisplayDuration;
    /**
     * The slate type.
     * @enums SlateType
     */
    public final Optional<SlateType> type;
    /**
     * An optional slate file url.
     */
    public final Optional<String> url;

    // Private constructor for Builder to call.
    private Slate(Builder builder) {
        // The durations are copied as primitives, so a key missing from the JSON yields 0, not an
        // absent value; nothing here checks that min is at most max.
        minDisplayDuration = builder.minDisplayDuration;
        maxDisplayDuration = builder.maxDisplayDuration;
        // A null Builder field becomes Optional.absent(), which is how an absent key and an
        // explicit JSON null look the same to readers of this object.
        type = Optional.fromNullable(builder.type);
        url = Optional.fromNullable(builder.url);

    }

    /**
     * Two slates are equal only when both durations and both Optionals match; an absent type
     * equals only another absent type.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Slate)) {
            return false;
        }
        Slate val = (Slate) obj;
        return
            Objects.equal(minDisplayDuration, val.minDisplayDuration)
            && Objects.equal(maxDisplayDuration, val.maxDisplayDuration)
            && Objects.equal(type, val.type)
            && Objects.equal(url, val.url);
    }

    @Override
    public int hashCode() {
        // Hashes the same four values that equals compares, keeping equal slates in the same hash
        // bucket.
        return Objects.hashCode(minDisplayDuration, maxDisplayDuration, type, url);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("minDisplayDuration", minDisplayDuration)
            .add("maxDisplayDuration", maxDisplayDuration)
            .add("type", type)
            .add("url", url)
            .toString();
    }

    /**
     * Simple Builder for Slate
     */
    public static class Builder {
        /**
         * Public and mutable so the parsers can assign fields one at a time; primitive ints start
         * at 0 and the references start at null until a matching key is seen.
         */
        public int minDisplayDuration;
        public int maxDisplayDuration;
        public SlateType type;
        public String url;


        /**
        * Build an immutable Slate object.
        */
        public Slate build() {
            // Reads the Builder's current fields, so calling build again after changing a field
            // gives a separate Slate with the new values.
            return new Slate(this);
        }
    }

    /**
     * Parser for {@link Slate}
     */
    public static class Parser extends JacksonJsonParserBase<Slate> {

        /**
         * Reused for every parse call; the "type" text is turned into a SlateType by this parser.
         */
        private final EnumParser<SlateType> mSlateTypeParser = EnumParser.newParser(SlateType.class);
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        public @Nonnull Slate parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // beginTrace returns a handle that must be passed back to endTrace; the finally block
            // closes the trace even when parseInternal throws.
            final ServiceTypesProxy serviceMetricsScope = ServiceTypesProxy.getInstance();
            Object monitoredThread = serviceMetricsScope.beginTrace("Slate:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceMetricsScope.endTrace(monitoredThread);
            }
        }

        @Override
        public @Nonnull Slate parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceMetricsScope = ServiceTypesProxy.getInstance();
            Object monitoredThread = serviceMetricsScope.beginTrace("Slate:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceMetricsScope.endTrace(monitoredThread);
            }
        }

        @Nonnull
        private Slate parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Rejects a non-object root before any fields are read, so an array or scalar fails
            // the whole parse instead of producing a default Slate.
            JsonParsingUtils.throwIfNotObject(json, "Slate");
            final Builder builder = new Builder();

            final Iterator<String> iter = json.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                // Looks the value up by the name just read, so it is never missing here, though it
                // may be a JSON null node.
                final JsonNode fieldValue = json.get(fieldName);

                try {
                    switch (fieldName) {
                    case "minDisplayDuration": {
                        // An int field cannot hold null, so null is a contract error; the catch
                        // below logs it and the duration stays 0. Example: {"minDisplayDuration":
                        // null, "maxDisplayDuration": 5} gives min 0 and max 5.
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field minDisplayDuration can't be null");
                        }
                        builder.minDisplayDuration = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;
                    }
                    case "maxDisplayDuration": {
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field maxDisplayDuration can't be null");
                        }
                        builder.maxDisplayDuration = SimpleParsers.parsePrimitiveInt(fieldValue);
                        break;
                    }
                    case "type": {
                        // Null maps to null, which the constructor turns into an absent Optional.
                        builder.type = fieldValue.isNull() ? null : mSlateTypeParser.parse(fieldValue);
                        break;
                    }
                    case "url": {
                        builder.url = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                    }
                    // Unknown keys need no action in the tree path because each value is already a
                    // separate node.
                    default: {
                    }
                    }
                } catch (final JsonContractException e) {
                    // Logs the failed field and continues with the next key; IOException is not
                    // caught and still ends the parse.
                    ServiceTypesProxy.getInstance().exception(
                        e, fieldName + " failed to parse when parsing Slate"
                            + " so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            // Builds whatever was collected, even if every field failed or the object was empty,
            // giving 0, 0, absent, absent.
            return builder.build();
        }

        @Nonnull
        private Slate parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token; this method
            // does not advance to it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field names start a step; any other token reached in the loop is passed
                // over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the field name onto its value, so each sub-parser below starts at the
                // value token.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "minDisplayDuration": {
                        if (valueToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field minDisplayDuration can't be null");
                        }
                        builder.minDisplayDuration = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                    }
                    case "maxDisplayDuration": {
                        if (valueToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field maxDisplayDuration can't be null");
                        }
                        builder.maxDisplayDuration = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                    }
                    case "type": {
                        builder.type = valueToken == JsonToken.VALUE_NULL ? null : mSlateTypeParser.parse(parser);
                        break;
                    }
                    case "url": {
                        builder.url = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    }
                    default: {
                        // Consumes a nested object or array of an unknown field up to its matching
                        // end; without this its inner field names would be read as fields of this
                        // slate. For a scalar value it does nothing.
                        parser.skipChildren();
                    }
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on a failed value's opening object or array token,
                    // this skips past its close so the loop resumes at the next field; for a
                    // scalar or null it is a no-op.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(
                        e, fieldName + " failed to parse when parsing Slate"
                            + " so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            // A repeated key in the stream is assigned each time it appears, so the last
            // occurrence wins.
            return builder.build();
        }

    }
}
