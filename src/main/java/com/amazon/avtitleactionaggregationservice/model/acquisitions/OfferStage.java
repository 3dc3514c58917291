/*
 * Holds one stage of an offer: an optional price, settings, period and stage type, and reads it
 * from JSON. Parser reads either a Jackson tree node or a streaming JsonParser, timing each call
 * through ServiceTypesProxy. It sends each known key to its own sub-parser (Price, Settings,
 * Period, or an EnumParser over OfferStageType) and collects the results in a Builder. build wraps
 * every Builder field in an Optional, so a missing key, a JSON null, or a value rejected by its
 * sub-parser each leaves that field absent unless an earlier occurrence of the key set it.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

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
    public final Optional<Price> price;
    public final Optional<Settings> settings;
    public final Optional<Period> period;
    public final Optional<OfferStageType> type;

    /**
     * Each nullable Builder field becomes an Optional here, read once, so later edits to the
     * Builder do not change the built stage.
     */
    private OfferStage(Builder builder) {
        this.price = Optional.fromNullable(builder.price);
        this.settings = Optional.fromNullable(builder.settings);
        this.period = Optional.fromNullable(builder.period);
        this.type = Optional.fromNullable(builder.type);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof OfferStage)) {
            return false;
        }

        final OfferStage that = (OfferStage)obj;
        // Equality and hashCode both cover all four Optional fields; a new field has to be added
        // to both, and to toString, to keep them consistent.
        return Objects.equal(this.price, that.price) &&
                Objects.equal(this.settings, that.settings) &&
                Objects.equal(this.period, that.period) &&
                Objects.equal(this.type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(price, settings, period, type);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this).
                add("price", price).
                add("settings", settings).
                add("period", period).
                add("type", type).
                toString();
    }

    /**
     * The four sub-parsers are created once per Parser and shared by every parse call on it.
     */
    public static class Parser extends JacksonJsonParserBase<OfferStage> {
        private final Price.Parser mPriceParser;
        private final Settings.Parser mSettingsParser;
        private final EnumParser<OfferStageType> mOfferStageTypeParser;
        private final Period.Parser mPeriodParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mPriceParser = new Price.Parser(objectMapper);
            this.mSettingsParser = new Settings.Parser(objectMapper);
            // The "type" value is handed to an EnumParser bound to OfferStageType, whose constants
            // are PERIODIC and FIXED_DATE.
            this.mOfferStageTypeParser = EnumParser.newParser(OfferStageType.class);
            this.mPeriodParser = new Period.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public OfferStage parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so a throwing parse still closes its timing; the tree
            // and streaming paths use different trace names.
            final Object timer = proxy.beginTrace("OfferStage:ParseTree");
            try {
                return parseInternal(node);
            }  finally {
                proxy.endTrace(timer);
            }
        }

        @Nonnull
        @Override
        public OfferStage parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timer = proxy.beginTrace("OfferStage:Parse");
            try {
                return parseInternal(parser);
            }  finally {
                proxy.endTrace(timer);
            }
        }

        @Nonnull
        private OfferStage parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Non-object input is rejected up front; after that, only the four known keys are
            // read, and any other key is passed over by the empty default branch.
            JsonParsingUtils.throwIfNotObject(node, "OfferStage");
            final Builder builder = new Builder();
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode currentNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "price":
                            // A JSON null stores null, which ends as an absent Optional; for
                            // example, {"type": null, "period": {"duration": 3}} gives an absent
                            // type and a period whose duration is 3.
                            builder.price = currentNode.isNull() ? null :
                                    this.mPriceParser.parse(currentNode);
                            break;
                        case "settings":
                            builder.settings = currentNode.isNull() ? null :
                                    this.mSettingsParser.parse(currentNode);
                            break;
                        case "type":
                            builder.type = currentNode.isNull() ? null :
                                    this.mOfferStageTypeParser.parse(currentNode);
                            break;
                        case "period":
                            builder.period = currentNode.isNull() ? null :
                                    this.mPeriodParser.parse(currentNode);
                            break;
                        default:
                    }
                } catch (JsonContractException ex) {
                    // A JsonContractException from one field is reported along with the field
                    // name, and the loop continues with the next field; only this exception type
                    // is absorbed here.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing " +
                            "OfferStage so we may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private OfferStage parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on this object's START_OBJECT token; the loop then
            // reads token by token until JsonValidator reports a token outside the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (;;) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break; // we are done
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Steps onto the value token, so each sub-parser starts at the beginning of its
                // value.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "price":
                            // A VALUE_NULL token needs no consuming, since it is one token and the
                            // next loop turn moves past it.
                            builder.price = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mPriceParser.parse(parser);
                            break;
                        case "settings":
                            builder.settings = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mSettingsParser.parse(parser);
                            break;
                        case "type":
                            builder.type = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mOfferStageTypeParser.parse(parser);
                            break;
                        case "period":
                            builder.period = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mPeriodParser.parse(parser);
                            break;
                        default:
                            // skipChildren jumps over a whole nested object or array of an unknown
                            // field; without it, its inner field names would be taken as stage
                            // fields and its END_OBJECT would stop this loop.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing " +
                            "OfferStage so we may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Both parse paths fill these public fields directly; a field left null becomes absent, and
     * each build call yields a new OfferStage.
     */
    public static class Builder {
        public Price price;
        public Settings settings;
        public Period period;
        public OfferStageType type;

        public OfferStage build() {
            return new OfferStage(this);
        }
    }
}
