/*
 * Holds one program's optional start time and optional list of identifier strings, filled in
 * through the mutable Builder and read from JSON by the nested Parser. The Parser accepts either a
 * parsed JsonNode tree or a streaming JsonParser. Each public parse opens a trace on the
 * ServiceTypesProxy singleton, delegates to the matching parseInternal and ends the trace. Both
 * paths read only the "startTime" and "identifiers" keys, store JSON null as unset and skip every
 * other key. A value that fails with JsonContractException is reported to the proxy and parsing
 * moves on, so any object, even an empty one, yields a program.
 */
package com.amazon.atv.parentalcontrols;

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

public class LinearRestrictedProgram {

    /**
     * Absent when the key is missing, holds JSON null, or failed to parse; otherwise the value
     * read by SimpleParsers.LongParser.
     */
    public final Optional<Long> startTime;

    /**
     * Absent under the same conditions as startTime; when present, the ImmutableList of strings
     * read from the JSON array.
     */
    public final Optional<ImmutableList<String>> identifiers;

    private LinearRestrictedProgram(final LinearRestrictedProgram.Builder builder) {
        // Optional.fromNullable turns a builder field left null into Optional.absent(), so the
        // public fields themselves are never null.
        startTime = Optional.fromNullable(builder.startTime);
        identifiers = Optional.fromNullable(builder.identifiers);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof LinearRestrictedProgram)) {
            return false;
        }
        final LinearRestrictedProgram other = (LinearRestrictedProgram) obj;
        return Objects.equal(startTime, other.startTime)
                && Objects.equal(identifiers, other.identifiers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(startTime, identifiers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("startTime", startTime)
                .add("identifiers", identifiers)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<LinearRestrictedProgram> {

        /**
         * Created once per Parser and reused on every call; it reads each element of the
         * identifiers array with the string parser singleton.
         */
        private final ListParser<String> identifierListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        private final SimpleParsers.LongParser epochMilliParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper fasterXmlMapper) {
            super(fasterXmlMapper);
        }

        @Nonnull
        @Override
        public LinearRestrictedProgram parse(final @Nonnull JsonNode json) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("LinearRestrictedProgram:ParseTree");
            try {

                return parseInternal(json);
            } finally {
                // Ending the trace in finally closes it even when parsing throws, so every
                // beginTrace token is matched.
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public LinearRestrictedProgram parse(final @Nonnull JsonParser json) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("LinearRestrictedProgram:Parse");
            try {
                return parseInternal(json);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private LinearRestrictedProgram parseInternal(final @Nonnull JsonNode json) throws IOException,
                JsonContractException{
            // Rejects a non-object node before any field is read; this check sits outside the
            // per-field try, so its failure reaches the caller.
            JsonParsingUtils.throwIfNotObject(json, "LinearRestrictedProgram");
            final LinearRestrictedProgram.Builder builder = new LinearRestrictedProgram.Builder();

            final Iterator<String> keyIter = json.fieldNames();
            while (keyIter.hasNext()) {
                final String key = keyIter.next();
                final JsonNode valueNode = json.get(key);

                try {
                    switch (key) {
                        case "startTime":
                            // Testing isNull first keeps an explicit JSON null away from the Long
                            // parser and records it as unset, the same as a missing key.
                            builder.startTime = valueNode.isNull() ? null : epochMilliParser.parse(valueNode);
                            break;
                        case "identifiers":
                            builder.identifiers = valueNode.isNull() ? null : identifierListParser.parse(valueNode);
                            break;
                        default:
                            // fall through, ignoring extraneous fields
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught, one field at a time: that field keeps
                    // its earlier value and the loop goes on to the next key. An IOException is
                    // not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing LinearRestrictedProgram so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private LinearRestrictedProgram parseInternal(final @Nonnull JsonParser json) throws IOException,
                JsonParseException, JsonContractException {
            final LinearRestrictedProgram.Builder builder = new LinearRestrictedProgram.Builder();

            // The caller must leave the parser positioned on the object's START_OBJECT token,
            // because the loop below reads forward from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            // Each pass advances one token, and the walk ends once isInsideObject returns false
            // for the new token.
            while (JsonValidator.isInsideObject(json.nextToken())) {
                if (json.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String key = json.getCurrentName();

                // Moves the cursor from the field name onto its value, which both the VALUE_NULL
                // test and the value parsers read.
                json.nextToken();
                final JsonToken jsonToken = json.getCurrentToken();

                try {

                    switch (key) {
                        case "startTime":
                            // With a repeated key in the stream, the later value overwrites the
                            // earlier one; if the later one fails to parse, the earlier value
                            // stays.
                            builder.startTime = jsonToken == JsonToken.VALUE_NULL ? null : epochMilliParser.parse(json);
                            break;
                        case "identifiers":
                            builder.identifiers = (jsonToken == JsonToken.VALUE_NULL) ? null : identifierListParser
                                    .parse(json);
                            break;
                        // skipChildren jumps past a nested object or array, so its inner field
                        // names are not read as keys of this object; on a scalar value it does
                        // nothing.
                        default:
                            // fall through, ignoring extraneous fields
                            json.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when " +
                            "parsing LinearRestrictedProgram so we may drop this from the response (if field was required)." +
                            " Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     * Public and mutable so the parser and callers can set fields directly; build accepts both
     * fields left null.
     */
    public static class Builder {
        public Long startTime;

        public ImmutableList<String> identifiers;

        public LinearRestrictedProgram build() {
            return new LinearRestrictedProgram(this);
        }
    }
}
