/*
 * Represents an error body that carries a single required message string, and reads it from JSON.
 * A Builder collects the message, and the private constructor rejects null, so every built
 * instance has a message. The Parser takes either a JsonNode tree or a streaming JsonParser. Each
 * entry point wraps parseInternal in a begin/end trace, reads only the message key, ignores every
 * other key, and checks the message before building.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * POJO for the error message received from Sonar Action Service.
 */
public class SonarRequestError {
       /**
        * Never null on a built instance, because the constructor checks it.
        */
       public final String message;

       /**
        * Throws Guava's NullPointerException when the builder's message was never set or was set
        * to null.
        */
       private SonarRequestError(final Builder builder) {
          this.message = Preconditions.checkNotNull(builder.message, "Unexpected null field: message");
        }

        /**
         * Two errors are equal exactly when their messages are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof SonarRequestError)) {
                return false;
            }

            SonarRequestError that = (SonarRequestError) obj;
            return  Objects.equal(this.message, that.message);
                    }

        @Override
        public int hashCode() {
            // Based only on message, matching equals.
            return Objects.hashCode(this.message);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("message", this.message)
                    .toString();
        }

        // Builder
        public static class Builder {

            /**
             * Unchecked until build(); the last value assigned wins.
             */
            public String message;

            /**
             * Returns a new instance on each call, and throws if message is null.
             */
            public SonarRequestError build() {
                return new SonarRequestError(this);
            }
        }

        // Parser
        public static class Parser extends JacksonJsonParserBase<SonarRequestError> {
            /**
             * Obtained once in the constructor and shared by both parse paths.
             */
            private final SimpleParsers.StringParser mstringParser;

            public Parser(@Nonnull final ObjectMapper mapper) {
                super(mapper);
                mstringParser = SimpleParsers.StringParser.INSTANCE;
            }

            @Override
            @Nonnull
            public SonarRequestError parse(@Nonnull final JsonNode jsonNode)
                    throws IOException, JsonContractException {
                final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
                // The begin token is ended in finally, so the trace closes even when parsing
                // throws.
                final Object token = trace.beginTrace("SonarRequestError:ParseTree");
                try {
                    return parseInternal(jsonNode);
                } finally {
                    trace.endTrace(token);
                }
            }

            @Override
            @Nonnull
            public SonarRequestError parse(@Nonnull final JsonParser jp)
                    throws IOException, JsonParseException, JsonContractException {
                final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
                final Object token = trace.beginTrace("SonarRequestError:Parse");
                try {
                    return parseInternal(jp);
                } finally {
                    trace.endTrace(token);
                }
            }

            @Nonnull
            private SonarRequestError parseInternal(@Nonnull final JsonNode jsonNode)
                    throws IOException, JsonContractException {
                    // Fails fast on a root that is not an object, before the builder is touched.
                    JsonParsingUtils.throwIfNotObject(jsonNode, "SonarRequestError");
                    final Builder builder = new Builder();

                    final Iterator<String> fieldNames = jsonNode.fieldNames();
                    while (fieldNames.hasNext()) {
                        String fieldName = fieldNames.next();
                        final JsonNode childNode = jsonNode.get(fieldName);

                        try {
                            switch (fieldName) {
                                case "message":
                                    // A JSON null leaves message null instead of calling the
                                    // string parser.
                                    builder.message = childNode.isNull() ? null : mstringParser.parse(childNode);
                                    break;
                                // Every other key is ignored, so extra fields in an error body do
                                // not stop parsing.
                                default:
                                    break;

                            }
                        }
                        catch (JsonContractException e) {
                            // A contract failure on message is reported, not thrown; message stays
                            // null and is caught by the required check below.
                            ServiceTypesProxy.getInstance().exception(e, fieldName
                                    + " failed to parse when parsing SonarRequestError "
                                    + "so we may drop this from the response (if field was required)."
                                    + " Will try to continue parsing.");
                        }
                    }

                    // For example, {"message":"timeout"} builds an error with that text, while
                    // {"code":1} reaches this check with message still null.
                    JsonParsingUtils.checkNotNull(builder.message, this, "message");
                    return builder.build();
            }

            @Nonnull
            private SonarRequestError parseInternal(@Nonnull final JsonParser jp)
                    throws IOException, JsonParseException, JsonContractException {
                final Builder builder = new Builder();

                // The parser must already be on this object's START_OBJECT token.
                JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
                for (JsonToken currentToken = jp.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = jp.nextToken()) {
                    if (currentToken != JsonToken.FIELD_NAME) {
                        continue;
                    }

                    String fieldName = jp.getCurrentName();
                    // Advances from the key to its value, so the VALUE_NULL test and the string
                    // parser see the value token.
                    jp.nextToken();
                    currentToken = jp.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "message":
                                builder.message = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                break;
                            default:
                                // Skips the whole nested object or array of an unknown key, so its
                                // inner keys are not treated as this object's keys.
                                jp.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // Only JsonContractException is caught here; an IOException from the
                        // parser still propagates.
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                                + " failed to parse when parsing SonarRequestError "
                                + "so we may drop this from the response (if field was required). "
                                + "Will try to continue parsing.");
                    }
                }

                // The same required check as the tree path, run after the closing token is
                // reached.
                JsonParsingUtils.checkNotNull(builder.message, this, "message");
                return builder.build();
            }

        }
    }
