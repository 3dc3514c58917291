/*
 * Models a group-level suppression that carries one optional reason, and reads it from JSON with a
 * Builder and Parser laid out the same way as in TvodAcquisition. The Parser accepts either a
 * Jackson tree or a streaming JsonParser, passes the reason key through an enum parser into the
 * builder, and build wraps that value in an Optional. A JSON null, a missing key or a reason whose
 * parse throws JsonContractException all give an absent reason; the failure is logged through
 * ServiceTypesProxy and parsing continues.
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
 * Equality, hashing and toString depend only on reason, so two suppressions with the same reason
 * are interchangeable.
 */
public class TvodAcquisitionGroupLevelSuppression {
    public final Optional<TvodAcquisitionGroupLevelSuppressionReason> reason;

    /**
     * fromNullable maps a null builder reason to absent, so the field itself is never null.
     */
    private TvodAcquisitionGroupLevelSuppression(final Builder builder) {
        //if fixing up object creation routines, consider highlighting relationships with class properties (like code block below)
        reason = Optional.fromNullable(builder.reason);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TvodAcquisitionGroupLevelSuppression)) {
            return false;
        }
        final TvodAcquisitionGroupLevelSuppression other = (TvodAcquisitionGroupLevelSuppression) obj;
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

    /**
     * The parser sets reason directly; leaving it unset builds an instance with an absent reason.
     */
    public static class Builder {
        public TvodAcquisitionGroupLevelSuppressionReason reason;

        public TvodAcquisitionGroupLevelSuppression build() {
            return new TvodAcquisitionGroupLevelSuppression(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<TvodAcquisitionGroupLevelSuppression> {
        /**
         * Converts the reason value into a TvodAcquisitionGroupLevelSuppressionReason constant.
         */
        private final EnumParser<TvodAcquisitionGroupLevelSuppressionReason> mTvodAcquisitionGroupLevelSuppressionReasonParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTvodAcquisitionGroupLevelSuppressionReasonParser = EnumParser.newParser(TvodAcquisitionGroupLevelSuppressionReason.class);
        }

        /**
         * Runs the tree parse under the ParseTree trace, which is closed in finally even if
         * parsing throws.
         */
        @Override
        @Nonnull
        public TvodAcquisitionGroupLevelSuppression parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisitionGroupLevelSuppression:ParseTree");
            try {
                //noinspection ConstantConditions
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Streaming counterpart under the Parse trace; the parser must already sit on
         * START_OBJECT.
         */
        @Override
        @Nonnull
        public TvodAcquisitionGroupLevelSuppression parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("TvodAcquisitionGroupLevelSuppression:Parse");
            try {
                //noinspection ConstantConditions
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        /**
         * Rejects a node that is not an object, then scans every key. Keys other than reason are
         * ignored, and an IOException from the enum parser is not caught.
         */
        @Nonnull
        private TvodAcquisitionGroupLevelSuppression parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "TvodAcquisitionGroupLevelSuppression");
            final TvodAcquisitionGroupLevelSuppression.Builder builder = new TvodAcquisitionGroupLevelSuppression.Builder();
            final Iterator<String> fieldIter = jsonNode.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "reason":
                            // An explicit JSON null is a null node, so isNull catches it and
                            // reason stays null, which build turns into absent.
                            builder.reason = fieldValue.isNull() ? null : mTvodAcquisitionGroupLevelSuppressionReasonParser.parse(fieldValue);
                            break;
                        default: break;
                    }
                } catch (final JsonContractException jce) {
                    //NOSONAR, don't assign fields from the builder that are required and fail
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    // Logs the failed key and moves on. reason is never assigned, so a bad value
                    // gives the same result as a missing key.
                    serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TvodAcquisitionGroupLevelSuppression so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // An input of {} returns an instance with an absent reason rather than failing.
            return builder.build(); //NOSONAR, don't assign fields from the builder that are required and fail
        }

        /**
         * Reads tokens until isInsideObject rejects one and acts only on FIELD_NAME tokens; a
         * repeated reason key overwrites the earlier value.
         */
        @Nonnull
        private TvodAcquisitionGroupLevelSuppression parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final TvodAcquisitionGroupLevelSuppression.Builder builder = new TvodAcquisitionGroupLevelSuppression.Builder();
            for (JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
                 JsonValidator.isInsideObject(jsonParser.nextToken());) {
                switch (jsonParser.getCurrentToken()) {
                    case FIELD_NAME: {
                        final String fieldName = jsonParser.getCurrentName();
                        // Advances to the value so the enum parser starts on it, and VALUE_NULL
                        // can be checked before anything is read.
                        jsonParser.nextToken();
                        final JsonToken currentToken = jsonParser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "reason":
                                    builder.reason = currentToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionGroupLevelSuppressionReasonParser.parse(jsonParser);
                                    break;
                                default:
                                    // unknown field: skip its value
                                    jsonParser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException jce) {
                            // If the parser is still on the opening token of an object or array,
                            // this skips that value so the next nextToken reaches the following
                            // key.
                            jsonParser.skipChildren();
                            //NOSONAR, don't assign fields from the builder that are required and fail
                            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                            serviceTypesProxy.exception(jce, fieldName
                                + " failed to parse when parsing TvodAcquisitionGroupLevelSuppression so we may "
                                + "drop this from the response (if field was required). "
                                + "Will try to continue parsing.");
                        }
                        break;
                    }
                    default:
                        // Tokens that are not field names are passed over by the loop.
                        continue;
                }
            }
            return builder.build();//NOSONAR, don't assign fields from the builder that are required and fail
        }
    }

}
