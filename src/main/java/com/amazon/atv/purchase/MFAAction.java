/*
 * Builds an immutable MFAAction from a JSON object: a required handler enum value plus an optional
 * payment plan id, challenge URI, message and title. The message and title are nested
 * LocalizedMessage objects. Parser offers a tree-node and a streaming entry point, each wrapping a
 * private parseInternal in a ServiceTypesProxy trace. Both fill a Builder key by key and then
 * build it. Nested messages go through a single LocalizedMessage.Parser, whose own trace opens
 * inside this one. Per-value JsonContractExceptions are reported and skipped, and unknown keys are
 * ignored.
 */
package com.amazon.atv.purchase;

import com.amazon.atv.purchase.activity.MFAActionHandler;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class MFAAction {

    /**
     * The parser writes these public mutable fields directly. Only handler must be non-null when
     * build() is called; otherwise the constructor throws NullPointerException.
     */
    public static class Builder {
        public String paymentPlanId;
        public String challengeURI;
        public MFAActionHandler handler;
        public LocalizedMessage message;
        public LocalizedMessage title;

        @Nonnull
        public MFAAction build() {
            return new MFAAction(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<MFAAction> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // One LocalizedMessage.Parser, built from the same ObjectMapper, serves both message
            // and title. The handler parser is bound to the MFAActionHandler enum class.
            mLocalizedMessageParser = new LocalizedMessage.Parser(mapper);
            mMFAActionHandlerParser = EnumParser.newParser(MFAActionHandler.class);
            mpaymentPlanIdParser = SimpleParsers.StringParser.INSTANCE;
            mchallengeURIParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parses a {@link JsonNode} into an {@link MFAAction}.
         */
        @Override
        @Nonnull
        public MFAAction parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parseInternal throws.
            final Object trace = serviceTypesProxy.beginTrace("MFAAction:ParseTree");

            try {
                return parseInternal(objectNode);
            }
            finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Parses the object at the current position of a {@link JsonParser} into an {@link MFAAction}.
         */
        @Override
        @Nonnull
        public MFAAction parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("MFAAction:Parse");

            try {
                return parseInternal(parser);
            }
            finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private MFAAction parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            // Rejects a non-object root before iterating its keys.
            JsonParsingUtils.throwIfNotObject(rootNode, "MFAAction");
            MFAAction.Builder mFAActionBuilder = new MFAAction.Builder();
            String name;
            JsonNode field;

            for (Iterator<String> i = rootNode.fieldNames(); i.hasNext();) {
                name = i.next();
                field = rootNode.get(name);

                try {
                    // Keys are matched exactly and case-sensitively. Each case's continue jumps to
                    // the next key, and an unmatched key leaves the switch through the empty
                    // default, so it is ignored. A JSON null stores null, which later becomes an
                    // absent Optional.
                    switch (name) {
                    case "paymentPlanId":
                        mFAActionBuilder.paymentPlanId = field.isNull() ? null : mpaymentPlanIdParser.parse(field);
                        continue;
                    case "challengeURI":
                        mFAActionBuilder.challengeURI = field.isNull() ? null : mchallengeURIParser.parse(field);
                        continue;
                    case "handler":
                        mFAActionBuilder.handler = field.isNull() ? null : mMFAActionHandlerParser.parse(field);
                        continue;
                    case "message":
                        // If the nested message fails its own parsing with JsonContractException,
                        // the catch below handles it. The message stays absent while the rest of
                        // the action is still read.
                        mFAActionBuilder.message = field.isNull() ? null : mLocalizedMessageParser.parse(field);
                        continue;
                    case "title":
                        mFAActionBuilder.title = field.isNull() ? null : mLocalizedMessageParser.parse(field);
                        continue;
                    default:
                    }
                }
                catch(JsonContractException jce) {
                    // Reporting and swallowing the exception keeps the builder field at its prior
                    // value, usually null. If that field is handler, the required check after the
                    // loop then decides the outcome.
                    ServiceTypesProxy.getInstance().exception(jce, name + " failed to parse when parsing MFAAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // handler is the only required key and is checked after the whole object is read. For
            // example, {"challengeURI":"x"} alone leaves handler null, and no action is built.
            JsonParsingUtils.checkNotNull(mFAActionBuilder.handler, this, "handler");
            return mFAActionBuilder.build();
        }

        @Nonnull
        private MFAAction parseInternal(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final MFAAction.Builder mFAActionBuilder = new MFAAction.Builder();
            String name;
            JsonToken token;

            // The streaming parser must already be on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                name = parser.getCurrentName();
                // Moves from the field name onto its value, so the VALUE_NULL test and the value
                // parsers both see the value token. For a nested message that token is
                // START_OBJECT, which the nested parser's own start check expects.
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    switch (name) {
                    case "paymentPlanId":
                        mFAActionBuilder.paymentPlanId = token == JsonToken.VALUE_NULL ? null : mpaymentPlanIdParser.parse(parser);
                        continue;
                    case "challengeURI":
                        mFAActionBuilder.challengeURI = token == JsonToken.VALUE_NULL ? null : mchallengeURIParser.parse(parser);
                        continue;
                    case "handler":
                        // Repeated keys are each assigned, so the last occurrence wins, including
                        // a later null.
                        mFAActionBuilder.handler = token == JsonToken.VALUE_NULL ? null : mMFAActionHandlerParser.parse(parser);
                        continue;
                    case "message":
                        mFAActionBuilder.message = token == JsonToken.VALUE_NULL ? null : mLocalizedMessageParser.parse(parser);
                        continue;
                    case "title":
                        mFAActionBuilder.title = token == JsonToken.VALUE_NULL ? null : mLocalizedMessageParser.parse(parser);
                        continue;
                    default:
                        // Skips the whole nested object or array of an unknown key, so its inner
                        // tokens are not read as this object's fields. A scalar value needs no
                        // skipping.
                        parser.skipChildren();
                    }
                }
                catch(JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, name + " failed to parse when parsing MFAAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(mFAActionBuilder.handler, this, "handler");
            return mFAActionBuilder.build();
        }

        /**
         * These four parsers are created once per Parser in its constructor and reused for every
         * object it parses.
         */
        private final LocalizedMessage.Parser mLocalizedMessageParser;
        private final EnumParser<MFAActionHandler> mMFAActionHandlerParser;
        private final SimpleParsers.StringParser mpaymentPlanIdParser;
        private final SimpleParsers.StringParser mchallengeURIParser;
    }

    /**
     * Optional.fromNullable turns each null optional field into Optional.absent().
     * Preconditions.checkNotNull throws NullPointerException naming handler when it is null.
     */
    private MFAAction(@Nonnull final MFAAction.Builder builder) {
        paymentPlanId = Optional.fromNullable(builder.paymentPlanId);
        challengeURI = Optional.fromNullable(builder.challengeURI);
        message = Optional.fromNullable(builder.message);
        title = Optional.fromNullable(builder.title);
        handler = Preconditions.checkNotNull(builder.handler, "Unexpected null field: handler");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MFAAction)) {
            return false;
        }
        final MFAAction mFAAction = (MFAAction)o;
        // Compares all five fields, the same set hashCode uses, so equal actions hash alike.
        // Nested messages are compared through Optional using LocalizedMessage.equals.
        return Objects.equal(paymentPlanId, mFAAction.paymentPlanId) &&
            Objects.equal(challengeURI, mFAAction.challengeURI) &&
            Objects.equal(message, mFAAction.message) &&
            Objects.equal(title, mFAAction.title) &&
            Objects.equal(handler, mFAAction.handler);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(paymentPlanId, challengeURI, message, title, handler);
    }

    @Override
    public String toString() {
       return MoreObjects.toStringHelper(this)
        .add("paymentPlanId", paymentPlanId)
        .add("challengeURI", challengeURI)
        .add("message", message)
        .add("title", title)
        .add("handler", handler)
        .toString();
    }

    @Nonnull
    public final Optional<String> paymentPlanId;

    @Nonnull
    public final Optional<String> challengeURI;

    @Nonnull
    public final Optional<LocalizedMessage> message;

    @Nonnull
    public final Optional<LocalizedMessage> title;

    /**
     * Required handler of this action.
     */
    @Nonnull
    public final MFAActionHandler handler;
}
