/*
 * Holds an optional list of TvodAcquisition offers and reads it from JSON, either from a Jackson
 * tree node or from a streaming JsonParser. Both read paths run inside a named ServiceTypesProxy
 * trace, fill a Builder field by field, and finish with build(), which wraps each builder field in
 * an Optional. A missing "offers" key, an explicit JSON null, or an "offers" value whose parse
 * throws JsonContractException all leave offers absent. A parse failure is reported and the
 * remaining keys are still read, and unknown keys are ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

public class TvodAcquisitions {

    /**
     * Absent rather than null when the list was missing, null or failed to parse; a present value
     * may still hold an empty list.
     */
    @Nonnull
    public final Optional<ImmutableList<TvodAcquisition>> offers;

    /**
     * Only reachable through Builder.build(); the builder's list reference is captured here, so
     * assigning builder.offers later does not change an instance that was already built.
     */
    private TvodAcquisitions (@Nonnull Builder builder) {
        this.offers = Optional.fromNullable(builder.offers);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TvodAcquisitions)) {
            return false;
        }
        final TvodAcquisitions that = (TvodAcquisitions) other;
        // Guava Optional equality compares contents, so two instances are equal when both are
        // absent or both wrap equal lists.
        return Objects.equal(this.offers, that.offers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(offers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("offers", offers).toString();
    }

    /**
     * Parser for TvodAcquisitions.
     *
     */
    public static class Parser extends JacksonJsonParserBase<TvodAcquisitions> {

        /**
         * Built once per Parser and reused for every parse call; it returns the ImmutableList
         * assigned to offers, with each element read by a TvodAcquisition.Parser that shares this
         * parser's ObjectMapper.
         */
        private final ListParser<TvodAcquisition> mTvodAcquisitionListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTvodAcquisitionListParser = ListParser.newParser(new TvodAcquisition.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public TvodAcquisitions parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block so it closes even when parseInternal throws
            // IOException or JsonContractException; the tree path uses the ParseTree label and the
            // streaming path uses Parse.
            Object traceId = serviceTypesProxy.beginTrace("TvodAcquisitions:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public TvodAcquisitions parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("TvodAcquisitions:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }
        
        @Nonnull
        private TvodAcquisitions parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Rejects non-object input before any field is read; an exception from here is outside
            // the per-field catch, so it reaches the caller instead of producing an empty result.
            JsonParsingUtils.throwIfNotObject(json, "TvodAcquisitions");
            final Builder b = new Builder();
            final Iterator<String> keyItr = json.fieldNames();
            while (keyItr.hasNext()) {
                final String field = keyItr.next();
                final JsonNode vNode = json.get(field);
                try {
                    switch (field) {
                        case "offers":
                          // An explicit null is stored as null and becomes Optional.absent, the
                          // same result as an omitted key.
                          b.offers = vNode.isNull() ? null : mTvodAcquisitionListParser.parse(vNode);
                          break;
                        // In the tree path the whole value is already in memory, so an unknown key
                        // needs no skipping.
                        default:
                            // no-op
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught here; offers keeps whatever value it
                    // held before this key, and an IOException still ends the whole parse.
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, field + " failed to parse when parsing TvodAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }

        @Nonnull
        private TvodAcquisitions parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder b = new Builder();
            // The parser must already sit on the object's START_OBJECT token, which checkEqual
            // verifies; from here the loop reads tokens up to the end of this object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Only field names start a step; each field's value is read inside the switch, so
                // the next step lands on the following field name or on the closing token.
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String field = jp.getCurrentName();
                jp.nextToken(); // get to the value for that field name
                final JsonToken vToken = jp.getCurrentToken();
                try {
                    switch (field) {
                        case "offers":
                            // The null test uses the value token, so the list parser runs only for
                            // non-null values; for example {"offers": null} gives absent offers
                            // without calling it.
                            b.offers = vToken == JsonToken.VALUE_NULL ? null : mTvodAcquisitionListParser.parse(jp);
                            break;
                        default:
                            // skipChildren moves past a whole nested object or array under an
                            // unknown key, so its inner field names are not read as fields of this
                            // object; for a scalar value it does nothing.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, field + " failed to parse when parsing TvodAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }
    }

    /**
     * Fields are public and mutable; each build() call makes a new instance from their values at
     * that moment.
     */
    public static class Builder {

        public ImmutableList<TvodAcquisition> offers;

        public TvodAcquisitions build() {
            return new TvodAcquisitions(this);
        }
    }

}
