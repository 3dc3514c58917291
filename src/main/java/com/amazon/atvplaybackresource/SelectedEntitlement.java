/*
 * Holds the entitlement chosen for playback as an immutable value and reads it from JSON. Parser
 * fills a mutable Builder field by field, from either a Jackson tree or a streaming token parser.
 * Builder.build then wraps each builder field in a Guava Optional, so a key that is missing,
 * explicitly null or failed to parse ends up absent in every case. Both parse entry points wrap
 * their work in a begin/end trace on the shared ServiceTypesProxy. A field that breaks its
 * contract is reported there and skipped rather than failing the whole object.
 */
package com.amazon.atvplaybackresource;

import com.amazon.atvplaybackresource.types.EntitlementType;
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

public class SelectedEntitlement {
    /**
     * None of these fields is ever null; absence is expressed only by Optional.absent(), because
     * the constructor assigns nothing but fromNullable results.
     */
    public final Optional<Boolean> isRentalClockStarted;
    public final Optional<String> tierId;
    public final Optional<String> benefit;
    public final Optional<String> consumptionExpiration;
    public final Optional<PRSException> rightsException;
    public final Optional<String> grantedByCustomerId;
    public final Optional<Integer> rentalTermHoursToPlayback;
    public final Optional<EntitlementType> entitlementType;
    public final Optional<String> customerIdentityContext;

    /**
     * Reads the builder's values once; reassigning builder fields after build leaves this instance
     * unchanged, since each Optional keeps the reference read here.
     */
    private SelectedEntitlement(@Nonnull final Builder builder) {
        this.isRentalClockStarted = Optional.fromNullable(builder.isRentalClockStarted);
        this.tierId = Optional.fromNullable(builder.tierId);
        this.benefit = Optional.fromNullable(builder.benefit);
        this.consumptionExpiration = Optional.fromNullable(builder.consumptionExpiration);
        this.rightsException = Optional.fromNullable(builder.rightsException);
        this.grantedByCustomerId = Optional.fromNullable(builder.grantedByCustomerId);
        this.rentalTermHoursToPlayback = Optional.fromNullable(builder.rentalTermHoursToPlayback);
        this.entitlementType = Optional.fromNullable(builder.entitlementType);
        this.customerIdentityContext = Optional.fromNullable(builder.customerIdentityContext);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SelectedEntitlement)) {
            return false;
        }

        final SelectedEntitlement that = (SelectedEntitlement)obj;
        // Optional equality compares the wrapped values, so two instances built from builders
        // holding equal values are equal although distinct objects, and absent matches absent.
        return Objects.equal(this.isRentalClockStarted, that.isRentalClockStarted) && Objects.equal(this.tierId, that.tierId) && Objects.equal(this.benefit, that.benefit) && Objects.equal(this.consumptionExpiration, that.consumptionExpiration) && Objects.equal(this.rightsException, that.rightsException) && Objects.equal(this.grantedByCustomerId, that.grantedByCustomerId) && Objects.equal(this.rentalTermHoursToPlayback, that.rentalTermHoursToPlayback) && Objects.equal(this.entitlementType, that.entitlementType) && Objects.equal(this.customerIdentityContext, that.customerIdentityContext);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the equals/hashCode
        // contract; a new field must be added to both.
        return Objects.hashCode(this.isRentalClockStarted, this.tierId, this.benefit, this.consumptionExpiration, this.rightsException, this.grantedByCustomerId, this.rentalTermHoursToPlayback, this.entitlementType, this.customerIdentityContext);
    }

    @Override
    public String toString() {
        // Each Optional prints through its own toString, so absent fields show as
        // Optional.absent() instead of being left out.
        return MoreObjects.toStringHelper(this).add("isRentalClockStarted", this.isRentalClockStarted).add("tierId", this.tierId).add("benefit", this.benefit).add("consumptionExpiration", this.consumptionExpiration).add("rightsException", this.rightsException).add("grantedByCustomerId", this.grantedByCustomerId).add("rentalTermHoursToPlayback", this.rentalTermHoursToPlayback).add("entitlementType", this.entitlementType).add("customerIdentityContext", this.customerIdentityContext).toString();
    }

    /**
     * Mutable holder whose public fields the parser assigns directly; any field left unassigned
     * stays null and becomes absent at build time, and each build call returns a new instance.
     */
    public static class Builder {
        public Boolean isRentalClockStarted;
        public String tierId;
        public String benefit;
        public String consumptionExpiration;
        public PRSException rightsException;
        public String grantedByCustomerId;
        public Integer rentalTermHoursToPlayback;
        public EntitlementType entitlementType;
        public String customerIdentityContext;

        public SelectedEntitlement build() {
            return new SelectedEntitlement(this);
        }
    }

    /**
     * Keeps one sub-parser per field role; the string roles all point at the shared StringParser
     * instance and differ only by name, while the nested PRSException parser receives the same
     * ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<SelectedEntitlement> {
        private final SimpleParsers.BooleanParser mbooleanTargetParser;
        private final SimpleParsers.IntegerParser mintegerTargetParser;
        private final EnumParser<EntitlementType> mentitlementTypeParser;
        private final SimpleParsers.StringParser mtierIdParser;
        private final SimpleParsers.StringParser mbenefitParser;
        private final SimpleParsers.StringParser mstringTargetParser;
        private final SimpleParsers.StringParser mencryptedCustomerIdParser;
        private final SimpleParsers.StringParser midentityContextParser;
        private final PRSException.Parser mPRSExceptionParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mbooleanTargetParser = SimpleParsers.BooleanParser.INSTANCE;
            this.mintegerTargetParser = SimpleParsers.IntegerParser.INSTANCE;
            this.mentitlementTypeParser = EnumParser.newParser(EntitlementType.class);
            this.mtierIdParser = SimpleParsers.StringParser.INSTANCE;
            this.mbenefitParser = SimpleParsers.StringParser.INSTANCE;
            this.mstringTargetParser = SimpleParsers.StringParser.INSTANCE;
            this.mencryptedCustomerIdParser = SimpleParsers.StringParser.INSTANCE;
            this.midentityContextParser = SimpleParsers.StringParser.INSTANCE;
            this.mPRSExceptionParser = new PRSException.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public SelectedEntitlement parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object context = null;
            // The trace starts before the try so that endTrace in finally always closes the
            // context it returned, whether parsing returns or throws; the ParseTree label tells
            // this span apart from the streaming one.
            context = serviceTypesProxy.beginTrace("SelectedEntitlement:ParseTree");
            try {
            return this.parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(context);
            }
        }

        @Override
        @Nonnull
        public SelectedEntitlement parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object context = null;
            // Same tracing as the tree path under the label Parse; the caller must already have
            // moved the parser onto the object's START_OBJECT token, which parseInternal checks.
            context = serviceTypesProxy.beginTrace("SelectedEntitlement:Parse");
            try {
            return this.parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(context);
            }
        }

        @Nonnull
        private SelectedEntitlement parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects non-object input before any field is read, so an array or scalar fails the
            // whole parse instead of yielding an empty entitlement.
            JsonParsingUtils.throwIfNotObject(jsonNode, "SelectedEntitlement");
            final SelectedEntitlement.Builder builder = new SelectedEntitlement.Builder();
            // Each name is visited once and fetched with get; names that match no case fall out of
            // the switch and are ignored, since a tree needs no skipping.
            final Iterator<String> it = jsonNode.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                // Wrapping each field separately means one malformed value, such as
                // rentalTermHoursToPlayback given as "abc", is reported and left absent while the
                // remaining fields are still read; IOException is not caught and aborts the whole
                // parse.
                try {
                    switch (fieldName) {
                        case "isRentalClockStarted": {
                            // A JSON null is mapped to null without calling the sub-parser, so
                            // "isRentalClockStarted": null and a missing key both end as an absent
                            // Optional.
                            builder.isRentalClockStarted = !fieldValue.isNull() ? this.mbooleanTargetParser.parse(fieldValue) : null;
                            break;
                        }
                        case "tierId": {
                            builder.tierId = !fieldValue.isNull() ? this.mtierIdParser.parse(fieldValue) : null;
                            break;
                        }
                        case "benefit": {
                            builder.benefit = !fieldValue.isNull() ? this.mbenefitParser.parse(fieldValue) : null;
                            break;
                        }
                        case "consumptionExpiration": {
                            builder.consumptionExpiration = !fieldValue.isNull() ? this.mstringTargetParser.parse(fieldValue) : null;
                            break;
                        }
                        case "rightsException": {
                            // The nested object goes through its own parser; a contract failure
                            // inside it propagates here and drops only this one field.
                            builder.rightsException = !fieldValue.isNull() ? this.mPRSExceptionParser.parse(fieldValue) : null;
                            break;
                        }
                        case "grantedByCustomerId": {
                            builder.grantedByCustomerId = !fieldValue.isNull() ? this.mencryptedCustomerIdParser.parse(fieldValue) : null;
                            break;
                        }
                        case "rentalTermHoursToPlayback": {
                            builder.rentalTermHoursToPlayback = !fieldValue.isNull() ? this.mintegerTargetParser.parse(fieldValue) : null;
                            break;
                        }
                        case "entitlementType": {
                            builder.entitlementType = !fieldValue.isNull() ? this.mentitlementTypeParser.parse(fieldValue) : null;
                            break;
                        }
                        case "customerIdentityContext": {
                            builder.customerIdentityContext = !fieldValue.isNull() ? this.midentityContextParser.parse(fieldValue) : null;
                            break;
                        }
                        }
                } catch (final JsonContractException jsonContractException) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    // The field keeps whatever the builder already held, null unless set earlier,
                    // and the loop continues with the next name.
                    serviceTypesProxy.exception(jsonContractException, fieldName + " failed to parse when parsing SelectedEntitlement so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns even when every field failed or was missing, giving an instance whose nine
            // Optionals are all absent.
            return builder.build();
        }

        @Nonnull
        private SelectedEntitlement parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final SelectedEntitlement.Builder builder = new SelectedEntitlement.Builder();
            // Precondition: the parser sits on START_OBJECT; anything else fails in JsonValidator
            // before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            JsonToken currentToken;
            // Advances one token per iteration and stops as soon as isInsideObject reports the
            // token as outside this object.
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                // Only field names start work; a stray value token reaching this point is stepped
                // over.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the name onto its value so each sub-parser starts on the value's
                // first token and the null check can inspect it.
                jsonParser.nextToken();
                final JsonToken fieldValueToken = jsonParser.getCurrentToken();
                try {
                    // A key repeated in the stream is parsed each time, and the later value
                    // overwrites the earlier one in the builder.
                    switch (fieldName) {
                        case "isRentalClockStarted": {
                            // On VALUE_NULL the parser stays on the null token, and the next
                            // nextToken call moves past it.
                            builder.isRentalClockStarted = fieldValueToken != JsonToken.VALUE_NULL ? this.mbooleanTargetParser.parse(jsonParser) : null;
                            break;
                        }
                        case "tierId": {
                            builder.tierId = fieldValueToken != JsonToken.VALUE_NULL ? this.mtierIdParser.parse(jsonParser) : null;
                            break;
                        }
                        case "benefit": {
                            builder.benefit = fieldValueToken != JsonToken.VALUE_NULL ? this.mbenefitParser.parse(jsonParser) : null;
                            break;
                        }
                        case "consumptionExpiration": {
                            builder.consumptionExpiration = fieldValueToken != JsonToken.VALUE_NULL ? this.mstringTargetParser.parse(jsonParser) : null;
                            break;
                        }
                        case "rightsException": {
                            // The nested parser consumes the exception object's tokens from this
                            // START_OBJECT onward; a JSON null skips it entirely.
                            builder.rightsException = fieldValueToken != JsonToken.VALUE_NULL ? this.mPRSExceptionParser.parse(jsonParser) : null;
                            break;
                        }
                        case "grantedByCustomerId": {
                            builder.grantedByCustomerId = fieldValueToken != JsonToken.VALUE_NULL ? this.mencryptedCustomerIdParser.parse(jsonParser) : null;
                            break;
                        }
                        case "rentalTermHoursToPlayback": {
                            builder.rentalTermHoursToPlayback = fieldValueToken != JsonToken.VALUE_NULL ? this.mintegerTargetParser.parse(jsonParser) : null;
                            break;
                        }
                        case "entitlementType": {
                            builder.entitlementType = fieldValueToken != JsonToken.VALUE_NULL ? this.mentitlementTypeParser.parse(jsonParser) : null;
                            break;
                        }
                        case "customerIdentityContext": {
                            builder.customerIdentityContext = fieldValueToken != JsonToken.VALUE_NULL ? this.midentityContextParser.parse(jsonParser) : null;
                            break;
                        }
                        default: {
                            // Unknown fields whose value is an object or array must be skipped to
                            // their closing token, otherwise their inner names would be read as
                            // fields of this object; for a scalar value skipChildren does nothing.
                            jsonParser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException jsonContractException) {
                    // If the failed value is an object or array still positioned at its start,
                    // this jumps to its end so the loop resumes at the next sibling field; on a
                    // scalar it has no effect.
                    jsonParser.skipChildren();
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jsonContractException, fieldName + " failed to parse when parsing SelectedEntitlement so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Like the tree path, yields an all-absent instance when no known field was parsed.
            return builder.build();
        }
    }
}
