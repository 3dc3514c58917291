/*
 * Holds one availability change, made of a change type, a benefit id string and a change time, and
 * reads it from JSON through a Jackson tree node or a streaming JsonParser. Each value has its own
 * parser: an EnumParser for AvailabilityChangeType, plus the shared string and date parsers from
 * SimpleParsers. Parsed values are stored in a Builder, and build() wraps each one in an Optional.
 * Both read paths run inside a named ServiceTypesProxy trace, ignore unknown keys and treat a JSON
 * null like a missing key. A value that throws JsonContractException is reported and left unset
 * while the other fields are still read, so one bad field does not discard the whole change.
 */
package com.amazon.avtitleactionaggregationservice.model.availabilitychanges;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.AvailabilityChangeType;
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

public class AvailabilityChange {

    /**
     * Each of the three fields is absent or present on its own; parsing {"benefitId": "x"} gives a
     * present benefitId with absent changeType and changeTime.
     */
    @Nonnull
    public final Optional<AvailabilityChangeType> changeType;

    @Nonnull
    public final Optional<String> benefitId;

    @Nonnull
    public final Optional<Date> changeTime;

    /**
     * Captures the builder's current references; the Optional wrappers are fixed at construction.
     */
    private AvailabilityChange(@Nonnull final Builder b) {
        this.changeType = Optional.fromNullable(b.changeType);
        this.benefitId = Optional.fromNullable(b.benefitId);
        this.changeTime = Optional.fromNullable(b.changeTime);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AvailabilityChange)) {
            return false;
        }
        final AvailabilityChange that = (AvailabilityChange) other;
        // All three Optionals must match, including which of them are absent, for two changes to
        // be equal.
        return Objects.equal(this.changeType, that.changeType) && Objects.equal(this.benefitId, that.benefitId)
                && Objects.equal(this.changeTime, that.changeTime);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(changeType, benefitId, changeTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("changeType", changeType).add("benefitId", benefitId)
                .add("changeTime", changeTime).toString();
    }

    /**
     * Parser for AvailabilityChange.
     *
     */
    public static class Parser extends JacksonJsonParserBase<AvailabilityChange> {

        /**
         * The date parser reads changeTime and the string parser reads benefitId; both are the
         * shared INSTANCE objects, while the enum parser below is created for each Parser.
         */
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * Maps the changeType value onto AvailabilityChangeType; any JsonContractException it
         * throws is caught per field in the loops below, leaving changeType unset.
         */
        private final EnumParser<AvailabilityChangeType> mAvailabilityChangeTypeParser = 
                EnumParser.newParser(AvailabilityChangeType.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public AvailabilityChange parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally keeps it closed even when parseInternal throws; the tree
            // and streaming paths use different labels.
            Object traceId = serviceTypesProxy.beginTrace("AvailabilityChange:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public AvailabilityChange parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object traceId = serviceTypesProxy.beginTrace("AvailabilityChange:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }
        
        @Nonnull
        private AvailabilityChange parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // A non-object node fails here, outside the per-field catch, so the caller gets the
            // exception rather than an empty change.
            JsonParsingUtils.throwIfNotObject(json, "AvailabilityChange");
            final Builder b = new Builder();
            final Iterator<String> keyItr = json.fieldNames();
            while (keyItr.hasNext()) {
                final String field = keyItr.next();
                final JsonNode vNode = json.get(field);
                try {
                    // Keys match exactly and case-sensitively; for example "ChangeType" falls to
                    // the default branch and is ignored.
                    switch (field) {
                        case "changeType":
                          b.changeType = vNode.isNull() ? null : mAvailabilityChangeTypeParser.parse(vNode);
                          break;
                        case "benefitId":
                          b.benefitId = vNode.isNull() ? null : mStringParser.parse(vNode);
                          break;
                        case "changeTime":
                          // An explicit null is stored as null, so {"changeTime": null} gives
                          // absent changeTime, the same as leaving the key out.
                          b.changeTime = vNode.isNull() ? null : mDateTimeParser.parse(vNode);
                          break;
                        default:
                            // no-op
                            break;
                    }
                } catch (JsonContractException jce) {
                    // Only JsonContractException is caught; the field keeps its earlier value,
                    // usually null, and parsing goes on with the next key, while an IOException
                    // still ends the parse.
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, field + " failed to parse when parsing AvailabilityChange so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }

        @Nonnull
        private AvailabilityChange parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder b = new Builder();
            // The parser must already be on this object's START_OBJECT token, which checkEqual
            // verifies; the loop then reads to the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Only field names start a step; each field's value is read within the switch, so
                // the next step reaches the following name or the closing token.
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String field = jp.getCurrentName();
                jp.nextToken(); // get to the value for that field name
                // The null tests below use this token, so the value parsers run only on non-null
                // values.
                final JsonToken vToken = jp.getCurrentToken();
                try {
                    switch (field) {
                        case "changeType":
                            b.changeType = vToken == JsonToken.VALUE_NULL ? null : mAvailabilityChangeTypeParser.parse(jp);
                            break;
                        case "benefitId":
                            b.benefitId = vToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        case "changeTime":
                            // If a key repeats in the stream, the later value overwrites the
                            // earlier one in the builder.
                            b.changeTime = vToken == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(jp);
                            break;
                        default:
                            // Skips a whole nested object or array under an unknown key so its
                            // inner names are not read as fields here; a scalar value needs no
                            // skipping.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(jce, field + " failed to parse when parsing AvailabilityChange so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }
    }

    /**
     * Public mutable fields; each build() call creates a new AvailabilityChange from their current
     * values.
     */
    public static class Builder {

        public AvailabilityChangeType changeType;
        public String benefitId;
        public Date changeTime;

        public AvailabilityChange build() {
            return new AvailabilityChange(this);
        }
    }

}
