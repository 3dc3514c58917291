package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * A result of single Ping request. One of the fields (timeout or response) is populated depending on whether request
 * timed out or not.
 */
public class PingResult {
    /**
     * Nothing here requires exactly one of the two fields to be present. Both, either or neither
     * may be set, and each is absent when its key is missing or null.
     */
    public final Optional<PingTimeout> timeout;
    public final Optional<PingResponse> response;

    /**
     * No field is required, so build() never throws, and an empty builder gives a result with both
     * fields absent.
     */
    private PingResult(Builder builder) {
        this.timeout = Optional.fromNullable(builder.timeout);
        this.response = Optional.fromNullable(builder.response);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PingResult)) {
            return false;
        }
        final PingResult that = (PingResult)obj;
        return Objects.equal(this.timeout, that.timeout)
                && Objects.equal(this.response, that.response);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timeout, response);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("timeout", timeout)
                .add("response", response).toString();
    }

    /**
     * Builder for {@link PingResult}.
     */
    public static class Builder {
        public PingTimeout timeout;
        public PingResponse response;

        public PingResult build() {
            return new PingResult(this);
        }
    }

    /**
     * A Jackson Parser for {@link PingResult} objects.  Use this directly to parse JSON objects 
     * into {@link PingResult} objects.  For example:
     *  
     * <pre>
     * PingResult.Parser parser = new PingResult.Parser(mapper);
     * PingResult obj = parser.parse(jsonStr);
     *</pre>
     */
    public static class Parser extends JacksonJsonParserBase<PingResult> {
        private final PingTimeout.Parser pingTimeoutParser;
        private final PingResponse.Parser pingResponseParser;
        
        /**
         * The nested parsers are built once per Parser with the same mapper and reused for every
         * parse.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            pingTimeoutParser = new PingTimeout.Parser(mapper);
            pingResponseParser = new PingResponse.Parser(mapper);
        }

        /**
         * Parse a jackson JsonNode into a(n) {@link PingResult}.
         * Fields that fail to parse are reported and skipped; parsing continues with the remaining fields.
         *
         * @param node The json node to parse
         * @return The parsed object
         * @throws IOException There was a problem parsing the input
         * @throws JsonContractException The node is not a json object
         */
        @Nonnull
        @Override
        public PingResult parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy client = ServiceTypesProxy.getInstance();
            final Object trace = client.beginTrace("PingResult:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                client.endTrace(trace);
            }
        }

        @Nonnull
        private PingResult parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "PingResult");
            
            final PingResult.Builder builder = new PingResult.Builder();
            
            for (final Iterator<String> fieldNameItr = node.fieldNames(); fieldNameItr.hasNext();) {
                final String fieldName = fieldNameItr.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "timeout":
                            // A nested failure is contained here. For example,
                            // {"response":{"isReachable":true}} lacks elapsedMs, so PingResponse's
                            // parser throws JsonContractException. The catch below logs it, and
                            // the result comes back with response absent instead of failing.
                            builder.timeout = fieldValue.isNull() ? null : pingTimeoutParser.parse(fieldValue);
                            break;
                        case "response":
                            builder.response = fieldValue.isNull() ? null : pingResponseParser.parse(fieldValue);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Logging instead of rethrowing means a bad timeout or response never fails
                    // the whole result. IOException is not caught and still propagates.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PingResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // There are no required-field checks, so {} parses to a result with both fields
            // absent.
            return builder.build();
        }

        /**
         * Parse the object at the current position of a jackson JsonParser into a(n) {@link PingResult}.
         * Fields that fail to parse are reported and skipped; parsing continues with the remaining fields.
         *
         * @param parser The json parser to parse
         * @return The parsed object
         * @throws IOException There was a problem parsing the input
         * @throws JsonContractException The parser is not positioned at the start of a json object
         */
        @Nonnull
        @Override
        public PingResult parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy client = ServiceTypesProxy.getInstance();
            final Object trace = client.beginTrace("PingResult:Parse");
            try {
                return parseInternal(parser);
            } finally {
                client.endTrace(trace);
            }
        }

        @Nonnull
        private PingResult parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PingResult.Builder builder = new PingResult.Builder();
            
            // The parser must be positioned at the start of object token
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            
            // Process the field name and value tokens.  We will stop when we hit the end object token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                // Get the field name
                String fieldName = parser.getCurrentName();
                parser.nextToken();
                token = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "timeout":
                            if (token == JsonToken.VALUE_NULL) {
                                builder.timeout = null;
                            } else {
                                // The nested parser is handed the parser at the value's
                                // START_OBJECT, which its own check requires. It returns on that
                                // object's END_OBJECT, so the loop's nextToken moves on to the
                                // next field.
                                builder.timeout = pingTimeoutParser.parse(parser);
                            }
                            break;
                        case "response":
                            if (token == JsonToken.VALUE_NULL) {
                                builder.response = null;
                            } else {
                                builder.response = pingResponseParser.parse(parser);
                            }
                            break;
                        default:
                            // Unknown fields are skipped whole, including any nested objects or
                            // arrays, so their inner field names are not mistaken for timeout or
                            // response.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PingResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // As in the tree version, nothing is checked after the loop, so a missing or failed
            // field only leaves that field absent.
            return builder.build();
        }
        
    }

    /**
     * A Jackson generator for {@link PingResult} objects.  Use this directly to write 
     * {@link PingResult} objects to a {@link JsonGenerator}.  
     * For example:
     *
     * <pre>
     *  PingResult.Generator generator = new PingResult.Generator();
     *  PingResult obj = ...;
     *  try (final StringWriter output = new StringWriter()) {
     *      final JsonFactory factory = mapper.getFactory();
     *      try (final JsonGenerator jsonGenerator = factory.createGenerator(output)) {
     *          generator.generate(obj, jsonGenerator);
     *      }
     *  }
     * </pre>
     */
    public static class Generator implements JacksonJsonGenerator<PingResult> {
        private final PingTimeout.Generator pingTimeoutGenerator;
        private final PingResponse.Generator pingResponseGenerator;
        
        /**
         * The sub-generators are created once per Generator and reused for every value written.
         */
        public Generator() {
            pingTimeoutGenerator = new PingTimeout.Generator();
            pingResponseGenerator = new PingResponse.Generator();
        }

        @Override
        public void generate(@Nonnull final PingResult value, @Nonnull JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(value, generator);
            generator.writeEndObject();
        }

        /*
         * Use this if you need to write more data inside this object.
         */
        public void writeFields(@Nonnull final PingResult value, @Nonnull JsonGenerator generator) throws IOException {
            // Absent fields are omitted, so a result with neither set is written as {}, and a
            // result with both set writes both. Parsing that output gives back the same presence
            // of each field.
            if (value.timeout.isPresent()) {
                generator.writeFieldName("timeout");
                pingTimeoutGenerator.generate(value.timeout.get(), generator);
            }
            
            if (value.response.isPresent()) {
                generator.writeFieldName("response");
                pingResponseGenerator.generate(value.response.get(), generator);
            }
            
        }
    }
}
