/*
 * Turns a JSON object into an immutable set of rental-policy values, each held as a Guava
 * Optional. The Parser reads either a Jackson tree or a streaming JsonParser; both paths fill the
 * same mutable Builder field by field and then call build(). A JSON null and a missing key both
 * leave a value unset. A field whose value fails with JsonContractException is reported through
 * ServiceTypesProxy and left unset, so one bad field does not fail the whole object. equals,
 * hashCode and toString all cover the same six values.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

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
 * Metadata related to a rental policy.
 */
public class RentalPolicyMetadata {
    /**
     * Absent when the key was missing, held JSON null, or failed to parse, so callers cannot tell
     * these three cases apart.
     */
    public final Optional<Boolean> isRentalClockStarted;
    public final Optional<Date> rentalExpiryTime;
    public final Optional<Long> durationOfPermittedWindowFromPlayback;
    public final Optional<Long> durationOfPermittedWindowFromEntitlementGrant;
    public final Optional<Date> entitlementGrantTime;
    public final Optional<Date> playbackStartTime;

    /**
     * Optional.fromNullable maps each null Builder field to Optional.absent(), so none of the
     * public fields is ever null itself.
     */
    private RentalPolicyMetadata(final Builder builder) {
        this.isRentalClockStarted = Optional.fromNullable(builder.isRentalClockStarted);
        this.rentalExpiryTime = Optional.fromNullable(builder.rentalExpiryTime);
        this.durationOfPermittedWindowFromPlayback = Optional.fromNullable(builder.durationOfPermittedWindowFromPlayback);
        this.durationOfPermittedWindowFromEntitlementGrant = Optional.fromNullable(builder.durationOfPermittedWindowFromEntitlementGrant);
        this.entitlementGrantTime = Optional.fromNullable(builder.entitlementGrantTime);
        this.playbackStartTime = Optional.fromNullable(builder.playbackStartTime);
    }
    
    /**
     * The fields are public and mutable, and null means unset. build() can be called more than
     * once, and each call makes a new instance from the values held at that moment.
     */
    public static class Builder {
        
        public Boolean isRentalClockStarted;
        public Date rentalExpiryTime;
        public Long durationOfPermittedWindowFromPlayback;
        public Long durationOfPermittedWindowFromEntitlementGrant;
        public Date entitlementGrantTime;
        public Date playbackStartTime;

        /**
         * No field is required, so an empty Builder yields an instance with all six values absent.
         */
        public RentalPolicyMetadata build() {
            return new RentalPolicyMetadata(this);
        }
    }
    
    /**
     * The three helper parsers are shared INSTANCE objects. Both durations go through the same
     * LongParser.
     */
    public static class Parser extends JacksonJsonParserBase<RentalPolicyMetadata> {

        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.LongParser mTimeMillisecondsParser = SimpleParsers.LongParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * The trace is begun before parsing and ended in finally, so it is closed even when
         * parseInternal throws.
         */
        @Nonnull
        @Override
        public RentalPolicyMetadata parse (@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("RentalPolicyMetadata:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public RentalPolicyMetadata parse (@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("RentalPolicyMetadata:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Tree form: a root that is not an object is rejected before any field is read. Each
         * object field name is then looked up again with get to obtain its value node.
         */
        @Nonnull
        private RentalPolicyMetadata parseInternal (@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "RentalPolicyMetadata");
            final Builder builder = new Builder();
            
            final Iterator<String> iter = rootNode.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "isRentalClockStarted":
                            // Worked example: {"isRentalClockStarted": null} leaves the Builder
                            // field null, giving Optional.absent(). {"isRentalClockStarted": true}
                            // gives Optional.of(true).
                            builder.isRentalClockStarted = fieldNode.isNull() ? null : mBooleanParser.parse(fieldNode);
                            break;
                        case "rentalExpiryTime":
                            builder.rentalExpiryTime = fieldNode.isNull() ? null : mDateTimeParser.parse(fieldNode);
                            break;
                        case "durationOfPermittedWindowFromPlayback":
                            builder.durationOfPermittedWindowFromPlayback = fieldNode.isNull() ? null : mTimeMillisecondsParser.parse(fieldNode);
                            break;
                        case "durationOfPermittedWindowFromEntitlementGrant":
                            builder.durationOfPermittedWindowFromEntitlementGrant = fieldNode.isNull() ? null : mTimeMillisecondsParser.parse(fieldNode);
                            break;
                        case "entitlementGrantTime":
                            builder.entitlementGrantTime = fieldNode.isNull() ? null : mDateTimeParser.parse(fieldNode);
                            break;
                        case "playbackStartTime":
                            builder.playbackStartTime = fieldNode.isNull() ? null : mDateTimeParser.parse(fieldNode);
                            break;
                        // Unknown keys are ignored. The tree is already fully read, so there is
                        // nothing to skip here, unlike the streaming form.
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                                                              fieldName + " failed to parse when parsing RentalPolicyMetadata so we may drop this from the " +
                                                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Streaming form: the parser must already be on START_OBJECT, which checkEqual verifies.
         * The loop then reads tokens until isInsideObject reports that the object has ended.
         */
        @Nonnull
        private RentalPolicyMetadata parseInternal (@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                
                // Only FIELD_NAME tokens start a field. Any other token reached at this level is
                // passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so fieldToken and the helper parsers see
                // the value token.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                
                try {
                    switch (fieldName) {
                        case "isRentalClockStarted":
                            builder.isRentalClockStarted = (fieldToken == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(parser);
                            break;
                        case "rentalExpiryTime":
                            builder.rentalExpiryTime = (fieldToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(parser);
                            break;
                        case "durationOfPermittedWindowFromPlayback":
                            builder.durationOfPermittedWindowFromPlayback = (fieldToken == JsonToken.VALUE_NULL) ? null : mTimeMillisecondsParser.parse(parser);
                            break;
                        case "durationOfPermittedWindowFromEntitlementGrant":
                            builder.durationOfPermittedWindowFromEntitlementGrant = (fieldToken == JsonToken.VALUE_NULL) ? null : mTimeMillisecondsParser.parse(parser);
                            break;
                        case "entitlementGrantTime":
                            builder.entitlementGrantTime = (fieldToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(parser);
                            break;
                        case "playbackStartTime":
                            builder.playbackStartTime = (fieldToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(parser);
                            break;
                        default:
                            // For an unknown object or array value, skipChildren moves to its
                            // matching end token, so its nested keys are not read as keys of this
                            // object. For a scalar value it does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Skips past a failing object or array value so that the next loop turn starts
                    // at the following field and not inside the bad value.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex,
                                                              fieldName + " failed to parse when parsing RentalPolicyMetadata so we may drop this from the " +
                                                                      "response (if field was required). Will try to continue parsing.");
                }
            }
            
            // A key that appears twice is assigned twice, so the last good value wins. If the
            // later copy fails, the earlier value stays.
            return builder.build();
        }
    }

    /**
     * Compares all six Optionals by content. Two absent values are equal, and Date values are
     * compared by their millisecond time.
     */
    @Override
    public boolean equals (final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RentalPolicyMetadata)) {
            return false;
        }
        final RentalPolicyMetadata other = (RentalPolicyMetadata) obj;
        return Objects.equal(isRentalClockStarted, other.isRentalClockStarted)
            && Objects.equal(rentalExpiryTime, other.rentalExpiryTime)
            && Objects.equal(durationOfPermittedWindowFromPlayback, other.durationOfPermittedWindowFromPlayback)
            && Objects.equal(durationOfPermittedWindowFromEntitlementGrant, other.durationOfPermittedWindowFromEntitlementGrant)
            && Objects.equal(entitlementGrantTime, other.entitlementGrantTime)
            && Objects.equal(playbackStartTime, other.playbackStartTime);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(isRentalClockStarted,
                rentalExpiryTime,
                durationOfPermittedWindowFromPlayback,
                durationOfPermittedWindowFromEntitlementGrant,
                entitlementGrantTime,
                playbackStartTime);
    }

    /**
     * Unset values appear as Optional.absent() in the output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("isRentalClockStarted", isRentalClockStarted)
                .add("rentalExpiryTime", rentalExpiryTime)
                .add("durationOfPermittedWindowFromPlayback", durationOfPermittedWindowFromPlayback)
                .add("durationOfPermittedWindowFromEntitlementGrant", durationOfPermittedWindowFromEntitlementGrant)
                .add("entitlementGrantTime", entitlementGrantTime)
                .add("playbackStartTime", playbackStartTime)
                .toString();
    }
}
