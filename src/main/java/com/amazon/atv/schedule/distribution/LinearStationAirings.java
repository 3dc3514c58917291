/*
 * Holds one optional station and an optional immutable list of that station's airings, and builds
 * the pair from JSON. The Parser accepts either a parsed JsonNode tree or a streaming JsonParser.
 * Each public parse opens a named trace, hands off to the matching parseInternal overload, and
 * closes the trace in finally. Both overloads fill a mutable Builder field by field, sending the
 * airing list to a ListParser wrapped around LinearAiring.Parser and the station to
 * LinearStation.Parser. build() then wraps each builder field in Optional, and a field whose value
 * breaks its contract is reported and left unset instead of failing the whole object.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
 * Wrapper around a {@link LinearStation} and a collection of {@link LinearAiring}s
 **/
public class LinearStationAirings {

    /**
     * Absent when the JSON had no linearAirings key, had it as null, or its value failed to parse;
     * these cases cannot be told apart afterwards.
     */
    public final Optional<ImmutableList<LinearAiring>> linearAirings;

    /**
     * Absent under the same three conditions as linearAirings, checked independently, so a station
     * can be present with no airings or the reverse.
     */
    public final Optional<LinearStation> station;

    private LinearStationAirings(Builder builder) {
        // Optional.fromNullable turns an unset builder field into Optional.absent(), so the
        // instance never holds a null reference.
        this.linearAirings = Optional.fromNullable(builder.linearAirings);
        this.station = Optional.fromNullable(builder.station);
    }

    /**
     * Compares objects as per the contract in {@link Object#equals}.
     *
     * @return {@code true} if objects are equals.  {@code false} otherwise.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof LinearStationAirings)) {
            return false;
        }
        LinearStationAirings that = (LinearStationAirings) object;
        // Compares the two Optionals, so two absents are equal, and two present lists are equal
        // only when they hold equal airings in the same order.
        return Objects.equal(this.linearAirings, that.linearAirings) &&
               Objects.equal(this.station, that.station);
    }

    /**
     * Compute a hashcode for the object, as per the contract in {@link Object#hashCode()}.
     *
     * @return  A hash code. Not necessarily unique.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.linearAirings, this.station);
    }

    /**
     * Outputs this object to a String, suitable for diagnostic logging.
     *
     * @return the String rep.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("linearAirings", this.linearAirings)
            .add("station", this.station)
            .toString();
    }

    /**
     * Builder for {@link LinearStationAirings} instances.
     */
    public static class Builder {

        /**
         * Public and mutable so the parser can assign it directly; null means not set.
         */
        public ImmutableList<LinearAiring> linearAirings;

        public LinearStation station;

        /**
         * Build an immutable {@link LinearStationAirings} instance based on the builder's contents.
         *
         * @return new {@link LinearStationAirings} instance.
         */
        public LinearStationAirings build() {
            return new LinearStationAirings(this);
        }
     }

    /**
     *  {@code Parser} for {@link LinearStationAirings} that extends off of {@code JacksonJsonParserBase}.
     */
    public static class Parser extends JacksonJsonParserBase<LinearStationAirings> {

        /**
         * Built once in the constructor and reused for every object this Parser reads.
         */
        private final ListParser<LinearAiring> mLinearAiringListParser;

        private final LinearStation.Parser mLinearStationParser;

        public Parser(@Nonnull final ObjectMapper jsonMapper) {
            super(jsonMapper);
            // The element parser shares the same ObjectMapper as this Parser.
            this.mLinearAiringListParser = ListParser.newParser(new LinearAiring.Parser(jsonMapper));
            this.mLinearStationParser = new LinearStation.Parser(jsonMapper);
        }

        /**
         * Parse a {@code jsonNode} in to an instance of {@link LinearStationAirings}.
         *
         * @param jsonNode The root node
         * @return The built object
         */
        @Nonnull
        @Override
        public LinearStationAirings parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parseInternal throws.
            final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
            final Object stpid = stproxy.beginTrace("LinearStationAirings:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                stproxy.endTrace(stpid);
            }
        }

        /**
         * Parse a {@code jsonParser} in to an instance of {@link LinearStationAirings}.
         *
         * @param jsonParser The parser for this object
         * @return The built object
         */
        @Nonnull
        @Override
        public LinearStationAirings parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stproxy = ServiceTypesProxy.getInstance();
            final Object stpid = stproxy.beginTrace("LinearStationAirings:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                stproxy.endTrace(stpid);
            }
        }

        @Nonnull
        private LinearStationAirings parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Rejects a non-object node up front, before any builder is made.
            JsonParsingUtils.throwIfNotObject(jsonNode, "LinearStationAirings");
            final LinearStationAirings.Builder builder = new LinearStationAirings.Builder();
            // A tree object holds each key once, so each case below runs at most once per call;
            // keys not named in the switch are ignored.
            for (final Iterator<String> iter = jsonNode.fieldNames(); iter.hasNext();) {
                final String fieldName = iter.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);
                try {
                    switch(fieldName) {
                    case "linearAirings":
                        // A JSON null is stored as null rather than sent to the list parser, so it
                        // becomes absent instead of raising a contract error.
                        builder.linearAirings = (fieldValue.isNull()) ? null : this.mLinearAiringListParser.parse(fieldValue);
                        break;
                    case "station":
                        builder.station = (fieldValue.isNull()) ? null : this.mLinearStationParser.parse(fieldValue);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // Only JsonContractException is absorbed here: the field keeps whatever it
                    // held before, which is null on first sight, and the loop moves on to the next
                    // key, while IOException still propagates.
                    final String msg = fieldName + " failed to parse when parsing LinearStationAirings so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, msg);
                }
            }
            return builder.build();
        }

        @Nonnull
        private LinearStationAirings parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final LinearStationAirings.Builder builder = new LinearStationAirings.Builder();
            // The caller must leave the parser on this object's START_OBJECT token; otherwise the
            // check fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            // Each pass advances one token, and the loop continues while
            // JsonValidator.isInsideObject accepts it.
            while (JsonValidator.isInsideObject((token = jsonParser.nextToken()))) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Steps from the field name onto its value, so the null check and the nested
                // parsers start at the value token.
                jsonParser.nextToken();
                JsonToken fieldValue = jsonParser.getCurrentToken();
                try {
                    switch(fieldName) {
                    case "linearAirings":
                        // Unlike the tree path, a key repeated in the stream is assigned again, so
                        // the last successful occurrence wins: linearAirings [a] followed by
                        // linearAirings [b, c] leaves [b, c].
                        builder.linearAirings = (fieldValue == JsonToken.VALUE_NULL) ? null : this.mLinearAiringListParser.parse(jsonParser);
                        break;
                    case "station":
                        builder.station = (fieldValue == JsonToken.VALUE_NULL) ? null : this.mLinearStationParser.parse(jsonParser);
                        break;
                    default:
                        // An unknown key's nested object or array is skipped whole, so its inner
                        // field names are not mistaken for this object's fields; on a scalar
                        // token, skipChildren does nothing.
                        jsonParser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // When the parser still sits on the failed value's opening bracket, this jumps
                    // past the whole value, so the loop resumes among this object's own fields.
                    jsonParser.skipChildren();
                    final String msg = fieldName + " failed to parse when parsing LinearStationAirings so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, msg);
                }
            }
            // An object with no recognised keys, such as {}, still yields an instance with both
            // fields absent.
            return builder.build();
        }
    }
}
