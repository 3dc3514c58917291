/*
 * Holds a catalog product extended with an optional simplified rating, an optional title, an
 * optional list of ratings and an adult flag, and reads it from JSON either as a Jackson tree node
 * or from a streaming JsonParser. Both public parse methods wrap a private parseInternal in a
 * trace. Each parseInternal fills a mutable Builder key by key, then builds the immutable object.
 * A key that breaks its contract is reported and skipped so the rest of the object still parses,
 * and asin and adult are checked last, before the build.
 */
package com.amazon.atv.catalog.ratings;

import com.amazon.atv.catalog.Product;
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

public class RatedProduct extends Product {
    /**
     * Each Optional field is absent when its JSON key was missing or null, because the constructor
     * wraps the builder value with fromNullable.
     */
    public final Optional<Rating> simplifiedRating;
    public final Optional<String> title;
    public final Optional<ImmutableList<Rating>> ratings;
    /**
     * Defaults to false when the adult key is absent, since the builder's primitive boolean starts
     * false; both parsers refuse a JSON null for it.
     */
    public final boolean adult;

    /**
     * Product fields such as asin are set by the superclass constructor from the same builder, and
     * null builder values become Optional.absent here.
     */
    private RatedProduct(final RatedProduct.Builder builder) {
        super(builder);
        this.simplifiedRating = Optional.fromNullable(builder.simplifiedRating);
        this.title = Optional.fromNullable(builder.title);
        this.ratings = Optional.fromNullable(builder.ratings);
        this.adult = builder.adult;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RatedProduct)) {
            return false;
        } else {
            final RatedProduct other = (RatedProduct) obj;
            // Compares the Product part through super.equals first, then each field of this class;
            // two Optionals are equal when both are absent or both hold equal values.
            return super.equals(obj) && Objects.equal(this.simplifiedRating, other.simplifiedRating) &&
                Objects.equal(this.title, other.title) && Objects.equal(this.ratings, other.ratings) &&
                Objects.equal(this.adult, other.adult);
        }
    }

    @Override
    public int hashCode() {
        // The superclass hash is mixed in so that it agrees with equals, which also compares the
        // Product part.
        return Objects.hashCode(Integer.valueOf(super.hashCode()), this.simplifiedRating, this.title, this.ratings,
            Boolean.valueOf(this.adult));
    }

    @Override
    public String toString() {
        // Prints only this class's fields; Product fields such as asin do not appear.
        return MoreObjects.toStringHelper(this).add("simplifiedRating", this.simplifiedRating)
            .add("title", this.title).add("ratings", this.ratings).add("adult", this.adult).toString();
    }

    /**
     * The rating parsers are built once per Parser from the given ObjectMapper and reused for
     * every parse call.
     */
    public static class Parser extends JacksonJsonParserBase<RatedProduct> {
        private final SimpleParsers.StringParser mbasicStringParser;
        private final Rating.Parser mRatingParser;
        private final ListParser<Rating> mratingsListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mRatingParser = new Rating.Parser(objectMapper);
            // The list parser gets its own Rating.Parser, so single ratings and rating lists are
            // read by separate instances.
            this.mratingsListParser = ListParser.newParser(new Rating.Parser(objectMapper));
            this.mbasicStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public RatedProduct parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when parsing throws; the tree and
            // streaming paths use different trace names.
            final Object trace = proxy
                .beginTrace("RatedProduct:ParseTree");
            RatedProduct result;
            try {
                result = this.parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }

            return result;
        }

        @Override
        @Nonnull
        public RatedProduct parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy
                .beginTrace("RatedProduct:Parse");
            RatedProduct result;
            try {
                result = this.parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }

            return result;
        }

        @Nonnull
        private RatedProduct parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects non-object input before any key is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "RatedProduct");
            final RatedProduct.Builder builder = new RatedProduct.Builder();
            final Iterator<String> itr = jsonNode.fieldNames();

            // The outer loop body returns at the end of its first pass, so each key is visited
            // once.
            while (true) {
                while (itr.hasNext()) {
                    final String key = itr.next();
                    final JsonNode currentNode = jsonNode.get(key);

                    try {
                        // The case constants are the String hash codes of the accepted keys, and
                        // the equals check inside each case stops a different key with the same
                        // hash from matching; keys other than these five are ignored.
                        switch (key.hashCode()) {
                            case 1637553941:
                                if (key.equals("simplifiedRating")) {
                                    // A JSON null sets the field to null, which the constructor
                                    // turns into Optional.absent.
                                    builder.simplifiedRating = currentNode.isNull() ? null :
                                        this.mRatingParser.parse(currentNode);
                                }
                                break;
                            case 3003607:
                                if (key.equals("asin")) {
                                    builder.asin = currentNode.isNull() ? null : this.mbasicStringParser
                                        .parse(currentNode);
                                }
                                break;
                            case 110371416:
                                if (key.equals("title")) {
                                    builder.title = currentNode.isNull() ? null : this.mbasicStringParser
                                        .parse(currentNode);
                                }
                                break;
                            case 92676538:
                                if (key.equals("adult")) {
                                    // Null is refused because adult fills a primitive; the
                                    // exception is caught below and logged, and adult keeps its
                                    // default of false.
                                    if (currentNode.isNull()) {
                                        throw new JsonContractException("primitive field adult can't be null");
                                    }

                                    builder.adult = SimpleParsers.parsePrimitiveBoolean(currentNode);
                                }
                                break;
                            case 983597686:
                                if (key.equals("ratings")) {
                                    builder.ratings = currentNode.isNull() ? null :
                                        this.mratingsListParser.parse(currentNode);
                                }
                        }
                    } catch (JsonContractException jsonContractException) {
                        // A contract failure on one key is reported and the loop moves on, leaving
                        // that builder field at its earlier value, usually null. Other exceptions,
                        // such as IOException, propagate out of parse.
                        ServiceTypesProxy.getInstance()
                            .exception(
                                jsonContractException,
                                key +
                                    " failed to parse when parsing RatedProduct so we may drop this from the response (if field was required). Will try to continue parsing."
                            );
                    }
                }

                // For input {"asin":"A1"} the builder reaches this point holding asin A1, with
                // adult false and every field of this class null, so each Optional in the result
                // is absent.
                JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
                JsonParsingUtils.checkNotNull(builder.adult, this, "adult");
                return builder.build();
            }
        }

        @Nonnull
        private RatedProduct parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final RatedProduct.Builder builder = new RatedProduct.Builder();
            // The parser must already be on the object's opening token, and this is checked before
            // any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                // Each pass advances one token, and tokens other than field names are passed over,
                // so only a key token starts field handling.
                while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                    if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                        continue;
                    }

                    final String key = jsonParser.getCurrentName();
                    // Moves from the key to its value, so currentToken is the value's first token
                    // and the field parser starts there.
                    jsonParser.nextToken();
                    final JsonToken currentToken = jsonParser.getCurrentToken();

                    try {
                        switch (key.hashCode()) {
                            case 1637553941:
                                if (key.equals("simplifiedRating")) {
                                    builder.simplifiedRating = currentToken == JsonToken.VALUE_NULL ? null :
                                        this.mRatingParser.parse(jsonParser);
                                    // The continue bypasses the skipChildren call below, which is
                                    // reserved for keys not handled here.
                                    continue;
                                }
                                break;
                            case 3003607:
                                if (key.equals("asin")) {
                                    // If a key repeats in the stream, the later value overwrites
                                    // the earlier one.
                                    builder.asin = currentToken == JsonToken.VALUE_NULL ? null : this.mbasicStringParser
                                        .parse(jsonParser);
                                    continue;
                                }
                                break;
                            case 110371416:
                                if (key.equals("title")) {
                                    builder.title = currentToken == JsonToken.VALUE_NULL ? null :
                                        this.mbasicStringParser
                                            .parse(jsonParser);
                                    continue;
                                }
                                break;
                            case 92676538:
                                if (key.equals("adult")) {
                                    if (currentToken == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field adult can't be null");
                                    }

                                    builder.adult = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                                    continue;
                                }
                                break;
                            case 983597686:
                                if (key.equals("ratings")) {
                                    builder.ratings = currentToken == JsonToken.VALUE_NULL ? null :
                                        this.mratingsListParser.parse(jsonParser);
                                    continue;
                                }
                        }

                        // Reached only for an unknown key, or for a key whose hash matches but
                        // whose text does not. For an object or array value, Jackson skips to the
                        // matching end token. For a scalar it does nothing, so the next nextToken
                        // lands on the following key.
                        jsonParser.skipChildren();
                    } catch (JsonContractException jsonContractException) {
                        ServiceTypesProxy.getInstance()
                            .exception(
                                jsonContractException,
                                key +
                                    " failed to parse when parsing RatedProduct so we may drop this from the response (if field was required). Will try to continue parsing."
                            );
                    }
                }

                // These are the same final checks as the tree path, so both paths require the same
                // fields.
                JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
                JsonParsingUtils.checkNotNull(builder.adult, this, "adult");
                return builder.build();
            }
        }
    }

    /**
     * A mutable holder filled by the parsers. Fields left null become absent Optionals in the
     * built object, and asin comes from Product.Builder.
     */
    public static class Builder extends Product.Builder {
        public Rating simplifiedRating;
        public String title;
        public ImmutableList<Rating> ratings;
        public boolean adult;

        @Override
        public RatedProduct build() {
            // Hands this builder to the private constructor, which is the only route to a
            // RatedProduct.
            return new RatedProduct(this);
        }
    }
}
