/*
 * Plain value class, not a Throwable, holding one optional string read from the JSON key
 * "message", with a Parser and a Builder that create it. Parser offers a tree entry point over
 * JsonNode and a streaming one over JsonParser. Each entry point runs inside a trace, fills a new
 * Builder and calls build(). A JsonContractException on "message" is reported and swallowed, which
 * leaves message absent, while IO and syntax errors propagate. For example,
 * {"message":"x","code":5} yields message "x", and the unknown code key is ignored.
 */
package com.amazon.atv.schedule;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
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

public class InternalServiceException  {

    /**
     * Absent when the key is missing, when its value is JSON null, or when parsing it raised a
     * JsonContractException.
     */
    public final Optional<String> message;


    private InternalServiceException(final Builder builder) {
        // fromNullable turns a null builder field into Optional.absent().
        this.message = Optional.fromNullable(builder.message);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof InternalServiceException)) {
            return false;
        }
        final InternalServiceException other = (InternalServiceException) o;
        // The instanceof check accepts any InternalServiceException. Equality rests on message
        // alone, so two instances whose messages are both absent are equal.
        return Objects.equal(message, other.message);
    }

    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        // Hashes the one field that equals compares.
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", message)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<InternalServiceException> {

        /**
         * Shared singleton string parser; the same instance serves both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public InternalServiceException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace closes even when parseInternal throws.
            final Object trace = serviceProxy.beginTrace("InternalServiceException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public InternalServiceException parse(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // Streaming counterpart to the tree overload, traced under the Parse suffix.
            final Object trace = serviceProxy.beginTrace("InternalServiceException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Nonnull
        private InternalServiceException parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // The node check runs before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "InternalServiceException");
            final Builder builder = new Builder();
            // Unknown keys hit no case and are ignored. With no default branch there is nothing to
            // skip, because the tree is already fully read.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "message":
                            // JSON null is stored as null rather than passed to the string parser,
                            // and build() then turns it into absent.
                            builder.message = child.isNull() ? null : mStringParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failure is logged through ServiceTypesProxy and iteration continues, so
                    // one bad field does not fail the whole object.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing InternalServiceException "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private InternalServiceException parseInternal(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // Requires the parser to be positioned on START_OBJECT already, since the current
            // token is checked before any advance.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue; // Let nextToken() move to to the next field or the end of the object
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();  // Move to the value token
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "message":
                            // A repeated "message" key overwrites the earlier value, so the last
                            // one wins.
                            builder.message = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // skipChildren passes over a nested object or array under an unknown
                            // key and leaves a scalar as it is.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Moves past the failed value if the parser still rests on its opening brace
                    // or bracket, then logs the error and resumes at the next field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing InternalServiceException "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }

    /**
     * Public mutable field set by Parser or directly by callers. Each build() makes a new instance
     * from the current value.
     */
    public static class Builder {

        public String message;

        public Builder() {

        }


        public InternalServiceException build() {
            return new InternalServiceException(this);
        }

    }
}
