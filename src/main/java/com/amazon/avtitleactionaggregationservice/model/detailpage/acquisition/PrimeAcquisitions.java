/*
 * Holds two optional lists, group-level suppression entries and PrimeAcquisition offers, and
 * parses both from JSON. The Parser's constructor builds one ListParser per element type around
 * the element types' own Parser classes, all sharing one ObjectMapper, so parsing recurses from
 * this object into each list element. As in the element types, a tree path and a streaming path
 * each fill a Builder key by key inside a trace that is ended in finally. A missing key or JSON
 * null leaves that list absent. If a list raises JsonContractException, it is reported and left
 * unset while the other key is still read.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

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

/**
 * Represents the prime acquisition model object, where an offer represents how prime can acquire
 */
public class PrimeAcquisitions {

    /**
     * Absent and present-but-empty are different states here, and equals() treats them as unequal.
     */
    public final Optional<ImmutableList<PrimeAcquisitionGroupLevelSuppression>> suppression;

    /**
     * Elements come from PrimeAcquisition.Parser; the list is absent when offers was missing,
     * null, or its list parse raised JsonContractException.
     */
    public final Optional<ImmutableList<PrimeAcquisition>> offers;

    private PrimeAcquisitions(Builder builder){
        this.suppression = Optional.fromNullable(builder.suppression);
        this.offers = Optional.fromNullable(builder.offers);
    }

    @Override
    public boolean equals(Object object) {

        if(object == this) {
            return true;
        }
        if (!(object instanceof PrimeAcquisitions)) {
            return false;
        }
        PrimeAcquisitions other = (PrimeAcquisitions)object;
        // Both lists take part in equality and in hashCode; ImmutableList equality compares
        // element by element, so order matters.
        return Objects.equal(this.suppression, other.suppression) &&
                Objects.equal(this.offers, other.offers);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.suppression, this.offers);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("suppression", this.suppression)
                .add("offers",this.offers)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<PrimeAcquisitions> {
        private final ListParser<PrimeAcquisitionGroupLevelSuppression> mPrimeAcquisitionGroupLevelSuppressionListParser;
        /**
         * Both list parsers are built once in the constructor and reused for every parse call on
         * this Parser.
         */
        private final ListParser<PrimeAcquisition> mPrimeAcquisitionListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper )
        {
            super(objectMapper);
            // Each list parser wraps a new element parser given the same ObjectMapper, so
            // constructing this Parser also constructs the enum parser inside
            // PrimeAcquisitionGroupLevelSuppression.Parser.
            mPrimeAcquisitionGroupLevelSuppressionListParser = ListParser.newParser(new PrimeAcquisitionGroupLevelSuppression.Parser(objectMapper));
            mPrimeAcquisitionListParser = ListParser.newParser(new PrimeAcquisition.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public PrimeAcquisitions parse(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when a nested list parse throws.
            final Object trace = serviceTypesProxy.beginTrace("PrimeAcquisitions:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PrimeAcquisitions parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("PrimeAcquisitions:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        private PrimeAcquisitions parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException
        {
            // Runs before the try, so whatever this check raises is not caught by the per-field
            // handler and reaches the caller.
            JsonParsingUtils.throwIfNotObject(rootNode, "PrimeAcquisitions");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = rootNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = rootNode.get(fieldName);

                try {
                    // Key order does not matter, and keys other than suppression and offers are
                    // ignored; for example, {"offers": [], "suppression": null, "x": 1} sets
                    // offers and leaves suppression absent.
                    switch (fieldName) {
                        case "suppression":
                            // JSON null skips the list parser and leaves the field null, which
                            // build() turns into absent.
                            builder.suppression = fieldValue.isNull() ? null
                                    : mPrimeAcquisitionGroupLevelSuppressionListParser.parse(fieldValue);
                            break;
                        case "offers":
                            builder.offers = fieldValue.isNull() ? null
                                    : mPrimeAcquisitionListParser.parse(fieldValue);
                            break;
                        default:
                    }
                } catch (JsonContractException e) {
                    // The failed field's assignment never ran, so that list keeps its earlier
                    // builder value, null unless an earlier key set it; the remaining keys are
                    // still parsed.
                    ServiceTypesProxy.getInstance().exception(e,  fieldName + " failed to parse when parsing PrimeAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PrimeAcquisitions parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // The streaming parser must already be on this object's START_OBJECT, as checked here;
            // the loop reads onward from the next token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            // Advances one token per pass until JsonValidator.isInsideObject returns false, and
            // acts only on FIELD_NAME tokens.
            while (JsonValidator.isInsideObject((token = jp.nextToken()))) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves onto the value, so a list parser receives the parser positioned on the
                    // value's first token, START_ARRAY when the value is an array.
                    jp.nextToken();
                    final JsonToken currentToken = jp.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "suppression":
                                builder.suppression = (currentToken == JsonToken.VALUE_NULL) ? null
                                        : mPrimeAcquisitionGroupLevelSuppressionListParser.parse(jp);
                                break;
                            case "offers":
                                // The same last-wins rule applies to a repeated offers key.
                                builder.offers = (currentToken == JsonToken.VALUE_NULL) ? null
                                        : mPrimeAcquisitionListParser.parse(jp);
                                break;
                            default:
                                // Skips the contents of an unknown nested object or array so that
                                // the next token is the following key; a scalar value needs no
                                // skipping.
                                jp.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing PrimeAcquisitions so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    public static class Builder {

        /**
         * Null until set; build() wraps it with Optional.fromNullable, so leaving it unset gives
         * an absent suppression.
         */
        public ImmutableList<PrimeAcquisitionGroupLevelSuppression> suppression;

        /**
         * Null until set; each build() call captures both current list references in a new
         * instance.
         */
        public ImmutableList<PrimeAcquisition> offers;

        public PrimeAcquisitions build() {
            return new PrimeAcquisitions(this);
        }
    }
}
