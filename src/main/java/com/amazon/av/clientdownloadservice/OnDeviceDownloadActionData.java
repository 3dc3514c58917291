/*
 * Holds the data attached to a download action, an optional reason string and an optional list of
 * Message entries, and converts it to and from JSON. OnDeviceDownloadAction's Parser and Generator
 * call the nested Parser and Generator here for their actionData field. Both parse paths fill a
 * Builder whose build step turns each null field into an absent Optional, and the Generator writes
 * only the fields that are present. The messages list goes through a ListParser and a
 * ListGenerator that wrap Message's own Parser and Generator, so each list element is read and
 * written by Message code.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Represents the OnDeviceDownloadActionData data structure.
 */
public class OnDeviceDownloadActionData {
    public final Optional<String> reason;
    /**
     * Absent when the key was missing, was null, or failed to parse; a present value is an
     * ImmutableList, so its elements cannot be changed through this field.
     */
    public final Optional<ImmutableList<com.amazon.av.clientdownloadservice.Message>> messages;

    /**
     * Both builder fields go through Optional.fromNullable, so a builder with nothing set gives an
     * instance with both fields absent.
     */
    private OnDeviceDownloadActionData(@Nonnull Builder builder) {
        this.reason = Optional.fromNullable(builder.reason);
        this.messages = Optional.fromNullable(builder.messages);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof OnDeviceDownloadActionData)) {
            return false;
        }

        final OnDeviceDownloadActionData otherObject = (OnDeviceDownloadActionData) other;
        // Two instances are equal only when both reason and messages match, with absent equal to
        // absent; the lists are compared element by element, in order.
        return Objects.equal(this.reason, otherObject.reason)
        && Objects.equal(this.messages, otherObject.messages);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike.
        return Objects.hashCode(reason, messages);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("reason", reason)
            .add("messages", messages)
            .toString();
    }

    /**
     * JSON Parser class that knows how to parse OnDeviceDownloadActionData JSON.
     */
    public static class Parser extends JacksonJsonParserBase<OnDeviceDownloadActionData> {
        private final ListParser<com.amazon.av.clientdownloadservice.Message> mMessageListParser;
        private final SimpleParsers.StringParser mstringTypeParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            // The list parser wraps a Message.Parser built from the same ObjectMapper, so each
            // list element is parsed by that Message parser.
            this.mMessageListParser = ListParser.newParser(new com.amazon.av.clientdownloadservice.Message.Parser(objectMapper));
            this.mstringTypeParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public OnDeviceDownloadActionData parse(@Nonnull final JsonNode node) 
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is ended in the finally block, so the trace closes whether
            // parseInternal returns or throws.
            final Object parseNodeTraceToken = serviceTypesProxy.beginTrace("OnDeviceDownloadActionData:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(parseNodeTraceToken);
            }
        }

        @Nonnull
        @Override
        public OnDeviceDownloadActionData parse(@Nonnull final JsonParser parser) 
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object parseNodeTraceToken = serviceTypesProxy.beginTrace("OnDeviceDownloadActionData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(parseNodeTraceToken);
            }
        }

        @Nonnull
        private OnDeviceDownloadActionData parseInternal(@Nonnull final JsonNode node) 
                throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "OnDeviceDownloadActionData");

            final com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Builder builder = new com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Builder();
            final Iterator<String> fieldNameIterator = node.fieldNames();
            while (fieldNameIterator.hasNext()) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    // Only "reason" and "messages" are read, and other keys are ignored. A
                    // JsonContractException from either case is caught below and logged, and that
                    // field is left null while the other key is still read.
                    switch (fieldName) {
                        case "reason":
                            builder.reason = fieldNode.isNull() ? null : mstringTypeParser.parse(fieldNode);
                            break;
                        case "messages":
                            // A JSON null for messages becomes a null builder field, and so an
                            // absent Optional, without the list parser being called.
                            builder.messages = fieldNode.isNull() ? null : mMessageListParser.parse(fieldNode);
                            break;
                        default:
                            /* Unknown field - won't parse */
                    }
                } catch (final JsonContractException jsonContractException) {
                    // Log the fact that one of the fields failed to parse.
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName
                            + " failed to parse when parsing OnDeviceDownloadActionData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // For an empty object {}, both fields come out absent.
            return builder.build();
        }

        @Nonnull
        private OnDeviceDownloadActionData parseInternal(@Nonnull final JsonParser parser) 
                throws IOException, JsonParseException, JsonContractException {
            final com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Builder builder = new com.amazon.av.clientdownloadservice.OnDeviceDownloadActionData.Builder();
            // The parser must already be on this object's START_OBJECT token; the loop starts with
            // the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken currentToken;
            // Each pass reads one token and acts only on FIELD_NAME; the loop stops once
            // JsonValidator.isInsideObject rejects the token it has read.
            while (JsonValidator.isInsideObject(currentToken = parser.nextToken())) {
                if (currentToken ==JsonToken.FIELD_NAME) {
                    final String currentFieldName = parser.getCurrentName();

                    // Advances to the field's value, which is the token the VALUE_NULL checks test
                    // and the token each sub-parser starts from.
                    parser.nextToken();
                    currentToken = parser.getCurrentToken();
                    try {
                        switch (currentFieldName) {
                            case "reason":
                                builder.reason = (currentToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            case "messages":
                                // A key repeated in the stream is applied again, so the last value
                                // that parsed or was null wins.
                                builder.messages = (currentToken == JsonToken.VALUE_NULL) ? null : mMessageListParser.parse(parser);
                                break;
                            // skipChildren passes over a whole unknown object or array, so its
                            // nested keys are not read as this object's keys; a scalar value needs
                            // no skipping.
                            default:
                                // Skipping unknown field
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException jsonContractException) {
                        // If the parser still sits on the failed value's opening token,
                        // skipChildren passes over the rest of that value, so the loop resumes at
                        // this object's next key.
                        parser.skipChildren();
                        // Log the fact that one of the fields failed to parse.
                        ServiceTypesProxy.getInstance().exception(jsonContractException, currentFieldName
                                + " failed to parse when parsing OnDeviceDownloadActionData so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * The parsers assign these public fields directly; unset fields stay null and become absent in
     * build, and each build call makes a new instance.
     */
    public static class Builder {
        public String reason;
        public ImmutableList<com.amazon.av.clientdownloadservice.Message> messages;

        public OnDeviceDownloadActionData build() {
            return new OnDeviceDownloadActionData(this);
        }
    }

    /**
     * Specifies how we should generate the JSON object.
     */
    public static class Generator implements JacksonJsonGenerator<OnDeviceDownloadActionData> {
        private final ListGenerator<com.amazon.av.clientdownloadservice.Message> mMessageListGenerator;
        private final SimpleGenerators.StringGenerator mstringTypeGenerator;

        public Generator () {
            // Each Message element is written through a Message.Generator wrapped in a
            // ListGenerator.
            mMessageListGenerator = ListGenerator.newGenerator(new com.amazon.av.clientdownloadservice.Message.Generator());
            mstringTypeGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }

        @Override
        public void generate(
                @Nonnull final OnDeviceDownloadActionData object,
                @Nonnull final JsonGenerator jsonGenerator) throws 
                IOException {
            // Adds the braces around the fields that writeFields emits.
            jsonGenerator.writeStartObject();

            writeFields(object, jsonGenerator);

            jsonGenerator.writeEndObject();
        }

        /**
         * Writes reason and then messages, skipping absent ones. It writes no braces, so a caller
         * can add these fields to an object it has already opened.
         */
        public void writeFields (
                final OnDeviceDownloadActionData object,
                final JsonGenerator jsonGenerator) throws 
                IOException {
            if (object.reason.isPresent()) {
                jsonGenerator.writeFieldName("reason");
                mstringTypeGenerator.generate(object.reason.get(), jsonGenerator);
            }

            if (object.messages.isPresent()) {
                jsonGenerator.writeFieldName("messages");
                mMessageListGenerator.generate(object.messages.get(), jsonGenerator);
            }
        }
    }
}
