/*
 * Holds two optional string-to-string maps, local and cascade, and converts them to and from JSON.
 * Parser builds an instance from a JsonNode tree or a streaming JsonParser, both filling a Builder
 * field by field; no field is required, so an empty object yields an instance with both maps
 * absent. Generator writes the maps back out, emitting only the present ones, so an absent map and
 * a JSON null both read back as absent. Parse calls are traced through ServiceTypesProxy, and a
 * bad field value is reported and skipped rather than failing the whole object.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapGenerator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Both fields are final and set only by the private constructor from a Builder.
 */
public class Analytics {

    /**
     * Map from the "local" field; absent when the key is missing, JSON null, or failed to parse.
     */
    public final Optional<ImmutableMap<String, String>> local;

    /**
     * Map from the "cascade" field, with the same absent cases as local.
     */
    public final Optional<ImmutableMap<String, String>> cascade;

    /**
     * A null builder map becomes Optional.absent, not an empty map, so absent and empty stay
     * distinct.
     */
    private Analytics(final Analytics.Builder builder) {
        this.local = Optional.fromNullable(builder.local);
        this.cascade = Optional.fromNullable(builder.cascade);
    }

    /**
     * Equal when both Optional maps match; an absent map differs from a present empty map.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Analytics)) {
            return false;
        }
        final Analytics obj = (Analytics) other;
        return Objects.equal(this.local, obj.local)
            && Objects.equal(this.cascade, obj.cascade);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.local,
                                this.cascade);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("local", this.local)
            .add("cascade", this.cascade)
            .toString();
    }

    /**
     * Both fields start null, and build succeeds with neither set.
     */
    public static class Builder {

        public ImmutableMap<String, String> local;

        public ImmutableMap<String, String> cascade;

        public Analytics build() {
            return new Analytics(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Analytics> {

        private final MapParser<String, String> mStringMapParser;

        /**
         * One string-to-string MapParser is created here and shared by both fields.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        }

        @Override
        @Nonnull
        public Analytics parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Traced under "Analytics:ParseTree" and ended in finally, so the trace closes even on
            // a thrown error.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object throwAwayObject = serviceTypesProxy.beginTrace("Analytics:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(throwAwayObject);
            }
        }

        @Override
        @Nonnull
        public Analytics parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            // Traced under "Analytics:Parse" to tell streaming calls apart from tree calls.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object throwAwayObject = serviceTypesProxy.beginTrace("Analytics:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(throwAwayObject);
            }
        }

        @Nonnull
        private Analytics parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "Analytics");
            final Analytics.Builder builder = new Analytics.Builder();
            final Iterator<String> fieldNameIter = jsonNode.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    // Keys other than local and cascade fall through with no action; a null value
                    // leaves that map unset.
                    switch(fieldName) {
                        case "local": {
                            builder.local = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
                            break;
                        }
                        case "cascade": {
                            builder.cascade = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A contract error in one map leaves only that map absent, so the other map
                    // can still be read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Analytics so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // build cannot fail here, since Analytics has no required fields.
            return builder.build();
        }

        @Nonnull
        private Analytics parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Analytics.Builder builder = new Analytics.Builder();
            // The caller must leave the parser on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken token = jsonParser.getCurrentToken();
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the field name to its value so the null check and the map parser
                    // start on the value's first token.
                    jsonParser.nextToken();
                    final JsonToken fieldValue = jsonParser.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "local": {
                                builder.local = fieldValue == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jsonParser);
                                break;
                            }
                            case "cascade": {
                                builder.cascade = fieldValue == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jsonParser);
                                break;
                            }
                            default:
                                // Skips a whole nested object or array for an unknown key, so the
                                // next nextToken lands on the following field name.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Analytics so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // As in the tree path, build succeeds even when both maps stayed null.
            return builder.build();
        }
    }

    /**
     * Writes an Analytics back to JSON using one string-keyed MapGenerator for both maps.
     */
    public static class Generator implements JacksonJsonGenerator<Analytics> {

        private final MapGenerator<String, String> mStringMapGenerator;

        public Generator() {
            mStringMapGenerator = MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);
        }

        @Override
        public void generate(final Analytics object, final JsonGenerator jsonGenerator) throws IOException {
            jsonGenerator.writeStartObject();
            writeFields(object, jsonGenerator);
            jsonGenerator.writeEndObject();
        }

        /**
         * Writes only the fields, with no braces, so a caller can add them to an object it has
         * already started; when both are present local comes before cascade, and an absent map is
         * omitted rather than written as null.
         */
        public void writeFields(final Analytics object, final JsonGenerator jsonGenerator) throws IOException {
            if(object.local.isPresent()) {
                jsonGenerator.writeFieldName("local");
                mStringMapGenerator.generate(object.local.get(), jsonGenerator);
            }
            if(object.cascade.isPresent()) {
                jsonGenerator.writeFieldName("cascade");
                mStringMapGenerator.generate(object.cascade.get(), jsonGenerator);
            }
        }
    }
}
