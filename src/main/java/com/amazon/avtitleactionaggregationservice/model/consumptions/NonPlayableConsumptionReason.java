/*
 * Wraps the single reason code that explains why a consumption cannot be played, and reads it from
 * JSON. The Builder holds a nullable code that the private constructor turns into a Guava
 * Optional. The Parser accepts either a Jackson tree or a token stream and hands the "reason"
 * value to an enum parser for NonPlayableConsumptionReasonCode. It ignores every other field and
 * returns a built object even when the reason is missing, null or fails to parse.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

/** Reason, if any, why the consumption is not playable at this time. */
public class NonPlayableConsumptionReason {
    /**
     * Absent when the JSON had no reason field, had reason set to null, or the enum parser threw
     * JsonContractException for its value.
     */
    public final Optional<NonPlayableConsumptionReasonCode> reason;

    private NonPlayableConsumptionReason(final Builder builder) {
        reason = Optional.fromNullable(builder.reason);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || !(obj instanceof NonPlayableConsumptionReason)) {
            return false;
        }

        final NonPlayableConsumptionReason other = (NonPlayableConsumptionReason)obj;
        // Two instances are equal exactly when both reasons are absent or both hold the same code.
        return Objects.equal(reason, other.reason);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("reason", reason)
                .toString();
    }

    /** Builder class for this object. */
    public static class Builder {
        /**
         * Left null to produce an absent reason; build reads it once, so changes after build do
         * not affect the built object.
         */
        public NonPlayableConsumptionReasonCode reason;

        /**
         * Creates and returns a new entity of this builder's type.
         *
         * @return A new object with properties configured as specified by this builder.
         */
        public NonPlayableConsumptionReason build() {
            return new NonPlayableConsumptionReason(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<NonPlayableConsumptionReason> {
        private final EnumParser<NonPlayableConsumptionReasonCode> mNonPlayableConsumptionReasonEnumParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Created once per Parser and reused on every call; it turns the JSON value of the
            // reason field into a NonPlayableConsumptionReasonCode constant.
            mNonPlayableConsumptionReasonEnumParser = EnumParser.newParser(NonPlayableConsumptionReasonCode.class);
        }

        @Override
        @Nonnull
        public NonPlayableConsumptionReason parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace opened here is closed in finally with the same token, even when
            // parseInternal throws.
            final Object token = proxy.beginTrace("NonPlayableConsumptionReason:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public NonPlayableConsumptionReason parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("NonPlayableConsumptionReason:Parse");

            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private NonPlayableConsumptionReason parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected up front; {} passes and gives an absent reason.
            JsonParsingUtils.throwIfNotObject(node, "NonPlayableConsumptionReason");

            final Builder builder = new Builder();
            final Iterator<String> fieldNameIter = node.fieldNames();

            while (fieldNameIter.hasNext()) {
                final String field = fieldNameIter.next();
                final JsonNode valueNode = node.get(field);

                try {
                    switch (field) {
                        case "reason":
                            // For a JSON null the enum parser is not called and reason stays
                            // absent; any other value goes to the enum parser.
                            builder.reason = valueNode.isNull() ? null : mNonPlayableConsumptionReasonEnumParser.parse(valueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A reason that fails its contract check is reported and dropped, so the
                    // caller still gets an object, with an absent reason.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing NonPlayableConsumptionReason" +
                            " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private NonPlayableConsumptionReason parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must have advanced jp onto the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String field = jp.getCurrentName();
                    // Steps onto the value token so both the null check and the enum parser see
                    // the value, not the field name.
                    jp.nextToken();
                    final JsonToken valueToken = jp.getCurrentToken();

                    try {
                        switch (field) {
                            case "reason":
                                // A repeated reason key overwrites the earlier value, so a final
                                // "reason":null leaves reason absent.
                                builder.reason = valueToken == JsonToken.VALUE_NULL ? null : mNonPlayableConsumptionReasonEnumParser.parse(jp);
                                break;
                            default:
                                // Skips an unknown object or array value whole so nested names
                                // inside it are not mistaken for the reason field.
                                jp.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Moves past any unfinished object or array value before reporting, so the
                        // loop resumes at the next field.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing NonPlayableConsumptionReason" +
                                " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
