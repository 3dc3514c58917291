/*
 * Represents a decoration-scheme error read from JSON as a subtype of DecorationException, adding
 * no fields of its own. The nested Parser fills the message field inherited by Builder, from
 * either a Jackson JsonNode tree or a streaming JsonParser. Each public parse opens a
 * ServiceTypesProxy trace and closes it in finally around the matching parseInternal. Contract
 * failures on a field are logged and parsing carries on. Equality and hashing defer to the parent
 * type.
 */
package com.amazon.atv.titledecoration;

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

public class UnknownDecorationSchemeException extends DecorationException {

    private UnknownDecorationSchemeException(final Builder builder) {
        // The whole builder, including the inherited message, is handed to the DecorationException
        // constructor.
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Rejects any object that is not this type before deferring to the parent's equality.
        if (!(obj instanceof UnknownDecorationSchemeException)) {
            return false;
        }
        final UnknownDecorationSchemeException castObj = (UnknownDecorationSchemeException) obj;

        // Field comparison is entirely the parent's, since this type declares no fields.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode wraps the single value in an array hash, giving 31 plus the parent's
        // hash: a parent hash of 7 yields 38.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so the output is just the simple class name followed by {}.
        return MoreObjects
            .toStringHelper(this)

            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UnknownDecorationSchemeException> {
        /**
         * Singleton string parser used for the inherited message field in both overloads.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) { super(objectMapper); }

        @Override
        @Nonnull
        public UnknownDecorationSchemeException parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace opened here is closed whether parseInternal
            // returns or throws.
            Object parseTraceToken = serviceTypesProxy.beginTrace("UnknownDecorationSchemeException:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }

        @Override
        @Nonnull
        public UnknownDecorationSchemeException parse(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTraceToken = serviceTypesProxy.beginTrace("UnknownDecorationSchemeException:Parse");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }
        @Nonnull
        private UnknownDecorationSchemeException parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final Builder builder = new Builder();

            // make sure we're actually looking at an object
            JsonParsingUtils.throwIfNotObject(tree, "UnknownDecorationSchemeException");

            // Only "message" matches a case; every other field name in the tree is ignored.
            for (final Iterator<String> fieldIter = tree.fieldNames(); fieldIter.hasNext();) {
                final String fieldName = fieldIter.next();
                JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                    case "message":
                        // message is declared on the DecorationException builder. JSON null stays
                        // null, so {"message":null} and {} build the same value.
                        builder.message = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                    }
                }
                catch (JsonContractException e) {

                    // A JsonContractException leaves this field unset and is reported with the
                    // field name; the loop continues, while IOException escapes to the caller.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing UnknownDecorationSchemeException so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }

        @Nonnull
        private UnknownDecorationSchemeException parseInternal(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must already have advanced onto the object's START_OBJECT,
            // or the token check fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            // Reads one token per pass until JsonValidator.isInsideObject returns false.
            for (JsonToken fieldToken; JsonValidator.isInsideObject(fieldToken = json.nextToken());) {
                if (fieldToken != JsonToken.FIELD_NAME) {
                    // Note: we can get here if we fail to parse the subfields and have moved back out to the outer loop
                    continue;
                }

                // This is safe because we know that the current token is a field name
                final String fieldName = json.getCurrentName();
                // Moves from the name to its value token, where the string parser or skipChildren
                // expects to start.
                final JsonToken fieldValue = json.nextToken();
                try {
                    switch (fieldName) {
                    case "message":
                        // A duplicated "message" key keeps the last value seen.
                        builder.message = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                        break;

                    // skipChildren jumps over an unknown object or array value to its matching end
                    // token, so nested fields of unknown keys are never mistaken for this object's
                    // own fields.
                    default:
                        // Skip over any unknown fields and their sub-fields
                        json.skipChildren();
                    }
                }
                catch (JsonContractException e) {

                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing UnknownDecorationSchemeException so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }
    }
    
    /**
     * Narrows build() to return this subtype, so the parsers get an
     * UnknownDecorationSchemeException rather than the parent type.
     */
    public static class Builder extends DecorationException.Builder {

        @Override
        public UnknownDecorationSchemeException build() {
            return new UnknownDecorationSchemeException(this);
        }
    }

}
