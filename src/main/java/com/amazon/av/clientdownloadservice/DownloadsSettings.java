/*
 * Carries three optional download preferences, two flags and a count, and converts them to and
 * from JSON. Generator writes only the fields that are present, so an absent value is left out
 * rather than written as null. Parser reads the fields back from a JsonNode tree or a streaming
 * JsonParser into a Builder, and the Builder's nulls become absent Optionals at build(). A round
 * trip therefore keeps presence: a value holding only autoDownloadsCount 3 is written as
 * {"autoDownloadsCount":3} and parses back to an equal object. A field that fails to parse is
 * reported through ServiceTypesProxy and skipped, and the rest are still read.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable value. Each Optional is absent when the matching builder field was null.
 */
public class DownloadsSettings {
    public final Optional<Boolean> autoDownloads;
    public final Optional<Boolean> deleteWatchedDownloads;
    /**
     * Nothing in parsing or building checks the range of this count, so zero or negative values
     * pass through unchanged.
     */
    public final Optional<Integer> autoDownloadsCount;

    /**
     * Private, so instances come only from Builder.build(). Optional.fromNullable maps a null to
     * absent.
     */
    private DownloadsSettings(@Nonnull final DownloadsSettings.Builder builder) {
        autoDownloads = Optional.fromNullable(builder.autoDownloads);
        deleteWatchedDownloads = Optional.fromNullable(builder.deleteWatchedDownloads);
        autoDownloadsCount = Optional.fromNullable(builder.autoDownloadsCount);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DownloadsSettings)) {
            return false;
        }

        final DownloadsSettings other = (DownloadsSettings) obj;

        // Compares all three Optionals. An absent field equals only another absent field, so
        // Optional.of(false) does not equal absent.
        return Objects.equal(autoDownloads, other.autoDownloads) && Objects.equal(deleteWatchedDownloads, other.deleteWatchedDownloads) && Objects.equal(autoDownloadsCount, other.autoDownloadsCount);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the equals and hashCode
        // contract.
        return Objects.hashCode(autoDownloads, deleteWatchedDownloads, autoDownloadsCount);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("autoDownloads", autoDownloads).add("deleteWatchedDownloads", deleteWatchedDownloads).add("autoDownloadsCount", autoDownloadsCount).toString();
    }

    /**
     * Public, unvalidated mutable fields. Each build() call makes a new immutable snapshot of the
     * current values.
     */
    public static class Builder {
        public Boolean autoDownloads;
        public Boolean deleteWatchedDownloads;
        public Integer autoDownloadsCount;

        public DownloadsSettings build() {
            return new DownloadsSettings(this);
        }
    }

    /**
     * Stateless apart from the shared singleton value generators, so one instance can be reused
     * for many values.
     */
    public static class Generator implements JacksonJsonGenerator<DownloadsSettings> {
        private final SimpleGenerators.BooleanGenerator mboolTypeGenerator =
                SimpleGenerators.BooleanGenerator.INSTANCE;
        private final SimpleGenerators.IntegerGenerator mintTypeGenerator =
                SimpleGenerators.IntegerGenerator.INSTANCE;

        @Override
        public void generate(final DownloadsSettings value, final JsonGenerator jsonGenerator) throws IOException {
            // Wraps writeFields in the object's braces. An object with all fields absent is
            // written as {}.
            jsonGenerator.writeStartObject();
            writeFields(value, jsonGenerator);
            jsonGenerator.writeEndObject();
        }

        /**
         * Writes only name and value pairs, with no braces, so the caller must already have opened
         * an object. This lets the fields be placed inside an object written elsewhere.
         */
        public void writeFields(final DownloadsSettings settings, final JsonGenerator jsonGenerator) throws IOException {
            // Each field is written only if present, and its name is written just before its
            // value, as the generator's field, value order needs.
            if (settings.autoDownloads.isPresent()) {
                jsonGenerator.writeFieldName("autoDownloads");
                mboolTypeGenerator.generate(settings.autoDownloads.get(), jsonGenerator);
            }
            if (settings.deleteWatchedDownloads.isPresent()) {
                jsonGenerator.writeFieldName("deleteWatchedDownloads");
                mboolTypeGenerator.generate(settings.deleteWatchedDownloads.get(), jsonGenerator);
            }
            if (settings.autoDownloadsCount.isPresent()) {
                jsonGenerator.writeFieldName("autoDownloadsCount");
                mintTypeGenerator.generate(settings.autoDownloadsCount.get(), jsonGenerator);
            }
        }
    }

    /**
     * Holds only singleton value parsers and no per-parse state. Each parse call starts from a
     * fresh Builder.
     */
    public static class Parser extends JacksonJsonParserBase<DownloadsSettings> {
        private final SimpleParsers.BooleanParser mboolTypeParser =
                SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.IntegerParser mintTypeParser =
                SimpleParsers.IntegerParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public DownloadsSettings parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Opens a trace around the tree parse. The finally block ends it even when
            // parseInternal throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("DownloadsSettings:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public DownloadsSettings parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("DownloadsSettings:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private DownloadsSettings parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before its field names are iterated.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(node, "DownloadsSettings");

            DownloadsSettings.Builder builder = new DownloadsSettings.Builder();
            final Iterator<String> fieldNames = node.fieldNames();

            while ( fieldNames.hasNext() ) {
                final String fieldName = fieldNames.next();
                final JsonNode field = node.get(fieldName);

                try {
                    // There is no default branch. Unknown names in the tree are ignored, and no
                    // skipping is needed because the tree already holds their values.
                    switch( fieldName) {
                        case "autoDownloads":
                            // An explicit JSON null is treated the same as a missing key. For
                            // example, {"autoDownloads":null} and {} both give autoDownloads
                            // absent.
                            if (field.isNull()) {
                                builder.autoDownloads = null;
                                break;
                            }

                            builder.autoDownloads = mboolTypeParser.parse(field);
                            break;
                        case "deleteWatchedDownloads":
                            if (field.isNull()) {
                                builder.deleteWatchedDownloads = null;
                                break;
                            }

                            builder.deleteWatchedDownloads = mboolTypeParser.parse(field);
                            break;
                        case "autoDownloadsCount":
                            if (field.isNull()) {
                                builder.autoDownloadsCount = null;
                                break;
                            }

                            // A value the integer parser rejects throws a JsonContractException,
                            // which is caught below, so autoDownloadsCount stays null and ends up
                            // absent.
                            builder.autoDownloadsCount = mintTypeParser.parse(field);
                            break;
                    }
                } catch (com.amazon.avod.util.json.JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DownloadsSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }

            return builder.build();
        }

        @Nonnull
        private DownloadsSettings parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            DownloadsSettings.Builder builder = new DownloadsSettings.Builder();

            // Precondition: the parser's current token must be this object's START_OBJECT. The
            // caller positions it, and this method has not advanced yet.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;

            while ( 
                JsonValidator.isInsideObject(token = jsonParser.nextToken()) ) {
                if( token == JsonToken.FIELD_NAME ) {
                    final String fieldName = jsonParser.getCurrentName();

                    // Steps from the field name onto its value, which fieldToken and the value
                    // parsers then read.
                    jsonParser.nextToken();
                    final JsonToken fieldToken = jsonParser.getCurrentToken();

                    try {
                        // A key repeated in the stream is parsed again, and the later value
                        // overwrites the earlier one, including a later null.
                        switch( fieldName ) {
                            case "autoDownloads":
                                // The null check uses the token type, so a JSON null never reaches
                                // the boolean or integer parser.
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.autoDownloads = null;
                                    break;
                                }

                                builder.autoDownloads = mboolTypeParser.parse(jsonParser);
                                break;
                            case "deleteWatchedDownloads":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.deleteWatchedDownloads = null;
                                    break;
                                }

                                builder.deleteWatchedDownloads = mboolTypeParser.parse(jsonParser);
                                break;
                            case "autoDownloadsCount":
                                if (fieldToken == JsonToken.VALUE_NULL) {
                                    builder.autoDownloadsCount = null;
                                    break;
                                }

                                builder.autoDownloadsCount = mintTypeParser.parse(jsonParser);
                                break;
                            // skipChildren moves past a nested object or array, so its inner names
                            // are not read as this object's fields. On a scalar it does nothing.
                            default:
                                // Unknown field: skip its value
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (com.amazon.avod.util.json.JsonContractException e) {
                        // The failure is reported and parsing goes on with the next token. The
                        // field keeps its previous builder value.
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DownloadsSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Fields that never appeared are still null here, so they come out as absent
            // Optionals.
            return builder.build();
        }
    }
}
