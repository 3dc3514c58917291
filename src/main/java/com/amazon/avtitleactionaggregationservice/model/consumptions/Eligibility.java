/*
 * Holds whether a consumption can play and an optional list of reasons it cannot, and reads both
 * from JSON as a tree or as a token stream. Each read path sets Builder fields one key at a time,
 * and build wraps them in Guava Optionals, so a missing, null or unparsable key becomes absent. A
 * JsonContractException on one key is reported through ServiceTypesProxy and parsing continues
 * with the next key. Each public parse runs inside a trace that is ended in a finally block.
 */
package com.amazon.avtitleactionaggregationservice.model.consumptions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

public class Eligibility {
    /**
     * canPlay and the reasons are read independently from separate keys, and nothing here checks
     * that they agree.
     */
    public final Optional<ImmutableList<NonPlayableConsumptionReason>> nonPlayableConsumptionReasons;
    public final Optional<Boolean> canPlay;

    /**
     * Copies the builder's values at build time; a null value becomes absent.
     */
    private Eligibility(final Builder builder) {
        nonPlayableConsumptionReasons = Optional.fromNullable(builder.nonPlayableConsumptionReasons);
        canPlay = Optional.fromNullable(builder.canPlay);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Eligibility)) {
            return false;
        }
        final Eligibility other = (Eligibility)o;
        // Both Optionals must match, and hashCode uses the same two fields, so equal instances
        // hash alike.
        return Objects.equal(this.nonPlayableConsumptionReasons, other.nonPlayableConsumptionReasons) && Objects.equal(this.canPlay, other.canPlay);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.nonPlayableConsumptionReasons, this.canPlay);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("nonPlayableConsumptionReasons", this.nonPlayableConsumptionReasons).add("canPlay", this.canPlay).toString();
    }

    /**
     * Parsers assign these public fields directly; build may be called more than once, each time
     * making a new instance.
     */
    public static class Builder {
        public ImmutableList<NonPlayableConsumptionReason> nonPlayableConsumptionReasons;
        public Boolean canPlay;

        public Eligibility build() {
            return new Eligibility(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Eligibility> {
        private final SimpleParsers.BooleanParser mBooleanParser;
        private final ListParser<NonPlayableConsumptionReason> mNonPlayableConsumptionReasonsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each array element goes through a NonPlayableConsumptionReason.Parser that shares
            // this ObjectMapper, and ListParser collects the results into the ImmutableList stored
            // in the builder.
            this.mNonPlayableConsumptionReasonsParser = ListParser.newParser(new NonPlayableConsumptionReason.Parser(objectMapper));
            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Eligibility parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The finally block ends the trace whether parseInternal returns or throws.
            final Object timingObject = stp.beginTrace("Eligibility:ParseTree");
            try {
                return this.parseInternal(root);
            } finally {
                stp.endTrace(timingObject);
            }
        }

        @Override
        @Nonnull
        public Eligibility parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object timingObject = stp.beginTrace("Eligibility:Parse");
            try {
                return this.parseInternal(jp);
            } finally {
                stp.endTrace(timingObject);
            }
        }

        @Nonnull
        private Eligibility parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "Eligibility");
            final Eligibility.Builder builder = new Eligibility.Builder();
            // Keys other than the two handled below fall through the switch, which has no default,
            // and are ignored.
            final Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "nonPlayableConsumptionReasons": {
                            // An explicit null leaves the list unset and therefore absent, the
                            // same as a missing key.
                            builder.nonPlayableConsumptionReasons = (fieldNode.isNull() ? null : this.mNonPlayableConsumptionReasonsParser.parse(fieldNode));
                            break;
                        }
                        case "canPlay": {
                            builder.canPlay = (fieldNode.isNull() ? null : this.mBooleanParser.parse(fieldNode));
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    // Only this field is given up; the other key is still read, while an
                    // IOException propagates to the caller.
                    ServiceTypesProxy.getInstance().exception(jce, (fieldName + " failed to parse when parsing Eligibility so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            return builder.build();
        }

        @Nonnull
        private Eligibility parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Eligibility.Builder builder = new Eligibility.Builder();
            // The parser must already sit on the object's START_OBJECT token before the loop
            // starts.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken current;
            // The loop ends once JsonValidator.isInsideObject reports the token is outside this
            // object; tokens other than field names are passed over.
            while (JsonValidator.isInsideObject(current = jp.nextToken())) {
                if (current != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Steps onto the value's first token, so the sub-parser starts there and nextToken
                // can be checked for VALUE_NULL.
                jp.nextToken();
                final JsonToken nextToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "nonPlayableConsumptionReasons": {
                            builder.nonPlayableConsumptionReasons = (nextToken == JsonToken.VALUE_NULL ? null : this.mNonPlayableConsumptionReasonsParser.parse(jp));
                            break;
                        }
                        case "canPlay": {
                            builder.canPlay = (nextToken == JsonToken.VALUE_NULL ? null : this.mBooleanParser.parse(jp));
                            break;
                        }
                        default: {
                            // Skips a whole nested object or array under an unknown key; for a
                            // scalar nothing more needs consuming.
                            jp.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    // If a key repeats and its later value fails, the builder keeps the earlier
                    // parsed value.
                    ServiceTypesProxy.getInstance().exception(jce, (fieldName + " failed to parse when parsing Eligibility so we may drop this from the response (if field was required). Will try to continue parsing."));
                }
            }
            return builder.build();
        }
    }
}
