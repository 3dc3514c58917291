/*
 * Holds one required string, the encoded instruction set, and builds it from JSON. Callers set the
 * public Builder field and call build, whose private constructor throws NullPointerException if
 * the field is still null. The nested Parser accepts either a Jackson tree node or a streaming
 * parser. Each public parse wraps a private parseInternal in a begin and end trace pair.
 * parseInternal copies the object's fields into a Builder, reports and swallows any
 * JsonContractException raised by a single field, then checks the required field before building.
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

public class EncodedInstructionSetResponse {

    public final String encodedInstructionSet;

    private EncodedInstructionSetResponse(@Nonnull final Builder builder) {
        encodedInstructionSet = Preconditions.checkNotNull(builder
                .encodedInstructionSet, "Unexpected null field: encodedInstructionSet");
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        // Equality depends only on the one string, and hashCode hashes the same value, so equal
        // responses always share a hash.
        if(obj instanceof EncodedInstructionSetResponse) {
            final EncodedInstructionSetResponse that = (EncodedInstructionSetResponse)obj;
            return Objects.equal(this.encodedInstructionSet, that.encodedInstructionSet);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(encodedInstructionSet);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("encodedInstructionSet", encodedInstructionSet)
                .toString();
    }

        /**
         * Mutable holder that parseInternal fills key by key; build reads the field at call time,
         * so changing it afterwards does not affect a response already built.
         */
        public static class Builder {
        public String encodedInstructionSet;

        public Builder() {
        }

        @Nonnull
        public EncodedInstructionSetResponse build() {
            return new EncodedInstructionSetResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<EncodedInstructionSetResponse> {

        private final SimpleParsers.StringParser mstringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public EncodedInstructionSetResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The label ends in ParseTree for the tree overload and Parse for the streaming one,
            // so the two entry points stay distinct; the finally block closes the trace even when
            // parseInternal throws.
            final Object encodedInstructionSetResponse___ParseTree = serviceTypesProxy.beginTrace("EncodedInstructionSetResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(encodedInstructionSetResponse___ParseTree);
            }
        }

        @Override
        @Nonnull
        public EncodedInstructionSetResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object encodedInstructionSetResponse___Parse = serviceTypesProxy.beginTrace("EncodedInstructionSetResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(encodedInstructionSetResponse___Parse);
            }
        }

        @Nonnull
        private EncodedInstructionSetResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "EncodedInstructionSetResponse");
             Builder builder = new Builder();
            
            // Parse all fields in JSON object
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "encodedInstructionSet": {
                            // An explicit JSON null stores null without calling the string parser.
                            // Keys other than this one fall through the switch and are ignored;
                            // nothing needs skipping because the tree is already built.
                            builder.encodedInstructionSet = fieldValue.isNull() ? null : mstringParser.parse(fieldValue);
                            break;
                        }
                    }
                } catch (final JsonContractException jsonContractException) {
                    // The failure is reported through the proxy and swallowed, so the loop moves
                    // to the next key and the failed field keeps its earlier value, normally null.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    final String msg = fieldName + " failed to parse when parsing EncodedInstructionSetResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                    serviceTypesProxy.exception(jsonContractException, msg);
                }
            }
            
            // Absent, explicit-null and failed values all arrive here as null: both {"other": 1}
            // and {"encodedInstructionSet": null} reach this check with null, while
            // {"encodedInstructionSet": "abc"} goes on to build.
            JsonParsingUtils.checkNotNull(builder.encodedInstructionSet, this, "encodedInstructionSet");
            return builder.build();
        }

        @Nonnull
        private EncodedInstructionSetResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
             Builder builder = new Builder();
            
            JsonToken token;
            // The parser must already be positioned on the object's START_OBJECT when called; this
            // overload does not advance onto it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String currentName = parser.getCurrentName();
                parser.nextToken(); // Advancing token to field value
                JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        case "encodedInstructionSet": {
                            // The loop's nextToken then moves past this value; if the key appears
                            // twice, the later value overwrites the earlier one.
                            builder.encodedInstructionSet = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            break;
                        }
                        // Unknown keys must be consumed here: skipChildren jumps over a nested
                        // object or array value so its inner field names are not read as this
                        // object's own, and does nothing for a scalar.
                        default: parser.skipChildren(); break;
                    }
                } catch (final JsonContractException jsonContractException) {
                    // When the current token opens an object or array, skipChildren moves past the
                    // rest of that value, keeping the stream aligned so the loop resumes at the
                    // next field name.
                    parser.skipChildren();
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    final String msg = currentName + " failed to parse when parsing EncodedInstructionSetResponse so we may drop this from the response (if field was required). Will try to continue parsing.";
                    serviceTypesProxy.exception(jsonContractException, msg);
                }
            }
            
            JsonParsingUtils.checkNotNull(builder.encodedInstructionSet, this, "encodedInstructionSet");
            return builder.build();
        }
    }
}
