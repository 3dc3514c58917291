/*
 * Holds one order-action result read from JSON: a required action of type OrderAction, plus an
 * optional order token, poll action, auth action and error action, each held as a Guava Optional.
 * Parser fills a Builder from either a JsonNode tree or a streaming JsonParser by matching field
 * names, hands each value to its own sub-parser, and then calls build. A field that fails its
 * sub-parser is reported through ServiceTypesProxy and left unset, while a missing or null action
 * stops the parse. Both parse entry points wrap their work in a ServiceTypesProxy trace.
 */
package com.amazon.atv.purchase;

import com.amazon.atv.purchase.activity.OrderAction;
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

public class GetOrderActionResponse {
    public final Optional<String> orderToken;
    public final Optional<PollAction> pollAction;
    public final Optional<AuthAction> authAction;
    /**
     * The only field not wrapped in Optional; the constructor rejects a null action, so every
     * built instance carries one.
     */
    public final OrderAction action;
    public final Optional<ErrorAction> errorAction;

    private GetOrderActionResponse(final GetOrderActionResponse.Builder builder) {
        // Optional.fromNullable turns a builder field left null into Optional.absent(); the field
        // may be null because the key was missing, was JSON null, or failed to parse.
        this.orderToken = Optional.fromNullable(builder.orderToken);
        this.pollAction = Optional.fromNullable(builder.pollAction);
        this.authAction = Optional.fromNullable(builder.authAction);
        // Preconditions.checkNotNull throws NullPointerException with this message when the
        // builder's action is null, so calling build on a Builder without setting action fails
        // here.
        this.action = Preconditions.checkNotNull(builder.action, "Unexpected null field: action");
        this.errorAction = Optional.fromNullable(builder.errorAction);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetOrderActionResponse)) {
            return false;
        }
        final GetOrderActionResponse that = (GetOrderActionResponse) other;
        // Optionals compare by content, so two responses that both lack a token, or both hold the
        // same one, match on that field; hashCode uses the same five fields, so equal objects hash
        // alike.
        return Objects.equal(orderToken, that.orderToken)
                && Objects.equal(pollAction, that.pollAction)
                && Objects.equal(authAction, that.authAction)
                && Objects.equal(action, that.action)
                && Objects.equal(errorAction, that.errorAction);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(orderToken, pollAction, authAction, action, errorAction);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("orderToken", orderToken)
                .add("pollAction", pollAction)
                .add("authAction", authAction)
                .add("action", action)
                .add("errorAction", errorAction)
                .toString();
    }

    /**
     * Holds one sub-parser per field; the nested action parsers are all built on the ObjectMapper
     * passed to this constructor.
     */
    public static class Parser extends JacksonJsonParserBase<GetOrderActionResponse> {
        private final AuthAction.Parser mAuthActionParser;
        private final SimpleParsers.StringParser morderTokenParser;
        private final ErrorAction.Parser mErrorActionParser;
        private final PollAction.Parser mPollActionParser;
        private final EnumParser<OrderAction>  mOrderActionParser;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
            mAuthActionParser = new AuthAction.Parser(om);
            morderTokenParser = SimpleParsers.StringParser.INSTANCE;
            mErrorActionParser = new ErrorAction.Parser(om);
            mPollActionParser = new PollAction.Parser(om);
            mOrderActionParser = EnumParser.newParser(OrderAction.class);
        }

        @Nonnull
        @Override
        public GetOrderActionResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("GetOrderActionResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Ending the trace in finally closes it even when parsing throws; the tree path is
                // labelled ParseTree and the streaming path Parse, so the two can be told apart.
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public GetOrderActionResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object trace = serviceTypesProxy.beginTrace("GetOrderActionResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetOrderActionResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected before any builder is made; after that, keys are
            // handled in whatever order the node yields them.
            JsonParsingUtils.throwIfNotObject(node, "GetOrderActionResponse");
            final GetOrderActionResponse.Builder builder = new GetOrderActionResponse.Builder();
            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "orderToken":
                            // A JSON null sets the field to null without calling the sub-parser,
                            // so {"orderToken": null} ends as Optional.absent(), the same as
                            // leaving the key out.
                            builder.orderToken = fieldValue.isNull() ? null : morderTokenParser.parse(fieldValue);
                            break;
                        case "pollAction":
                            builder.pollAction = fieldValue.isNull() ? null : mPollActionParser.parse(fieldValue);
                            break;
                        case "authAction":
                            builder.authAction = fieldValue.isNull() ? null : mAuthActionParser.parse(fieldValue);
                            break;
                        case "action":
                            builder.action = fieldValue.isNull() ? null : mOrderActionParser.parse(fieldValue);
                            break;
                        case "errorAction":
                            builder.errorAction = fieldValue.isNull() ? null : mErrorActionParser.parse(fieldValue);
                            break;
                        // Unknown keys are ignored; the tree already holds their values, so
                        // nothing needs to be skipped.
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught, one field at a time: it is reported,
                    // this builder field keeps its earlier value, and the loop moves on. Any other
                    // IOException still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetOrderActionResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checked only after every key has been seen, because action may appear anywhere in
            // the object. A missing key, a JSON null, or an action that failed to parse all leave
            // it null at this point.
            JsonParsingUtils.checkNotNull(builder.action, this, "action");
            return builder.build();
        }

        @Nonnull
        private GetOrderActionResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GetOrderActionResponse.Builder builder = new GetOrderActionResponse.Builder();
            // Precondition: the caller must have the parser on this object's START_OBJECT token;
            // reading moves forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Only FIELD_NAME tokens start a field; any other token at this level is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue; // NOPMD
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the name onto its value, so the VALUE_NULL test and each sub-parser
                // start on the value token.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "orderToken":
                            // If a key repeats in the stream, the later value overwrites the
                            // earlier one in the builder.
                            builder.orderToken = fieldToken == JsonToken.VALUE_NULL ? null : morderTokenParser.parse(parser);
                            break;
                        case "pollAction":
                            builder.pollAction = fieldToken == JsonToken.VALUE_NULL ? null : mPollActionParser.parse(parser);
                            break;
                        case "authAction":
                            builder.authAction = fieldToken == JsonToken.VALUE_NULL ? null : mAuthActionParser.parse(parser);
                            break;
                        case "action":
                            builder.action = fieldToken == JsonToken.VALUE_NULL ? null : mOrderActionParser.parse(parser);
                            break;
                        case "errorAction":
                            builder.errorAction = fieldToken == JsonToken.VALUE_NULL ? null : mErrorActionParser.parse(parser);
                            break;
                        default:
                            // skipChildren consumes the whole nested object or array of an unknown
                            // key; for a scalar, Jackson leaves the position where it is. Without
                            // this, field names inside the unknown value would be read by this
                            // loop as if they belonged here.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetOrderActionResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same required-action check as the tree path, done once the stream has left the
            // object.
            JsonParsingUtils.checkNotNull(builder.action, this, "action");
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * The parser writes these public fields directly; build copies their current values into a
         * new response, so one builder can build more than once.
         */
        public String orderToken;
        public PollAction pollAction;
        public AuthAction authAction;
        public OrderAction action;
        public ErrorAction errorAction;

        public GetOrderActionResponse build() {
            return new GetOrderActionResponse(this);
        }
    }
}
