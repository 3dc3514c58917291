/*
 * Defines an exception for terms and conditions the user must accept, and a JSON reader that
 * builds it. It adds no state of its own, so equality, hashing and the inherited fields all come
 * from the parent class. The Builder's build() is the only way to construct it, and the nested
 * Parser is the only caller shown. The Parser reads either a tree node or a streaming parser,
 * fills the inherited builder fields downstreamReason, errorCode, type and message, and returns
 * the built exception. A field whose value fails to parse is reported and skipped rather than
 * aborting the whole object.
 */
package com.amazon.atvplaybackresource;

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

/**
 * Rights and policies exception for terms and conditions the user has to accept.
 */
public class PRSTermsAndConditionsException extends PRSRightsAndPoliciesException {
    /**
     * Private, so instances come only from Builder.build(); the parent constructor takes all state
     * from the builder.
     */
    private PRSTermsAndConditionsException(final Builder builder) {
        super(builder);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        // Besides rejecting other types, this check keeps a parent-class instance with the same
        // fields from counting as equal when this object is the receiver.
        if (!(other instanceof PRSTermsAndConditionsException)) {
            return false;
        }

        final PRSTermsAndConditionsException rhs = (PRSTermsAndConditionsException) other;
        // No fields are added at this level, so the parent's comparison decides equality.
        return super.equals(other);
    }
    
    @Override
    public int hashCode() {
        // Guava hashes the one-element array, giving 31 + super.hashCode(); a parent hash of 5
        // becomes 36. Objects that are equal share the parent hash, so they stay consistent with
        // equals.
        return Objects.hashCode(super.hashCode());
    }
    
    @Override
    public String toString() {
        // Adds no fields, so the string is only the simple class name followed by empty braces,
        // e.g. PRSTermsAndConditionsException{}.
        return MoreObjects.toStringHelper(this)
                .toString();
    }
    
    /**
     * Declares no fields; the parser assigns the ones inherited from the parent builder.
     */
    public static class Builder extends PRSRightsAndPoliciesException.Builder {
        
        /**
         * Creates an instance of {@link PRSTermsAndConditionsException}
         * @return the immutable object
         */
        @Override
        @Nonnull
        public PRSTermsAndConditionsException build() {
            return new PRSTermsAndConditionsException(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<PRSTermsAndConditionsException> {
        /**
         * Both fields hold the same shared string parser; message goes through the second, and
         * every other string goes through the first.
         */
        private final SimpleParsers.StringParser mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PRSTermsAndConditionsException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            // The "ParseTree" label separates the tree path from the streaming "Parse" path, and
            // the finally block ends the trace whether parsing returns or throws.
            final Object parentTrace = traceProxy.beginTrace("PRSTermsAndConditionsException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                traceProxy.endTrace(parentTrace);
            }
        }

        @Override
        @Nonnull
        public PRSTermsAndConditionsException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            final Object parentTrace = traceProxy.beginTrace("PRSTermsAndConditionsException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                traceProxy.endTrace(parentTrace);
            }
        }

        @Nonnull
        private PRSTermsAndConditionsException parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A node that is not a JSON object throws before any builder exists, so callers never
            // get a half-built result for arrays or scalars.
            JsonParsingUtils.throwIfNotObject(node, "PRSTermsAndConditionsException");
            final PRSTermsAndConditionsException.Builder builder = new PRSTermsAndConditionsException.Builder();
            String name;
            JsonNode fieldValue;
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                name = fieldNames.next();
                fieldValue = node.get(name);
                try {
                    // The continue statements resume the while loop, not the switch. Unrecognized
                    // names fall to default and are ignored.
                    switch (name) {
                        case "downstreamReason":
                            // A JSON null sets the field to null without calling the parser; a
                            // missing key leaves the builder field untouched.
                            builder.downstreamReason = (fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue));
                            continue;
                        
                        case "errorCode":
                            builder.errorCode = (fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue));
                            continue;
                        
                        case "type":
                            builder.type = (fieldValue.isNull() ? null : this.mstringTargetParser.parse(fieldValue));
                            continue;
                        
                        case "message":
                            builder.message = (fieldValue.isNull() ? null : this.merrorMessageParser.parse(fieldValue));
                            continue;
                        
                        default:
                            continue;
                    }
                }
                catch (JsonContractException e) {
                    // Only a contract failure on one field is caught here; that field keeps its
                    // earlier value and the loop moves to the next name. Other IOExceptions still
                    // propagate.
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PRSTermsAndConditionsException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Reached even if every field failed, so the result may carry only null inherited
            // fields.
            return builder.build();
        }

        @Nonnull
        private PRSTermsAndConditionsException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final PRSTermsAndConditionsException.Builder builder = new PRSTermsAndConditionsException.Builder();
            // The caller must already have advanced the parser onto the object's opening token;
            // otherwise the validator fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            String name;
            JsonToken fieldToken;
            JsonToken token;
            while (true) {
                token = parser.nextToken();
                // Ends the loop once the validator reports that the token is no longer inside this
                // object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Only field-name tokens start a field; any other token in object scope is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                name = parser.getCurrentName();
                // Moves onto the value, so fieldToken is the value's first token and the
                // sub-parser starts there.
                parser.nextToken();
                fieldToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "downstreamReason":
                            // For "downstreamReason": null the token is VALUE_NULL and the field
                            // becomes null; for "downstreamReason": "x" the string parser reads
                            // "x".
                            builder.downstreamReason = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mstringTargetParser.parse(parser));
                            continue;
                        case "errorCode":
                            builder.errorCode = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mstringTargetParser.parse(parser));
                            continue;
                        case "type":
                            builder.type = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.mstringTargetParser.parse(parser));
                            continue;
                        case "message":
                            builder.message = ((fieldToken == JsonToken.VALUE_NULL) ? null : this.merrorMessageParser.parse(parser));
                            continue;
                    }
                    // Only unknown names reach here. skipChildren jumps past a nested object or
                    // array, so the next nextToken lands on the following field name; on a scalar
                    // it does nothing. A repeated known key simply overwrites the earlier value.
                    parser.skipChildren();
                }
                catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PRSTermsAndConditionsException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns whatever fields were read when the loop left the object.
            return builder.build();
        }
        
    }
}
