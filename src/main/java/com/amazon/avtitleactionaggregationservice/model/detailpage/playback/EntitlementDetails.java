/*
 * Holds seven optional entitlement attributes and reads them from JSON, either from a Jackson tree
 * node or from a streaming JsonParser. The Parser fills a mutable Builder one field at a time.
 * Builder.build then passes the builder to the private constructor, which wraps each field with
 * Optional.fromNullable, so a missing key and an explicit JSON null both end as Optional.absent().
 * Both parse paths accept the same seven keys and ignore any others. When one field throws
 * JsonContractException, the parser reports it through ServiceTypesProxy and keeps going, so a bad
 * value is dropped instead of failing the whole object. equals, hashCode and toString all cover
 * the same seven fields.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.detailpage.RentalPolicyMetadata;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Defines details about an entitlement.
 */
public class EntitlementDetails {
    /** Entitlement type */
    public final Optional<EntitlementType> entitlementType;

    /** Entitlement source id */
    public final Optional<String> entitlementSourceId;

    /** Known expiration date, absent if unknown */
    public final Optional<Date> entitlementEndDate;

    /** Benefit tier id */
    public final Optional<String> benefitTierId;

    /** Rank of this entitlement */
    public final Optional<Integer> rank;

    /** Benefit name */
    public final Optional<String> benefitName;

    /** Rental policy metadata for this entitlement */
    public final Optional<RentalPolicyMetadata> rentalPolicy;

    /**
     * Reads the builder's values once, at construction, so later changes to the builder's fields
     * do not reach this instance; Optional.fromNullable wraps the Date and RentalPolicyMetadata
     * references as they are.
     */
    private EntitlementDetails(final Builder builder) {
        entitlementType = Optional.fromNullable(builder.entitlementType);
        entitlementSourceId = Optional.fromNullable(builder.entitlementSourceId);
        entitlementEndDate = Optional.fromNullable(builder.entitlementEndDate);
        benefitTierId = Optional.fromNullable(builder.benefitTierId);
        rank = Optional.fromNullable(builder.rank);
        benefitName = Optional.fromNullable(builder.benefitName);
        rentalPolicy = Optional.fromNullable(builder.rentalPolicy);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof EntitlementDetails)) {
            return false;
        }
        final EntitlementDetails details = (EntitlementDetails) other;
        // Compares the Optional wrappers, which count as equal when both are absent or both hold
        // equal values; for example, two instances that both lack a rank and match on the other
        // six fields are equal.
        return Objects.equal(entitlementType, details.entitlementType)
                && Objects.equal(entitlementSourceId, details.entitlementSourceId)
                && Objects.equal(entitlementEndDate, details.entitlementEndDate)
                && Objects.equal(benefitTierId, details.benefitTierId)
                && Objects.equal(rank, details.rank)
                && Objects.equal(benefitName, details.benefitName)
                && Objects.equal(rentalPolicy, details.rentalPolicy);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal instances give equal hash
        // codes.
        return Objects.hashCode(entitlementType, entitlementSourceId, entitlementEndDate, benefitTierId, rank,
                benefitName, rentalPolicy);
    }

    @Override
    public String toString() {
        // Prints each Optional as it stands, so an unset field shows as Optional.absent() and a
        // set one as Optional.of(...).
        return MoreObjects.toStringHelper(this)
                .add("entitlementType", entitlementType)
                .add("entitlementSourceId", entitlementSourceId)
                .add("entitlementEndDate", entitlementEndDate)
                .add("benefitTierId", benefitTierId)
                .add("rank", rank)
                .add("benefitName", benefitName)
                .add("rentalPolicy", rentalPolicy)
                .toString();
    }

    /** Builder for instances of {@link EntitlementDetails} */
    public static class Builder {
        /**
         * The fields are public and mutable, and null means unset. A Builder can be reused,
         * because build reads the current values on every call.
         */
        public String benefitName;
        public String benefitTierId;
        public Date entitlementEndDate;
        public String entitlementSourceId;
        public EntitlementType entitlementType;
        public Integer rank;
        public RentalPolicyMetadata rentalPolicy;

        /** Builds an immutable instance of the EntitlementDetails class */
        public EntitlementDetails build() {
            return new EntitlementDetails(this);
        }
    }

    /** Parser of an object from a Json Parser */
    public static class Parser extends JacksonJsonParserBase<EntitlementDetails> {
        /**
         * One value parser per type; the single string parser serves entitlementSourceId,
         * benefitTierId and benefitName alike.
         */
        private final EnumParser<EntitlementType> mEntitlementTypeParser = EnumParser.newParser(EntitlementType.class);
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final RentalPolicyMetadata.Parser mRentalPolicyMetadataParser;
        private final SimpleParsers.DateParser mDateTimeParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // The nested rentalPolicy parser gets the same ObjectMapper this parser was built
            // with.
            mRentalPolicyMetadataParser = new RentalPolicyMetadata.Parser(objectMapper);
            mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parse an object from a JSON tree node.
         * @param node the node to parse
         * @return the parsed object
         */
        @Override
        @Nonnull
        public EntitlementDetails parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs the tree parse inside a trace labelled for tree input; endTrace sits in
            // finally, so the trace is closed even when parseInternal throws.
            final ServiceTypesProxy stpProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = stpProxy.beginTrace("EntitlementDetails:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stpProxy.endTrace(traceToken);
            }
        }

        /**
         * Parse an object from the parser's current token.
         * @param parser the parser to parse
         * @return the parsed object
         */
        @Override
        @Nonnull
        public EntitlementDetails parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same as the tree variant but under its own trace label, which keeps streaming parses
            // apart from tree parses; the trace is closed in finally.
            final ServiceTypesProxy stpProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = stpProxy.beginTrace("EntitlementDetails:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stpProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private EntitlementDetails parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The node must pass the object check before the builder is created. The loop below
            // visits only keys that are present, so a key that never appears leaves its builder
            // field null.
            JsonParsingUtils.throwIfNotObject(node, "EntitlementDetails");
            final EntitlementDetails.Builder builder = new EntitlementDetails.Builder();

            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String name = fieldNames.next();
                // Every case tests isNull before calling a value parser, so an explicit JSON null
                // sets the field to null and ends as absent, the same as a missing key.
                JsonNode next = node.get(name);
                try {
                    switch (name) {
                        case "entitlementType":
                            builder.entitlementType =
                                    (next.isNull())
                                            ? null
                                            : mEntitlementTypeParser.parse(next);
                            break;
                        case "entitlementSourceId":
                            builder.entitlementSourceId =
                                    (next.isNull())
                                            ? null
                                            : mStringParser.parse(next);
                            break;
                        case "entitlementEndDate":
                            builder.entitlementEndDate =
                                    (next.isNull())
                                            ? null
                                            : mDateTimeParser.parse(next);
                            break;
                        case "benefitTierId":
                            builder.benefitTierId =
                                    (next.isNull())
                                            ? null
                                            : mStringParser.parse(next);
                            break;
                        case "rank":
                            builder.rank =
                                    (next.isNull())
                                            ? null
                                            : mIntegerParser.parse(next);
                            break;
                        case "benefitName":
                            builder.benefitName =
                                    (next.isNull())
                                            ? null
                                            : mStringParser.parse(next);
                            break;
                        case "rentalPolicy":
                            builder.rentalPolicy =
                                    (next.isNull())
                                            ? null
                                            : mRentalPolicyMetadataParser.parse(next);
                            break;
                        // Keys other than the seven are ignored; a tree node needs no skipping,
                        // because nothing is being read from a stream.
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught, per key. The failed field keeps its
                    // null, since the assignment never happens, and the loop moves to the next
                    // key. An IOException still propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(
                            ex, name + " failed to parse when parsing EntitlementDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns whatever was gathered; if every key failed or none matched, all seven
            // Optionals are absent.
            return builder.build();
        }

        @Nonnull
        private EntitlementDetails parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final EntitlementDetails.Builder builder = new EntitlementDetails.Builder();
            // The current token is checked before any advance, so the caller must leave the parser
            // on the object's START_OBJECT token rather than before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Reads tokens until isInsideObject rejects one. Each pass starts on the token after
            // the previous value, and any token that is not a field name is passed over by the
            // check below.
            for (JsonToken currentFieldValue = parser.nextToken();
                    JsonValidator.isInsideObject(currentFieldValue);
                    currentFieldValue = parser.nextToken()) {
                if (currentFieldValue != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String name = parser.getCurrentName();
                parser.nextToken(); //Advances to the token *after* the field name, so the next parse call starts on a fresh slate
                // The value's first token decides null handling. On VALUE_NULL no value parser
                // runs and the parser stays on that token, so the loop's next nextToken moves
                // straight on to the following field.
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (name) {
                        case "entitlementType":
                            builder.entitlementType =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mEntitlementTypeParser.parse(parser);
                            // continue goes back to the for loop, so skipChildren below runs only
                            // for unknown keys. If a key appears twice, the later value overwrites
                            // the earlier one in the builder.
                            continue;
                        case "entitlementSourceId":
                            builder.entitlementSourceId =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mStringParser.parse(parser);
                            continue;
                        case "entitlementEndDate":
                            builder.entitlementEndDate =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mDateTimeParser.parse(parser);
                            continue;
                        case "benefitTierId":
                            builder.benefitTierId =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mStringParser.parse(parser);
                            continue;
                        case "rank":
                            builder.rank =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mIntegerParser.parse(parser);
                            continue;
                        case "benefitName":
                            builder.benefitName =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mStringParser.parse(parser);
                            continue;
                        case "rentalPolicy":
                            builder.rentalPolicy =
                                    (currentToken == JsonToken.VALUE_NULL)
                                            ? null
                                            : mRentalPolicyMetadataParser.parse(parser);
                            continue;
                        default:
                            // Leaving the switch by break leads to skipChildren. For an object or
                            // array value it moves to the matching end token, so nested field
                            // names such as an inner "rank" are not taken as fields of this
                            // object; for a scalar it leaves the parser where it is.
                            break;
                    }

                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (final JsonContractException ex) {
                    // skipChildren runs before the report so that, if the parser still sits on the
                    // failing value's opening token, the rest of that value is passed over. The
                    // field keeps its earlier value, which is null unless an earlier duplicate key
                    // set it.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(
                            ex, name + " failed to parse when parsing EntitlementDetails so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Every field that failed or was never seen comes out as Optional.absent().
            return builder.build();
        }

    }

}
