/*
 * Holds an optional offer-level suppression reason and reads it from JSON. The nested Parser fills
 * a Builder, and build() turns the builder's nullable reason into an Optional on a final field.
 * One entry point reads a parsed JsonNode tree and the other reads a streaming JsonParser. Both
 * delegate to a matching private parseInternal inside a trace that is closed in finally. Each path
 * maps the reason key through an enum parser over PrimeAcquisitionOfferLevelSuppressionReason and
 * treats JSON null as absent. A JsonContractException on a field is reported, and parsing carries
 * on with the rest of the object.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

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

/**
 * Represents if and why each prime acquisition was suppressed
 */
public class PrimeAcquisitionOfferLevelSuppression {

    /**
     * Never null: the value is absent when reason is missing, JSON null, or failed to parse, and
     * present otherwise.
     */
    public final Optional<PrimeAcquisitionOfferLevelSuppressionReason> reason;

    private PrimeAcquisitionOfferLevelSuppression(Builder builder) {
        // Captures the builder's value at construction, so the instance is fixed even if the
        // builder is changed and built again.
        this.reason =  Optional.fromNullable(builder.reason);
    }

    @Override
    public boolean equals(Object object) {
        if(object == this) {
            return true;
        }
        if (!(object instanceof PrimeAcquisitionOfferLevelSuppression)) {
            return false;
        }
        PrimeAcquisitionOfferLevelSuppression other = (PrimeAcquisitionOfferLevelSuppression)object;
        // Only reason decides equality, matching hashCode below; two instances with an absent
        // reason compare equal.
        return Objects.equal(this.reason, other.reason);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.reason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("reason", this.reason)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PrimeAcquisitionOfferLevelSuppression>
    {
        /**
         * Built once with the Parser and used by both parseInternal methods for every call.
         */
        private final EnumParser<PrimeAcquisitionOfferLevelSuppressionReason> mPrimeAcquisitionOfferLevelSuppressionReasonParser =
                EnumParser.newParser(PrimeAcquisitionOfferLevelSuppressionReason.class);

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public PrimeAcquisitionOfferLevelSuppression parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally keeps it balanced on both normal return and exception.
            final Object trace = serviceTypesProxy.beginTrace("PrimeAcquisitionOfferLevelSuppression:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PrimeAcquisitionOfferLevelSuppression parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PrimeAcquisitionOfferLevelSuppression:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private PrimeAcquisitionOfferLevelSuppression parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // Sits outside the per-field try, so anything it raises is not caught by the logging
            // handler and goes straight to the caller.
            JsonParsingUtils.throwIfNotObject(rootNode, "PrimeAcquisitionOfferLevelSuppression");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Any key other than reason hits the empty default and is ignored; the tree is
                // read by key, so nothing needs to be skipped.
                final JsonNode fieldValue = rootNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "reason":
                            // A JSON null leaves the builder field null, which build() turns into
                            // absent; {"reason": null} and {} therefore yield equal instances.
                            builder.reason = fieldValue.isNull() ? null
                                 : mPrimeAcquisitionOfferLevelSuppressionReasonParser.parse(fieldValue);
                            break;
                        default:
                    }
                } catch (JsonContractException e) {
                    // Because the assignment did not happen, builder.reason keeps its prior value,
                    // null unless an earlier key set it, and the loop continues with the next key.
                    ServiceTypesProxy.getInstance().exception(e,  fieldName + " failed to parse when parsing PrimeAcquisitionOfferLevelSuppression so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PrimeAcquisitionOfferLevelSuppression parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have advanced the streaming parser to the object's START_OBJECT
            // token, as checked here before any key is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            // Advances one token per pass until JsonValidator.isInsideObject returns false; tokens
            // other than FIELD_NAME are passed over.
            while (JsonValidator.isInsideObject((token = jp.nextToken()))) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Steps from the key to its value, so currentToken and the enum parser both
                    // see the value's first token.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();

                    try {
                        switch(fieldName) {
                            case "reason":
                                // A repeated key is assigned again each time, so the last
                                // occurrence wins.
                                builder.reason = (currentToken == JsonToken.VALUE_NULL) ? null
                                        : mPrimeAcquisitionOfferLevelSuppressionReasonParser.parse(jp);
                                break;
                            default:
                                // For an unknown key whose value is an object or array,
                                // skipChildren moves past its contents so the next token read is
                                // the following key; it leaves scalar values as they are.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PrimeAcquisitionOfferLevelSuppression so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    public static class Builder {

        /**
         * Stays null unless set; each build() call captures the current value in a new instance.
         */
        public PrimeAcquisitionOfferLevelSuppressionReason reason;

        public PrimeAcquisitionOfferLevelSuppression build() {
            return new PrimeAcquisitionOfferLevelSuppression(this);
        }
    }
}
