/*
 * Holds the result of a traceroute operation as two optional parts, an error and a response
 * result, and converts it to and from JSON. Builder fields left null become absent Optionals.
 * Nothing requires either part to be set, so a result with both parts absent or both present is
 * accepted. Generator writes only the present parts, delegating each to the nested type's
 * Generator. Parser reads either a JsonNode tree or a streaming JsonParser, delegating each part
 * to the nested type's Parser.
 */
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
import javax.annotation.Nullable;

/**
 * Traceroute operation result
 */
public class TracerouteResponse {
    /**
     * Neither field is ever null: a missing part is represented as Optional.absent().
     */
    public final Optional<TracerouteError> error;
    public final Optional<TracerouteResponseResult> response;

    /**
     * Optional.fromNullable maps null to absent, so an untouched builder gives a result with both
     * error and response absent.
     */
    private TracerouteResponse(final Builder builder) {
        error = Optional.fromNullable(builder.error);
        response = Optional.fromNullable(builder.response);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof TracerouteResponse)) { return false; }
        final TracerouteResponse other = (TracerouteResponse)o;
        // Guava Optional equality compares the contained values. Two results are equal when each
        // part is absent in both or holds equal values in both.
        return Objects.equal(error, other.error)
            && Objects.equal(response, other.response);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(error, response);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("error", error)
            .add("response", response)
            .toString();
    }

    static public class Generator implements JacksonJsonGenerator<TracerouteResponse> {
        @Override
        public void generate(@Nonnull final TracerouteResponse obj, @Nonnull final JsonGenerator jgen) throws IOException {
            jgen.writeStartObject();
            writeFields(obj, jgen);
            jgen.writeEndObject();
        }

        /**
         * Absent parts are left out entirely rather than written as JSON null, so with both absent
         * the output is {}. The parser treats a missing field and an explicit null alike, so {}
         * parses back to an equal object.
         */
        public void writeFields(@Nonnull final TracerouteResponse obj, @Nonnull final JsonGenerator jgen) throws IOException {
            if (obj.error.isPresent()) {
                jgen.writeFieldName("error");
                mTracerouteErrorGenerator.generate(obj.error.get(), jgen);
            }
            if (obj.response.isPresent()) {
                jgen.writeFieldName("response");
                mTracerouteResponseResultGenerator.generate(obj.response.get(), jgen);
            }
        }

        /**
         * The nested generators are created once per Generator and reused for every call.
         */
        private final TracerouteResponseResult.Generator mTracerouteResponseResultGenerator = new TracerouteResponseResult.Generator();
        private final TracerouteError.Generator mTracerouteErrorGenerator = new TracerouteError.Generator();
    }

    static public class Builder {

        @Nullable
        public TracerouteError error;
        @Nullable
        public TracerouteResponseResult response;

        public TracerouteResponse build() {
            return new TracerouteResponse(this);
        }
    }

    static public class Parser extends JacksonJsonParserBase<TracerouteResponse> {
        /**
         * The nested parsers are built with this parser's ObjectMapper and assigned here, which is
         * why the final fields declared at the bottom have no initializer.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mTracerouteResponseResultParser = new TracerouteResponseResult.Parser(mapper);
            mTracerouteErrorParser = new TracerouteError.Parser(mapper);
        }

        @Override
        @Nonnull
        public TracerouteResponse parse(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace ends in the finally block whether parsing returns or throws.
            final Object trace = proxy.beginTrace("TracerouteResponse:ParseTree");
            try {
                return parseInternal(treeNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public TracerouteResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("TracerouteResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private TracerouteResponse parseInternal(@Nonnull final JsonNode treeNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(treeNode, "TracerouteResponse");
            final TracerouteResponse.Builder builder = new TracerouteResponse.Builder();
            for (final Iterator<String> it = treeNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = treeNode.get(fieldName);
                try {
                    // Field names other than "error" and "response" match no case and are ignored.
                    switch (fieldName) {
                        case "error":
                            builder.error = fieldNode.isNull()
                                ? null
                                : mTracerouteErrorParser.parse(fieldNode);
                            break;
                        case "response":
                            builder.response = fieldNode.isNull()
                                ? null
                                : mTracerouteResponseResultParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If a part's nested parse throws JsonContractException, the failure is logged
                    // and that part stays unset. The result is still built, with that part missing
                    // instead of failing the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // There are no required-field checks, so build() succeeds for whatever subset of parts
            // was read.
            return builder.build();
        }

        @Nonnull
        private TracerouteResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final TracerouteResponse.Builder builder = new TracerouteResponse.Builder();
            // The parser must already sit on START_OBJECT; the check does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) { continue; }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken innerToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "error":
                            // The nested parser receives the parser positioned on the value's
                            // first token. The loop relies on that parser consuming the whole
                            // nested value, so the nested object's field names are not read as
                            // this object's.
                            builder.error = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mTracerouteErrorParser.parse(parser);
                            break;
                        case "response":
                            builder.response = innerToken == JsonToken.VALUE_NULL
                                ? null
                                : mTracerouteResponseResultParser.parse(parser);
                            break;
                        default:
                            // skipChildren skips a nested object or array under an unknown field;
                            // a scalar value needs no skipping.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // skipChildren moves the parser only if it still sits on the failed value's
                    // START_OBJECT or START_ARRAY token; after that the failure is logged and the
                    // loop continues.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing TracerouteResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        private final TracerouteResponseResult.Parser mTracerouteResponseResultParser;
        private final TracerouteError.Parser mTracerouteErrorParser;
    }
}
