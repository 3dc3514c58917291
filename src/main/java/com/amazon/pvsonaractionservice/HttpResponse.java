/*
 * Models an HTTP response (a response code, metrics, headers, and an optional server address and
 * body) and converts it to and from JSON. Builder gathers raw, nullable values. The private
 * constructor requires code, metrics and headers, and wraps address and body in Optional.
 * Generator writes the three required fields every time and the optional ones only when present,
 * handing metrics to HttpMetrics.Generator and headers to a string-to-string map generator. Parser
 * mirrors this for JsonNode trees and streaming JsonParser input, delegating nested values the
 * same way, tolerating unknown or unparsable fields and checking the required ones before build.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class HttpResponse {

    public final Integer responseCode;

    public final HttpMetrics metrics;

    public final ImmutableMap<String, String> responseHeaders;

    public final Optional<String> serverAddress;

    public final Optional<String> responseBody;

    /**
     * Required fields throw a NullPointerException that names the field when null. A null
     * serverAddress or responseBody becomes Optional.absent(), so no field of a built response is
     * null.
     */
    private HttpResponse(@Nonnull final Builder builder) {
        responseCode = Preconditions.checkNotNull(builder.responseCode, "Unexpected null field: responseCode");
        metrics = Preconditions.checkNotNull(builder.metrics, "Unexpected null field: metrics");
        responseHeaders = Preconditions.checkNotNull(builder.responseHeaders, "Unexpected null field: responseHeaders");
        serverAddress = Optional.fromNullable(builder.serverAddress);
        responseBody = Optional.fromNullable(builder.responseBody);
    }

    /**
     * Compares all five fields by value; ImmutableMap compares entries and Optional compares
     * contents, so headers added in a different order still match. hashCode uses the same five
     * fields to stay consistent with this.
     */
    @Override
public boolean equals(final Object o) {
	        if (o == this) {
            return true;
        }

        if (!(o instanceof HttpResponse)) {
            return false;
        }

        HttpResponse other = (HttpResponse) o;
        return Objects.equal(responseCode, other.responseCode) &&
                Objects.equal(metrics, other.metrics) &&
                Objects.equal(responseHeaders, other.responseHeaders) &&
                Objects.equal(serverAddress, other.serverAddress) &&
                Objects.equal(responseBody, other.responseBody);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(responseCode, metrics, responseHeaders, serverAddress, responseBody);
    }

    @Override
public String toString() {
	        return MoreObjects.toStringHelper(this).add("responseCode", responseCode).add("metrics", metrics).add("responseHeaders", responseHeaders).add("serverAddress", serverAddress).add("responseBody", responseBody).toString();
    }

    /**
     * Fields are set directly and are not checked until build; leaving an optional field null
     * means absent.
     */
    public static class Builder {

        public Integer responseCode;

        public HttpMetrics metrics;

        public ImmutableMap<String, String> responseHeaders;

        public String serverAddress;

        public String responseBody;

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }

    public static class Generator implements JacksonJsonGenerator<HttpResponse> {

        private final HttpMetrics.Generator mHttpMetricsGenerator;

        private final SimpleGenerators.IntegerGenerator mintegerGenerator;

        private final MapGenerator<String, String> mHttpHeaderMapGenerator;

        private final SimpleGenerators.StringGenerator mstringGenerator;

        /**
         * Nested generators are created once per Generator and reused for every value it writes.
         */
        public Generator() {
            mHttpMetricsGenerator = new HttpMetrics.Generator();
            mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
            mHttpHeaderMapGenerator = MapGenerator.newGenerator(String.class, SimpleGenerators.StringGenerator.INSTANCE);
            mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }

        @Override
        public void generate(final HttpResponse value, final JsonGenerator generator) throws IOException {
            generator.writeStartObject();
            writeFields(value, generator);
            generator.writeEndObject();
        }

        /**
         * Writes fields without braces, in a fixed order. Example: code 200, headers
         * {"Content-Type":"text/plain"}, no server address and body "ok" give responseCode 200,
         * then metrics, then responseHeaders, then responseBody, with no serverAddress field at
         * all.
         */
        public void writeFields(final HttpResponse value, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("responseCode");
            mintegerGenerator.generate(value.responseCode, generator);

            generator.writeFieldName("metrics");
            mHttpMetricsGenerator.generate(value.metrics, generator);

            generator.writeFieldName("responseHeaders");
            mHttpHeaderMapGenerator.generate(value.responseHeaders, generator);

            // An absent optional field is left out rather than written as null; the parser reads a
            // missing field as null, and the constructor turns that back into absent, so absence
            // survives a round trip.
            if (value.serverAddress.isPresent()) {
                generator.writeFieldName("serverAddress");
                mstringGenerator.generate(value.serverAddress.get(), generator);
            }

            if (value.responseBody.isPresent()) {
                generator.writeFieldName("responseBody");
                mstringGenerator.generate(value.responseBody.get(), generator);
            }
        }
    }

    public static class Parser extends JacksonJsonParserBase<HttpResponse> {

        private final HttpMetrics.Parser mHttpMetricsParser;

        private final SimpleParsers.IntegerParser mintegerParser;

        private final MapParser<String, String> mHttpHeaderMapParser;

        private final SimpleParsers.StringParser mstringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // The metrics parser gets the same ObjectMapper; the other parsers come from static
            // INSTANCE values or MapParser.newParser with string key and value parsers.
            mHttpMetricsParser = new HttpMetrics.Parser(objectMapper);
            mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mHttpHeaderMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
            mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public HttpResponse parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when a required field is missing or
            // a delegate throws.
            final Object token = serviceTypes.beginTrace("HttpResponse:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public HttpResponse parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace("HttpResponse:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        @Nonnull
        private HttpResponse parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Rejects non-object input, then visits each field name and sends its value to the
            // matching delegate parser.
            JsonParsingUtils.throwIfNotObject(json, "HttpResponse");
            final Builder builder = new Builder();

            final Iterator<String> names = json.fieldNames();
            while (names.hasNext()) {
                final String name = names.next();
                final JsonNode value = json.get(name);
                try {
                    switch (name) {

                        case "responseCode":
                            // A JSON null is stored as null: for the three required fields this
                            // fails the checks after the loop, while for serverAddress and
                            // responseBody it becomes an absent Optional.
                            final Integer responseCodeObject = value.isNull() ? null : mintegerParser.parse(value);
                            builder.responseCode = responseCodeObject;
                            break;

                        case "metrics":
                            final HttpMetrics metricsObject = value.isNull() ? null : mHttpMetricsParser.parse(value);
                            builder.metrics = metricsObject;
                            break;

                        case "responseHeaders":
                            final ImmutableMap<String, String> responseHeadersObject = value.isNull() ? null : mHttpHeaderMapParser.parse(value);
                            builder.responseHeaders = responseHeadersObject;
                            break;

                        case "serverAddress":
                            final String serverAddressObject = value.isNull() ? null : mstringParser.parse(value);
                            builder.serverAddress = serverAddressObject;
                            break;

                        case "responseBody":
                            final String responseBodyObject = value.isNull() ? null : mstringParser.parse(value);
                            builder.responseBody = responseBodyObject;
                            break;

                        // Unknown names are ignored; tree nodes are independent of each other, so
                        // nothing needs skipping.
                        default:
                            break;
                    }

                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught, so an IOException from a delegate
                    // still leaves the method. A failed field keeps its earlier value, which is
                    // null unless the field was set before.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing HttpResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked after every field has been seen, so a required field
            // that failed above or never appeared is caught here rather than in the loop.
            JsonParsingUtils.checkNotNull(builder.responseCode, this, "responseCode");
            JsonParsingUtils.checkNotNull(builder.metrics, this, "metrics");
            JsonParsingUtils.checkNotNull(builder.responseHeaders, this, "responseHeaders");
            return builder.build();
        }

        @Nonnull
        private HttpResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's opening token when this method is
            // called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            do {
                final JsonToken token = jp.nextToken();
                // Leaving the loop here ends the object; tokens other than field names inside it
                // are stepped over by the next iteration.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    final String name = jp.getCurrentName();
                    // Moves from the field name to its value, so each delegate starts on the first
                    // token of the value it reads.
                    jp.nextToken();
                    final JsonToken nextToken = jp.getCurrentToken();
                    try {
                        switch (name) {

                            case "responseCode":
                                // VALUE_NULL is tested before any delegate is called, so a JSON
                                // null never reaches a parser. The field stays null, with the same
                                // required and optional results as on the tree path.
                                final Integer responseCodeObject = nextToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(jp);
                                builder.responseCode = responseCodeObject;
                                break;

                            case "metrics":
                                final HttpMetrics metricsObject = nextToken == JsonToken.VALUE_NULL ? null : mHttpMetricsParser.parse(jp);
                                builder.metrics = metricsObject;
                                break;

                            case "responseHeaders":
                                final ImmutableMap<String, String> responseHeadersObject = nextToken == JsonToken.VALUE_NULL ? null : mHttpHeaderMapParser.parse(jp);
                                builder.responseHeaders = responseHeadersObject;
                                break;

                            case "serverAddress":
                                final String serverAddressObject = nextToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                builder.serverAddress = serverAddressObject;
                                break;

                            case "responseBody":
                                final String responseBodyObject = nextToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                builder.responseBody = responseBodyObject;
                                break;

                            default:
                                // skipChildren consumes an unknown nested object or array whole,
                                // so the next nextToken lands on the following field name.
                                jp.skipChildren();
                                break;
                        }

                    } catch (final JsonContractException e) {
                        // Tries to move past the rest of the failed value before logging, so the
                        // loop can continue with the next field.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,  name + " failed to parse when parsing HttpResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            } while (true);

            // Same required checks as the tree path; a null here means the field was missing,
            // null, or failed to parse.
            JsonParsingUtils.checkNotNull(builder.responseCode, this, "responseCode");
            JsonParsingUtils.checkNotNull(builder.metrics, this, "metrics");
            JsonParsingUtils.checkNotNull(builder.responseHeaders, this, "responseHeaders");
            return builder.build();
        }
    }
}
