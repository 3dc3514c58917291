/*
 * Describes one entitlement behind a download as five optional values: rental policy, source id,
 * benefit tier id, end date and entitlement type. It is built from JSON either as a Jackson tree
 * or as a token stream. Both public parse methods open a trace span, delegate to a matching
 * parseInternal and close the span in finally. Each parseInternal routes every known key to its
 * own sub-parser, stores the result on a Builder and calls build, which turns each null into an
 * absent Optional. A JsonContractException on one key is logged and that key stays unset, so the
 * other fields still fill.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.download;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.detailpage.RentalPolicyMetadata;
import com.amazon.avtitleactionaggregationservice.model.detailpage.playback.EntitlementType;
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

public class EntitlementDetails {
   
    /**
     * Parsed by RentalPolicyMetadata.Parser as a nested object; absent for a missing key, a JSON
     * null or a value whose parse failed.
     */
    public final Optional<RentalPolicyMetadata> rentalPolicy;

    public final Optional<String> entitlementSourceId;

    public final Optional<String> benefitTierId;

    /**
     * Holds the Date produced by the DateParser; equality and hashCode use Date.equals, so two end
     * dates match only at the same millisecond.
     */
    public final Optional<Date> entitlementEndDate;

    public final Optional<EntitlementType> entitlementType;

    /**
     * Reads every builder field once; a field never set, or set to null, becomes Optional.absent.
     */
    private EntitlementDetails(final Builder builder) {
        this.rentalPolicy = Optional.fromNullable(builder.rentalPolicy);
        this.entitlementSourceId = Optional.fromNullable(builder.entitlementSourceId);
        this.benefitTierId = Optional.fromNullable(builder.benefitTierId);
        this.entitlementEndDate = Optional.fromNullable(builder.entitlementEndDate);
        this.entitlementType = Optional.fromNullable(builder.entitlementType);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
           return true;
        }
        if (!(other instanceof EntitlementDetails)) {
            return false;
        }
        final EntitlementDetails o = (EntitlementDetails) other;
        // All five Optionals must match, and an absent field equals only another absent field;
        // hashCode below uses the same five values in the same order, keeping it consistent with
        // equals.
        return Objects.equal(rentalPolicy, o.rentalPolicy)
            && Objects.equal(entitlementSourceId, o.entitlementSourceId)
            && Objects.equal(benefitTierId, o.benefitTierId)
            && Objects.equal(entitlementEndDate, o.entitlementEndDate)
            && Objects.equal(entitlementType, o.entitlementType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(rentalPolicy, entitlementSourceId, benefitTierId, entitlementEndDate, entitlementType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("rentalPolicy", rentalPolicy)
            .add("entitlementSourceId", entitlementSourceId)
            .add("benefitTierId", benefitTierId)
            .add("entitlementEndDate", entitlementEndDate)
            .add("entitlementType", entitlementType)
            .toString();
    }

    /**
     * Public nullable fields let either parse path fill values one key at a time; build may run
     * repeatedly, each call capturing the values set at that moment.
     */
    public static class Builder {
        public RentalPolicyMetadata rentalPolicy;

        public String entitlementSourceId;

        public String benefitTierId;

        public Date entitlementEndDate;

        public EntitlementType entitlementType;

        public EntitlementDetails build() {
            return new EntitlementDetails(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<EntitlementDetails> {

        private final RentalPolicyMetadata.Parser mRentalPolicyMetadataParser;

        private final EnumParser<EntitlementType> mEntitlementTypeParser;

        /**
         * Despite its name, this holds SimpleParsers.DateParser.INSTANCE and is used for
         * entitlementEndDate.
         */
        private final SimpleParsers.DateParser mDateTimeParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // The nested rental policy parser shares this ObjectMapper, and the enum parser is
            // tied to EntitlementType.class, so entitlementType only takes values that EnumParser
            // accepts for that enum.
            this.mRentalPolicyMetadataParser = new RentalPolicyMetadata.Parser(objectMapper);
            this.mEntitlementTypeParser = EnumParser.newParser(EntitlementType.class);
            this.mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public EntitlementDetails parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            // The span opened here is closed in the finally block whether parseInternal returns or
            // throws.
            final Object token = proxy.beginTrace("EntitlementDetails:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public EntitlementDetails parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object token = proxy.beginTrace("EntitlementDetails:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private EntitlementDetails parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            // Runs before the loop and outside its try, so anything it throws for a non-object
            // root aborts the parse rather than being logged.
            JsonParsingUtils.throwIfNotObject(root, "EntitlementDetails");

            final Builder builder = new Builder();

            final Iterator<String> fieldNameIter = root.fieldNames();

            // fieldNames gives each key of the object once; a key that is not one of the five
            // cases falls through to default and is ignored.
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldValue = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "rentalPolicy":
                            // Each case checks isNull first, so a JSON null is stored as null
                            // without calling the sub-parser and ends as an absent Optional.
                            builder.rentalPolicy = fieldValue.isNull() ? null : mRentalPolicyMetadataParser.parse(fieldValue);
                            break;
                        case "entitlementSourceId":
                            builder.entitlementSourceId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "benefitTierId":
                            builder.benefitTierId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "entitlementEndDate":
                            builder.entitlementEndDate = fieldValue.isNull() ? null : mDateTimeParser.parse(fieldValue);
                            break;
                        case "entitlementType":
                            builder.entitlementType = fieldValue.isNull() ? null : mEntitlementTypeParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing EntitlementDetails so we may drop "
                        + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private EntitlementDetails parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on this object's START_OBJECT token; checkEqual compares
            // it before any key is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // With the streaming path, a key that appears twice is parsed twice and the later
            // value wins: {"benefitTierId":"a","benefitTierId":"b"} ends with benefitTierId "b".
            JsonToken loopTok = parser.nextToken();
            while (JsonValidator.isInsideObject(loopTok)) {
                // Any token other than a field name is stepped over singly rather than causing an
                // error.
                if (loopTok != JsonToken.FIELD_NAME) {
                    loopTok = parser.nextToken();
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the key to its value; valueTok then decides between storing null and
                // calling the sub-parser.
                parser.nextToken();
                final JsonToken valueTok = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "rentalPolicy":
                            // For a nested object the sub-parser reads from the value's
                            // START_OBJECT, and the loop's final nextToken assumes it leaves the
                            // parser on the value's last token.
                            builder.rentalPolicy = valueTok == JsonToken.VALUE_NULL ? null : mRentalPolicyMetadataParser.parse(parser);
                            break;
                        case "entitlementSourceId":
                            builder.entitlementSourceId = valueTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "benefitTierId":
                            builder.benefitTierId = valueTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "entitlementEndDate":
                            builder.entitlementEndDate = valueTok == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(parser);
                            break;
                        case "entitlementType":
                            builder.entitlementType = valueTok == JsonToken.VALUE_NULL ? null : mEntitlementTypeParser.parse(parser);
                            break;
                        default:
                            // Unknown keys must be skipped in the stream, otherwise an object or
                            // array value would have its inner keys read as EntitlementDetails
                            // fields.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // When the parser is still on the failed value's opening token, skipChildren
                    // passes over the rest of that value so the loop resumes at the next key.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing EntitlementDetails so we may drop "
                        + "this from the response (if field was required). Will try to continue parsing.");
                }
                // Advances past the value just handled to the next key or to the object's closing
                // token.
                loopTok = parser.nextToken();
            }
            return builder.build();
        }
    }
}
