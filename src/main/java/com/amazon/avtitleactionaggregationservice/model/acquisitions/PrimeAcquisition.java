/*
 * Models one Prime offer, with its offer stages, benefit id and name, an offer token, language
 * properties, a free-trial flag and a rank, and builds it from JSON. Parser combines child
 * parsers: a ListParser over OfferStage.Parser for the stages and a LanguageProperties.Parser for
 * the nested language object, all created once from the same ObjectMapper. Each of the two parse
 * entry points traces a private parseInternal, which fills a Builder from the recognised keys. A
 * JSON null or a missing key becomes an absent Optional. A field that breaks its contract is
 * reported and left absent instead of failing the whole offer.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.LanguageProperties;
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

/**
 * Instances come only from Builder, since the constructor is private; all seven fields are
 * Optionals that are never null themselves.
 */
public class PrimeAcquisition {
    /** Details of the offer stages for this offer. */
    @Nonnull
    public final Optional<ImmutableList<OfferStage>> offerStages;

    /** Returns the benefitId of the Prime benefit being offered. */
    @Nonnull
    public final Optional<String> benefitId;

    /** Returns an opaque token representing this offer. */
    @Nonnull
    public final Optional<String> offerToken;

    /** Returns the benefit name of the prime benefit that is being offered */
    @Nonnull
    public final Optional<String> benefitName;

    /** Returns the languageProperties object representing the language supported information */
    @Nonnull
    public final Optional<LanguageProperties> languageProperties;


    /** Returns the Optional<Boolean> which represents if there is a free trial offered for the available prime offer */
    @Nonnull
    public final Optional<Boolean> isFreeTrialOffered;

    /** Returns the rank of the prime offer */
    @Nonnull
    public final Optional<Integer> rank;

    /**
     * Wraps each of the seven builder fields in Optional.fromNullable, so any field the parser
     * never set, or set from a JSON null, becomes absent.
     */
    private PrimeAcquisition(@Nonnull final Builder builder) {
        this.offerStages = Optional.fromNullable(builder.offerStages);
        this.benefitId = Optional.fromNullable(builder.benefitId);
        this.offerToken = Optional.fromNullable(builder.offerToken);
        this.benefitName = Optional.fromNullable(builder.benefitName);
        this.languageProperties = Optional.fromNullable(builder.languageProperties);
        this.isFreeTrialOffered = Optional.fromNullable(builder.isFreeTrialOffered);
        this.rank = Optional.fromNullable(builder.rank);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PrimeAcquisition)) {
            return false;
        }
        final PrimeAcquisition that = (PrimeAcquisition) other;
        // All seven fields take part, and an absent field equals only another absent field, so an
        // offer with rank absent differs from one whose rank is 0. offerStages compares as an
        // ordered list.
        return Objects.equal(this.offerStages, that.offerStages) &&
                Objects.equal(this.benefitId, that.benefitId) &&
                Objects.equal(this.offerToken, that.offerToken) &&
                Objects.equal(this.benefitName, that.benefitName) &&
                Objects.equal(this.languageProperties, that.languageProperties) &&
                Objects.equal(this.isFreeTrialOffered, that.isFreeTrialOffered) &&
                Objects.equal(this.rank, that.rank);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, keeping equal offers on equal hash
        // codes.
        return Objects.hashCode(
                this.offerStages,
                this.benefitId,
                this.offerToken,
                this.benefitName,
                this.languageProperties,
                this.isFreeTrialOffered,
                this.rank);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("offerStages", this.offerStages)
                .add("benefitId", this.benefitId)
                .add("offerToken", this.offerToken)
                .add("benefitName", this.benefitName)
                .add("languageProperties", this.languageProperties)
                .add("isFreeTrialOffered", this.isFreeTrialOffered)
                .add("rank", this.rank)
                .toString();
    }

    /**
     * Child parsers are built once per Parser and used by both parse paths; the stage and language
     * parsers get the same ObjectMapper this parser was given.
     */
    public static class Parser extends JacksonJsonParserBase<PrimeAcquisition> {
        private final ListParser<OfferStage> mOfferStageListParser;
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final SimpleParsers.IntegerParser mIntegerParser;
        private final SimpleParsers.StringParser mStringParser;
        private final LanguageProperties.Parser mLanguagePropertiesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Wraps the single-stage parser so that a JSON array of stages becomes an
            // ImmutableList of OfferStage.
            this.mOfferStageListParser = ListParser.newParser(new OfferStage.Parser(objectMapper));
            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mLanguagePropertiesParser = new LanguageProperties.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public PrimeAcquisition parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it closes whether parseInternal returns
            // or throws; the streaming entry point uses its own trace name.
            final Object trace = proxy.beginTrace("PrimeAcquisition:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public PrimeAcquisition parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PrimeAcquisition:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PrimeAcquisition parseInternal(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // A root that is not a JSON object fails the whole parse here; bad individual fields
            // are only reported further down.
            JsonParsingUtils.throwIfNotObject(root, "PrimeAcquisition");
            final Builder builder = new Builder();
            final Iterator<String> itr = root.fieldNames();
            while (itr.hasNext()) {
                final String key = itr.next();
                final JsonNode child = root.get(key);
                try {
                    // Switches on the key's hash, and each case then checks equals, so only the
                    // seven exact names are used; any other key, including one that shares a
                    // case's hash, is ignored.
                    switch (key.hashCode()) {
                        case -771462693:
                            // Kept as a nullable Boolean, so the result has three states: absent
                            // when the key is missing or null, otherwise the parsed true or false.
                            if (key.equals("isFreeTrialOffered")) {
                                Boolean isFreeTrialOffered;
                                if (child.isNull()) {
                                    isFreeTrialOffered = null;
                                } else {
                                    isFreeTrialOffered = this.mBooleanParser.parse(child);
                                }
                                builder.isFreeTrialOffered = isFreeTrialOffered;
                                break;
                            }
                            break;
                        case -550207550:
                            if (key.equals("benefitName")) {
                                String benefitName;
                                if (child.isNull()) {
                                    benefitName = null;
                                } else {
                                    benefitName = this.mStringParser.parse(child);
                                }
                                builder.benefitName = benefitName;
                                break;
                            }
                            break;
                        case 3492908:
                            if (key.equals("rank")) {
                                Integer rank;
                                if (child.isNull()) {
                                    rank = null;
                                } else {
                                    // Parsed by the shared integer parser. A JSON null gives an
                                    // absent rank, which equals treats as different from every
                                    // number.
                                    rank = this.mIntegerParser.parse(child);
                                }
                                builder.rank = rank;
                                break;
                            }
                            break;
                        case 151374077:
                            if (key.equals("offerToken")) {
                                String offerToken;
                                if (child.isNull()) {
                                    offerToken = null;
                                } else {
                                    offerToken = this.mStringParser.parse(child);
                                }
                                builder.offerToken = offerToken;
                                break;
                            }
                            break;
                        case 373321393:
                            if (key.equals("offerStages")) {
                                ImmutableList<OfferStage> offerStages;
                                if (child.isNull()) {
                                    offerStages = null;
                                } else {
                                    // The whole array is handed to the list parser; if it throws
                                    // JsonContractException, the assignment below never runs and
                                    // offerStages stays absent.
                                    offerStages = this.mOfferStageListParser.parse(child);
                                }
                                builder.offerStages = offerStages;
                                break;
                            }
                            break;
                        case 723448850:
                            if (key.equals("benefitId")) {
                                String benefitId;
                                if (child.isNull()) {
                                    benefitId = null;
                                } else {
                                    benefitId = this.mStringParser.parse(child);
                                }
                                builder.benefitId = benefitId;
                                break;
                            }
                            break;
                        case 1110683307:
                            if (key.equals("languageProperties")) {
                                LanguageProperties languageProperties;
                                if (child.isNull()) {
                                    languageProperties = null;
                                } else {
                                    // The nested object is parsed by LanguageProperties.Parser; a
                                    // contract failure there leaves languageProperties absent
                                    // without touching the other fields.
                                    languageProperties = this.mLanguagePropertiesParser.parse(child);
                                }
                                builder.languageProperties = languageProperties;
                                break;
                            }
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught: the failing key is reported, its
                    // Builder field stays as it was, and the loop moves on to the next key. An
                    // IOException still ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing PrimeAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PrimeAcquisition parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the offer's START_OBJECT token; otherwise the
            // parse fails before a field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Walks tokens until JsonValidator.isInsideObject rejects one, passing over tokens
            // other than FIELD_NAME.
            for (JsonToken nextToken = parser.nextToken(); JsonValidator.isInsideObject(nextToken); nextToken = parser.nextToken()) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = parser.getCurrentName();
                // Advances from the field name to its value, so each child parser starts on the
                // value token, for example START_ARRAY for offerStages.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (key.hashCode()) {
                        case -771462693:
                            if (key.equals("isFreeTrialOffered")) {
                                Boolean isFreeTrialOffered;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    isFreeTrialOffered = null;
                                } else {
                                    isFreeTrialOffered = this.mBooleanParser.parse(parser);
                                }
                                builder.isFreeTrialOffered = isFreeTrialOffered;
                                // continue skips the skipChildren call below, because the value
                                // has already been consumed; a repeated key overwrites the earlier
                                // value in the Builder.
                                continue;
                            }
                            // A hash match with a different name leaves the switch and reaches
                            // skipChildren, the same as a key with no case.
                            break;
                        case -550207550:
                            if (key.equals("benefitName")) {
                                String benefitName;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    benefitName = null;
                                } else {
                                    benefitName = this.mStringParser.parse(parser);
                                }
                                builder.benefitName = benefitName;
                                continue;
                            }
                            break;
                        case 3492908:
                            if (key.equals("rank")) {
                                Integer rank;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    rank = null;
                                } else {
                                    rank = this.mIntegerParser.parse(parser);
                                }
                                builder.rank = rank;
                                continue;
                            }
                            break;
                        case 151374077:
                            if (key.equals("offerToken")) {
                                String offerToken;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    offerToken = null;
                                } else {
                                    offerToken = this.mStringParser.parse(parser);
                                }
                                builder.offerToken = offerToken;
                                continue;
                            }
                            break;
                        case 373321393:
                            if (key.equals("offerStages")) {
                                ImmutableList<OfferStage> offerStages;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    offerStages = null;
                                } else {
                                    // The list parser consumes the array starting from its
                                    // START_ARRAY token; a JsonContractException from it leaves
                                    // offerStages unset.
                                    offerStages = this.mOfferStageListParser.parse(parser);
                                }
                                builder.offerStages = offerStages;
                                continue;
                            }
                            break;
                        case 723448850:
                            if (key.equals("benefitId")) {
                                String benefitId;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    benefitId = null;
                                } else {
                                    benefitId = this.mStringParser.parse(parser);
                                }
                                builder.benefitId = benefitId;
                                continue;
                            }
                            break;
                        case 1110683307:
                            if (key.equals("languageProperties")) {
                                LanguageProperties languageProperties;
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    languageProperties = null;
                                } else {
                                    // The nested parser starts on the object's START_OBJECT token,
                                    // which the advance before the switch placed the parser on.
                                    languageProperties = this.mLanguagePropertiesParser.parse(parser);
                                }
                                builder.languageProperties = languageProperties;
                                continue;
                            }
                            // Every unrecognised key reaches skipChildren after this switch, which
                            // passes over the whole value, nested objects and arrays included, so
                            // the next loop step lands on the following field.
                            break;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (JsonContractException e) {
                    // As in the tree path, the failing key is reported through the proxy and left
                    // unset, and the loop carries on with the next token.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing PrimeAcquisition so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields and no checks; the parsers write to it directly, and any
     * field left null becomes absent in the built offer.
     */
    public static class Builder {
        @Nullable
        public ImmutableList<OfferStage> offerStages;
        @Nullable
        public String benefitId;
        @Nullable
        public String offerToken;
        @Nullable
        public String benefitName;

        @Nullable
        public LanguageProperties languageProperties;
        @Nullable
        public Boolean isFreeTrialOffered;
        @Nullable
        public Integer rank;

        @Nonnull
        public PrimeAcquisition build() {
            // Each call makes a new PrimeAcquisition from the field values as they are at that
            // moment, so build may be called more than once.
            return new PrimeAcquisition(this);
        }
    }
}
