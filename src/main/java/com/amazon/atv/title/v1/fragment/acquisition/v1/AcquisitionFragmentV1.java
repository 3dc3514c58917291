/*
 * Holds the acquisition fragment: a summary display string, price summaries and a list of SVOD
 * offers, on top of the version and validity fields inherited from AcquisitionFragment. Parser
 * fills a Builder from a Jackson tree or a streaming parser. It hands priceSummaries to
 * PriceSummaries.Parser and svodOffers to a ListParser wrapped around SvodOffer.Parser.
 * Builder.build passes the builder to the private constructor, which turns each nullable field
 * into an Optional. A field that fails to parse is reported and skipped, but the version must be
 * present before the fragment is built.
 */
package com.amazon.atv.title.v1.fragment.acquisition.v1;

import com.amazon.atv.title.v1.AcquisitionFragment;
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

/**
 * V1 version of the Acquisition Fragment
 */

public class AcquisitionFragmentV1 extends AcquisitionFragment {

    /**
     * The summary display string
     */
    public final Optional<String> summaryDisplayString;

    /**
     * The price summaries
     */

    public final Optional<PriceSummaries> priceSummaries;
    /**
     * The SVOD offers
     */
    public final Optional<ImmutableList<SvodOffer>> svodOffers;

    /**
     * Each nullable builder field becomes an Optional here. For example, a response with no
     * "svodOffers" key gives svodOffers as Optional.absent(), not as an empty list.
     */
    private AcquisitionFragmentV1(@Nonnull final Builder builder) {
        super(builder);
        this.summaryDisplayString = Optional.fromNullable(builder.summaryDisplayString);
        this.priceSummaries = Optional.fromNullable(builder.priceSummaries);
        this.svodOffers = Optional.fromNullable(builder.svodOffers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // The result requires super.equals to hold and all three V1 fields to match. hashCode
        // below mixes the same parts, keeping equal objects' hashes equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AcquisitionFragmentV1)) {
            return false;
        }
        final AcquisitionFragmentV1 that = (AcquisitionFragmentV1) obj;
        return super.equals(obj)
                && Objects.equal(summaryDisplayString, that.summaryDisplayString)
                && Objects.equal(priceSummaries, that.priceSummaries)
                && Objects.equal(svodOffers, that.svodOffers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), summaryDisplayString, priceSummaries, svodOffers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Only the three V1 fields are printed; the inherited version and validUntil are left out.
        return MoreObjects.toStringHelper(this)
            .add("summaryDisplayString", summaryDisplayString)
            .add("priceSummaries", priceSummaries)
            .add("svodOffers", svodOffers)
            .toString();
    }

    /**
     * For building an instance of this class from its components.
     */
    public static class Builder extends AcquisitionFragment.Builder{

        /**
         * Public mutable fields that the parser assigns directly. Each one stays null when its
         * JSON key is absent, is JSON null, or fails to parse.
         */
        public String summaryDisplayString;
        public PriceSummaries priceSummaries;
        /**
         * Typed as ImmutableList, so the value the parser stores here is the same one that the
         * built fragment exposes.
         */
        public ImmutableList<SvodOffer> svodOffers;

        @Nonnull
        public AcquisitionFragmentV1 build() {
            // The constructor reads the builder only at this moment. The same Builder could be
            // reused, but fragments already built keep the values they captured.
            return new AcquisitionFragmentV1(this);
        }
    }

    /**
     * Parser to deserialize V1 version of this fragment.
     */
    public static class Parser extends JacksonJsonParserBase<AcquisitionFragmentV1> {
        private final SimpleParsers.StringParser mbasicStringParser;
        private final SimpleParsers.StringParser mFragmentVersionParser;
        private final SimpleParsers.StringParser mValidUntilTimestampParser;
        private final PriceSummaries.Parser mPriceSummariesParser;
        /**
         * The child parsers are built once per Parser from the same ObjectMapper and reused for
         * every parse call.
         */
        private final ListParser<SvodOffer> mSvodOfferListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The list parser applies SvodOffer.Parser to each element of the "svodOffers" array.
            this.mSvodOfferListParser = ListParser.newParser(new SvodOffer.Parser(mapper));
            this.mbasicStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
            this.mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;
            this.mPriceSummariesParser = new PriceSummaries.Parser(mapper);
        }

        @Nonnull
        @Override
        public AcquisitionFragmentV1 parse(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The tree and streaming entry points get distinct trace names ("ParseTree" and
            // "Parse"). The finally block closes the trace even when parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("AcquisitionFragmentV1:ParseTree");

            try {
                return parseInternal(object);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public AcquisitionFragmentV1 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("AcquisitionFragmentV1:Parse");

            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private AcquisitionFragmentV1 parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            // Anything other than a JSON object is rejected before fields are examined.
            JsonParsingUtils.throwIfNotObject(object, "AcquisitionFragmentV1");
            final Builder builder = new Builder();
            JsonNode entry;

            // Keys are matched by name in whatever order the node yields them; keys not listed in
            // the switch fall to default and are ignored.
            for (final Iterator<String> iterator = object.fieldNames(); iterator.hasNext();) {
                final String entryFieldName = iterator.next();
                entry = object.get(entryFieldName);
                try {
                    switch(entryFieldName) {
                        case "svodOffers":
                            // A JSON null leaves svodOffers null, and so absent after build,
                            // instead of being parsed into an empty list.
                            builder.svodOffers = entry.isNull() ? null : mSvodOfferListParser.parse(entry);
                            break;
                        case "summaryDisplayString":
                            builder.summaryDisplayString = entry.isNull() ? null : mbasicStringParser.parse(entry);
                            break;
                        case "priceSummaries":
                            // Nested price summaries are parsed by their own parser. If it throws
                            // JsonContractException, only this field is dropped, through the catch
                            // below.
                            builder.priceSummaries = entry.isNull() ? null : mPriceSummariesParser.parse(entry);
                            break;
                        case "version":
                            builder.version = entry.isNull() ? null : mFragmentVersionParser.parse(entry);
                            break;
                        case "validUntil":
                            builder.validUntil = entry.isNull() ? null : mValidUntilTimestampParser.parse(entry);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Reporting and continuing means one bad field, such as a failing offer list,
                    // leaves that builder field null while the other fields are still read.
                    ServiceTypesProxy.getInstance().exception(e,
                            entryFieldName + " failed to parse when parsing AcquisitionFragmentV1 so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }
            // version is the only field checked here; a version that is missing, null or
            // unparseable reaches this check as null.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private AcquisitionFragmentV1 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must pass a parser already sitting on START_OBJECT; this method validates
            // that token and does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextValue;
            // Each pass advances one token, and isInsideObject on the new token decides whether
            // the loop goes on.
            while (JsonValidator.isInsideObject(nextValue = parser.nextToken())) {
                switch (nextValue) {
                    case FIELD_NAME:
                        final String nameValue = parser.getCurrentName();
                        parser.nextToken(); // move past the field name
                        // The value's first token is captured so a JSON null can be handled
                        // without calling any field parser.
                        final JsonToken entryType = parser.getCurrentToken();

                        try {
                            switch (nameValue) {
                                case "svodOffers":
                                    // If "svodOffers" appears twice, the later array replaces the
                                    // earlier one.
                                    builder.svodOffers = entryType == JsonToken.VALUE_NULL ? null : mSvodOfferListParser.parse(parser);
                                    break;
                                case "summaryDisplayString":
                                    builder.summaryDisplayString = entryType == JsonToken.VALUE_NULL ? null : mbasicStringParser.parse(parser);
                                    break;
                                case "priceSummaries":
                                    builder.priceSummaries = entryType == JsonToken.VALUE_NULL ? null : mPriceSummariesParser.parse(parser);
                                    break;
                                case "version":
                                    builder.version = entryType == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(parser);
                                    break;
                                case "validUntil":
                                    builder.validUntil = entryType == JsonToken.VALUE_NULL ? null : mValidUntilTimestampParser.parse(parser);
                                    break;
                                default:
                                    // Unknown keys are consumed with skipChildren, so a nested
                                    // object or array under an unknown key does not leave the loop
                                    // in the middle of that structure.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // Moves past the rest of the failed value when the parser is still on
                            // its opening token, so the next nextToken resumes at a field
                            // boundary.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e,
                                    nameValue + " failed to parse when parsing AcquisitionFragmentV1 so we may drop this from the response (if field was required). "
                                            + "Will try to continue parsing.");
                        }
                        break;

                    default:
                        break;
                }
            }
            // Same required-version check as the tree path, made after all fields have been
            // consumed.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }
}
