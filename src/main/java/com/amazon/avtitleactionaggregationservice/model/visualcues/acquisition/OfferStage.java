/*
 * Holds one offer stage with optional price, settings, period and type, and reads it from a JSON
 * object as a tree or as a token stream. The Parser creates one Price, Settings and Period parser
 * plus an enum parser for OfferStageType, and hands each known field's value to the matching one.
 * Results go into a mutable Builder whose build() wraps them in Optionals. A JsonContractException
 * that escapes a child parser is reported and drops only that field, so the stage is still built
 * from whatever else parsed; unknown fields are passed over.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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

public class OfferStage {

    /**
     * Absent when the field was missing, null, or its nested object failed to parse with
     * JsonContractException; these cases look the same to callers.
     */
    public final Optional<Price> price;

    public final Optional<Settings> settings;

    public final Optional<Period> period;

    public final Optional<OfferStageType> type;

    /**
     * Copies each Builder reference into an Optional once; a null Builder field becomes absent.
     */
    private OfferStage(@Nonnull final Builder builder) {
        price = Optional.fromNullable(builder.price);
        settings = Optional.fromNullable(builder.settings);
        period = Optional.fromNullable(builder.period);
        type = Optional.fromNullable(builder.type);
    }

    /**
     * Default implementation of equals() function.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof OfferStage)) {
            return false;
        }

        OfferStage obj = (OfferStage) object;
        // Delegates to the equals of Price, Settings, Period and the enum, so two stages are equal
        // only if each nested value compares equal and each field is present in both or absent in
        // both.
        return Objects.equal(price, obj.price)
               && Objects.equal(settings, obj.settings)
               && Objects.equal(period, obj.period)
               && Objects.equal(type, obj.type);
    }

    /**
     * Default implementation of hashCode() function.
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hashCode(price, settings, period, type);
    }

    /**
     * Default implementation of toString() function.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("price", price)
                .add("settings", settings)
                .add("period", period)
                .add("type", type)
                .toString();
    }

    /**
     * Parser for OfferStage.
     */
    public static class Parser extends JacksonJsonParserBase<OfferStage> {
        /**
         * EnumParser instance for OfferStageType.
         */
        private final EnumParser<OfferStageType> mOfferStageTypeParser = EnumParser.newParser(OfferStageType.class);

        /**
         * Price Parser instance.
         */
        private final Price.Parser mPriceParser;

        /**
         * Settings Parser instance.
         */
        private final Settings.Parser mSettingsParser;

        /**
         * Period Parser instance.
         */
        private final Period.Parser mPeriodParser;

        /**
         * Constructor that takes an {@link ObjectMapper}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The child parsers are made once here, sharing this Parser's ObjectMapper, and are
            // reused by every parse call on this Parser.
            mPriceParser = new Price.Parser(objectMapper);
            mSettingsParser = new Settings.Parser(objectMapper);
            mPeriodParser = new Period.Parser(objectMapper);
        }

        /**
         * Parses a {@link OfferStage}; performs basic parsing on every child object.
         */
        @Override
        @Nonnull
        public OfferStage parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when the nested parsers throw.
            final Object traceObj = serviceTypesProxy.beginTrace("OfferStage:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a {@link OfferStage}; performs basic parsing on every child object.
         */
        @Override
        @Nonnull
        public OfferStage parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObj = serviceTypesProxy.beginTrace("OfferStage:Parse");

            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parses a {@link OfferStage} from a JsonNode.
         */
        @Nonnull
        private OfferStage parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node is rejected here, outside the per-field try, so the exception
            // reaches the caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(jsonNode, "OfferStage");
            final Builder instance = new Builder();

            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String currentName = fieldNames.next();
                final JsonNode node = jsonNode.get(currentName);
                try {
                    switch (currentName) {
                        case "price":
                            // Nested objects are parsed only when the node is not JSON null; a
                            // null node sets the field to null, the same as leaving it out.
                            instance.price = node.isNull() ? null : mPriceParser.parse(node);
                            break;
                        case "settings":
                            instance.settings = node.isNull() ? null : mSettingsParser.parse(node);
                            break;
                        case "period":
                            instance.period = node.isNull() ? null : mPeriodParser.parse(node);
                            break;
                        case "type":
                            // The enum parser turns the node into an OfferStageType; if it throws
                            // JsonContractException the catch below leaves type unset.
                            instance.type = node.isNull() ? null : mOfferStageTypeParser.parse(node);
                            break;
                        default:
                            // Ignore unknown fields - nothing to do.
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Logging and continuing means one malformed nested object, e.g. a bad price,
                    // still yields a stage with settings, period and type filled in; IOException
                    // is not caught and stops the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing OfferStage so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Returns a stage even if every field was missing or failed, with all four fields
            // absent then.
            return instance.build();
        }

        /**
         * Parses a {@link OfferStage} from a JsonParser.
         */
        @Nonnull
        private OfferStage parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder instance = new Builder();
            // The caller must position the parser on the object's START_OBJECT token before
            // calling; the loop then advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                // Tokens other than field names are passed over by the loop's next nextToken call.
                if (JsonToken.FIELD_NAME == jsonParser.getCurrentToken()) {
                    final String currentName = jsonParser.getCurrentName();
                    // Steps from the field name onto the first token of its value, where the null
                    // check and child parsers start reading.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        switch (currentName) {
                            case "price":
                                // A repeated name overwrites the earlier value only when the later
                                // occurrence parses; a failed later occurrence keeps the earlier
                                // one.
                                instance.price = (currentToken == JsonToken.VALUE_NULL) ? null : mPriceParser.parse(jsonParser);
                                break;
                            case "settings":
                                instance.settings = (currentToken == JsonToken.VALUE_NULL) ? null : mSettingsParser.parse(jsonParser);
                                break;
                            case "period":
                                instance.period = (currentToken == JsonToken.VALUE_NULL) ? null : mPeriodParser.parse(jsonParser);
                                break;
                            case "type":
                                instance.type = (currentToken == JsonToken.VALUE_NULL) ? null : mOfferStageTypeParser.parse(jsonParser);
                                break;
                            default:
                                // Ignore unknown fields
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // If the failed child parse left the parser on the opening token of an
                        // object or array, this moves to its matching end so the loop resumes at
                        // this stage's next field.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, currentName + " failed to parse when parsing OfferStage so we may drop this from the "
                                + "response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Builds from whichever fields were set, with absent Optionals for the rest.
            return instance.build();
        }
    }

    /**
     * Static Builder to construct a new {@link OfferStage}.
     */
    public static class Builder {
        /**
         * Optional instance of Price.
         */
        public Price price;

        /**
         * Optional instance of Settings.
         */
        public Settings settings;

        /**
         * Optional instance of Period.
         */
        public Period period;

        /**
         * Optional instance of OfferStageType.
         */
        public OfferStageType type;

        /**
         * Public constructor. No-op.
         */
        public Builder() {
            // No-op, public default constructor.
        }

        /**
         * Builds and returns a new {@link OfferStage}.
         */
        @Nonnull
        public OfferStage build() {
            // Each call makes a new OfferStage from the Builder's current fields, so the Builder
            // can be changed and built again.
            return new OfferStage(this);
        }
    }
}
