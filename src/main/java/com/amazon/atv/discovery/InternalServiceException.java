/*
 * Holds an error payload made of an optional message, an optional error code and optional debug
 * attributes grouped by type, and parses it from JSON. Parser reads either a JsonNode tree or a
 * streaming JsonParser into a Builder, reporting and skipping any field that raises
 * JsonContractException, then builds the result. No field is required, so an empty JSON object
 * yields an instance with all three fields absent. It is a plain value class and does not extend
 * any Throwable type.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InternalServiceException {

    /**
     * Keys are DebugType values, each mapped to the list of DebugAttribute objects parsed for it.
     * Absent when the JSON omitted the field, sent null, or its parse failed.
     */
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;

    public final Optional<String> errorCode;

    public final Optional<String> message;

    /**
     * Protected, so instances come from Builder.build or a subclass. Each builder null becomes
     * Optional.absent(), and no field is checked as required.
     */
    protected InternalServiceException(@Nonnull final Builder builder){
        this.message = Optional.fromNullable(builder.message);
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
        this.errorCode = Optional.fromNullable(builder.errorCode);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
         if (!(obj instanceof InternalServiceException)) {
            return false;
        }
        final InternalServiceException that = (InternalServiceException) obj;
        // Compares all three Optional fields; two instances are equal only when each field is
        // absent in both or present with equal values.
        return Objects.equal(this.message, that.message) &&
            Objects.equal(this.debugAttributes, that.debugAttributes) &&
            Objects.equal(this.errorCode, that.errorCode);
    }


    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, keeping the two consistent.
        return Objects.hashCode(message, debugAttributes, errorCode);
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", message)
            .add("debugAttributes", debugAttributes)
            .add("errorCode", errorCode)
            .toString();
    }

    /**
     * Public mutable fields that start as null; the parsers assign them as matching JSON fields
     * arrive. In the streaming path, a repeated field name overwrites the earlier value.
     */
    public static class Builder {
        public String message;

        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;

        public String errorCode;

        /**
         * Can be called any number of times; each call creates a new instance from the current
         * field values.
         */
        public InternalServiceException build(){
            return new InternalServiceException(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<InternalServiceException> {
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper){
            super(objectMapper);
            // For debugAttributes, keys go through an enum parser over DebugType, and values
            // through a list parser that applies DebugAttribute.Parser to each element.
            mDebugAttributesParser = MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(objectMapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public InternalServiceException parse(@Nonnull final JsonNode json) throws IOException, JsonContractException{
            ServiceTypesProxy helper = ServiceTypesProxy.getInstance();
            Object token = null;

            // endTrace runs in finally, so the trace started here is closed even when parsing
            // throws.
            token = helper.beginTrace("InternalServiceException:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                helper.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public InternalServiceException parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {

            ServiceTypesProxy helper = ServiceTypesProxy.getInstance();
            Object token = null;

            token = helper.beginTrace("InternalServiceException:Parse");
            try {
                return parseInternal(jp);
            } finally {
                helper.endTrace(token);
            }
        }

        @Nonnull
        private InternalServiceException parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException{
            // Rejects anything that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "InternalServiceException");
            Builder builder = new InternalServiceException.Builder();
            for (final Iterator<String> iter = json.fieldNames(); iter.hasNext();) {
                final String fieldName = iter.next();
                final JsonNode fieldJson = json.get(fieldName);
                try{
                    // Only message, debugAttributes and errorCode are read, and other names match
                    // no case and are ignored. Every field here is a reference type, so JSON null
                    // simply leaves it unset.
                    switch(fieldName) {
                        case "message": {
                                builder.message = fieldJson.isNull() ? null : mStringParser.parse(fieldJson);
                                break;
                            }
                        case "debugAttributes": {
                                builder.debugAttributes = fieldJson.isNull() ? null : mDebugAttributesParser.parse(fieldJson);
                                break;
                            }
                        case "errorCode": {
                                builder.errorCode = fieldJson.isNull() ? null : mStringParser.parse(fieldJson);
                                break;
                            }
                    }
                }
                catch (JsonContractException e)
                {
                     // A failing field is reported and left null, which makes it absent in the
                     // result, and the loop continues with the remaining fields. IOException is
                     // not caught here.
                     ServiceTypesProxy.getInstance()
                         .exception(e,fieldName + " failed to parse when parsing InternalServiceException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field checks come before this build, so a missing field never stops it.
            return builder.build();
        }

        @Nonnull
        private InternalServiceException parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException{
            Builder builder = new InternalServiceException.Builder();
            // jp must already be on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (JsonToken.FIELD_NAME == jp.getCurrentToken()) {
                    final String fieldName = jp.getCurrentName();
                    // Steps onto the value, so the null test and the sub-parsers see its first
                    // token.
                    JsonToken token = jp.nextToken();
                    try{switch(fieldName) {
                        case "message": {
                                builder.message = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                        case "debugAttributes": {
                                builder.debugAttributes = token == JsonToken.VALUE_NULL ? null : mDebugAttributesParser.parse(jp);
                                break;
                            }
                        case "errorCode": {
                                builder.errorCode = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                        default: {
                                // Consumes the value of an unrecognized field. skipChildren passes
                                // over a nested object or array, and a scalar is stepped over by
                                // the loop's next nextToken.
                                jp.skipChildren();
                            }
                    }

                    }
                    catch (JsonContractException e)
                    {
                        ServiceTypesProxy.getInstance()
                            .exception(e,fieldName + " failed to parse when parsing InternalServiceException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }

                }
            }
            return builder.build();
        }
    }
}
