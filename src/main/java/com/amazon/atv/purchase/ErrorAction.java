/*
 * Defines an immutable set of instructions for handling an error: an optional formatted message
 * and title, optional title and message ids, optional string argument maps for each, and a
 * required handler. The Builder collects raw values, and the private constructor reads them once,
 * turning nulls into absent Optionals and rejecting a null handler. The nested Parser fills a
 * Builder from JSON, either from a JsonNode tree or from a streaming JsonParser. Both paths report
 * a field that breaks the contract and keep going. They then require handler before building.
 */
package com.amazon.atv.purchase;

import com.amazon.atv.purchase.activity.ErrorActionHandler;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

/**
 * Instructions for the client on how to handle an error.
 */
public class ErrorAction {

    /**
     * Builds an instance of ErrorAction.
     */
    public static class Builder {
        /**
         * Each field stays null until assigned. Only handler must be non-null when build is
         * called; every other field becomes an absent Optional if left null.
         */
        public String formattedMessage;
        public String formattedTitle;
        public String titleId;
        public String messageId;
        public ImmutableMap<String, String> titleArgs;
        public ErrorActionHandler handler;
        public ImmutableMap<String, String> messageArgs;

        /**
         * Builds an instance of ErrorAction.
         * @return an instance of ErrorAction.
         */
        public ErrorAction build() {
            // The constructor copies the builder's values at this call, so the builder can be
            // changed and built again without affecting instances already returned.
            return new ErrorAction(this);
        }
    }

    /**
     * Absent when the source field was missing, was JSON null, or failed to parse.
     */
    public final Optional<String> formattedMessage;
    public final Optional<String> formattedTitle;
    public final Optional<String> titleId;
    public final Optional<String> messageId;
    public final Optional<ImmutableMap<String, String>> titleArgs;
    public final ErrorActionHandler handler;
    public final Optional<ImmutableMap<String, String>> messageArgs;

    private ErrorAction(final Builder builder) {
        this.formattedMessage = Optional.fromNullable(builder.formattedMessage);
        this.formattedTitle = Optional.fromNullable(builder.formattedTitle);
        this.titleId = Optional.fromNullable(builder.titleId);
        this.messageId = Optional.fromNullable(builder.messageId);
        this.titleArgs = Optional.fromNullable(builder.titleArgs);
        // Throws NullPointerException with this message when handler was never set, so every
        // instance carries a handler.
        this.handler = Preconditions.checkNotNull(builder.handler, "Unexpected null field: handler");
        this.messageArgs = Optional.fromNullable(builder.messageArgs);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ErrorAction)) {
            return false;
        }
        final ErrorAction that = (ErrorAction) obj;
        // Compares all seven fields by value, and two absent Optionals count as equal. So two
        // instances that both lack formattedMessage but match elsewhere are equal.
        return
            Objects.equal(this.formattedMessage, that.formattedMessage) &&
            Objects.equal(this.formattedTitle, that.formattedTitle) &&
            Objects.equal(this.titleId, that.titleId) &&
            Objects.equal(this.messageId, that.messageId) &&
            Objects.equal(this.titleArgs, that.titleArgs) &&
            Objects.equal(this.handler, that.handler) &&
            Objects.equal(this.messageArgs, that.messageArgs);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal instances always share a
        // hash code.
        return Objects.hashCode(formattedMessage, formattedTitle, titleId, messageId, titleArgs, handler, messageArgs);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("formattedMessage", formattedMessage)
        .add("formattedTitle", formattedTitle)
        .add("titleId", titleId)
        .add("messageId", messageId)
        .add("titleArgs", titleArgs)
        .add("handler", handler)
        .add("messageArgs", messageArgs)
        .toString();
    }

    /** Parser for the type ErrorAction. */
    public static class Parser extends JacksonJsonParserBase<ErrorAction> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        /**
         * formattedMessage and formattedTitle share one string parser and titleId and messageId
         * share another. The two argument maps share one string-to-string map parser.
         */
        private final EnumParser<ErrorActionHandler> mErrorActionHandlerParser =
                EnumParser.newParser(ErrorActionHandler.class);
        private final MapParser<String, String> mErrorMessageArgsParser =
                MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mFormattedErrorMessageParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mErrorMessageIdParser = SimpleParsers.StringParser.INSTANCE;
        @Override
        @Nonnull
        public ErrorAction parse(@Nonnull final JsonNode element)
                throws IOException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends even when parsing throws.
            final Object traceId = traceProxy.beginTrace("ErrorAction:ParseTree");
            try {
                return parseInternal(element);
            } finally {
                traceProxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public ErrorAction parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceProxy = ServiceTypesProxy.getInstance();
            final Object traceId = traceProxy.beginTrace("ErrorAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                traceProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private ErrorAction parseInternal(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "ErrorAction");
            final Builder builder = new Builder();
            // Fields are handled in whatever order the tree yields them. Names not matched below
            // fall to the empty default and are ignored.
            Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode jsonField = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "formattedMessage" :
                            // A JSON null stores null, which the constructor turns into an absent
                            // Optional. For example, {"formattedMessage": null, "handler": ...}
                            // yields formattedMessage absent.
                            builder.formattedMessage =
                            jsonField.isNull()
                            ? null
                            : mFormattedErrorMessageParser.parse(jsonField);
                            break;
                        case "formattedTitle" :
                            builder.formattedTitle =
                            jsonField.isNull()
                            ? null
                            : mFormattedErrorMessageParser.parse(jsonField);
                            break;
                        case "titleId" :
                            builder.titleId =
                            jsonField.isNull()
                            ? null
                            : mErrorMessageIdParser.parse(jsonField);
                            break;
                        case "messageId" :
                            builder.messageId =
                            jsonField.isNull()
                            ? null
                            : mErrorMessageIdParser.parse(jsonField);
                            break;
                        case "titleArgs" :
                            builder.titleArgs =
                            jsonField.isNull()
                            ? null
                            : mErrorMessageArgsParser.parse(jsonField);
                            break;
                        case "handler" :
                            // A JSON null for handler leaves it null, and the check after the loop
                            // then rejects the whole object.
                            builder.handler =
                            jsonField.isNull()
                            ? null
                            : mErrorActionHandlerParser.parse(jsonField);
                            break;
                        case "messageArgs" :
                            builder.messageArgs =
                            jsonField.isNull()
                            ? null
                            : mErrorMessageArgsParser.parse(jsonField);
                            break;
                        default:
                    }
                } catch (JsonContractException e) {
                    // A contract failure in one field is reported and swallowed, which leaves that
                    // builder field at its prior value so later fields still parse. If the failing
                    // field was handler, the check after the loop still fails.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ErrorAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checks the one required field before build, where a null handler would otherwise
            // surface as a NullPointerException.
            JsonParsingUtils.checkNotNull(builder.handler, this, "handler");
            return builder.build();
        }

        @Nonnull
        private ErrorAction parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on this object's START_OBJECT token. The
            // loop then advances one token per pass until the object closes.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only FIELD_NAME tokens start a field, and the nextToken call below moves onto
                // its value.
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    parser.nextToken();
                    final JsonToken jsonField = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "formattedMessage" :
                                builder.formattedMessage =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : mFormattedErrorMessageParser.parse(parser);
                                break;
                            case "formattedTitle" :
                                builder.formattedTitle =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : mFormattedErrorMessageParser.parse(parser);
                                break;
                            case "titleId" :
                                builder.titleId =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : mErrorMessageIdParser.parse(parser);
                                break;
                            case "messageId" :
                                builder.messageId =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : mErrorMessageIdParser.parse(parser);
                                break;
                            case "titleArgs" :
                                builder.titleArgs =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : mErrorMessageArgsParser.parse(parser);
                                break;
                            case "handler" :
                                builder.handler =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : mErrorActionHandlerParser.parse(parser);
                                break;
                            case "messageArgs" :
                                builder.messageArgs =
                                jsonField == JsonToken.VALUE_NULL
                                ? null
                                : mErrorMessageArgsParser.parse(parser);
                                break;
                            default:
                                // Skips the nested object or array of an unknown field so its
                                // inner field names are not taken as this object's own. For a
                                // scalar value it does nothing.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ErrorAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // With a duplicated key, each occurrence that parses overwrites the builder field, so
            // the last successful handler value is the one checked here.
            JsonParsingUtils.checkNotNull(builder.handler, this, "handler");
            return builder.build();
        }
    }
}
