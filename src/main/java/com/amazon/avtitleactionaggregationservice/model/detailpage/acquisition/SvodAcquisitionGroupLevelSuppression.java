/*
 * Models a group-level suppression that holds an optional reason and an optional list of
 * suppressed benefits, and reads it from JSON either as an already parsed tree or from a streaming
 * token parser. Both Parser paths fill a mutable Builder one field at a time and then call build,
 * which wraps each field in Optional, so an omitted, null or unparseable field comes out absent. A
 * field whose sub-parser throws JsonContractException is logged through ServiceTypesProxy and left
 * at its earlier builder value, and parsing of the remaining fields goes on. The nested reason and
 * benefit parsers are created once per Parser and reused on every call.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avtitleactionaggregationservice.model.detailpage.Benefit;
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
 * Can include suppressed benefits and reason codes as to why the SvodAcquisitionGroupLevelSuppression was applied.
 */
public class SvodAcquisitionGroupLevelSuppression {

    /**
     * Absent when the JSON has no reason, holds an explicit null, or has a value that failed to
     * parse.
     */
    public final Optional<SvodAcquisitionGroupLevelSuppressionReason> reason;

    public final Optional<ImmutableList<Benefit>> suppressedBenefits;

    /**
     * Only Builder.build reaches this constructor; each null builder field becomes
     * Optional.absent().
     */
    private SvodAcquisitionGroupLevelSuppression(Builder builder) {
        reason = Optional.fromNullable(builder.reason);
        suppressedBenefits = Optional.fromNullable(builder.suppressedBenefits);
    }

    /**
     * Compares both Optionals by value, so two instances whose reason and benefits are both absent
     * are equal; hashCode below uses the same two fields, which keeps equals and hashCode
     * consistent.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SvodAcquisitionGroupLevelSuppression)) {
            return false;
        }
        SvodAcquisitionGroupLevelSuppression obj = (SvodAcquisitionGroupLevelSuppression) other;
        return Objects.equal(reason, obj.reason) &&
                Objects.equal(suppressedBenefits, obj.suppressedBenefits);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reason, suppressedBenefits);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("reason", reason)
                .add("suppressedBenefits", suppressedBenefits)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<SvodAcquisitionGroupLevelSuppression> {

        /**
         * The ObjectMapper goes to the base class and to the nested Benefit parser, while the enum
         * parser needs only the enum class.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mBenefitListParser = ListParser.newParser(new Benefit.Parser(objectMapper));
            mSvodAcquisitionGroupLevelSuppressionReasonParser = EnumParser.newParser(SvodAcquisitionGroupLevelSuppressionReason.class);
        }

        private final ListParser<Benefit> mBenefitListParser;

        private final EnumParser<SvodAcquisitionGroupLevelSuppressionReason> mSvodAcquisitionGroupLevelSuppressionReasonParser;

        @Nonnull
        @Override
        public SvodAcquisitionGroupLevelSuppression parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally so it closes even when parsing throws; the ParseTree
            // label keeps tree parsing apart from streaming parsing in traces.
            final Object event = proxy.beginTrace("SvodAcquisitionGroupLevelSuppression:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(event);
            }
        }

        @Nonnull
        @Override
        public SvodAcquisitionGroupLevelSuppression parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object event = proxy.beginTrace("SvodAcquisitionGroupLevelSuppression:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(event);
            }
        }

        @Nonnull
        private SvodAcquisitionGroupLevelSuppression parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Non-object nodes are rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(json, "SvodAcquisitionGroupLevelSuppression");
            final Builder builder = new Builder();
            Iterator<String> entries = json.fieldNames();
            // Names the switch does not match are ignored; unlike the streaming path, nothing has
            // to be skipped because the whole tree is already in memory.
            while (entries.hasNext()) {
                String entry = entries.next();
                JsonNode innerJson = json.get(entry);
                try {
                    switch (entry) {
                        case "reason": {
                            // An explicit JSON null sets the field to null without calling the
                            // enum parser, which gives an absent Optional.
                            builder.reason = innerJson.isNull() ? null : mSvodAcquisitionGroupLevelSuppressionReasonParser.parse(innerJson);
                            break;
                        }

                        case "suppressedBenefits": {
                            builder.suppressedBenefits = innerJson.isNull() ? null : mBenefitListParser.parse(innerJson);
                            break;
                        }

                    }
                } catch (JsonContractException ex) {
                    // Only JsonContractException is caught here: the field keeps what the builder
                    // already held (null the first time) and the loop moves on to the next name,
                    // while an IOException still propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(
                            ex, entry + " failed to parse when parsing SvodAcquisitionGroupLevelSuppression "
                                    + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SvodAcquisitionGroupLevelSuppression parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser has to be positioned on the object's opening token already, so the caller
            // must advance it there before calling parse.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT, p.getCurrentToken(), p);
            while (true) {
                final JsonToken token = p.nextToken();
                // Reading stops at the first token that JsonValidator.isInsideObject rejects,
                // which ends this object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Tokens other than field names are passed over; values are consumed by the
                // sub-parsers or by skipChildren below.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String entry = p.getCurrentName();
                // Moves from the field name to the value's first token, which serves both as the
                // null check and as the start position the sub-parsers expect.
                p.nextToken();
                final JsonToken firstToken = p.getCurrentToken();
                try {
                    switch (entry) {
                        case "reason": {
                            // A repeated name overwrites the builder each time, so the last
                            // occurrence wins: {"reason":"LIVE_EVENT_ENDED","reason":null} first
                            // sets the reason, then clears it, and ends with reason absent.
                            builder.reason = firstToken == JsonToken.VALUE_NULL ? null : mSvodAcquisitionGroupLevelSuppressionReasonParser.parse(p);
                            break;
                        }

                        case "suppressedBenefits": {
                            builder.suppressedBenefits = firstToken == JsonToken.VALUE_NULL ? null : mBenefitListParser.parse(p);
                            break;
                        }

                        default: {
                            // Unknown fields are skipped; skipChildren jumps past a nested object
                            // or array, and for a scalar the next nextToken moves on. For example,
                            // {"extra":[1,2],"suppressedBenefits":null} skips the array and leaves
                            // both fields absent.
                            p.skipChildren();
                            break;
                        }

                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(
                            ex, entry + " failed to parse when parsing SvodAcquisitionGroupLevelSuppression "
                                    + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Public mutable fields let both parse paths and other callers set values directly; any field
     * still null at build time becomes absent.
     */
    public static class Builder {
        public SvodAcquisitionGroupLevelSuppressionReason reason;

        public ImmutableList<Benefit> suppressedBenefits;

        public SvodAcquisitionGroupLevelSuppression build() {
            return new SvodAcquisitionGroupLevelSuppression(this);
        }
    }
}
