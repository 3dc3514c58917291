/*
 * Models an offer-level suppression that holds an optional list of suppressed benefits and an
 * optional reason, with a Parser that builds it from either a JsonNode tree or a streaming
 * JsonParser. Each path reads the known field names into a Builder, and build turns every null
 * into Optional.absent(). Contract errors in one field are reported through ServiceTypesProxy and
 * do not stop the rest of the object from being read. The benefit list parser and the reason enum
 * parser are built in the Parser constructor and shared by both paths.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avtitleactionaggregationservice.model.detailpage.Benefit;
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

public class SvodAcquisitionOfferLevelSuppression {

    /**
     * Absent when suppressedBenefits is missing, an explicit null, or failed to parse; when
     * present it holds an ImmutableList.
     */
    public final Optional<ImmutableList<Benefit>> suppressedBenefits;

    public final Optional<SvodAcquisitionOfferLevelSuppressionReason> reason;

    /**
     * Reached only through Builder.build, where nulls become absent Optionals.
     */
    private SvodAcquisitionOfferLevelSuppression(Builder builder) {
        suppressedBenefits = Optional.fromNullable(builder.suppressedBenefits);
        reason = Optional.fromNullable(builder.reason);
    }

    /**
     * Value equality over both Optionals, with benefits compared first; hashCode and toString
     * cover the same two fields.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SvodAcquisitionOfferLevelSuppression)) {
            return false;
        }
        SvodAcquisitionOfferLevelSuppression obj = (SvodAcquisitionOfferLevelSuppression) other;
        return Objects.equal(suppressedBenefits, obj.suppressedBenefits) &&
                Objects.equal(reason, obj.reason);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(suppressedBenefits, reason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("suppressedBenefits", suppressedBenefits)
                .add("reason", reason)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<SvodAcquisitionOfferLevelSuppression> {

        /**
         * Sub-parsers are built once here, so a single Parser instance reuses them across every
         * parse call.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mBenefitListParser = ListParser.newParser(new Benefit.Parser(objectMapper));
            mSvodAcquisitionOfferLevelSuppressionReasonParser = EnumParser.newParser(SvodAcquisitionOfferLevelSuppressionReason.class);
        }

        private final ListParser<Benefit> mBenefitListParser;

        private final EnumParser<SvodAcquisitionOfferLevelSuppressionReason> mSvodAcquisitionOfferLevelSuppressionReasonParser;

        @Nonnull
        @Override
        public SvodAcquisitionOfferLevelSuppression parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Closing the trace in finally keeps begin and end paired even if parseInternal
            // throws.
            final Object event = proxy.beginTrace("SvodAcquisitionOfferLevelSuppression:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(event);
            }
        }

        @Nonnull
        @Override
        public SvodAcquisitionOfferLevelSuppression parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object event = proxy.beginTrace("SvodAcquisitionOfferLevelSuppression:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(event);
            }
        }

        @Nonnull
        private SvodAcquisitionOfferLevelSuppression parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Fails fast with a contract error when the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(json, "SvodAcquisitionOfferLevelSuppression");
            final Builder builder = new Builder();
            Iterator<String> entries = json.fieldNames();
            // Each field name in the node is visited once; names other than reason and
            // suppressedBenefits fall through the switch and are ignored.
            while (entries.hasNext()) {
                String entry = entries.next();
                JsonNode innerJson = json.get(entry);
                try {
                    switch (entry) {
                        case "reason": {
                            // A JSON null maps straight to a null builder field, which becomes
                            // absent, without calling the enum parser.
                            builder.reason = innerJson.isNull() ? null : mSvodAcquisitionOfferLevelSuppressionReasonParser.parse(innerJson);
                            break;
                        }

                        case "suppressedBenefits": {
                            builder.suppressedBenefits = innerJson.isNull() ? null : mBenefitListParser.parse(innerJson);
                            break;
                        }

                    }
                } catch (JsonContractException ex) {
                    // Logs the failed field name and keeps going; that field stays at its earlier
                    // builder value, usually null and therefore absent, and only
                    // JsonContractException is handled here.
                    ServiceTypesProxy.getInstance().exception(
                            ex, entry + " failed to parse when parsing SvodAcquisitionOfferLevelSuppression "
                                    + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SvodAcquisitionOfferLevelSuppression parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT when parse is called; any other current
            // token fails this check before anything is read.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, p.getCurrentToken(), p);
            while (true) {
                final JsonToken token = p.nextToken();
                // The loop ends at the first token that JsonValidator.isInsideObject rejects,
                // which closes this object's parse.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Only field names start a value; any other token here is stepped over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String entry = p.getCurrentName();
                // Steps onto the value so its first token can be tested for null and the
                // sub-parser can start from it.
                p.nextToken();
                final JsonToken firstToken = p.getCurrentToken();
                try {
                    switch (entry) {
                        case "reason": {
                            builder.reason = firstToken == JsonToken.VALUE_NULL ? null : mSvodAcquisitionOfferLevelSuppressionReasonParser.parse(p);
                            break;
                        }

                        case "suppressedBenefits": {
                            // Later duplicates replace earlier ones:
                            // {"suppressedBenefits":null,"suppressedBenefits":[]} ends with
                            // whatever the list parser returns for the empty array, not absent.
                            builder.suppressedBenefits = firstToken == JsonToken.VALUE_NULL ? null : mBenefitListParser.parse(p);
                            break;
                        }

                        default: {
                            // Skips the value of an unrecognized field, including any nested
                            // object or array, so the next nextToken lands on the following field
                            // name or on the end of the object.
                            p.skipChildren();
                            break;
                        }

                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(
                            ex, entry + " failed to parse when parsing SvodAcquisitionOfferLevelSuppression "
                                    + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Open fields let parsers and callers fill values in any order; build can be called with any
     * of them still null.
     */
    public static class Builder {
        public ImmutableList<Benefit> suppressedBenefits;

        public SvodAcquisitionOfferLevelSuppressionReason reason;

        public SvodAcquisitionOfferLevelSuppression build() {
            return new SvodAcquisitionOfferLevelSuppression(this);
        }
    }
}
