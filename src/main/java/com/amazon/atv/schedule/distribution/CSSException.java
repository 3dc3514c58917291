/*
 * Holds an optional error message and builds it from a JSON object whose only recognised key is
 * "message". Parser has a tree path over JsonNode and a streaming path over JsonParser, each run
 * inside a ServiceTypesProxy trace. Both paths fill a Builder, and build() passes that builder to
 * the protected constructor. Because the constructor is protected and Builder is public and
 * static, a subclass can supply its own Builder subclass and reuse this message handling.
 */
package com.amazon.atv.schedule.distribution;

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

public class CSSException {
    /**
     * Never null; absent when the key was missing, JSON null, or never set because its value
     * failed to parse.
     */
    public final Optional<String> message;

    /**
     * Protected so subclasses can construct through their own builders; a null builder message
     * becomes Optional.absent().
     */
    protected CSSException(@Nonnull Builder builder) {
        this.message      = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof also accepts subclass instances, so from this side equality depends on the
        // message alone.
        if (!(obj instanceof CSSException)) {
            return false;
        }

        final CSSException other = (CSSException)obj;
        return Objects.equal(message, other.message);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode on the single Optional gives 31 plus its hash, which matches equals on
        // message.
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", message)
            .toString();
    }

    
    public static class Parser extends JacksonJsonParserBase<CSSException> {
        /**
         * Shared string parser, used by both parse paths.
         */
        private final SimpleParsers.StringParser mErrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) { super(objectMapper); }

        @Nonnull
        @Override
        public CSSException parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token is closed in finally, so the trace ends even when parsing throws.
            final Object token = proxy.beginTrace("CSSException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public CSSException parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("CSSException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private CSSException parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before a builder is created.
            JsonParsingUtils.throwIfNotObject(jsonNode, "CSSException");

            final Builder builder = new Builder();

            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String field = iterator.next();
                final JsonNode fieldToParse = jsonNode.get(field);

                try {
                    switch(field) {
                        case "message":
                            final String messageVal;
                            // An explicit JSON null leaves message null, which the constructor
                            // turns into absent.
                            if (!fieldToParse.isNull()) {
                                messageVal = mErrorMessageParser.parse(fieldToParse);
                            } else {
                                messageVal = null;
                            }
                            builder.message = messageVal;
                            break;

                        default:
                            break;
                    }
                } catch (JsonContractException jsonExcept) {
                    ServiceTypesProxy.getInstance().exception(jsonExcept, field + " failed to parse when parsing CSSException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private CSSException parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = jsonParser.getCurrentToken();
            // Precondition: the parser must sit on START_OBJECT; the loop consumes tokens until
            // the object closes.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, jsonParser);
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Steps from the key onto its value, so the check below sees the value token.
                currentToken = jsonParser.nextToken();

                try {
                    switch(fieldName) {
                        case "message":
                            final String messageVal;
                            // On a repeated key each value overwrites the previous one, so the
                            // last wins.
                            if (currentToken != JsonToken.VALUE_NULL) {
                                messageVal = mErrorMessageParser.parse(jsonParser);
                            } else {
                                messageVal = null;
                            }
                            builder.message = messageVal;
                            break;

                        default:
                            // Consumes an unknown key's nested object or array in full, keeping
                            // its inner keys out of this loop; a scalar needs no skipping.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException jsonExcept) {
                    ServiceTypesProxy.getInstance().exception(jsonExcept, fieldName + " failed to parse when parsing CSSException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Left null unless set, and build() then yields an absent message.
         */
        public String message;

        public CSSException build() {
            return new CSSException(this);
        }
    }
}
