/*
 * Models an acquisition offer as five optional parts (a current price, display treatments,
 * metadata and two strings) and reads it from JSON. Offer.Parser accepts either a whole JsonNode
 * tree or a streaming JsonParser. It fills a Builder field by field and then calls build, which
 * wraps each Builder value with Optional.fromNullable. Nested prices, treatments and metadata are
 * handed to their own parsers, all built from the same ObjectMapper. A field that fails with a
 * JsonContractException is reported and left absent, and the rest of the offer is still returned.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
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

public class Offer {

    /**
     * As with every field here, this is empty when the key was missing, was JSON null, or its
     * value threw a JsonContractException while parsing.
     */
    public final Optional<Price> currentPrice;

    public final Optional<DisplayTreatments> displayTreatments;

    public final Optional<Metadata> metadata;

    public final Optional<String> offerAsin;

    public final Optional<String> offerToken;

    /**
     * Copies the builder's references at this moment, so later reassignments on the Builder do not
     * change this Offer, although the nested objects themselves are shared.
     */
    protected Offer(Builder builder) {
        
        this.currentPrice = Optional.fromNullable(builder.currentPrice);
        
        this.displayTreatments = Optional.fromNullable(builder.displayTreatments);
        
        this.metadata = Optional.fromNullable(builder.metadata);
        
        this.offerAsin = Optional.fromNullable(builder.offerAsin);
        
        this.offerToken = Optional.fromNullable(builder.offerToken);
        
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof Offer)) {
            return false;
        }

        final Offer that = (Offer)other;

        
        // Optional equality compares the wrapped values, so two offers compare by the content of
        // Price, DisplayTreatments and Metadata only as far as those types define equals.
        return Objects.equal(this.currentPrice, that.currentPrice) &&

        
        Objects.equal(this.displayTreatments, that.displayTreatments) &&

        
        Objects.equal(this.metadata, that.metadata) &&

        
        Objects.equal(this.offerAsin, that.offerAsin) &&

        
        Objects.equal(this.offerToken, that.offerToken);

    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields that equals compares; a field added to one must be added
        // to the other to keep equal offers hashing alike.
        return Objects.hashCode(
            
            currentPrice,
            
            displayTreatments,
            
            metadata,
            
            offerAsin,
            
            offerToken
        );
    }

    @Override
    public String toString() {
        // Each Optional is printed as it stands, so an absent field appears as Optional.absent()
        // rather than being left out.
        return MoreObjects
            .toStringHelper(this)
            
            .add("currentPrice", currentPrice)
            
            .add("displayTreatments", displayTreatments)
            
            .add("metadata", metadata)
            
            .add("offerAsin", offerAsin)
            
            .add("offerToken", offerToken)
            
            .toString();
    }

    /**
     * Both parse overloads run the matching parseInternal inside a trace span. The tree and
     * streaming paths carry the same field mapping, so a new field must be added to both switches.
     */
    public static class Parser extends JacksonJsonParserBase<Offer> {
        

        private final Price.Parser mPriceParser;

        private final Metadata.Parser mMetadataParser;

        private final SimpleParsers.StringParser mbasicStringParser;

        private final DisplayTreatments.Parser mDisplayTreatmentsParser;

        

        /**
         * The child parsers are created once here from the caller's ObjectMapper and reused for
         * every parse call on this instance.
         */
        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mPriceParser = new Price.Parser(objectMapper);

            mMetadataParser = new Metadata.Parser(objectMapper);

            mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

            mDisplayTreatmentsParser = new DisplayTreatments.Parser(objectMapper);

        }

        @Override
        @Nonnull
        public Offer parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy inst = ServiceTypesProxy.getInstance();
            final Object token = inst.beginTrace("Offer:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                // Ending the trace in finally closes it even when parsing throws an IOException or
                // JsonContractException.
                inst.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Offer parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy inst = ServiceTypesProxy.getInstance();
            final Object token = inst.beginTrace("Offer:Parse");
            try {
                return parseInternal(parser);
            } finally {
                inst.endTrace(token);
            }
        }

        @Nonnull
        private Offer parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read; this throw is outside the
            // per-field catch, so it reaches the caller.
            JsonParsingUtils.throwIfNotObject(tree, "Offer");


            final Builder builder = new Builder();

            final Iterator<String> itr = tree.fieldNames();

            // Walks only the keys present in the node. A missing key leaves its Builder field
            // null, and build turns that into an absent Optional. Unknown keys fall to default and
            // are ignored, since the tree already holds each value whole.
            while (itr.hasNext()) {
                final String fieldName = itr.next();

                final JsonNode fieldNode = tree.get(fieldName);

                try {
                    switch (fieldName) {


                        case "currentPrice": {
                            // A JSON null is stored as null instead of being passed to the Price
                            // parser, giving the same absent result as a missing key.
                            builder.currentPrice = fieldNode.isNull() ? null : mPriceParser.parse(fieldNode);
                            break;
                        }


                        case "displayTreatments": {
                            builder.displayTreatments = fieldNode.isNull() ? null : mDisplayTreatmentsParser.parse(fieldNode);
                            break;
                        }


                        case "metadata": {
                            builder.metadata = fieldNode.isNull() ? null : mMetadataParser.parse(fieldNode);
                            break;
                        }


                        case "offerAsin": {
                            builder.offerAsin = fieldNode.isNull() ? null : mbasicStringParser.parse(fieldNode);
                            break;
                        }


                        case "offerToken": {
                            builder.offerToken = fieldNode.isNull() ? null : mbasicStringParser.parse(fieldNode);
                            break;
                        }

                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught per field: the failing field keeps its
                    // earlier value (null here), the error is handed to ServiceTypesProxy, and the
                    // loop moves on to the next key. An IOException is not caught and ends the
                    // whole parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Offer so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Offer parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token; the loop below
            // advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each pass reads one token and stops once JsonValidator.isInsideObject rejects it.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only field names start a new entry; skip any other token.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();

                // in the inner loop, the fieldName has already been consumed
                // so now just start processing the value
                parser.nextToken();
                // currentToken is now the value's first token, for example VALUE_STRING for
                // "offerAsin": "abc" or START_OBJECT for "currentPrice": {...}. This is the token
                // the nested parsers start from.
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {


                        case "currentPrice": {
                            // VALUE_NULL is checked before delegating, because Price.Parser
                            // requires START_OBJECT and would not accept a null.
                            builder.currentPrice = currentToken == JsonToken.VALUE_NULL ? null : mPriceParser.parse(parser);
                            break;
                        }


                        case "displayTreatments": {
                            builder.displayTreatments = currentToken == JsonToken.VALUE_NULL ? null : mDisplayTreatmentsParser.parse(parser);
                            break;
                        }


                        case "metadata": {
                            builder.metadata = currentToken == JsonToken.VALUE_NULL ? null : mMetadataParser.parse(parser);
                            break;
                        }


                        case "offerAsin": {
                            builder.offerAsin = currentToken == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(parser);
                            break;
                        }


                        case "offerToken": {
                            builder.offerToken = currentToken == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(parser);
                            break;
                        }

                        default:
                            // An unknown key may hold an object or array. skipChildren moves past
                            // its matching end token so the outer loop does not read the nested
                            // keys as Offer fields. For a scalar value it does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Offer so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }

    /**
     * A mutable holder that the parsers fill; every field starts null and callers may also set
     * fields directly. build can be called more than once, and each call makes a new Offer from
     * the values at that moment.
     */
    public static class Builder {




        public Price currentPrice;




        public DisplayTreatments displayTreatments;




        public Metadata metadata;




        public String offerAsin;




        public String offerToken;




        public Offer build() {
            return new Offer(this);
        }
    }
}
