/*
 * Holds one entitlement record (its type, source id, linear flag, rank and benefit name) and
 * parses it from JSON, either from a Jackson tree or from a streaming JsonParser.
 * Entitlement.Parser reaches this parser through a ListParser. Both paths fill a mutable Builder
 * by field name and then call build, which turns every unset or null field into Optional.absent. A
 * JsonContractException on one field is reported and that field is left unset, so the remaining
 * fields are still read.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.entitlement;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 * Details about a single customer entitlement
 */
public class EntitlementDetails {

    /**
     * Type of entitlement id redeemed for
     */
    public final Optional<EntitlementType> entitlementType;

    /**
     * The id of the source of the entitlement.
     */
    public final Optional<String> entitlementSourceId;

    /**
     * Whether this benefit applies to linear content
     */
    public final Optional<Boolean> isLinear;

    /**
     * Notional rank associated to the entitlement
     */
    public final Optional<Integer> rank;

    /**
     * The applicable benefit name for this entitlement
     */
    public final Optional<String> benefitName;

    /**
     * Each of the five fields is wrapped on its own, so any mix of present and absent values is
     * accepted. Nothing here requires a type or an id to be set.
     */
    private EntitlementDetails(@Nonnull final Builder builder) {
        entitlementType = Optional.fromNullable(builder.entitlementType);
        entitlementSourceId = Optional.fromNullable(builder.entitlementSourceId);
        isLinear = Optional.fromNullable(builder.isLinear);
        rank = Optional.fromNullable(builder.rank);
        benefitName = Optional.fromNullable(builder.benefitName);
    }

    /**
     * Two records are equal only when all five Optionals match, and an absent value matches only
     * another absent value.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EntitlementDetails)) {
            return false;
        }
        final EntitlementDetails rhs = (EntitlementDetails) o;
        return Objects.equal(entitlementType, rhs.entitlementType) &&
               Objects.equal(entitlementSourceId, rhs.entitlementSourceId) &&
               Objects.equal(isLinear, rhs.isLinear) &&
               Objects.equal(rank, rhs.rank) &&
               Objects.equal(benefitName, rhs.benefitName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(entitlementType,
                                entitlementSourceId,
                                isLinear,
                                rank,
                                benefitName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("entitlementType", entitlementType)
                          .add("entitlementSourceId", entitlementSourceId)
                          .add("isLinear", isLinear)
                          .add("rank", rank)
                          .add("benefitName", benefitName)
                          .toString();
    }

    /**
     * A field the parser never assigns stays null and ends as Optional.absent after build.
     */
    public static class Builder {
        public EntitlementType entitlementType;

        public String entitlementSourceId;

        public Boolean isLinear;

        public Integer rank;

        public String benefitName;

        public EntitlementDetails build() {
            return new EntitlementDetails(this);
        }

    }

    /**
     * Parser for EntitlementDetails
     */
    public static class Parser extends JacksonJsonParserBase<EntitlementDetails> {

        private final SimpleParsers.BooleanParser mBooleanParser;

        private final SimpleParsers.IntegerParser mIntegerParser;

        private final SimpleParsers.StringParser mStringParser;

        private final EnumParser<EntitlementType> mEntitlementTypeParser;

        /**
         * The ObjectMapper goes only to the base class. The scalar parsers are shared INSTANCE
         * singletons; only the enum parser is created per Parser and then reused across parse
         * calls.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
            mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mEntitlementTypeParser = EnumParser.newParser(EntitlementType.class);
        }

        /**
         * Closing the trace in finally means a thrown IOException or JsonContractException still
         * ends it.
         */
        @Override
        public @Nonnull EntitlementDetails parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceToken = proxy.beginTrace("EntitlementDetails:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        @Override
        public @Nonnull EntitlementDetails parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceToken = proxy.beginTrace("EntitlementDetails:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        private @Nonnull EntitlementDetails parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // A non-object node throws here rather than producing a record with every field
            // absent.
            JsonParsingUtils.throwIfNotObject(jsonNode, "EntitlementDetails");

            final Builder builder = new Builder();

            // Only fields present in the node are visited, so an empty object {} yields a record
            // with all five fields absent.
            for (final Iterator<String> it = jsonNode.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "entitlementType":
                            // A JSON null stores null without calling the enum parser. Any other
                            // value is handed to the enum parser, and a contract error from it is
                            // caught below.
                            builder.entitlementType =
                                    fieldNode.isNull() ? null : mEntitlementTypeParser.parse(fieldNode);
                            break;
                        case "entitlementSourceId":
                            builder.entitlementSourceId =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        case "isLinear":
                            builder.isLinear =
                                    fieldNode.isNull() ? null : mBooleanParser.parse(fieldNode);
                            break;
                        case "rank":
                            // A rank value the integer parser rejects is caught below and leaves
                            // rank absent instead of failing the whole record.
                            builder.rank =
                                    fieldNode.isNull() ? null : mIntegerParser.parse(fieldNode);
                            break;
                        case "benefitName":
                            builder.benefitName =
                                    fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Catching per field means that if, for example, the rank value fails its
                    // contract, the record still comes back with benefitName present and rank
                    // absent. Only JsonContractException is caught; IOException goes to the
                    // caller.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing EntitlementDetails so we may drop this " +
                            "from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        private @Nonnull EntitlementDetails parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token; checkEqual
            // verifies it before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass handles one token, and the loop stops as soon as
            // JsonValidator.isInsideObject rejects the token just read.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves onto the value. Without this step, the null check and the
                        // sub-parsers would see the FIELD_NAME token instead of the value.
                        token = parser.nextToken();
                        try {
                            switch (fieldName) {
                                case "entitlementType":
                                    // VALUE_NULL is tested on the value token itself, so
                                    // "entitlementType": null stores null without reaching the
                                    // enum parser.
                                    builder.entitlementType = token == JsonToken.VALUE_NULL ? null :
                                            mEntitlementTypeParser.parse(parser);
                                    break;
                                case "entitlementSourceId":
                                    builder.entitlementSourceId = token == JsonToken.VALUE_NULL ? null :
                                            mStringParser.parse(parser);
                                    break;
                                case "isLinear":
                                    builder.isLinear = token == JsonToken.VALUE_NULL ? null :
                                            mBooleanParser.parse(parser);
                                    break;
                                case "rank":
                                    // As with every field here, a repeated name in the stream
                                    // overwrites the earlier value. The last rank wins unless that
                                    // one fails its contract, in which case the previous rank
                                    // stays.
                                    builder.rank = token == JsonToken.VALUE_NULL ? null :
                                            mIntegerParser.parse(parser);
                                    break;
                                case "benefitName":
                                    builder.benefitName = token == JsonToken.VALUE_NULL ? null :
                                            mStringParser.parse(parser);
                                    break;
                                /* UNSUPPORTED FIELD */
                                default:
                                    // Object or array values of unknown fields are skipped whole
                                    // so their inner names are not mistaken for this record's
                                    // fields. Scalar values need no skipping.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // Realigns the stream after a failed field. If the parser is still on
                            // the value's opening token, skipChildren jumps to its matching close;
                            // on any other token it does nothing.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e,
                                    fieldName + " failed to parse when parsing EntitlementDetails so we may drop " +
                                    "this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;
                    default:
                        break;
                }
            }
            // Reached once the loop leaves the object; the builder then holds, for each field, the
            // last value that parsed successfully.
            return builder.build();
        }
    }
}
