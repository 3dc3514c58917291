/*
 * Holds an immutable set of shop actions that carries only an optional send-to-phone action, and
 * builds it from JSON. Parser.parse accepts a JsonNode tree or a JsonParser positioned on an
 * object's start and wraps a private parseInternal in a trace. That method fills a fresh Builder
 * from the sendToPhoneAction key and hands non-null values to SendToPhoneAction's parser. No field
 * is required, so any JSON object, even an empty one, produces a ShopAction.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 * Specifies available actions from shop
 */
public class ShopAction {
    /**
     * Send-to-phone action, if present
     */
    public final Optional<SendToPhoneAction> sendToPhoneAction;

    /**
     * Nothing is validated here; a null builder field becomes an absent Optional.
     */
    private ShopAction(final Builder builder) {
        sendToPhoneAction = Optional.fromNullable(builder.sendToPhoneAction);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ShopAction)) {
            return false;
        }

        final ShopAction other = (ShopAction) obj;
        // Two instances are equal when both lack a send-to-phone action or both hold equal ones;
        // hashCode hashes the same single field.
        return Objects.equal(this.sendToPhoneAction, other.sendToPhoneAction);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sendToPhoneAction);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("sendToPhoneAction", sendToPhoneAction)
            .toString();
    }

    /**
     * build can be called with no field set, which produces a ShopAction whose action is absent.
     */
    public static class Builder {
        public SendToPhoneAction sendToPhoneAction;

        public ShopAction build() {
            return new ShopAction(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ShopAction> {
        private final SendToPhoneAction.Parser mSendToPhoneActionParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Created once per parser and reused for every sendToPhoneAction value, sharing the
            // caller's ObjectMapper.
            mSendToPhoneActionParser = new SendToPhoneAction.Parser(objectMapper);
        }

        /**
         * Parse a POJO.
         *
         * @param jsonNode the input to parse
         * @return the resulting POJO, never null
         */
        @Nonnull
        @Override
        public ShopAction parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Closing the trace in finally keeps begin and end paired even when parsing throws;
            // the streaming overload does the same under a separate label.
            final Object sId = proxy.beginTrace("ShopAction:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(sId);
            }
        }

        /**
         * Parse a POJO.
         *
         * @param jsonParser the parser to parse
         * @return the resulting POJO, never null
         */
        @Nonnull
        @Override
        public ShopAction parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object sId = proxy.beginTrace("ShopAction:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(sId);
            }
        }

        @Nonnull
        private ShopAction parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Non-object input is rejected up front; an empty object passes and yields an absent
            // action.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ShopAction");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String jsonFieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(jsonFieldName);

                try {
                    // Only sendToPhoneAction is recognized, and other keys are ignored. A JSON
                    // null leaves the builder field null, so the action is absent, the same as an
                    // omitted key.
                    switch (jsonFieldName) {
                        case "sendToPhoneAction":
                            builder.sendToPhoneAction = fieldNode.isNull() ? null : mSendToPhoneActionParser.parse(fieldNode);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A contract failure in the nested value is logged and the action stays
                    // absent, since no later check requires it.
                    ServiceTypesProxy.getInstance()
                        .exception(e, jsonFieldName + " failed to parse when parsing ShopAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }


            return builder.build();
        }

        @Nonnull
        private ShopAction parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on START_OBJECT; each loop pass advances one token and
            // stops once isInsideObject rejects it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                final JsonToken token = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String jsonFieldName = jsonParser.getCurrentName();
                // After this advance the parser is on the value token, which is what the null test
                // and the nested parser read.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();

                try {
                    switch (jsonFieldName) {
                        case "sendToPhoneAction":
                            // A repeated key reassigns the field, so the last occurrence in the
                            // stream wins.
                            builder.sendToPhoneAction = (valueToken == JsonToken.VALUE_NULL) ? null : mSendToPhoneActionParser.parse(jsonParser);
                            break;
                        default:
                            // skipChildren moves past an object or array value of an unknown key
                            // so the next nextToken reaches the following field; scalars need no
                            // skipping.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Skips what remains of the failed value when the parser is still on its
                    // opening token, keeping the loop aligned on field names.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance()
                        .exception(e, jsonFieldName + " failed to parse when parsing ShopAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }


            // With no required fields there is no null check before building.
            return builder.build();
        }
    }
}
