/*
 * Turns a JSON object into an immutable LocalizedMessage with a required message id, an optional
 * string-to-string argument map and optional formatted text. Parser accepts either a Jackson tree
 * node or a streaming JsonParser. Each public parse wraps a private parseInternal in a
 * ServiceTypesProxy trace. Both variants fill a mutable Builder one key at a time and then call
 * build(). A value that fails with JsonContractException is reported and left unset so the rest of
 * the object can still be read, and unknown keys are ignored.
 */
package com.amazon.atv.purchase;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LocalizedMessage {

    /**
     * The parser fills this holder one key at a time. Fields left null become absent Optionals,
     * except messageId: calling build() before it is set makes the constructor throw
     * NullPointerException.
     */
    public static class Builder {
        public String messageId;
        public ImmutableMap<String, String> messageArgs;
        public String formattedMessage;

        @Nonnull
        public LocalizedMessage build() {
            return new LocalizedMessage(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LocalizedMessage> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Parses a {@link JsonNode} into a {@link LocalizedMessage}.
         */
        @Override
        @Nonnull
        public LocalizedMessage parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it is closed whether parsing returns or
            // throws.
            final Object trace = serviceTypesProxy.beginTrace("LocalizedMessage:ParseTree");

            try {
                return parseInternal(objectNode);
            }
            finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Parses the object at the current position of a {@link JsonParser} into a {@link LocalizedMessage}.
         */
        @Override
        @Nonnull
        public LocalizedMessage parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("LocalizedMessage:Parse");

            try {
                return parseInternal(parser);
            }
            finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private LocalizedMessage parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            // Rejects a non-object root before the key loop, which only works over an object's own
            // keys.
            JsonParsingUtils.throwIfNotObject(rootNode, "LocalizedMessage");
            LocalizedMessage.Builder localizedMessageBuilder = new LocalizedMessage.Builder();
            String name;
            JsonNode field;

            // Keys are matched by exact, case-sensitive name. The continue in each case jumps to
            // the next key, and an unmatched key leaves the switch through the empty default and
            // is ignored. An explicit JSON null stores null, which the constructor later turns
            // into an absent Optional.
            for (Iterator<String> i = rootNode.fieldNames(); i.hasNext();) {
                name = i.next();
                field = rootNode.get(name);

                try {
                    switch (name) {
                    case "messageId":
                        localizedMessageBuilder.messageId = field.isNull() ? null : mErrorMessageIdParser.parse(field);
                        continue;
                    case "messageArgs":
                        localizedMessageBuilder.messageArgs = field.isNull() ? null : mErrorMessageArgsParser.parse(field);
                        continue;
                    case "formattedMessage":
                        localizedMessageBuilder.formattedMessage = field.isNull() ? null : mFormattedErrorMessageParser.parse(field);
                        continue;
                    default:
                    }
                }
                catch(JsonContractException jce) {
                    // A JsonContractException from one value is reported and swallowed, leaving
                    // that builder field at its previous value (null unless set earlier). For
                    // example, a malformed messageArgs value yields absent messageArgs rather than
                    // a failed message.
                    ServiceTypesProxy.getInstance().exception(jce, name + " failed to parse when parsing LocalizedMessage so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // messageId is the only required key. It is checked after every key has been read, so
            // its position in the object does not matter.
            JsonParsingUtils.checkNotNull(localizedMessageBuilder.messageId, this, "messageId");
            return localizedMessageBuilder.build();
        }

        @Nonnull
        private LocalizedMessage parseInternal(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final LocalizedMessage.Builder localizedMessageBuilder = new LocalizedMessage.Builder();
            String name;
            JsonToken token;

            // The streaming variant requires the parser to already be on this message's
            // START_OBJECT token, not before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Only FIELD_NAME tokens start a field. After the name is read, the parser moves onto
            // the value, so the null test and the value parsers both see the value token.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                name = parser.getCurrentName();
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    switch (name) {
                    case "messageId":
                        // Repeated keys are each assigned, so the last one wins. For example,
                        // "messageId":"a" followed by "messageId":null leaves messageId null, and
                        // no message is built.
                        localizedMessageBuilder.messageId = token == JsonToken.VALUE_NULL ? null : mErrorMessageIdParser.parse(parser);
                        continue;
                    case "messageArgs":
                        localizedMessageBuilder.messageArgs = token == JsonToken.VALUE_NULL ? null : mErrorMessageArgsParser.parse(parser);
                        continue;
                    case "formattedMessage":
                        localizedMessageBuilder.formattedMessage = token == JsonToken.VALUE_NULL ? null : mFormattedErrorMessageParser.parse(parser);
                        continue;
                    default:
                        // skipChildren moves past a nested object or array of an unknown key to
                        // its matching end token, so its inner field names are not read as this
                        // object's fields. For a scalar value it does nothing.
                        parser.skipChildren();
                    }
                }
                catch(JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, name + " failed to parse when parsing LocalizedMessage so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(localizedMessageBuilder.messageId, this, "messageId");
            return localizedMessageBuilder.build();
        }

        /**
         * These parsers are created once per Parser and reused. messageArgs is read as a map from
         * string keys to string values.
         */
        private final MapParser<String, String> mErrorMessageArgsParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mFormattedErrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mErrorMessageIdParser = SimpleParsers.StringParser.INSTANCE;
    }

    /**
     * Optional.fromNullable maps a null builder field to Optional.absent().
     * Preconditions.checkNotNull throws NullPointerException with the given text when messageId is
     * null.
     */
    private LocalizedMessage(@Nonnull final LocalizedMessage.Builder builder) {
        messageArgs = Optional.fromNullable(builder.messageArgs);
        formattedMessage = Optional.fromNullable(builder.formattedMessage);
        messageId = Preconditions.checkNotNull(builder.messageId, "Unexpected null field: messageId");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LocalizedMessage)) {
            return false;
        }
        final LocalizedMessage localizedMessage = (LocalizedMessage)o;
        // Equality and hashCode use the same three fields, so equal messages hash alike. Two
        // absent Optionals compare equal.
        return Objects.equal(messageArgs, localizedMessage.messageArgs) &&
            Objects.equal(formattedMessage, localizedMessage.formattedMessage) &&
            Objects.equal(messageId, localizedMessage.messageId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(messageArgs, formattedMessage, messageId);
    }

    @Override
    public String toString() {
       return MoreObjects.toStringHelper(this)
        .add("messageArgs", messageArgs)
        .add("formattedMessage", formattedMessage)
        .add("messageId", messageId)
        .toString();
    }

    @Nonnull
    public final Optional<ImmutableMap<String, String>> messageArgs;

    @Nonnull
    public final Optional<String> formattedMessage;

    /**
     * Required identifier of the message.
     */
    @Nonnull
    public final String messageId;
}
