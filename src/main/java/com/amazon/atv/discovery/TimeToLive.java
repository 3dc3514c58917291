/*
 * Holds an UpdatePolicyType and an integer maxAgeSeconds as an immutable value, with a Builder and
 * a Parser that reads both from a JSON object. The Parser works either from a Jackson tree or from
 * a streaming JsonParser. Both paths log and skip a field whose value breaks the contract, then
 * run required-field checks and call build(). The constructor rejects a null updatePolicy with an
 * exception, so a built instance always carries a policy.
 */
package com.amazon.atv.discovery;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TimeToLive {

    /**
     * Never null in a built instance, because the constructor checks it.
     */
    @Nonnull
    public final UpdatePolicyType updatePolicy;

    /**
     * A time in seconds
     */
    public final int maxAgeSeconds;

    // ******************* build() constructor look here *************************

    private TimeToLive(@Nonnull final Builder builder) {
        // Guava's checkNotNull throws NullPointerException with this message when the builder has
        // no policy.
        this.updatePolicy = Preconditions.checkNotNull(builder.updatePolicy, "Unexpected null field: updatePolicy");

        this.maxAgeSeconds = builder.maxAgeSeconds;
    }

    // ******************* esoteric methods look here *****************

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TimeToLive)) {
            return false;
        }

        final TimeToLive other = (TimeToLive) obj;
        // Objects.equal boxes maxAgeSeconds and compares by value, so two instances with the same
        // policy and, say, 300 seconds are equal.
        return Objects.equal(this.updatePolicy, other.updatePolicy) && Objects.equal(this.maxAgeSeconds, other.maxAgeSeconds);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal instances share a hash.
        return Objects.hashCode(this.updatePolicy, this.maxAgeSeconds);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = com.google.common.base.MoreObjects.toStringHelper(this);

        helper.add("updatePolicy", this.updatePolicy);
        helper.add("maxAgeSeconds", this.maxAgeSeconds);

        return helper.toString();
    }

    /**
     * Builder for creating instances of {@link TimeToLive}.
     */
    public static class Builder {
        /**
         * Stays at the int default of 0 when the JSON has no maxAgeSeconds or its value fails to
         * parse.
         */
        public int maxAgeSeconds;

        public UpdatePolicyType updatePolicy;

        public TimeToLive build() {
            return new TimeToLive(this);
        }
    }

    /**
     * Parser for {@link TimeToLive}.
     */
    public static class Parser extends JacksonJsonParserBase<TimeToLive> {
        private final EnumParser<UpdatePolicyType> mUpdatePolicyTypeParser;


        public Parser(@Nonnull final ObjectMapper oMapper) {
            super(oMapper);


            // The enum parser is created once per Parser and reused for every updatePolicy value
            // it reads.
            mUpdatePolicyTypeParser = EnumParser.newParser(UpdatePolicyType.class);
        }

        @Override
        @Nonnull
        public TimeToLive parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            // The span is ended in finally so it closes even when parsing throws. The ParseTree
            // label separates this path from streaming parses.
            final Object handle = trace.beginTrace("TimeToLive:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                trace.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public TimeToLive parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy trace = ServiceTypesProxy.getInstance();
            final Object handle = trace.beginTrace("TimeToLive:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                trace.endTrace(handle);
            }
        }

        @Nonnull
        private TimeToLive parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TimeToLive");
            final TimeToLive.Builder bldr = new TimeToLive.Builder();
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "updatePolicy":
                            bldr.updatePolicy = fieldNode.isNull() ? null : mUpdatePolicyTypeParser.parse(fieldNode);
                            break;
                        case "maxAgeSeconds":
                            // A null cannot be stored in the int field. It becomes a contract
                            // error, which the catch below logs, leaving the builder's
                            // maxAgeSeconds at 0.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field maxAgeSeconds can't be null");
                            } else {
                                bldr.maxAgeSeconds = SimpleParsers.parsePrimitiveInt(fieldNode);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The catch is per key. For example, an updatePolicy string the enum parser
                    // rejects is logged, updatePolicy stays null, and parsing continues with the
                    // next key.
                    ServiceTypesProxy.getInstance().exception(
                        e, fieldName + " failed to parse when parsing TimeToLive so we may drop this from the " +
                        "response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after all keys, so it sees updatePolicy as left by absence, by a JSON null or
            // by a logged failure. The constructor also refuses a null policy.
            JsonParsingUtils.checkNotNull(bldr.updatePolicy, this, "updatePolicy");

            JsonParsingUtils.checkNotNull(bldr.maxAgeSeconds, this, "maxAgeSeconds");

            return bldr.build();
        }

        @Nonnull
        private TimeToLive parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final TimeToLive.Builder bldr = new TimeToLive.Builder();
            // The streaming path requires the parser to already sit on the object's START_OBJECT
            // token before reading fields.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                switch (jp.getCurrentToken()) {
                    case FIELD_NAME:
                        final String fieldName = jp.getCurrentName();
                        // Steps from the FIELD_NAME token onto its value, where the enum parser
                        // and parsePrimitiveInt expect to start.
                        jp.nextToken();
                        final JsonToken token = jp.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "updatePolicy":
                                    bldr.updatePolicy = token == JsonToken.VALUE_NULL ? null : mUpdatePolicyTypeParser.parse(jp);
                                    break;
                                case "maxAgeSeconds":
                                    if (token == JsonToken.VALUE_NULL) {
                                        throw new JsonContractException("primitive field maxAgeSeconds can't be null");
                                    } else {
                                        bldr.maxAgeSeconds = SimpleParsers.parsePrimitiveInt(jp);
                                    }
                                    break;
                                default:
                                    // Unknown keys may hold objects or arrays. skipChildren jumps
                                    // to their matching end token so nested keys are not read as
                                    // TimeToLive fields.
                                    jp.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // After a failure the parser may still sit on the value's START_OBJECT
                            // or START_ARRAY. skipChildren moves past that value so the loop
                            // resumes at the next field.
                            jp.skipChildren();
                            ServiceTypesProxy.getInstance().exception(
                                e, fieldName + " failed to parse when parsing TimeToLive " +
                                "so we may drop this from the response (if field was required). " +
                                "Will try to continue parsing.");
                        }
                        break;
                    default:
                        continue;
                }
            }

            // Same required-field checks as the tree path, applied after the closing token of the
            // object has been reached.
            JsonParsingUtils.checkNotNull(bldr.updatePolicy, this, "updatePolicy");

            JsonParsingUtils.checkNotNull(bldr.maxAgeSeconds, this, "maxAgeSeconds");

            return bldr.build();
        }
    }
}
