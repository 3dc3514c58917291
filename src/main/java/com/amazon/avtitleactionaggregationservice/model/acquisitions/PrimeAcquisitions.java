/*
 * Wraps a list of offers in a single optional field and builds it from a JSON object whose only
 * recognised key is offers. Parser holds one ListParser over PrimeAcquisition.Parser, so parsing
 * runs down from this object through each offer to its stages and language properties. Both entry
 * points trace a private parseInternal that fills a Builder. A null or missing offers key gives an
 * absent list. A contract failure while parsing the list is reported and also leaves it absent.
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
import javax.annotation.Nullable;

public class PrimeAcquisitions {
    /**
     * List of offers available for a Prime benefit. See {@link PrimeAcquisition} for details of the offers.
     */
    @Nonnull
    public final Optional<ImmutableList<PrimeAcquisition>> offers;

    /**
     * Wraps the builder's list in Optional.fromNullable, so an offers key that was never set or
     * was null becomes absent rather than an empty list.
     */
    private PrimeAcquisitions(@Nonnull final PrimeAcquisitions.Builder builder) {
        this.offers = Optional.fromNullable(builder.offers);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PrimeAcquisitions)) {
            return false;
        }
        final PrimeAcquisitions that = (PrimeAcquisitions) other;
        // List equality is ordered, so two objects holding the same offers in a different order
        // are unequal; an absent list never equals an empty one.
        return Objects.equal(this.offers, that.offers);
    }

    @Override
    public int hashCode() {
        // Uses the single field that equals compares, so equal objects give equal hash codes.
        return Objects.hashCode(this.offers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("offers", this.offers)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PrimeAcquisitions> {
        private final ListParser<PrimeAcquisition> mPrimeAcquisitionListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The offer parser and its own child parsers are built once here from the given
            // ObjectMapper and reused for every parse.
            this.mPrimeAcquisitionListParser = ListParser.newParser(new PrimeAcquisition.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public PrimeAcquisitions parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes even when parsing throws; the
            // tree and streaming paths use separate trace names.
            final Object trace = proxy.beginTrace("PrimeAcquisitions:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PrimeAcquisitions parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PrimeAcquisitions:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PrimeAcquisitions parseInternal(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object fails the whole parse, while a bad offers value is
            // only reported below.
            JsonParsingUtils.throwIfNotObject(root, "PrimeAcquisitions");
            final Builder builder = new Builder();
            final Iterator<String> itr = root.fieldNames();
            while (itr.hasNext()) {
                final String key = itr.next();
                final JsonNode child = root.get(key);
                try {
                    switch (key.hashCode()) {
                        case -1019793001:
                            // The hash selects the case and equals confirms the exact name, so any
                            // other key, even one sharing the hash, is ignored.
                            if (key.equals("offers")) {
                                ImmutableList<PrimeAcquisition> offers;
                                // A JSON null is not passed to the list parser; it gives an absent
                                // list, the same as a missing key.
                                if (child.isNull()) {
                                    offers = null;
                                } else {
                                    offers = this.mPrimeAcquisitionListParser.parse(child);
                                }
                                builder.offers = offers;
                                break;
                            }
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught: the key is reported, offers stays
                    // unset, and the loop continues. An IOException still ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing PrimeAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PrimeAcquisitions parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on this object's START_OBJECT token before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken nextToken = parser.nextToken(); JsonValidator.isInsideObject(nextToken); nextToken = parser.nextToken()) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Advances from the field name to its value, so the list parser starts on the
                // array's START_ARRAY token.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (key.hashCode()) {
                        case -1019793001:
                            if (key.equals("offers")) {
                                ImmutableList<PrimeAcquisition> offers;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    offers = null;
                                } else {
                                    offers = this.mPrimeAcquisitionListParser.parse(parser);
                                }
                                builder.offers = offers;
                                // continue skips skipChildren because the array has been consumed;
                                // a second offers key replaces the first list.
                                continue;
                            }
                            // A hash match with another name leaves the switch and reaches
                            // skipChildren, which passes over that value, nested content included.
                            break;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (JsonContractException e) {
                    // The failure is reported through the proxy, offers is left as it was, and the
                    // loop reads the next token.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing PrimeAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder with one public field; nothing is validated before build.
     */
    public static class Builder {
        @Nullable
        public ImmutableList<PrimeAcquisition> offers;

        @Nonnull
        public PrimeAcquisitions build() {
            // Each call makes a new instance from the current field value, so build may be called
            // more than once.
            return new PrimeAcquisitions(this);
        }
    }
}
