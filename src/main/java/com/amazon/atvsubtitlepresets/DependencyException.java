/*
 * Holds one optional message string and builds it from JSON. Callers set the public Builder field
 * and call build, which wraps the value in an Optional. The nested Parser fills the same Builder
 * from either a Jackson JsonNode tree or a streaming JsonParser, then builds the immutable result.
 * Each public parse call is wrapped in a ServiceTypesProxy trace that is closed in finally, even
 * when parsing throws. A "message" value that fails its contract is reported and left unset, and
 * parsing continues instead of failing the whole object.
 */
package com.amazon.atvsubtitlepresets;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers.StringParser;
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

public class DependencyException {
    /**
     * Never null itself. It is absent when the JSON had no "message" key, had an explicit null, or
     * its value failed to parse.
     */
    public final Optional<String> message;

    private DependencyException(@Nonnull final Builder builder) {
        message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DependencyException)) {
            return false;
        }
        DependencyException other = (DependencyException) obj;
        // Equality and the hash code use only message. For example, objects built from {} and from
        // {"message":null} are equal, because both hold Optional.absent().
        return (Objects.equal(message, other.message));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("message", message)
        .toString();
    }

    public static class Builder {
        /**
         * This field is public and unchecked. build reads it once, so changing the builder
         * afterwards does not affect instances already built.
         */
        public String message;
      
        public DependencyException build() {
            return new DependencyException(this);
        }
      }

    public static class Parser extends JacksonJsonParserBase<DependencyException> {
        /**
         * Used for the "message" key in both parse paths.
         */
        private final StringParser merrorMessageParser = StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();

            // The trace is ended in finally, so an IOException or JsonContractException cannot
            // leave it open. The "ParseTree" label separates this path from the streaming one.
            final Object transactionContext = stProxy.beginTrace("DependencyException:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
        JsonContractException {
            final ServiceTypesProxy stProxy = ServiceTypesProxy.getInstance();
            final Object transactionContext = stProxy.beginTrace("DependencyException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stProxy.endTrace(transactionContext);
            }
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            // A root that is not an object, such as an array or a string, is rejected here before
            // any builder exists. That error propagates to the caller, unlike the per-field errors
            // caught below.
            JsonParsingUtils.throwIfNotObject(root, "DependencyException");

            final Builder builder = new DependencyException.Builder();

            for (final Iterator<String> it = root.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    // Keys other than "message" have no case and are ignored. The tree is already
                    // fully read, so nothing needs to be skipped here.
                    switch (fieldName) {
                        case "message": {
                            // An explicit JSON null bypasses the string parser and leaves the
                            // field null, which build turns into an absent Optional.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                        }
                    }
                } catch (JsonContractException cause) {
                    // Only a contract error for this one field is swallowed. The field stays null
                    // and the loop moves on to the next key.
                    ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");            }
            }
            return builder.build();
        }
        
        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
            final Builder builder = new DependencyException.Builder();
            // The parser must already sit on the object's START_OBJECT token. Each loop step then
            // reads one token until the object ends.
            JsonValidator.checkEqual(START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Moves from the key onto its value, so fieldToken and the value parser see
                    // the value and not the name.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "message": {
                                // If "message" appears twice, each occurrence reassigns the field,
                                // so the last value wins.
                                builder.message = fieldToken == VALUE_NULL ? null : merrorMessageParser.parse(parser);
                                break;
                            }
                            default: {
                                // skipChildren consumes a nested object or array in full and does
                                // nothing for a scalar. This way the next nextToken lands on the
                                // following key rather than inside the unknown value.
                                parser.skipChildren();
                            }
                        }
                    } catch (JsonContractException cause) {
                        // Same recovery as the tree path: the error is reported and reading
                        // continues with the next token.
                        ServiceTypesProxy.getInstance().exception(cause, fieldName + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");            }
                }
            }
            
            return builder.build();
        }
        
    }
}
