/*
 * Holds one download action entry with five optional fields (status, action data, title id, error
 * code, action) and converts it to and from JSON. The Parser reads either a JsonNode tree or a
 * streaming JsonParser. It fills a Builder field by field and then calls build, which wraps each
 * builder field with Optional.fromNullable, so a JSON null and a missing key both end up absent.
 * The Generator does the reverse and writes only present fields, handing the nested actionData to
 * OnDeviceDownloadActionData's own Parser and Generator. A field that fails its own parse is
 * logged and left as it was, and the remaining fields are still read.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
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

/**
 * Represents the OnDeviceDownloadAction data structure.
 */
public class OnDeviceDownloadAction {
    /**
     * Each field is absent when its key was missing, was JSON null, or failed to parse; equals,
     * hashCode and toString all use these five fields.
     */
    public final Optional<String> status;
    public final Optional<com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData> actionData;
    public final Optional<String> titleId;
    public final Optional<com.amazon.av.clientdownloadservice.ErrorCodeType> errorCode;
    public final Optional<String> action;

    /**
     * The builder's fields are read once here, so assigning new values to the builder afterwards
     * does not alter this instance; Builder.build is the only caller.
     */
    private OnDeviceDownloadAction(@Nonnull Builder builder) {
        this.status = Optional.fromNullable(builder.status);
        this.actionData = Optional.fromNullable(builder.actionData);
        this.titleId = Optional.fromNullable(builder.titleId);
        this.errorCode = Optional.fromNullable(builder.errorCode);
        this.action = Optional.fromNullable(builder.action);
    }

    @Override
    public boolean equals(final Object other) {
        // The identity check skips the field comparisons when both references are the same object.
        if (other == this) {
            return true;
        } else if (!(other instanceof OnDeviceDownloadAction)) {
            return false;
        }

        final OnDeviceDownloadAction otherObject = (OnDeviceDownloadAction) other;
        // Two Optionals are equal when both are absent or both hold equal values, so an action
        // parsed from {"status":null} equals one parsed from {}.
        return Objects.equal(this.status, otherObject.status)
        && Objects.equal(this.actionData, otherObject.actionData)
        && Objects.equal(this.titleId, otherObject.titleId)
        && Objects.equal(this.errorCode, otherObject.errorCode)
        && Objects.equal(this.action, otherObject.action);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hash codes.
        return Objects.hashCode(status, actionData, titleId, errorCode, action);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("status", status)
            .add("actionData", actionData)
            .add("titleId", titleId)
            .add("errorCode", errorCode)
            .add("action", action)
            .toString();
    }

    /**
     * JSON Parser class that knows how to parse OnDeviceDownloadAction JSON.
     */
    public static class Parser extends JacksonJsonParserBase<OnDeviceDownloadAction> {
        /**
         * The two string parser fields below both refer to StringParser.INSTANCE; there is one
         * field per schema type name.
         */
        private final EnumParser<com.amazon.av.clientdownloadservice.ErrorCodeType> merrorCodeTypeParser = EnumParser.newParser(com.amazon.av.clientdownloadservice.ErrorCodeType.class);
        private final SimpleParsers.StringParser mstringTypeParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mtitleIdentifierTypeParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Created in the constructor from the same ObjectMapper, so nested actionData objects are
         * parsed with the mapper this parser was given.
         */
        private final com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Parser mOnDeviceDownloadActionDataParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mOnDeviceDownloadActionDataParser = new com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public OnDeviceDownloadAction parse(@Nonnull final JsonNode node) 
                throws IOException, JsonContractException {
            // beginTrace returns a token that is handed back to endTrace in the finally block, so
            // the trace is closed even when parseInternal throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object parseNodeTraceToken = serviceTypesProxy.beginTrace("OnDeviceDownloadAction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(parseNodeTraceToken);
            }
        }

        @Nonnull
        @Override
        public OnDeviceDownloadAction parse(@Nonnull final JsonParser parser) 
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object parseNodeTraceToken = serviceTypesProxy.beginTrace("OnDeviceDownloadAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(parseNodeTraceToken);
            }
        }

        @Nonnull
        private OnDeviceDownloadAction parseInternal(@Nonnull final JsonNode node) 
                throws IOException, JsonContractException {
            // Fails before any field is read if the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(node, "OnDeviceDownloadAction");

            final com.amazon.av.clientdownloadservice.OnDeviceDownloadAction.Builder builder = new com.amazon.av.clientdownloadservice.OnDeviceDownloadAction.Builder();
            // Keys that the switch does not name are passed over, so extra fields in the input do
            // not stop the parse.
            final Iterator<String> fieldNameIterator = node.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // A JsonContractException from any one case is caught below and logged, and
                    // the loop moves on to the next key with that builder field left as it was; an
                    // IOException is not caught and ends the whole parse.
                    switch (fieldName) {
                        case "status":
                            // isNull is tested first, so a JSON null sets the builder field to
                            // null, which build turns into an absent Optional, and the string
                            // parser is never called with a null node.
                            builder.status = fieldNode.isNull() ? null : mstringTypeParser.parse(fieldNode);
                            break;
                        case "actionData":
                            builder.actionData = fieldNode.isNull() ? null : mOnDeviceDownloadActionDataParser.parse(fieldNode);
                            break;
                        case "titleId":
                            builder.titleId = fieldNode.isNull() ? null : mtitleIdentifierTypeParser.parse(fieldNode);
                            break;
                        case "errorCode":
                            builder.errorCode = fieldNode.isNull() ? null : merrorCodeTypeParser.parse(fieldNode);
                            break;
                        case "action":
                            builder.action = fieldNode.isNull() ? null : mstringTypeParser.parse(fieldNode);
                            break;
                        default:
                            /* Unknown field - won't parse */
                    }
                } catch (final JsonContractException jsonContractException) {
                    // Log the fact that one of the fields failed to parse.
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName
                            + " failed to parse when parsing OnDeviceDownloadAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // For an empty object {}, this yields an instance with all five fields absent.
            return builder.build();
        }

        @Nonnull
        private OnDeviceDownloadAction parseInternal(@Nonnull final JsonParser parser) 
                throws IOException, JsonParseException, JsonContractException {
            final com.amazon.av.clientdownloadservice.OnDeviceDownloadAction.Builder builder = new com.amazon.av.clientdownloadservice.OnDeviceDownloadAction.Builder();
            // The caller must have placed the parser on this object's START_OBJECT token; reading
            // starts with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken currentToken;
            // Each pass reads one token and acts only on FIELD_NAME tokens; the loop ends when
            // JsonValidator.isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(currentToken = parser.nextToken())) {
                if (currentToken ==JsonToken.FIELD_NAME) {
                    final String currentFieldName = parser.getCurrentName();

                    // Moves from the field name to its value, so each sub-parser starts on the
                    // value's first token, and the VALUE_NULL tests below check that same token.
                    parser.nextToken();
                    currentToken = parser.getCurrentToken();
                    try {
                        switch (currentFieldName) {
                            case "status":
                                // A key that appears twice in the stream is applied twice: for
                                // {"status":"a","status":null} the second pass sets status back to
                                // null, so the built instance has status absent.
                                builder.status = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            case "actionData":
                                builder.actionData = (currentToken == JsonToken.VALUE_NULL) ? null : mOnDeviceDownloadActionDataParser.parse(parser);
                                break;
                            case "titleId":
                                builder.titleId = (currentToken == JsonToken.VALUE_NULL) ? null : mtitleIdentifierTypeParser.parse(parser);
                                break;
                            case "errorCode":
                                builder.errorCode = (currentToken == JsonToken.VALUE_NULL) ? null : merrorCodeTypeParser.parse(parser);
                                break;
                            case "action":
                                builder.action = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            // For an unknown key, skipChildren passes over a whole nested object
                            // or array, so its inner FIELD_NAME tokens are not taken as this
                            // object's keys; for a scalar value it does nothing, and the next
                            // nextToken moves past it.
                            default:
                                // Skipping unknown field
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException jsonContractException) {
                        // If the parser is still on the failed value's opening object or array
                        // token, skipChildren passes over the rest of that value before the
                        // failure is logged and the loop resumes.
                        parser.skipChildren();
                        // Log the fact that one of the fields failed to parse.
                        ServiceTypesProxy.getInstance().exception(jsonContractException, currentFieldName
                                + " failed to parse when parsing OnDeviceDownloadAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Each key that parsed keeps its value; a key that failed keeps whatever an earlier
            // duplicate set, or null.
            return builder.build();
        }
    }

    /**
     * The parsers assign these public fields directly, and a field that is never set stays null
     * and becomes absent. Each call to build creates a new instance from the current field values.
     */
    public static class Builder {
        public String status;
        public com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData actionData;
        public String titleId;
        public com.amazon.av.clientdownloadservice.ErrorCodeType errorCode;
        public String action;

        public OnDeviceDownloadAction build() {
            return new OnDeviceDownloadAction(this);
        }
    }

    /**
     * Specifies how we should generate the JSON object.
     */
    public static class Generator implements JacksonJsonGenerator<OnDeviceDownloadAction> {
        /**
         * Both string generator fields below refer to StringGenerator.INSTANCE.
         */
        private final EnumGenerator<com.amazon.av.clientdownloadservice.ErrorCodeType> merrorCodeTypeGenerator = EnumGenerator.newGenerator(com.amazon.av.clientdownloadservice.ErrorCodeType.class);
        private final SimpleGenerators.StringGenerator mstringTypeGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mtitleIdentifierTypeGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        /**
         * The nested actionData object is written by its own Generator, including that object's
         * braces.
         */
        private final com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Generator mOnDeviceDownloadActionDataGenerator;

        public Generator () {
            mOnDeviceDownloadActionDataGenerator = new com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Generator();
        }

        @Override
        public void generate(
                @Nonnull final OnDeviceDownloadAction object,
                @Nonnull final JsonGenerator jsonGenerator) throws 
                IOException {
            // Puts the object's start and end tokens around the fields that writeFields emits.
            jsonGenerator.writeStartObject();

            writeFields(object, jsonGenerator);

            jsonGenerator.writeEndObject();
        }

        /**
         * Writes no braces itself, so a caller that has already opened an object can add these
         * fields to it. Fields are written in a fixed order (status, actionData, titleId,
         * errorCode, action), and absent ones are left out, so an instance parsed from
         * {"status":null,"titleId":"t1"} is written back as {"titleId":"t1"}.
         */
        public void writeFields (
                final OnDeviceDownloadAction object,
                final JsonGenerator jsonGenerator) throws 
                IOException {
            if (object.status.isPresent()) {
                jsonGenerator.writeFieldName("status");
                mstringTypeGenerator.generate(object.status.get(), jsonGenerator);
            }

            if (object.actionData.isPresent()) {
                jsonGenerator.writeFieldName("actionData");
                mOnDeviceDownloadActionDataGenerator.generate(object.actionData.get(), jsonGenerator);
            }

            if (object.titleId.isPresent()) {
                jsonGenerator.writeFieldName("titleId");
                mtitleIdentifierTypeGenerator.generate(object.titleId.get(), jsonGenerator);
            }

            if (object.errorCode.isPresent()) {
                jsonGenerator.writeFieldName("errorCode");
                merrorCodeTypeGenerator.generate(object.errorCode.get(), jsonGenerator);
            }

            if (object.action.isPresent()) {
                jsonGenerator.writeFieldName("action");
                mstringTypeGenerator.generate(object.action.get(), jsonGenerator);
            }
        }
    }
}
