/*
 * Models a subscription offer: it extends Offer with an optional benefit name and benefit id, and
 * builds the whole offer from JSON, inherited fields included. The parser owns one Price, one
 * Metadata and one DisplayTreatments parser, all built with the same ObjectMapper, and hands each
 * nested value to the matching one, while strings go to the shared string parser. Both the tree
 * path and the streaming path fill an SvodOffer.Builder, which also carries Offer's builder
 * fields, and call build once at the end. A JSON null or a per-field failure leaves that field at
 * its prior builder value instead of aborting the offer.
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
import javax.annotation.Nullable;

/**
 * description: Definition of SvodOffer
 */
public class SvodOffer extends Offer {

    /**
     * Subscription name
     */
    public final Optional<String> benefitName;

    /**
     * Subscription benefit id
     */
    public final Optional<String> benefitId;

    /**
     * super(builder) must run first and receives the same builder, so Offer takes its inherited
     * values from it; the two benefit fields are then wrapped here as Optionals, with null
     * becoming absent.
     */
    private SvodOffer(@Nonnull final Builder builder) {
        super(builder);
        this.benefitName = Optional.fromNullable(builder.benefitName);
        this.benefitId = Optional.fromNullable(builder.benefitId);
    }

    /**
     * Requires the other object to be an SvodOffer, defers to Offer.equals for the inherited
     * state, and then compares the two benefit Optionals.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SvodOffer)) {
            return false;
        }
        final SvodOffer otherObj = (SvodOffer) obj;
        return super.equals(obj)
                && Objects.equal(this.benefitName, otherObj.benefitName)
                && Objects.equal(this.benefitId, otherObj.benefitId);
    }

    /**
     * Folds Offer's hash in with the two benefit fields, covering the same state that equals
     * checks.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(),
            this.benefitName,
            this.benefitId);
    }

    /**
     * Prints only the two fields declared in this class; inherited Offer fields do not appear in
     * the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("benefitName", this.benefitName)
            .add("benefitId", this.benefitId)
            .toString();
    }


    /**
     * Parser that attempts to parse JSON into an instance of this domain pojo.
     */
    public static class Parser extends JacksonJsonParserBase<SvodOffer> {

        // Parsers for nested objects
        private final Price.Parser mPriceParser;

        private final Metadata.Parser mMetadataParser;

        // Basic String parsing
        private final SimpleParsers.StringParser mbasicStringParser =
            SimpleParsers.StringParser.INSTANCE;

        private final DisplayTreatments.Parser mDisplayTreatmentsParser;

        /**
         * Builds the three nested parsers from the same mapper; they are final and reused by every
         * parse call on this instance.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mPriceParser = new Price.Parser(mapper);
            this.mMetadataParser = new Metadata.Parser(mapper);
            this.mDisplayTreatmentsParser = new DisplayTreatments.Parser(mapper);
        }

        /**
         * Tree entry point, traced under a name distinct from the streaming entry; the finally
         * block ends the trace even when parsing throws.
         */
        @Override
        @Nonnull
        public SvodOffer parse(@Nonnull final    JsonNode node) throws
        IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("SvodOffer:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        /**
         * Streaming entry point with the same begin/finally-end trace pairing as the tree entry.
         */
        @Override
        @Nonnull
        public SvodOffer parse(@Nonnull final    JsonParser parser) throws
        IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("SvodOffer:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private SvodOffer parseInternal(@Nonnull final    JsonNode node)
        throws IOException, JsonContractException {
            // Input that is not an object is refused before the builder is touched and outside the
            // per-field catch.
            JsonParsingUtils.throwIfNotObject(node, "SvodOffer");
            final Builder builder = new Builder();
            final Iterator<String> iter = node.fieldNames();
            String fieldName = null;
            JsonNode fieldNode = null;
            while(iter.hasNext()) {
                fieldName = iter.next();
                fieldNode = node.get(fieldName);
                try {
                    // Handles Offer's inherited keys as well as the two benefit keys; any other
                    // key matches no case and is ignored, since a tree needs no skipping.
                    switch(fieldName) {
                        case "offerAsin" : {
                            if (!(fieldNode.isNull())) {
                                builder.offerAsin =
                                    this.mbasicStringParser.parse(fieldNode);
                            } else {
                                builder.offerAsin = null;
                            }
                            break;
                        }
                        // A non-null price subtree goes whole to the Price parser; a JSON null
                        // stores null without calling it. The metadata and displayTreatments cases
                        // follow the same pattern with their own parsers.
                        case "currentPrice" : {
                            if (!(fieldNode.isNull())) {
                                builder.currentPrice =
                                    this.mPriceParser.parse(fieldNode);
                            } else {
                                builder.currentPrice = null;
                            }
                            break;
                        }
                        case "metadata" : {
                            if (!(fieldNode.isNull())) {
                                builder.metadata =
                                    this.mMetadataParser.parse(fieldNode);
                            } else {
                                builder.metadata = null;
                            }
                            break;
                        }
                        case "offerToken" : {
                            if (!(fieldNode.isNull())) {
                                builder.offerToken =
                                    this.mbasicStringParser.parse(fieldNode);
                            } else {
                                builder.offerToken = null;
                            }
                            break;
                        }
                        case "displayTreatments" : {
                            if (!(fieldNode.isNull())) {
                                builder.displayTreatments =
                                    this.mDisplayTreatmentsParser.parse(fieldNode);
                            } else {
                                builder.displayTreatments = null;
                            }
                            break;
                        }
                        // benefitName and benefitId end up as absent Optionals when they are null
                        // or missing, through the constructor's fromNullable.
                        case "benefitName" : {
                            if (!(fieldNode.isNull())) {
                                builder.benefitName =
                                    this.mbasicStringParser.parse(fieldNode);
                            } else {
                                builder.benefitName = null;
                            }
                            break;
                        }
                        case "benefitId" : {
                            if (!(fieldNode.isNull())) {
                                builder.benefitId =
                                    this.mbasicStringParser.parse(fieldNode);
                            } else {
                                builder.benefitId = null;
                            }
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing " +
                            "SvodOffer so we may drop this from the response (if " +
                            "field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SvodOffer parseInternal(@Nonnull final    JsonParser parser)
        throws IOException,   JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Caller contract: the parser must sit on this offer's opening brace, just as each
            // nested parser below is entered positioned on its own value token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each iteration handles one key; non-field tokens between keys are stepped over by
            // the continue.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Positions on the value; for a nested object this is its START_OBJECT, which is
                // the token handed to the nested parser.
                parser.nextToken();
                JsonToken nToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        // Keys are applied in stream order, so a duplicate key's last occurrence
                        // wins: {"benefitId":"a","benefitId":null} ends with benefitId absent.
                        case "offerAsin" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.offerAsin = this.mbasicStringParser.parse(parser);
                            } else {
                                builder.offerAsin = null;
                            }
                            break;
                        }
                        case "currentPrice" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.currentPrice = this.mPriceParser.parse(parser);
                            } else {
                                builder.currentPrice = null;
                            }
                            break;
                        }
                        case "metadata" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.metadata = this.mMetadataParser.parse(parser);
                            } else {
                                builder.metadata = null;
                            }
                            break;
                        }
                        case "offerToken" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.offerToken =
                                    this.mbasicStringParser.parse(parser);
                            } else {
                                builder.offerToken = null;
                            }
                            break;
                        }
                        case "displayTreatments" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.displayTreatments =
                                    this.mDisplayTreatmentsParser.parse(parser);
                            } else {
                                builder.displayTreatments = null;
                            }
                            break;
                        }
                        case "benefitName" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.benefitName =
                                    this.mbasicStringParser.parse(parser);
                            } else {
                                builder.benefitName = null;
                            }
                            break;
                        }
                        case "benefitId" : {
                            if (nToken != JsonToken.VALUE_NULL) {
                                builder.benefitId = this.mbasicStringParser.parse(parser);
                            } else {
                                builder.benefitId = null;
                            }
                            break;
                        }
                        // Unknown keys may hold objects or arrays; skipChildren jumps over them so
                        // their inner keys, such as a nested offerAsin, are not read as this
                        // offer's own.
                        default: {
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Skips the failing value only if the parser is still on its opening object or
                    // array token; for scalars and nulls this is a no-op, and the next pass goes
                    // to the next key.
                    parser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing " +
                            "SvodOffer so we may drop this from the response (if " +
                            "field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
   }

    /**
     * Builder
     */
    public static class Builder extends Offer.Builder {
        /**
         * Null until set, which gives an absent Optional on the built offer.
         */
        public String benefitName;

        public String benefitId;

        /**
         * Overrides Offer.Builder.build so that this builder, with its inherited fields, produces
         * an SvodOffer; each call returns a new instance.
         */
        @Override
        public SvodOffer build() {
            return new SvodOffer(this);
        }
    }
}
