/*
 * Holds a discount treatment for a price: one optional original Price. Parser fills a Builder from
 * a Jackson tree or a streaming parser and hands the "originalPrice" value to Price.Parser.
 * Builder.build passes the builder to the private constructor, which wraps the value in an
 * Optional. No field is required, so any JSON object, including an empty one, produces a
 * DiscountTreatment.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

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
 *   The DiscountTreatment object describes the discount treatment of a price,
 *   holding the original price.
 */

public class DiscountTreatment {

    /**
     * Absent when the JSON has no "originalPrice", has it as null, or Price.Parser fails on it.
     */
    public final Optional<Price> originalPrice;

    /**
     * There is no superclass, so this one field is the object's whole state.
     */
    private DiscountTreatment(@Nonnull final Builder builder) {
        this.originalPrice = Optional.fromNullable(builder.originalPrice);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // Equality and hashCode both depend only on originalPrice, so two treatments whose
        // original prices are both absent are equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DiscountTreatment)) {
            return false;
        }
        final DiscountTreatment that = (DiscountTreatment) obj;
        return Objects.equal(originalPrice, that.originalPrice);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(originalPrice);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("originalPrice", originalPrice)
                .toString();
    }

    /**
     * For building an instance of this class from its components.
     */
    public static class Builder {

        /**
         * Assigned directly by the parser; it stays null unless an "originalPrice" value parses.
         */
        public Price originalPrice;

        @Nonnull
        public DiscountTreatment build() {
            return new DiscountTreatment(this);
        }
    }
    /**
     * Parser to deserialize this object.
     */
    public static class Parser extends JacksonJsonParserBase<DiscountTreatment> {
        /**
         * A single Price.Parser is built per DiscountTreatment.Parser and reused on every call.
         */
        private final Price.Parser mPriceParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mPriceParser = new Price.Parser(mapper);
        }

        @Nonnull
        @Override
        public DiscountTreatment parse(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // "ParseTree" marks the tree-based entry point and "Parse" the streaming one; endTrace
            // in finally closes the trace on both success and failure.
            final Object token = serviceTypesProxy.beginTrace("DiscountTreatment:ParseTree");

            try {
                return parseInternal(object);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public DiscountTreatment parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("DiscountTreatment:Parse");

            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private DiscountTreatment parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(object, "DiscountTreatment");
            final Builder builder = new Builder();
            JsonNode entry;

            // Only "originalPrice" is recognised; every other key is ignored, whatever its
            // position in the object.
            for (final Iterator<String> iterator = object.fieldNames(); iterator.hasNext();) {
                final String entryFieldName = iterator.next();
                entry = object.get(entryFieldName);
                try {
                    switch(entryFieldName) {
                        case "originalPrice":
                            // A JSON null stores null without calling Price.Parser, giving an
                            // absent originalPrice.
                            builder.originalPrice = entry.isNull() ? null : mPriceParser.parse(entry);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A JsonContractException from Price.Parser is reported and parsing continues,
                    // so the treatment is still built, with an absent originalPrice.
                    ServiceTypesProxy.getInstance().exception(e,
                            entryFieldName + " failed to parse when parsing DiscountTreatment so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }
            // Unlike the fragment parsers, there is no required-field check here: {} yields a
            // treatment with an absent original price.
            return builder.build();
        }

        @Nonnull
        private DiscountTreatment parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final DiscountTreatment.Builder builder = new DiscountTreatment.Builder();

            // The parser must already be on this object's START_OBJECT; the check validates the
            // current token without advancing past anything first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextValue;
            // Each pass advances one token, and isInsideObject on the new token decides whether
            // reading continues.
            while (JsonValidator.isInsideObject(nextValue = parser.nextToken())) {
                switch (nextValue) {
                    case FIELD_NAME:
                        final String nameValue = parser.getCurrentName();
                        parser.nextToken(); // move past the field name
                        final JsonToken entryType = parser.getCurrentToken();

                        try {
                            switch (nameValue) {
                                case "originalPrice":
                                    // A repeated "originalPrice" key overwrites the earlier value,
                                    // so the last occurrence that parses successfully wins.
                                    builder.originalPrice = entryType == JsonToken.VALUE_NULL ? null : mPriceParser.parse(parser);
                                    break;
                                default:
                                    // Unknown keys are skipped with skipChildren, so a nested
                                    // object or array under them is consumed entirely before the
                                    // next field name is read.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the parser is still on the failed value's opening token,
                            // skipChildren steps over that value so the loop resumes at the next
                            // field before the failure is reported.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e,
                                    nameValue + " failed to parse when parsing DiscountTreatment so we may drop this from the response (if field was required). "
                                            + "Will try to continue parsing.");
                        }
                        break;

                    default:
                        break;
                }
            }
            // As in the tree path, the result is built with whatever was parsed, even when nothing
            // was.
            return builder.build();
        }
    }
}
