/*
 * Maps a JSON object to an immutable InternationalProduct with three optional parts: a list of
 * InternationalRating values, a single Rating and a string identifier. InternationalProduct.Parser
 * builds its child parsers once from the same ObjectMapper and hands each known field to one of
 * them, so nested objects are parsed in turn by InternationalRating.Parser and Rating.Parser. The
 * tree and streaming entry points both fill a Builder and pass it to the private constructor,
 * which wraps every field in Optional. No field is required, so an empty object {} yields a
 * product whose three fields are all absent.
 */
package com.amazon.atv.catalog.ratings;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

public class InternationalProduct {
    /**
     * Mutable holder filled during parsing; a field left null becomes absent in the built product.
     */
    public static class Builder {
        public ImmutableList<InternationalRating> availableRatings;
        public Rating decisionRating;
        public String identifier;

        public InternationalProduct build() {
            return new InternationalProduct(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<InternationalProduct> {
        /**
         * The child parsers are created once per InternationalProduct.Parser and reused for every
         * object it parses.
         */
        private final Rating.Parser mRatingParser;
        private final ListParser<InternationalRating> minternationalRatingListParser;
        private final SimpleParsers.StringParser midentifierParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            mRatingParser = new Rating.Parser(mapper);
            // ListParser wraps the element parser, so each array element is parsed as an
            // InternationalRating.
            minternationalRatingListParser = ListParser.newParser(new InternationalRating.Parser(mapper));
            midentifierParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public InternationalProduct parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is closed in finally, so a thrown parse error still ends
            // the trace.
            final Object metricEvent = proxy.beginTrace("InternationalProduct:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(metricEvent);
            }
        }

        @Override
        @Nonnull
        public InternationalProduct parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricEvent = proxy.beginTrace("InternationalProduct:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricEvent);
            }
        }

        @Nonnull
        private InternationalProduct parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

        // Rejects a root that is not a JSON object before any field is read.
        JsonParsingUtils.throwIfNotObject(root, "InternationalProduct");
        final InternationalProduct.Builder builder = new InternationalProduct.Builder();

        Iterator<String> childIt = root.fieldNames();
        while (childIt.hasNext()) {
            final String childName = childIt.next();
            final JsonNode childValue = root.get(childName);
            try {
            switch (childName) {
            case "availableRatings": {
                // An explicit null and a missing key both leave the builder field null, which
                // later becomes Optional.absent().
                builder.availableRatings = childValue.isNull() ? null :
                        minternationalRatingListParser.parse(childValue);
                break;
            }
            case "decisionRating": {
                // decisionRating goes through the base Rating.Parser, while the availableRatings
                // elements use InternationalRating.Parser.
                builder.decisionRating = childValue.isNull() ? null :
                        mRatingParser.parse(childValue);
                break;
            }
            case "identifier": {
                builder.identifier = childValue.isNull() ? null :
                        midentifierParser.parse(childValue);
                break;
            }
            default: {
                break;
            }
            }
            } catch (final JsonContractException exc) {
                // A JsonContractException from any child parser is logged and that field stays
                // null. Since no field is required, the product is still built. IOException is not
                // caught.
                ServiceTypesProxy.getInstance().exception(exc, childName + " failed to parse when parsing " +
                "InternationalProduct so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }

            // No required-field check comes before the build, so any mix of present and absent
            // fields is accepted.
            return builder.build();
        }

        @Nonnull
        private InternationalProduct parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
        final InternationalProduct.Builder builder = new InternationalProduct.Builder();

        // Precondition: the parser must already be on this product's START_OBJECT; tokens are
        // consumed through its matching end.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        while (JsonValidator.isInsideObject(parser.nextToken())) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                continue;
            }

            final String childName = parser.getCurrentName();
            // Steps from the field name to its value token, so a nested object or array reaches
            // its child parser at its opening token.
            parser.nextToken();
            final JsonToken childToken = parser.getCurrentToken();
            try {
            // In the streaming path a key that appears twice is parsed twice, and the later value
            // replaces the earlier one in the builder.
            switch (childName) {
            case "availableRatings": {
                builder.availableRatings = childToken == JsonToken.VALUE_NULL ? null :
                        minternationalRatingListParser.parse(parser);
                break;
            }
            case "decisionRating": {
                builder.decisionRating = childToken == JsonToken.VALUE_NULL ? null :
                        mRatingParser.parse(parser);
                break;
            }
            case "identifier": {
                builder.identifier = childToken == JsonToken.VALUE_NULL ? null :
                        midentifierParser.parse(parser);
                break;
            }
            default: {
                // An unknown field is skipped whole: skipChildren moves past a nested object or
                // array to its closing token and leaves a scalar where it is.
                parser.skipChildren();
                break;
            }
            }
            } catch (final JsonContractException exc) {
                // If the failed child parse left the value's opening token current, this skips its
                // subtree so the loop stays aligned before it logs and continues.
                parser.skipChildren();
                ServiceTypesProxy.getInstance().exception(exc, childName + " failed to parse when parsing " +
                "InternationalProduct so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }

            return builder.build();
        }
    }

    /**
     * Optional.absent() covers both a missing key and a JSON null, so the two cannot be told apart
     * after parsing.
     */
    public final Optional<ImmutableList<InternationalRating>> availableRatings;
    public final Optional<Rating> decisionRating;
    public final Optional<String> identifier;

    private InternationalProduct(final InternationalProduct.Builder builder) {
        // fromNullable turns a null builder field into absent instead of failing.
        this.availableRatings = Optional.fromNullable(builder.availableRatings);
        this.decisionRating = Optional.fromNullable(builder.decisionRating);
        this.identifier = Optional.fromNullable(builder.identifier);
    }

    /**
     * @return true if the given object is equal to this object.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof InternationalProduct)) {
            return false;
        }

        final InternationalProduct otherInternationalProduct = (InternationalProduct)other;
        // All three Optionals take part in equality, the same set hashCode uses, so equal products
        // hash alike.
        return Objects.equal(availableRatings, otherInternationalProduct.availableRatings)
                && Objects.equal(decisionRating, otherInternationalProduct.decisionRating)
                && Objects.equal(identifier, otherInternationalProduct.identifier);
    }

    /**
     * @return the hash code for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(availableRatings, decisionRating, identifier);
    }

    /**
     * @return a debug string representation.
     */
    @Override
    @Nonnull
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("availableRatings", availableRatings);
        helper.add("decisionRating", decisionRating);
        helper.add("identifier", identifier);
        return helper.toString();
    }
}
