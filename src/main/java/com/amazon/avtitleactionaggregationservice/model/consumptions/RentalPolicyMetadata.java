/*
 * Represents the policy values of a rental entitlement: two window durations in milliseconds,
 * three dates and a clock-started flag, each of which may be absent. Values are collected in the
 * mutable Builder, and build() freezes them into an immutable instance whose null fields become
 * absent Optionals. The nested Parser fills a Builder from either a Jackson tree (JsonNode) or a
 * streaming JsonParser, and wraps each entry point in a begin/end trace. A field that fails to
 * parse is logged and left unset, unknown fields are ignored, and the rest of the object is still
 * read. equals, hashCode and toString all cover the same six fields.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Policies associated with a rental entitlement granted to a customer.
 *
 */
public class RentalPolicyMetadata {
    // Duration of permitted window, in milliseconds
    public final Optional<Long> durationOfPermittedWindowFromPlayback;

    // Date of entitlement grant time
    public final Optional<Date> entitlementGrantTime;

    // Date of playback start time
    public final Optional<Date> playbackStartTime;

    // Duration of permitted window, in milliseconds
    public final Optional<Long> durationOfPermittedWindowFromEntitlementGrant;

    // Date of rental expiry time
    public final Optional<Date> rentalExpiryTime;

    // True if the rental clock has started.  False otherwise
    public final Optional<Boolean> isRentalClockStarted;

    //
    // Lifecycle Management
    //
    private RentalPolicyMetadata(Builder builder) {
        // Optional.fromNullable maps a builder field left null, or set to null from a JSON null,
        // to Optional.absent(). The instance fields are therefore never null, and a missing field
        // cannot be told apart from an explicit null.
        durationOfPermittedWindowFromPlayback = Optional.fromNullable(builder.durationOfPermittedWindowFromPlayback);
        entitlementGrantTime = Optional.fromNullable(builder.entitlementGrantTime);
        playbackStartTime = Optional.fromNullable(builder.playbackStartTime);
        durationOfPermittedWindowFromEntitlementGrant = Optional.fromNullable(builder.durationOfPermittedWindowFromEntitlementGrant);
        rentalExpiryTime = Optional.fromNullable(builder.rentalExpiryTime);
        isRentalClockStarted = Optional.fromNullable(builder.isRentalClockStarted);
    }

    //
    // Builder
    //
    public static class Builder {
        /**
         * All builder fields start null and have no checks. build() reads their current values, so
         * one Builder can produce several instances as fields change between calls.
         */
        public Long durationOfPermittedWindowFromPlayback;
        public Date entitlementGrantTime;
        public Date playbackStartTime;
        public Long durationOfPermittedWindowFromEntitlementGrant;
        public Date rentalExpiryTime;
        public Boolean isRentalClockStarted;

        /**
         * Constructs an instance of entity.
         */
        public RentalPolicyMetadata build() {
            // Nothing is required, so new Builder().build() is valid and yields six absent
            // Optionals.
            return new RentalPolicyMetadata(this);
        }
    }

    //
    // Object method overrides
    //
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate
        // check.
        if (!(obj instanceof RentalPolicyMetadata)) {
            return false;
        }
        final RentalPolicyMetadata rhs = (RentalPolicyMetadata) obj;
        // Each Optional is compared by its contained value, so two absent fields are equal, and
        // two Dates are equal when their millisecond values match.
        return Objects.equal(this.durationOfPermittedWindowFromPlayback, rhs.durationOfPermittedWindowFromPlayback) &&
                Objects.equal(this.entitlementGrantTime, rhs.entitlementGrantTime) &&
                Objects.equal(this.playbackStartTime, rhs.playbackStartTime) &&
                Objects.equal(this.durationOfPermittedWindowFromEntitlementGrant, rhs.durationOfPermittedWindowFromEntitlementGrant) &&
                Objects.equal(this.rentalExpiryTime, rhs.rentalExpiryTime) &&
                Objects.equal(this.isRentalClockStarted, rhs.isRentalClockStarted);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps equal instances at equal
        // hash codes.
        return Objects.hashCode(durationOfPermittedWindowFromPlayback, entitlementGrantTime, playbackStartTime,
                durationOfPermittedWindowFromEntitlementGrant, rentalExpiryTime, isRentalClockStarted);
    }

    @Override
    public String toString() {
        // Guava Optional prints as Optional.of(value) or Optional.absent(), so the output shows
        // which fields were unset.
        return MoreObjects.toStringHelper(this)
            .add("durationOfPermittedWindowFromPlayback", durationOfPermittedWindowFromPlayback)
            .add("entitlementGrantTime", entitlementGrantTime)
            .add("playbackStartTime", playbackStartTime)
            .add("durationOfPermittedWindowFromEntitlementGrant", durationOfPermittedWindowFromEntitlementGrant)
            .add("rentalExpiryTime", rentalExpiryTime)
            .add("isRentalClockStarted", isRentalClockStarted)
            .toString();
    }

    /**
     * JSON parser for RentalPolicyMetadata Entity.
     */
    public static class Parser extends JacksonJsonParserBase<RentalPolicyMetadata> {
        /**
         * The shared singleton parsers are reused for every field of the same type: LongParser for
         * both millisecond durations, DateParser for the three dates, BooleanParser for the flag.
         */
        private final SimpleParsers.LongParser mTimeMillisecondsParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public RentalPolicyMetadata parse(@Nonnull final JsonNode parseTree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws, so every beginTrace is
            // paired with an endTrace.
            final Object traceHandle = serviceTypesProxy.beginTrace("RentalPolicyMetadata:ParseTree");
            try {
                return parseInternal(parseTree);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public RentalPolicyMetadata parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("RentalPolicyMetadata:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private RentalPolicyMetadata parseInternal(@Nonnull final JsonNode parseTree) throws IOException, JsonContractException {
            // A root that is not a JSON object fails the whole parse with JsonContractException.
            // Only the per-field errors below are caught and tolerated.
            JsonParsingUtils.throwIfNotObject(parseTree, "RentalPolicyMetadata");
            final RentalPolicyMetadata.Builder builder = new RentalPolicyMetadata.Builder();

            final Iterator<String> fieldNameIter = parseTree.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                // In a tree every field value is already fully parsed, so unknown or failed fields
                // need no skipping, unlike the streaming version.
                final JsonNode jsonNode = parseTree.get(fieldName);

                try {
                    switch (fieldName) {
                        case "durationOfPermittedWindowFromPlayback":
                            // A JSON null stores null, which build() turns into an absent
                            // Optional. Any other value goes through the typed parser, which may
                            // throw JsonContractException.
                            builder.durationOfPermittedWindowFromPlayback = jsonNode.isNull() ? null : mTimeMillisecondsParser.parse(jsonNode);
                            break;
                        case "entitlementGrantTime":
                            builder.entitlementGrantTime = jsonNode.isNull() ? null : mDateTimeParser.parse(jsonNode);
                            break;
                        case "playbackStartTime":
                            builder.playbackStartTime = jsonNode.isNull() ? null : mDateTimeParser.parse(jsonNode);
                            break;
                        case "durationOfPermittedWindowFromEntitlementGrant":
                            builder.durationOfPermittedWindowFromEntitlementGrant = jsonNode.isNull() ? null : mTimeMillisecondsParser.parse(jsonNode);
                            break;
                        case "rentalExpiryTime":
                            builder.rentalExpiryTime = jsonNode.isNull() ? null : mDateTimeParser.parse(jsonNode);
                            break;
                        case "isRentalClockStarted":
                            builder.isRentalClockStarted = jsonNode.isNull() ? null : mBooleanParser.parse(jsonNode);
                            break;
                        // Unknown field names fall through and are ignored.
                        default:
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught. The failed field keeps its previous
                    // builder value, null unless set earlier, and parsing moves on to the next
                    // field. IOException is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing RentalPolicyMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private RentalPolicyMetadata parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final RentalPolicyMetadata.Builder builder = new RentalPolicyMetadata.Builder();
            // Precondition: the caller must leave the parser on this object's START_OBJECT token,
            // or the check fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass advances one token. The loop ends once JsonValidator reports the token is
            // no longer inside the object, and tokens other than FIELD_NAME are passed over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken jsonToken = jsonParser.getCurrentToken();
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the field name onto its value, so the VALUE_NULL test and the
                    // typed parser both see the value token.
                    jsonParser.nextToken();
                    final JsonToken nextToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "durationOfPermittedWindowFromPlayback":
                                // If a field name appears twice in the stream, the later value
                                // overwrites the earlier one in the builder.
                                builder.durationOfPermittedWindowFromPlayback = (nextToken == JsonToken.VALUE_NULL) ? null : mTimeMillisecondsParser.parse(jsonParser);
                                break;
                            case "entitlementGrantTime":
                                builder.entitlementGrantTime = (nextToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(jsonParser);
                                break;
                            case "playbackStartTime":
                                builder.playbackStartTime = (nextToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(jsonParser);
                                break;
                            case "durationOfPermittedWindowFromEntitlementGrant":
                                builder.durationOfPermittedWindowFromEntitlementGrant = (nextToken == JsonToken.VALUE_NULL) ? null : mTimeMillisecondsParser.parse(jsonParser);
                                break;
                            case "rentalExpiryTime":
                                builder.rentalExpiryTime = (nextToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(jsonParser);
                                break;
                            case "isRentalClockStarted":
                                builder.isRentalClockStarted = (nextToken == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(jsonParser);
                                break;
                            default:
                                // skipChildren jumps past a nested object or array of an unknown
                                // field and does nothing for a scalar. This keeps the next
                                // nextToken() on the following field name.
                                jsonParser.skipChildren();
                        }
                    } catch (final JsonContractException ex) {
                        // Skips any remaining structured value of the failed field so the parser
                        // stays aligned for the next field. The error is then logged and parsing
                        // continues.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing RentalPolicyMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }
}
