/*
 * Holds an optional integer duration and an optional string unit read from a JSON object. The JSON
 * can arrive as an already-built JsonNode tree or as a streaming JsonParser. Both routes fill the
 * same mutable Builder key by key, and build then wraps each value in Optional, so a missing key
 * and an explicit JSON null both end as absent. A value that throws JsonContractException is
 * reported through ServiceTypesProxy and left unset while the remaining keys are still read. The
 * two parseInternal routes handle the same keys and should be changed together.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Model class for Period
 */
public class Period {

    /**
     * duration field
     */
    public final Optional<Integer> duration;

    /**
     * unit field
     */
    public final Optional<String> unit;

    /**
     * Each Builder field is wrapped here, so null becomes Optional.absent(); the instance holds
     * its own Optional references, so later writes to the Builder do not reach an already built
     * Period.
     */
    private Period(@Nonnull Builder builder) {
        duration = Optional.fromNullable(builder.duration);
        unit = Optional.fromNullable(builder.unit);
    }

    
    /**
     * Equality compares the two Optionals, so absent matches absent; for example duration 30 with
     * unit absent is not equal to duration 30 with unit "DAY".
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Period)) {
            return false;
        }
        Period other = (Period) obj;
        return Objects.equal(duration, other.duration)
                && Objects.equal(unit, other.unit);
    }

    /**
     * Built from the same fields as equals, so equal instances get equal hash codes; a new field
     * must be added to both.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                duration,
                unit);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("duration", duration)
                .add("unit", unit)
                .toString();
    }

    /**
     * Mutable holder that the parsers fill one key at a time; fields never set stay null and
     * become absent, and build may be called repeatedly, each time reading the current field
     * values.
     */
    public static class Builder {
        
        public Integer duration;
        
        public String unit;
        
        public Builder() {
        }

        public Period build() {
            return new Period(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<Period> {
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public Period parse(@Nonnull JsonNode parseTree) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally so the trace is closed even when parseInternal throws
            // IOException or JsonContractException, which still propagate to the caller.
            final Object token = proxy.beginTrace("Period:ParseTree");
            try {
                return parseInternal(parseTree);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Period parse(@Nonnull JsonParser jParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("Period:Parse");
            try {
                return parseInternal(jParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private Period parseInternal(@Nonnull JsonNode parseTree) throws IOException, JsonContractException {
            // The node must pass throwIfNotObject before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(parseTree, "Period");

            final Builder builder = new Builder();
            final Iterator<String> fieldNamesIterator = parseTree.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldNode = parseTree.get(fieldName);
                try {
                    // There is no default branch: keys other than duration and unit are ignored,
                    // because the tree is already fully read and nothing has to be skipped.
                    switch(fieldName) {
                        case "duration":
                            builder.duration = fieldNode.isNull() ? null
                                    : mIntegerParser.parse(fieldNode);
                            break;
                        case "unit":
                            builder.unit = fieldNode.isNull() ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, per key, so the field keeps its
                    // earlier value (null unless already set) and the loop moves on; an
                    // IOException still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Period so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();

        }

        @Nonnull
        private Period parseInternal(@Nonnull JsonParser jParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the stream must already be positioned on START_OBJECT. The loop then
            // reads tokens until isInsideObject rejects one, and that token is left current for
            // the caller.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jParser.getCurrentToken(), jParser);
            JsonToken currentToken;
            String fieldName;
            while (JsonValidator.isInsideObject(currentToken = jParser.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                fieldName = jParser.getCurrentName();
                // Moves from the key onto its value so that the null check and the sub-parser both
                // see the value token.
                jParser.nextToken();
                currentToken = jParser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "duration":
                            builder.duration = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mIntegerParser.parse(jParser);
                            break;
                        case "unit":
                            // A key repeated in the stream overwrites the earlier value; if the
                            // later occurrence throws JsonContractException, the earlier value is
                            // kept.
                            builder.unit = (currentToken == JsonToken.VALUE_NULL) ? null
                                    : mStringParser.parse(jParser);
                            break;
                        // Unknown keys must be consumed. skipChildren moves past a nested object
                        // or array; without it, inner field names would be matched as Period keys
                        // and the inner END_OBJECT would end this loop early. For a scalar value,
                        // skipChildren does nothing.
                        default:
                            jParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Period so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();

        }
    }
}
