/*
 * Holds an optional list of PrimeAcquisition offers and builds it from JSON, either from a Jackson
 * object tree or from a streaming JsonParser. Both parse paths write into a mutable Builder and
 * then call build. Build wraps the list in a Guava Optional, so a missing offers key and an
 * explicit null both come out absent. Each public parse opens a trace on ServiceTypesProxy and
 * closes it in a finally block around the matching private parseInternal. A JsonContractException
 * from the list parser is reported and swallowed, so a bad offers value leaves offers absent
 * instead of failing the whole object.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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
 * Information about Prime acquisition for this avod.
 */
public class PrimeAcquisitions {
    /**
     * Absent when the JSON had no offers key, had offers set to null, or its offers value failed
     * with a JsonContractException; otherwise holds the parsed list.
     */
    @Nonnull
    public final Optional<ImmutableList<PrimeAcquisition>> offers;

    private PrimeAcquisitions(final Builder builder) {
        // fromNullable turns the builder's null into Optional.absent(). Reassigning the builder
        // field after build does not reach this instance.
        offers = Optional.fromNullable(builder.offers);
    }

    /**
     * Returns true if the rhs is logically the same as this instance.
     * @return true if the rhs is the same as this instance
     */
    @Override
    public boolean equals(final Object rhs) {
        if (rhs == this) {
            return true;
        }

        if (!(rhs instanceof PrimeAcquisitions)) {
            return false;
        }

        final PrimeAcquisitions other = (PrimeAcquisitions) rhs;
        // Equality rests only on offers: two absent values are equal, and two present ones compare
        // their lists element by element using PrimeAcquisition.equals.
        return Objects.equal(offers, other.offers);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode(offers);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("offers", offers)
                .toString();
    }

    /**
     * A JSON parser for creating instances of {@link PrimeAcquisitions} from a JSON stream or object tree.
     */
    public static class Parser extends JacksonJsonParserBase<PrimeAcquisitions> {
        private final ListParser<PrimeAcquisition> mPrimeAcquisitionListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // Built once per Parser and reused by every parse call; it wraps a
            // PrimeAcquisition.Parser that shares this parser's ObjectMapper.
            mPrimeAcquisitionListParser = ListParser.newParser(new PrimeAcquisition.Parser(mapper));
        }

        @Override
        @Nonnull
        public PrimeAcquisitions parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must be handed back to endTrace. The finally block does so
            // even when parseInternal throws, so a failed parse still closes its trace.
            final Object token = serviceTypesProxy.beginTrace("PrimeAcquisitions:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PrimeAcquisitions parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PrimeAcquisitions:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PrimeAcquisitions parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // This check sits outside the per-field try, so anything it throws is not caught here
            // and ends the parse.
            JsonParsingUtils.throwIfNotObject(tree, "PrimeAcquisitions");

            final PrimeAcquisitions.Builder builder = new PrimeAcquisitions.Builder();

            final Iterator<String> iter = tree.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                // Keys other than offers fall to the empty default and are ignored.
                final JsonNode subTree = tree.get(key);
                try {
                    switch (key) {
                        case "offers":
                            // A JSON null is turned into a null builder field rather than passed
                            // to the list parser, so {"offers": null} ends the same as a missing
                            // key: absent.
                            builder.offers = subTree.isNull() ?
                                             null :
                                             mPrimeAcquisitionListParser.parse(subTree);
                            break;
                        default:
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught here. The failing field keeps its
                    // earlier builder value (null), and the loop moves on to the next key. An
                    // IOException is not caught and aborts the parse.
                    ServiceTypesProxy.getInstance().exception(e, key +
                            " failed to parse when parsing PrimeAcquisitions so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }
            // A Builder with nothing set still builds. For {} or an object whose only key is
            // unknown, the result has offers absent.
            return builder.build();
        }

        /**
         * @param parser pointing to the first token of the {@link PrimeAcquisitions} value (this should be a
         *               {@link com.fasterxml.jackson.core.JsonToken#START_OBJECT}).
         * @return the {@link PrimeAcquisitions} instance.
         * @throws JsonParseException if a parse error occurs.
         */
        @Nonnull
        private PrimeAcquisitions parseInternal(@Nonnull final JsonParser parser) throws IOException,
                                                                                         JsonParseException,
                                                                                         JsonContractException {
            final Builder builder = new Builder();

            // The caller must already have the parser on the object's START_OBJECT token; this
            // method does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = parser.nextToken();
            // Runs until isInsideObject reports that the token has left this object. Tokens other
            // than FIELD_NAME are simply stepped over by the default branch.
            while (JsonValidator.isInsideObject(token)) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves from the field name onto the first token of its value, which is
                        // what the null check and the list parser then read.
                        token = parser.nextToken();
                        final JsonToken currentToken = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "offers":
                                    builder.offers = currentToken == JsonToken.VALUE_NULL ?
                                                     null :
                                                     mPrimeAcquisitionListParser.parse(parser);
                                    break;
                                default:
                                    // skipChildren jumps from a START_OBJECT or START_ARRAY to its
                                    // matching end token and does nothing on a scalar. Either way,
                                    // the nextToken below moves off the unknown value.
                                    parser.skipChildren();
                            }
                        } catch (final JsonContractException e) {
                            // Skips the children of whatever token the parser stopped on, then
                            // logs, so the loop can carry on with the tokens that follow.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName +
                                    " failed to parse when parsing PrimeAcquisitions so we may drop this from the response" +
                                    " (if field was required). Will try to continue parsing.");
                        }
                        // Steps off the last token of the value just handled, onto the next
                        // FIELD_NAME or the END_OBJECT that ends the loop.
                        token = parser.nextToken();
                        break;
                    default:
                        token = parser.nextToken();
                }
            }
            return builder.build();
        }
    }

    /**
     * Builder for creating {@link PrimeAcquisitions} instances.
     */
    public static class Builder {
        /**
         * Left null unless a parse path sets it; build turns null into absent.
         */
        public ImmutableList<PrimeAcquisition> offers;

        public PrimeAcquisitions build() {
            return new PrimeAcquisitions(this);
        }
    }
}
