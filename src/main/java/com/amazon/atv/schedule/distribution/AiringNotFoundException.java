/*
 * Holds one error message, which lives in its superclass builder, and builds that value from a
 * JSON object. Parser has two entry points: one reads an already built JsonNode tree and one reads
 * a streaming JsonParser. Each entry point wraps its work in a ServiceTypesProxy trace and fills a
 * Builder, whose build() calls the private constructor, so Builder is the only way to make an
 * instance. Both paths read only the "message" key, and any other key has no effect.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class AiringNotFoundException extends NonRetryableCSSException {
    /**
     * Private, so instances come only from Builder.build(); all state goes to the superclass
     * constructor.
     */
    private AiringNotFoundException(@Nonnull Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Anything that is not an AiringNotFoundException is unequal; otherwise the superclass
        // comparison decides, since this class adds no fields.
        if (!(obj instanceof AiringNotFoundException)) {
            return false;
        }

        final AiringNotFoundException other = (AiringNotFoundException)obj;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode on one value yields 31 plus that value's hash, so a superclass hash of
        // 10 gives 41; it stays consistent with equals, which also defers to the superclass.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output is the class name with empty braces and
        // the message is not shown.
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    
    public static class Parser extends JacksonJsonParserBase<AiringNotFoundException> {
        /**
         * Shared string parser, used for the "message" value in both parse paths.
         */
        private final SimpleParsers.StringParser mErrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) { super(objectMapper); }

        @Nonnull
        @Override
        public AiringNotFoundException parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is closed in the finally block, so the trace ends even
            // when parsing throws.
            final Object token = proxy.beginTrace("AiringNotFoundException:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public AiringNotFoundException parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Streaming entry point; the parser must already sit on this object's START_OBJECT
            // token, as parseInternal checks.
            final Object token = proxy.beginTrace("AiringNotFoundException:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private AiringNotFoundException parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Fails before any builder is made when the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AiringNotFoundException");

            final Builder builder = new Builder();

            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String field = iterator.next();
                final JsonNode fieldToParse = jsonNode.get(field);

                try {
                    switch(field) {
                        case "message":
                            final String messageVal;
                            // An explicit JSON null sets message to null without calling the
                            // string parser.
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
                    ServiceTypesProxy.getInstance().exception(jsonExcept, field + " failed to parse when parsing AiringNotFoundException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private AiringNotFoundException parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = jsonParser.getCurrentToken();
            // Precondition: the current token must be START_OBJECT; the loop then walks tokens
            // until the object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, jsonParser);
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                // Only a field name starts a field; any other token here is passed over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Steps onto the value token, so both the null check and the value parser see it.
                currentToken = jsonParser.nextToken();

                try {
                    switch(fieldName) {
                        case "message":
                            final String messageVal;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                messageVal = mErrorMessageParser.parse(jsonParser);
                            } else {
                                messageVal = null;
                            }
                            // If "message" appears more than once, each occurrence overwrites the
                            // last, so the final one wins.
                            builder.message = messageVal;
                            break;

                        default:
                            // Consumes a nested object or array of an unknown key in full, so its
                            // inner field names are not read as fields of this object; on a scalar
                            // value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException jsonExcept) {
                    ServiceTypesProxy.getInstance().exception(jsonExcept, fieldName + " failed to parse when parsing AiringNotFoundException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    public static class Builder extends NonRetryableCSSException.Builder {
        @Override
        public AiringNotFoundException build() {
            return new AiringNotFoundException(this);
        }
    }
}
