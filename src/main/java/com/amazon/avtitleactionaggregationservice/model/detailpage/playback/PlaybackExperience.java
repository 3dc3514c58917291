/*
 * Holds three optional playback values (a correlation id, an expiry time and an envelope string)
 * and reads them from JSON, either as a Jackson tree or as a token stream. Both public parse entry
 * points open a trace through ServiceTypesProxy and close it in finally. Each hands off to a
 * matching parseInternal overload, which fills a mutable Builder one field at a time and finishes
 * with build(). A field whose value throws JsonContractException is reported and left unset, while
 * the remaining fields are still read. The constructor turns every null builder field into
 * Optional.absent(), so a missing key and an explicit JSON null give the same result.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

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
 * Every field is final and never null; missing data is represented as Optional.absent(), not as a
 * null reference.
 */
public class PlaybackExperience {
    public final Optional<String> correlationId;
    public final Optional<Date> expiryTime;
    public final Optional<String> playbackEnvelope;

    /**
     * The builder is read once, here, so reassigning its fields afterwards does not change an
     * instance that was already built.
     */
    private PlaybackExperience(@Nonnull Builder builder) {
        this.correlationId = Optional.fromNullable(builder.correlationId);
        this.expiryTime = Optional.fromNullable(builder.expiryTime);
        this.playbackEnvelope = Optional.fromNullable(builder.playbackEnvelope);
    }

    /**
     * Two instances are equal when all three Optionals are equal, which compares the wrapped
     * values. For example, two objects with the same id and envelope and an absent expiry are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof PlaybackExperience)) { return false; }

        final PlaybackExperience target = (PlaybackExperience) obj;
        return Objects.equal(this.correlationId, target.correlationId)
                && Objects.equal(this.expiryTime, target.expiryTime)
                && Objects.equal(this.playbackEnvelope, target.playbackEnvelope);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.correlationId, this.expiryTime, this.playbackEnvelope);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("correlationId", correlationId)
                .add("expiryTime", expiryTime)
                .add("playbackEnvelope", playbackEnvelope)
                .toString();
    }

    /**
     * Mutable holder that the parsers assign directly. Any field left null ends up absent, and
     * calling build() again yields a fresh instance from the current field values.
     */
    public static class Builder {
        public String correlationId;
        public Date expiryTime;
        public String playbackEnvelope;

        @Nonnull
        public PlaybackExperience build() {
            return new PlaybackExperience(this);
        }
    }

    /**
     * Keeps only parser instances in fields and no per-call state; each parse call builds its own
     * Builder.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackExperience> {
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * The trace is ended in finally, so it is closed whether parseInternal returns or throws.
         */
        @Override
        @Nonnull
        public PlaybackExperience parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PlaybackExperience:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Expects the parser to be positioned on the object's START_OBJECT token, which the stream
         * parseInternal checks.
         */
        @Override
        @Nonnull
        public PlaybackExperience parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("PlaybackExperience:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }

        }

        @Nonnull
        private PlaybackExperience parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, so the loop below only ever
            // walks an object's keys.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackExperience");

            final Builder builder = new Builder();

            // Keys other than the three known names match no case and are ignored. The tree is
            // already fully built, so nothing needs skipping, unlike in the stream version.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();

                final JsonNode value = node.get(fieldName);

                try {
                    switch(fieldName) {
                        case "correlationId": {
                            // A JSON null is stored as null without calling the string parser, so
                            // it ends up absent, exactly like a missing key.
                            builder.correlationId = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                        case "expiryTime": {
                            builder.expiryTime = value.isNull() ? null : mDateTimeParser.parse(value);
                            break;
                        }
                        case "playbackEnvelope": {
                            builder.playbackEnvelope = value.isNull() ? null : mStringParser.parse(value);
                            break;
                        }
                    }
                } catch (JsonContractException jce) {
                    // A failure on one field is reported and swallowed, and that builder field
                    // keeps its earlier value. For example, an expiryTime the date parser rejects
                    // next to correlationId "x" still yields correlationId x with expiry absent.
                    // Only JsonContractException is caught; an IOException propagates.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(jce,
                            fieldName
                                    + " failed to parse when parsing PlaybackExperience"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private PlaybackExperience parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Fails fast if the current token is not START_OBJECT, so a caller must already have
            // advanced onto the object before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                final JsonToken token = parser.nextToken();

                // The walk over this object's fields stops as soon as JsonValidator.isInsideObject
                // rejects the token just read.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Only FIELD_NAME tokens start a field; any other token reached here is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves from the key onto its value, so the value parsers and skipChildren below
                // start at the value's first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "correlationId": {
                            // If a key appears twice, the later value overwrites the earlier one.
                            // If the later value fails to parse, the earlier value stays.
                            builder.correlationId = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }
                        case "expiryTime": {
                            builder.expiryTime = nextToken == JsonToken.VALUE_NULL ? null : mDateTimeParser.parse(parser);
                            break;
                        }
                        case "playbackEnvelope": {
                            builder.playbackEnvelope = nextToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        }
                        default: {
                            // For an unknown key, skipChildren moves past a nested object or
                            // array, so its inner field names are not mistaken for this object's
                            // fields. For a scalar value it does nothing.
                            parser.skipChildren();
                        }
                    }

                } catch (JsonContractException jce) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(jce,
                            fieldName
                                    + " failed to parse when parsing PlaybackExperience"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }

            }
            return builder.build();
        }

    }
}
