/*
 * Holds the outcome of one HTTP call as three optional parts (a timeout, a network error and a
 * response) and converts it to and from JSON. A public mutable Builder collects nullable fields,
 * and build() turns them into an immutable HttpResult in which every null part becomes
 * Optional.absent(). The Parser reads either a JsonNode tree or a streaming JsonParser, and hands
 * each known field to the matching nested parser. It reports per-field contract failures through
 * ServiceTypesProxy instead of stopping. The Generator writes only present parts, so a JSON null
 * and a missing key both come back as an absent part.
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

/** The result of making an HTTP call */
public class HttpResult {
    /**
     * Describes timeout result, it will not be present if there was no timeout
     */
    public final Optional<HttpTimeout> timeout;
    
    /**
     * Describes a network error (except timeouts), it will not be present if there was no error
     */
    public final Optional<HttpNetworkError> error;
    
    /**
     * The result of an HTTP call, it will not be present if there was an error or timeout
     */
    public final Optional<HttpResponse> response;

    /**
     * The builder fields are read once here, so later changes to the builder leave this instance
     * untouched. The constructor accepts any mix of present and absent parts.
     */
    private HttpResult(final Builder builder) {
        timeout = Optional.fromNullable(builder.timeout);
        error = Optional.fromNullable(builder.error);
        response = Optional.fromNullable(builder.response);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpResult)) {
            return false;
        }
        final HttpResult other = (HttpResult) o;
        // Optional equality compares the wrapped values, so two results are equal when each part
        // is absent in both or present with equal values in both.
        return Objects.equal(timeout, other.timeout) && Objects.equal(error, other.error) && Objects.equal(response, other.response);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timeout, error, response);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timeout", timeout)
                .add("error", error)
                .add("response", response)
                .toString();
    }

    /**
     * The public fields let the parsers assign each part as it is read. Nothing is validated, and
     * each build() call makes a new HttpResult from the current field values.
     */
    public static class Builder {
        public HttpTimeout timeout;
        public HttpNetworkError error;
        public HttpResponse response;

        public HttpResult build() {
            return new HttpResult(this);
        }
    }


    /** Parser for HttpResult */
    public static class Parser extends JacksonJsonParserBase<HttpResult> {

        /**
         * The nested parsers are created once per Parser with the same ObjectMapper and are reused
         * for every parse.
         */
        private final HttpTimeout.Parser mHttpTimeoutParser;
        private final HttpResponse.Parser mHttpResponseParser;
        private final HttpNetworkError.Parser mHttpNetworkErrorParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mHttpTimeoutParser = new HttpTimeout.Parser(mapper);
            mHttpResponseParser = new HttpResponse.Parser(mapper);
            mHttpNetworkErrorParser = new HttpNetworkError.Parser(mapper);
        }

        @Nonnull
        @Override
        public HttpResult parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace token from beginTrace whether parsing returns or
            // throws.
            final Object traceToEnd = proxy.beginTrace("HttpResult:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToEnd);
            }
        }

        @Nonnull
        @Override
        public HttpResult parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToEnd = proxy.beginTrace("HttpResult:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToEnd);
            }
        }


        @Nonnull
        private HttpResult parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "HttpResult");
            final HttpResult.Builder builder = new HttpResult.Builder();
            for (final Iterator<String> itr = node.fieldNames(); itr.hasNext();) {
                final String name = itr.next();
                final JsonNode childNode = node.get(name);
                try {
                    // Keys without a case are ignored; the tree is already fully read, so nothing
                    // has to be skipped.
                    switch (name) {
                        case "timeout":
                            // A JSON null leaves the builder field null, just like a missing key,
                            // and build() turns it into an absent Optional.
                            builder.timeout = childNode.isNull() ? null : mHttpTimeoutParser.parse(childNode);
                            break;
                        case "error":
                            builder.error = childNode.isNull() ? null : mHttpNetworkErrorParser.parse(childNode);
                            break;
                        case "response":
                            builder.response = childNode.isNull() ? null : mHttpResponseParser.parse(childNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing HttpResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private HttpResult parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final HttpResult.Builder builder = new HttpResult.Builder();
            // Precondition: the caller must leave the parser on this object's START_OBJECT token,
            // and the loop then advances one token at a time.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = parser.getCurrentName();
                // Steps onto the value token, so that each nested parser starts on its value and
                // the null test sees the value's own type.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "timeout":
                            builder.timeout = nextToken == JsonToken.VALUE_NULL ? null : mHttpTimeoutParser.parse(parser);
                            break;
                        case "error":
                            builder.error = nextToken == JsonToken.VALUE_NULL ? null : mHttpNetworkErrorParser.parse(parser);
                            break;
                        case "response":
                            builder.response = nextToken == JsonToken.VALUE_NULL ? null : mHttpResponseParser.parse(parser);
                            break;
                        default:
                            // Skips the whole value of an unknown key when it is an object or
                            // array, so its inner field names are not read as fields of this
                            // object. For a scalar, skipChildren does nothing and the next loop
                            // step moves past it.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Passes over the rest of the failed value if the parser still sits on its
                    // opening token, then logs and carries on with the next key, leaving this part
                    // absent.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing HttpResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }


    /** Generator for HttpResult */
    public static class Generator implements JacksonJsonGenerator<HttpResult> {

        private final HttpTimeout.Generator mHttpTimeoutGenerator;
        private final HttpResponse.Generator mHttpResponseGenerator;
        private final HttpNetworkError.Generator mHttpNetworkErrorGenerator;

        public Generator() {
            mHttpTimeoutGenerator = new HttpTimeout.Generator();
            mHttpResponseGenerator = new HttpResponse.Generator();
            mHttpNetworkErrorGenerator = new HttpNetworkError.Generator();
        }

        @Override
        public void generate(final HttpResult data, final JsonGenerator gen) throws IOException {
            // generate adds the surrounding braces, while writeFields can be called alone to add
            // these fields to an object the caller has already opened.
            gen.writeStartObject();
            writeFields(data, gen);
            gen.writeEndObject();
        }

        public void writeFields(final HttpResult data, final JsonGenerator gen) throws IOException {
            // Absent parts are left out rather than written as null, and present parts are written
            // in the order timeout, error, response. A result holding only a response produces
            // {"response": {...}}.
            if (data.timeout.isPresent()) {
                gen.writeFieldName("timeout");
                mHttpTimeoutGenerator.generate(data.timeout.get(), gen);
            }
            if (data.error.isPresent()) {
                gen.writeFieldName("error");
                mHttpNetworkErrorGenerator.generate(data.error.get(), gen);
            }
            if (data.response.isPresent()) {
                gen.writeFieldName("response");
                mHttpResponseGenerator.generate(data.response.get(), gen);
            }
        }
    }
}
